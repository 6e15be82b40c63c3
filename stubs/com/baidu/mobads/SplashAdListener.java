// Stand-in for the Baidu ad SDK (no ad service here): what a splash request reports.
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdDismissed();

    void onAdFailed(String message);

    void onAdPresent();

    void onAdClick();
}
