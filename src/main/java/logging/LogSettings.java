/*
 * Mutable and shared through AppLogger.SETTINGS; the VERBOSE default lets every level through.
 */
package logging;

import android.util.Log;

/**
 * Shared log settings: messages below minLevel are dropped.
 */
public final class LogSettings {
    public int minLevel = Log.VERBOSE;
}
