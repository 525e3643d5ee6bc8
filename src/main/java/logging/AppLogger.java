/*
 * Each level method builds a fresh ViewHelper over this logger and passes its level, so the level
 * test and tag choice both happen in ViewHelper.log.
 */
package logging;

import android.util.Log;

import helpers.ViewHelper;

/**
 * The app's logger: one per tag, writing to android.util.Log at or above the shared minimum level.
 */
public final class AppLogger {
    /**
     * One instance shared by every logger and helper; raising minLevel here silences lower levels
     * for all tags at once.
     */
    public static final LogSettings SETTINGS = new LogSettings();
    public final String tag;

    public AppLogger(String tag) {
        this.tag = tag;
    }

    public static AppLogger forTag(String tag) {
        return new AppLogger(tag);
    }

    public void debug(String message) {
        create().log(message, Log.DEBUG);
    }

    public void info(String message) {
        create().log(message, Log.INFO);
    }

    public void warn(String message) {
        create().log(message, Log.WARN);
    }

    public void error(String message) {
        create().log(message, Log.ERROR);
    }

    public void error(String message, Throwable throwable) {
        // The stack trace follows the message after a newline, so both go out as one log entry at
        // ERROR.
        create().log(message + '\n' + Log.getStackTraceString(throwable), Log.ERROR);
    }

    /**
     * The writer for this tag, for callers that check the level before formatting a message.
     */
    public ViewHelper create() {
        // A new helper on each call; it holds nothing but this owner, so nothing is cached between
        // calls.
        return new ViewHelper(this);
    }
}
