package splash;

import android.app.Activity;

import com.fenvezo.union.AdView;

/**
 * Placeholder with the members AdView calls: the interstitial issue (7) completes this format.
 */
public class InterstitialAd {
    public static int DEFAULT_COUNTDOWN = 5;
    public static boolean countdownEnabled = false;
    public boolean usePopup = true;

    public InterstitialAd(Activity activity, AdView adView, String slotId) {
    }

    public void showInPopup(boolean show, int style) {
    }

    public void closeAd(boolean notify) {
    }

    public void closeAndRemove() {
    }

    public void release() {
    }
}
