// Stand-in for the 360 ad SDK (no ad service here): a native ad that a test or the example places.
package com.ak.android.engine.nav;

import android.app.Activity;
import android.view.View;

import com.ak.android.engine.navbase.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NativeAd {

    /**
     * The hand-off: 360 loads answer with these ads; empty means no ad.
     */
    public static final List<NativeAd> placed = new ArrayList<>();

    private final JSONObject content;
    private NativeAdListener adListener;

    /**
     * What the run reported for this ad.
     */
    public int impressions;
    public int clicks;

    public NativeAd(JSONObject content) {
        this.content = content;
    }

    public static ArrayList<NativeAd> take(int count) {
        return new ArrayList<>(placed.subList(0, Math.min(count, placed.size())));
    }

    public JSONObject getContent() {
        return content;
    }

    public void setAdListener(NativeAdListener listener) {
        adListener = listener;
    }

    public void onAdShowed(View view) {
        impressions++;
    }

    public void onAdClick(Activity activity, View view) {
        clicks++;
    }
}
