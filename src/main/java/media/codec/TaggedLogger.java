/*
 * Writes messages to Android's Log under a per-instance tag, filtered by one threshold shared by
 * every instance; the helpers pass a fixed level to log, which checks the threshold and picks the
 * matching Log call.
 */
package media.codec;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TaggedLogger {
    public static final int LOG_LEVEL_VERBOSE = 0;
    public static final int LOG_LEVEL_INFO = 1;
    public static final int LOG_LEVEL_WARN = 2;
    public static final int LOG_LEVEL_ERROR = 3;

    public String tag;
    /**
     * Static and initially 0, so every level is logged until setMinLevel changes it, and the
     * change affects all loggers at once.
     */
    public static int minLevel;

    public TaggedLogger(@NonNull String tag) {
        this.tag = tag;
    }

    /**
     * Passes at or above the threshold: with minLevel 2, info (1) is dropped while warn (2) and
     * error (3) go through.
     */
    public final boolean isLoggable(int level) {
        return minLevel <= level;
    }

    public final void log(int level, String message, @Nullable Throwable throwable) {
        if (!isLoggable(level)) {
            return;
        }

        // A level that passes the check but lies outside 0 to 3, such as 7, matches no case and is
        // dropped silently.
        switch (level) {
            case LOG_LEVEL_VERBOSE:
                Log.v(tag, message, throwable);
                break;
            case LOG_LEVEL_INFO:
                Log.i(tag, message, throwable);
                break;
            case LOG_LEVEL_WARN:
                Log.w(tag, message, throwable);
                break;
            case LOG_LEVEL_ERROR:
                Log.e(tag, message, throwable);
                break;
        }
    }

    public static void setMinLevel(int level) {
        minLevel = level;
    }

    public void error(String message, @Nullable Throwable throwable) {
        log(LOG_LEVEL_ERROR, message, throwable);
    }

    public void info(String message) {
        info(message, null);
    }

    public void info(String message, @Nullable Throwable throwable) {
        log(LOG_LEVEL_INFO, message, throwable);
    }

    public void verbose(String message) {
        verbose(message, null);
    }

    public void verbose(String message, @Nullable Throwable throwable) {
        log(LOG_LEVEL_VERBOSE, message, throwable);
    }

    public void warn(String message) {
        warn(message, null);
    }

    public void warn(String message, @Nullable Throwable throwable) {
        log(LOG_LEVEL_WARN, message, throwable);
    }
}
