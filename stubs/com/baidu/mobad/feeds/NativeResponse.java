// Stand-in for the Baidu ad SDK (no ad service here): a native ad that a test or the example places.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NativeResponse {

    /**
     * The hand-off: Baidu loads (native and splash) answer with these ads; empty means no ad.
     */
    public static final List<NativeResponse> placed = new ArrayList<>();

    public enum MaterialType {
        NORMAL, HTML
    }

    public String title;
    public String desc;
    public String iconUrl;
    public String imageUrl;
    public String brandName;
    public String adLogoUrl;
    public MaterialType materialType = MaterialType.NORMAL;
    public JSONArray imageUrls;

    /**
     * What the run reported for this ad.
     */
    public int impressions;
    public int clicks;

    static List<NativeResponse> take(int count) {
        return new ArrayList<>(placed.subList(0, Math.min(count, placed.size())));
    }

    public String a() {
        return title;
    }

    public String b() {
        return desc;
    }

    public String c() {
        return iconUrl;
    }

    public String d() {
        return imageUrl;
    }

    public String e() {
        return brandName;
    }

    public String f() {
        return adLogoUrl;
    }

    public MaterialType k() {
        return materialType;
    }

    public JSONArray l() {
        return imageUrls;
    }

    /**
     * A placed ad is always available.
     */
    public boolean a(Context context) {
        return true;
    }

    public void a(View view) {
        impressions++;
    }

    public void b(View view) {
        clicks++;
    }
}
