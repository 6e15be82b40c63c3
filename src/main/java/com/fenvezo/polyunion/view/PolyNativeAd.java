/*
 * Drives a failover loop: load asks FenvezoPolyUtils for a weighted source, passing banlist, and
 * either builds a NativeAdLoader2 at once for the fenvezo platform or first runs the asynchronous
 * SDK check. Every failure, from that check or from the loader through AdLoadCallback, comes back
 * to onAdFailed, which records the current source's position and calls load again.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;

import java.util.ArrayList;

import adlistener.NativeAdsLoadListener;
import config.AdSlotConfig;

/**
 * The poly native entry: picks a source for the slot from the stored config, has a third-party
 * source pass the SDK check, and loads one ad from it through NativeAdLoader2. A failed source is
 * banned and the next one tried; with none left the listener hears the failure.
 */
public class PolyNativeAd implements AdLoadCallback {
    /**
     * View code of the native slot type in the config (see FenvezoPolyUtils.pickWeightedSource).
     */
    private static final int NATIVE = 4;

    private Context context;
    private String adroiid;
    private NativeAdsLoadListener listener;
    /**
     * Positions of sources that failed; only ever added to, so a second loadAds on the same
     * instance still passes them along.
     */
    private ArrayList<Integer> banlist = new ArrayList<>();
    private AdSlotConfig adSlot;
    private NativeAdLoader2 loader;

    public PolyNativeAd(Context context, String adroiid) {
        this.context = context;
        this.adroiid = adroiid;
    }

    public void loadAds(NativeAdsLoadListener listener) {
        this.listener = listener;
        load("no ad source");
    }

    /**
     * failure is what the listener hears if no source is left: "no ad source" on the first try,
     * otherwise the message of the source that just failed. Example: the only source fails with
     * "timeout", its position is banned, and load("timeout") ends in onLoadFail("timeout").
     */
    private void load(String failure) {
        final AdSlotConfig slot = FenvezoPolyUtils.pickWeightedSource(context, adroiid, NATIVE, banlist);
        if (slot == null) {
            listener.onLoadFail(failure);
            return;
        }
        adSlot = slot;
        if ("fenvezo".equals(slot.getPlatform())) {
            loader = new NativeAdLoader2(context, this, 1, slot, null, false);
            return;
        }
        FenvezoPolyUtils.checkSdkAsync(context, slot.getAppId(), slot.getAdSlotId(), slot, new AdContainer.MainThreadCheck() {
            @Override
            void checked(String msg) {
                if (msg == null) {
                    loader = new NativeAdLoader2(context, PolyNativeAd.this, 1, slot, null, false);
                } else {
                    onAdFailed(msg);
                }
            }
        });
    }

    @Override
    public NativeAdsLoadListener getListener() {
        return listener;
    }

    @Override
    public void onAdFailed(String msg) {
        banlist.add(adSlot.getPosition());
        load(msg);
    }

    public void destroy() {
        if (loader != null) {
            loader.destroy();
        }
    }
}
