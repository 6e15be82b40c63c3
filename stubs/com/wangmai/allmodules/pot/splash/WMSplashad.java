// Stand-in for the Wangmai ad SDK (no ad service here): a splash ad, shown from the first placed ad.
package com.wangmai.allmodules.pot.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wangmai.common.NativeWmResponse;

public class WMSplashad {

    /**
     * On the main thread: the first placed ad's text goes into container and is presented, then
     * dismissed after five seconds; with no placed ad the request fails.
     */
    public WMSplashad(final Activity activity, final ViewGroup container, String appId, String token, String adId,
                      final WmAdListener listener) {
        NativeWmResponse.appId = appId;
        NativeWmResponse.token = token;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike the Wangmai SDK, this fetches nothing: it shows the first placed ad's
                // description as plain text, ignores adId, never calls onWmAdTick and dismisses
                // after a fixed five seconds.
                if (NativeWmResponse.placed.isEmpty()) {
                    listener.onWmAdfailed("no ad");
                    return;
                }
                final NativeWmResponse ad = NativeWmResponse.placed.get(0);
                TextView view = new TextView(activity);
                view.setText(ad.getDesc());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad.onClick(v);
                        listener.onWmAdClick();
                    }
                });
                container.addView(view);
                ad.onExposured(view);
                listener.onWmAdPresent();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onWmAdDismissed();
                    }
                }, 5000);
            }
        });
    }
}
