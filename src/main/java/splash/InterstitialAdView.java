package splash;

import android.app.Activity;

import com.fenvezo.union.AdView;

/**
 * Placeholder with the members AdView calls: the interstitial issue (7) completes this format.
 */
public class InterstitialAdView {
    public static int defaultCountdown = 5;
    public static boolean showCountdownText = false;
    public boolean requested = false;

    public InterstitialAdView(Activity activity, AdView adView, String slotId) {
    }

    public void showDefault(boolean show) {
    }

    public void showWithType(boolean show, int style) {
    }

    public void showImageTitle(boolean show) {
    }

    public void showImageOverlay(boolean show) {
    }

    public void showImageSideText(boolean show) {
    }

    public void showDownAction(boolean show) {
    }

    public void showImageWithText(boolean show) {
    }

    public void showBanner(boolean show) {
    }

    public void dismissAd(boolean notify) {
    }

    public void removeAd() {
    }

    public void setSmallClose(boolean smallClose) {
    }

    public void recycle() {
    }
}
