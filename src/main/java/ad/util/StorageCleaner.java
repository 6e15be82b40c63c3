/*
 * SDK switches kept in the fenvezo_poly_config preferences: the last clean time behind
 * needsCleanup and clearStorage, and the FileProvider authority that AppDownloader reads. setDebug
 * only flips AdLogger.enabled in memory.
 */
package ad.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored switches: the daily clean of its download folder, the debug log and the
 * FileProvider authority of the install step.
 */
public class StorageCleaner {
    /**
     * One day is 86,400,000 ms.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
    }

    /**
     * True when a day or more has passed since the last clean, or none was recorded.
     */
    public static boolean needsCleanup(Context context) {
        // A missing time reads as 0, so the first call is always due.
        return System.currentTimeMillis() - prefs(context).getLong("storage_clean_time", 0) >= DAY;
    }

    /**
     * Records that the folder was cleaned now.
     */
    public static void clearStorage(Context context) {
        // Deletes no files itself; it only stamps the time that needsCleanup compares against.
        prefs(context).edit().putLong("storage_clean_time", System.currentTimeMillis()).commit();
    }

    public static void setDebug(Context context, boolean debug) {
        // Not stored, so logging is off again after a restart until this is called.
        AdLogger.enabled = debug;
    }

    public static void setFileProviderAuthority(Context context, String authority) {
        // commit blocks until the value is written, so AppDownloader sees it on its next read.
        prefs(context).edit().putString("file_provider_authority", authority).commit();
    }

    /**
     * The authority that setFileProviderAuthority stored, or "" when none was given.
     */
    public static String getFileProviderAuthority(Context context) {
        return prefs(context).getString("file_provider_authority", "");
    }
}
