// Stand-in for the Toutiao ad SDK (no ad service here): a splash ad made from a placed feed ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public class TTSplashAd {

    private final TTFeedAd ad;
    private final TextView view;
    private AdInteractionListener listener;

    TTSplashAd(Context context, final TTFeedAd ad) {
        this.ad = ad;
        view = new TextView(context);
        view.setText(ad.getTitle());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.clicks++;
                if (listener != null) {
                    listener.onAdClicked(v, ad.getInteractionType());
                }
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    /**
     * On the main thread after this call the ad is shown, and its time is over five seconds later.
     */
    public void setSplashInteractionListener(final AdInteractionListener listener) {
        this.listener = listener;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ad.impressions++;
                listener.onAdShow(view, ad.getInteractionType());
            }
        });
        // No skip control exists here, so onAdSkip is never called; the Toutiao splash view has a
        // skip button that reports through it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAdTimeOver();
            }
        }, 5000);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
