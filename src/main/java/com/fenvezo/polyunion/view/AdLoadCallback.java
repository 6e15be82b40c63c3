/*
 * PolyNativeAd implements this, so a failure reported through onAdFailed bans the current source
 * and starts the next load.
 */
package com.fenvezo.polyunion.view;

import adlistener.NativeAdsLoadListener;

/**
 * Where NativeAdLoader2 reports: the app's listener, and the failure of the chosen source.
 */
interface AdLoadCallback {
    NativeAdsLoadListener getListener();

    void onAdFailed(String msg);
}
