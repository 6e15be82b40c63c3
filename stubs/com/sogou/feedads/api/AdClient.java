// Stand-in for the Sogou ad SDK (no ad service here): builds a client and asks it for ads.
package com.sogou.feedads.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sogou.feedads.data.entity.request.Muti;

import java.util.ArrayList;
import java.util.List;

public class AdClient {

    private ArrayList<Muti> mutis;
    private int mutiIndex;

    public static AdClient newClient() {
        return new AdClient();
    }

    public AdClient muti(ArrayList<Muti> mutis) {
        this.mutis = mutis;
        return this;
    }

    public AdClient create() {
        return this;
    }

    public AdClient with(Activity activity) {
        return this;
    }

    public AdClient muti(int index) {
        mutiIndex = index;
        return this;
    }

    /**
     * Answers on the main thread with up to count placed ads; with none placed, with the empty list.
     * A slot without a pid fails.
     */
    public void getAd(int count, final SimpleAdMutiRequestListener listener) {
        final List<AdData> ads = new ArrayList<>(AdData.placed.subList(0, Math.min(count, AdData.placed.size())));
        final boolean noPid = TextUtils.isEmpty(mutis.get(mutiIndex).getPid());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (noPid) {
                    listener.onFail(new Exception("no pid"));
                } else {
                    listener.onComplete(ads);
                }
            }
        });
    }
}
