// Stand-in for the HTXD ad SDK (no ad service here): fetches one native ad and reports on it.
package com.hoc.hoclib.adlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PNative {

    private HNativeListener listener;
    private String adId;
    private NativeADDataInfo data;

    public PNative(Context context) {
    }

    public PNative setHTNativeListener(HNativeListener listener) {
        this.listener = listener;
        return this;
    }

    public PNative setADId(String adId) {
        this.adId = adId;
        return this;
    }

    /**
     * Answers on the main thread with the first placed ad, or fails.
     */
    public void fetch() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (NativeADDataInfo.placed.isEmpty()) {
                    listener.onLoadNativeAdFail();
                } else {
                    data = NativeADDataInfo.placed.get(0);
                    listener.onNativeAdIsReady(data);
                }
            }
        });
    }

    public void handleImp() {
        data.impressions++;
    }

    public void handleClickToWeb() {
        data.clicks++;
    }
}
