// Stand-in for the Sogou ad SDK (no ad service here): an ad that a test or the example places.
package com.sogou.feedads.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdData {

    /**
     * The hand-off: Sogou requests answer with these ads; empty means no ad.
     */
    public static final List<AdData> placed = new ArrayList<>();

    public int templateid;
    public String[] imglist;
    public String title;
    public String client;

    /**
     * What the run reported for this ad.
     */
    public int impressions;
    public int clicks;

    public int getTemplateid() {
        return templateid;
    }

    public String[] getImglist() {
        return imglist;
    }

    public String getTitle() {
        return title;
    }

    public String getClient() {
        return client;
    }

    /**
     * Ignores the context and reports to no ad service, unlike the Sogou SDK; it only counts.
     */
    public void onAdImpression(Context context) {
        impressions++;
    }

    public void onAdClick(Context context) {
        clicks++;
    }
}
