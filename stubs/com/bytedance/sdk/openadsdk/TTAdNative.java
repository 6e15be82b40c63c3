// Stand-in for the Toutiao ad SDK (no ad service here): asks for feed and splash ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class TTAdNative {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * Answers on the main thread with up to the slot's count of placed ads, or with an error.
     */
    public void loadFeedAd(AdSlot slot, final FeedAdListener listener) {
        final List<TTFeedAd> ads = TTFeedAd.take(slot.adCount);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ads.isEmpty()) {
                    listener.onError(-1, "no ad");
                } else {
                    listener.onFeedAdLoad(ads);
                }
            }
        });
    }

    /**
     * Answers on the main thread with a splash ad from the first placed ad, or with an error.
     */
    public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeout) {
        // timeout is ignored and onTimeout is never called here, while the Toutiao SDK calls
        // onTimeout when a splash load runs past it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TTFeedAd.placed.isEmpty()) {
                    listener.onError(-1, "no ad");
                } else {
                    listener.onSplashAdLoad(new TTSplashAd(context, TTFeedAd.placed.get(0)));
                }
            }
        });
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
