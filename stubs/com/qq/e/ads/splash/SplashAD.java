// Stand-in for the GDT ad SDK (no ad service here): a splash ad, shown from the first placed ad.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

public class SplashAD {

    public SplashAD(Activity activity, ViewGroup container, String appId, String posId, SplashADListener listener) {
        this(activity, container, null, appId, posId, listener, 0);
    }

    /**
     * On the main thread: the first placed ad's title goes into container, is presented and
     * exposed, then dismissed after five seconds; with no placed ad the request fails.
     */
    public SplashAD(final Activity activity, final ViewGroup container, View skipView, String appId, String posId,
                    final SplashADListener listener, int fetchDelay) {
        // skipView and fetchDelay are ignored, and onADTick is never called here; GDT reports the
        // countdown through onADTick.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (NativeADDataRef.placed.isEmpty()) {
                    listener.onNoAD(new AdError(-1, "no ad"));
                    return;
                }
                final NativeADDataRef ad = NativeADDataRef.placed.get(0);
                TextView view = new TextView(activity);
                view.setText(ad.getTitle());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad.clicks++;
                        listener.onADClicked();
                    }
                });
                container.addView(view);
                listener.onADPresent();
                ad.impressions++;
                listener.onADExposure();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onADDismissed();
                    }
                }, 5000);
            }
        });
    }
}
