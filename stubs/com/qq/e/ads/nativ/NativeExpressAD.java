// Stand-in for the GDT ad SDK (no ad service here): loads template ads as views.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {

    private final Context context;
    private final NativeExpressADListener listener;

    public NativeExpressAD(Context context, ADSize size, String appId, String posId, NativeExpressADListener listener) {
        // size, appId and posId are ignored here; GDT requests ads for posId and lays the views
        // out to size.
        this.context = context;
        this.listener = listener;
    }

    /**
     * Answers on the main thread with a view for each of up to count placed ads, or with no ad.
     */
    public void loadAD(int count) {
        final List<NativeExpressADView> views = new ArrayList<>();
        for (NativeADDataRef ad : NativeADDataRef.take(count)) {
            views.add(new NativeExpressADView(context, ad, listener));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (views.isEmpty()) {
                    listener.onNoAD(NativeADDataRef.noAd());
                } else {
                    listener.onADLoaded(views);
                }
            }
        });
    }

    public interface NativeExpressADListener {
        void onNoAD(AdError adError);

        void onADLoaded(List<NativeExpressADView> list);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }
}
