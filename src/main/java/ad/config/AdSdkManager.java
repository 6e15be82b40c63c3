/*
 * Holds one lazily created TTAdManager for the whole process and builds TTAdNative objects from
 * it, using the application context that AdTypeCodes keeps.
 */
package ad.config;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;

/**
 * The Toutiao SDK's manager, created once.
 */
public class AdSdkManager {

    private static TTAdManager adManager;

    public static synchronized TTAdManager getAdManager(Context context) {
        if (adManager == null) {
            adManager = new TTAdManager();
        }
        return adManager;
    }

    public static TTAdNative getAdNative() {
        // Relies on AdTypeCodes.init having run first; before that, getContext gives null and null
        // is what gets passed here.
        return getAdManager(AdTypeCodes.getContext()).createAdNative(AdTypeCodes.getContext());
    }
}
