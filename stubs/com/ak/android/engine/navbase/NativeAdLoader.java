// Stand-in for the 360 ad SDK (no ad service here): loads native ads for an ad space.
package com.ak.android.engine.navbase;

import android.os.Handler;
import android.os.Looper;

import com.ak.android.engine.nav.NativeAd;
import com.ak.android.engine.nav.NativeAdLoaderListener;

import java.util.ArrayList;

public class NativeAdLoader {

    private final NativeAdLoaderListener listener;
    private final AdSpace adSpace;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NativeAdLoader(NativeAdLoaderListener listener, AdSpace adSpace) {
        this.listener = listener;
        this.adSpace = adSpace;
    }

    /**
     * Answers on the main thread with up to the space's number of placed ads, or fails.
     */
    public void loadAds() {
        final ArrayList<NativeAd> ads = NativeAd.take(adSpace.adNum);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ads.isEmpty()) {
                    listener.onAdLoadFailed(-1, "no ad");
                } else {
                    listener.onAdLoadSuccess(ads);
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
