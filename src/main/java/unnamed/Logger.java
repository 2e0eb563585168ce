/*
 * Static logging switches over android.util.Log. log, d and a print only after isDebug is set
 * through setDebugEnabled. debug, info, warn and error print whenever enabled is true. enabled
 * also gates FileLogger.
 */
package unnamed;

import android.util.Log;

public final class Logger {
    public static StringBuffer buffer = new StringBuffer();
    public static boolean verbose = false;
    /**
     * Defaults to true, so the level methods and FileLogger write until something clears it.
     */
    public static boolean enabled = true;
    /**
     * Debug switch of the bundled commerce SDK code (charge locker, ads, statistics), which logs
     * through log, d and a; off unless that code turns it on.
     */
    public static boolean isDebug = false;

    public static void setDebugEnabled(boolean debug) {
        isDebug = debug;
    }

    public static void log(String tag, String message) {
        if (isDebug) {
            Log.d(tag, message);
        }
    }

    public static void d(String tag, String message) {
        log(tag, message);
    }

    /**
     * Same isDebug gate as log, but writes at info level instead of debug.
     */
    public static void a(String tag, String message) {
        if (isDebug) {
            Log.i(tag, message);
        }
    }

    public static final void debug(String message) {
        if(isLoggable(3)) {
            Log.d("Debug", message);
        }

    }

    public static final void debug(String tag, String message) {
        if(isLoggable(3)) {
            Log.d(tag, message);
        }

    }


    public static final void debug(String tag, String message, Throwable throwable) {
        if(isLoggable(3)) {
            Log.d(tag, message, throwable);
        }
    }

    /**
     * The numbers passed in (3 to 6) mirror Log.DEBUG through Log.ERROR but are only checked to be
     * positive, so enabled alone decides and no level is filtered out.
     */
    private static boolean isLoggable(int level) {
        return enabled && level > 0;
    }

    public static final void error(String message) {
        if(isLoggable(6)) {
            Log.e("Debug", message);
        }

    }

    public static final void info(String tag, String message) {
        if(isLoggable(4)) {
            Log.i(tag, message);
        }

    }

    public static final void info(String tag, String message, Throwable throwable) {
        if(isLoggable(4)) {
            Log.i(tag, message, throwable);
        }

    }

    public static final void warn(String tag, String message) {
        if(isLoggable(5)) {
            Log.w(tag, message);
        }

    }

    public static final void error(String tag, String message) {
        if(isLoggable(6)) {
            Log.e(tag, message);
        }

    }
}
