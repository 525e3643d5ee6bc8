/*
 * log does the level test and picks the tag, then hands the line to android.util.Log unchanged.
 */
package helpers;

import android.util.Log;

import logging.AppLogger;
import logging.LogSettings;

/**
 * Writes log lines for its owner (a logger, or a view that logs under its class name) at or above
 * the shared minimum level.
 */
public final class ViewHelper {
    public final Object owner;
    /**
     * Read on every call, so a change to AppLogger.SETTINGS.minLevel applies to existing helpers
     * at once.
     */
    public final LogSettings settings = AppLogger.SETTINGS;

    public ViewHelper(Object owner) {
        this.owner = owner;
    }

    public void log(String message, int level) {
        // Android priorities rise from VERBOSE to ERROR: with minLevel WARN, WARN and ERROR pass
        // and DEBUG is dropped.
        if (level >= settings.minLevel) {
            String tag = owner instanceof AppLogger ? ((AppLogger) owner).tag : owner.getClass().getSimpleName();
            Log.println(level, tag, message);
        }
    }
}
