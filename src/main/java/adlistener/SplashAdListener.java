/*
 * Splash lifecycle callback: ready, present, click with its url, close or dismiss, and failure
 * with a message.
 */
package adlistener;

/**
 * What a poly splash (AdContainer) reports, whichever source shows it.
 */
public interface SplashAdListener {
    void onAdReady();

    void onAdPresent();

    void onAdClose();

    void onAdDismissed();

    void onAdClick(String url);

    void onAdFailed(String msg);
}
