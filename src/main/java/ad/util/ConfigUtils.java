/*
 * Decides, from timestamps and counters in the fenvezo_poly_config preferences, whether the app
 * config is due and whether another pull is allowed today. needPullConfig and the shared isDue
 * compare the last fetch time with AdConfigUtil's poll interval. canPullConfig and updatePullCount
 * keep a per-day count, which only grows on failures, so the limit caps failed pulls in a row.
 */
package ad.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;

/**
 * When the app config may be pulled: at most 3 pulls a day, and only once the stored config is
 * older than the poll interval.
 */
public class ConfigUtils {
    /**
     * Held only in memory; AdUtil.syncFenvezoId fills it from preferences.
     */
    public static String appId = "";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
    }

    /**
     * True when the app config was never fetched, or is older than AdConfigUtil.getPollInterval
     * minutes.
     */
    public static boolean needPullConfig(Context context) {
        return isDue(context, "ac_sp_isfirst", "ac_last_time");
    }

    /**
     * True when the flag under firstKey is still unset, or the time under timeKey lies more than
     * the poll interval back.
     */
    static boolean isDue(Context context, String firstKey, String timeKey) {
        SharedPreferences sp = prefs(context);
        // A missing flag reads as true, so a fresh install is always due.
        if (sp.getBoolean(firstKey, true)) {
            return true;
        }
        // The interval is in minutes: 30 gives 30 * 60 * 1000 = 1,800,000 ms.
        long interval = (long) (AdConfigUtil.getPollInterval(context) * 60 * 1000);
        // A missing time reads as 0, so the elapsed time is far past any interval.
        return System.currentTimeMillis() - sp.getLong(timeKey, 0) > interval;
    }

    /**
     * Fewer than 3 pulls so far today. The count of an earlier day does not hold.
     */
    public static boolean canPullConfig(Context context) {
        SharedPreferences sp = prefs(context);
        // A pull time from another day, or none (read as 0), lifts the limit.
        if (!isToday(sp.getLong("ac_pull_time", 0))) {
            return true;
        }
        return sp.getInt("ac_pull_count", 0) < 3;
    }

    private static boolean isToday(long time) {
        // SimpleDateFormat uses the device's default time zone, so "today" means the local
        // calendar day.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        return day.format(time).equals(day.format(System.currentTimeMillis()));
    }

    /**
     * Success resets the count to 0 and failure adds 1, counting from 0 on a new day. The pull
     * time is stored in both cases.
     */
    public static void updatePullCount(Context context, boolean success) {
        SharedPreferences sp = prefs(context);
        // Example: two failures today stored 2; a third failure stores 3, and canPullConfig then
        // refuses until a success or the next day.
        int count = isToday(sp.getLong("ac_pull_time", 0)) ? sp.getInt("ac_pull_count", 0) : 0;
        sp.edit().putInt("ac_pull_count", success ? 0 : count + 1)
                .putLong("ac_pull_time", System.currentTimeMillis())
                .commit();
    }
}
