package splash;

import android.content.Context;

import com.fenvezo.union.AdView;

/**
 * Placeholder with the members AdView calls: the AdView issue (6) completes this format.
 */
public class SplashAdView2 {

    public SplashAdView2(Context context, AdView adView, String slotId) {
    }

    public void destroy() {
    }
}
