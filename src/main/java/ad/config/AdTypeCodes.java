/*
 * Keeps the process-wide application context and reads each partner's SDK app id and the token
 * prefix from the common ad config that AdPrefs loads with that context, so init must come before
 * any getter.
 */
package ad.config;

import android.content.Context;

import com.dz.ad.dex.utils.AdPrefs;

/**
 * The app context, and the partners' SDK app ids and token prefix from the common ad setting.
 * Partner codes: "1" Baidu, "2" GDT, "8" Wangmai, "10" Sogou.
 */
public class AdTypeCodes {

    private static Context context;

    /**
     * The one start call the app makes before any ad is loaded.
     */
    public static void init(Context ctx) {
        // Keeping the application context rather than ctx keeps this static field from holding an
        // Activity.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppId(String partnerCode) {
        return AdPrefs.getCommonConfig(context).getAppId(partnerCode);
    }

    public static String getTokenPrefix() {
        return AdPrefs.getCommonConfig(context).getTokenPrefix();
    }
}
