// Stand-in for the Baidu ad SDK (no ad service here): a splash ad, shown from the first placed ad.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobad.feeds.NativeResponse;

public class SplashAd {

    /**
     * The app id given last, for a run to read.
     */
    public static String appId;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static void a(Context context, String appId) {
        SplashAd.appId = appId;
    }

    /**
     * On the main thread: the first placed ad's title goes into container and is presented, then
     * dismissed after five seconds; with no placed ad the request fails.
     */
    public SplashAd(final Context context, final ViewGroup container, final SplashAdListener listener,
                    String adId, boolean canClick) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (NativeResponse.placed.isEmpty()) {
                    listener.onAdFailed("no ad");
                    return;
                }
                final NativeResponse ad = NativeResponse.placed.get(0);
                TextView view = new TextView(context);
                view.setText(ad.a());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad.b(v);
                        listener.onAdClick();
                    }
                });
                container.addView(view);
                ad.a(view);
                listener.onAdPresent();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdDismissed();
                    }
                }, 5000);
            }
        });
    }

    public void a() {
        handler.removeCallbacksAndMessages(null);
    }
}
