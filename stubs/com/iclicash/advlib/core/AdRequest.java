// Stand-in for the QuTouTiao ad SDK (no ad service here): one ad request.
package com.iclicash.advlib.core;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {

    private ICliUtils.AdContentListener contentListener;

    public void bindAdContentListener(ICliUtils.AdContentListener listener) {
        contentListener = listener;
    }

    /**
     * Delivers the first placed ad on the main thread; with none, a bundle whose error says the
     * pool is empty.
     */
    public void InvokeADV(String adSlotId, int adType, int width, int height) {
        // adSlotId, adType and the sizes are ignored here; the QuTouTiao SDK requests an ad for
        // that slot.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ICliBundle bundle;
                if (ICliBundle.placed.isEmpty()) {
                    bundle = new ICliBundle();
                    bundle.lastError = "No more ADs from pool";
                } else {
                    bundle = ICliBundle.placed.get(0);
                }
                contentListener.onContentDelivered(bundle);
            }
        });
    }
}
