// Stand-in for the Wangmai ad SDK (no ad service here): what a splash request reports.
package com.wangmai.allmodules.pot.splash;

public interface WmAdListener {
    void onWmAdPresent();

    void onWmAdDismissed();

    void onWmAdClick();

    void onWmAdfailed(String message);

    void onWmAdTick(long millisUntilFinished);
}
