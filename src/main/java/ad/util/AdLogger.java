/*
 * Thin wrapper over android.util.Log under one tag. Every method does nothing while enabled is
 * false, and StorageCleaner.setDebug is what flips it.
 */
package ad.util;

import android.util.Log;

/**
 * The SDK's log. Nothing is printed until AdView.setDebug(true) switches it on.
 */
public class AdLogger {
    private static final String TAG = "FenvezoSDK";
    /**
     * Package-private, so only ad.util classes can switch it; it is not stored and starts false in
     * each process.
     */
    static boolean enabled = false;

    public static void log(Object msg) {
        debug(msg);
    }

    public static void logError(Object msg) {
        error(msg);
    }

    public static void logArgs(Object[] args) {
        // The array is passed as debug's varargs array, so its elements are joined with spaces
        // rather than printed as one object.
        debug(args);
    }

    public static void debug(Object... args) {
        if (enabled) {
            Log.d(TAG, text(args));
        }
    }

    public static void info(Object... args) {
        if (enabled) {
            Log.i(TAG, text(args));
        }
    }

    public static void warn(Object msg) {
        if (enabled) {
            Log.w(TAG, text(msg));
        }
    }

    public static void error(Object msg) {
        if (enabled) {
            Log.e(TAG, text(msg));
        }
    }

    /**
     * Joins the arguments with spaces; a Throwable prints with its stack trace.
     */
    private static String text(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            // A space goes only between items: debug("a", 1) logs "a 1".
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : String.valueOf(arg));
        }
        return sb.toString();
    }
}
