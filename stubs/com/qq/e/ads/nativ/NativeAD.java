// Stand-in for the GDT ad SDK (no ad service here): loads native ad data.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeAD {

    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * The empty body ignores type here; GDT uses it to choose where landing pages open.
     */
    public void setBrowserType(BrowserType type) {
    }

    /**
     * Answers on the main thread with up to count placed ads, or with no ad.
     */
    public void loadAD(int count) {
        final List<NativeADDataRef> ads = NativeADDataRef.take(count);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ads.isEmpty()) {
                    listener.onNoAD(NativeADDataRef.noAd());
                } else {
                    listener.onADLoaded(ads);
                }
            }
        });
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(AdError adError);

        void onADStatusChanged(NativeADDataRef ad);

        void onADError(NativeADDataRef ad, AdError adError);
    }
}
