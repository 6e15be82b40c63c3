// Stand-in for the 360 ad SDK (no ad service here): what a shown ad reports.
package com.ak.android.engine.navbase;

public interface NativeAdListener {
    void onAlertChange(int status);

    void onLeftApplication();

    void onLandingPageChange(int state);
}
