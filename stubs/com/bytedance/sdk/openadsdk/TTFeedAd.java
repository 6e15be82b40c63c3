// Stand-in for the Toutiao ad SDK (no ad service here): a feed ad that a test or the example places.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TTFeedAd implements TTNativeAd {

    /**
     * The hand-off: Toutiao loads (feed and splash) answer with these ads; empty means no ad.
     */
    public static final List<TTFeedAd> placed = new ArrayList<>();

    public String title;
    public String description;
    public List<TTImage> imageList;
    public Bitmap adLogo;
    public int interactionType = TTAdConstant.INTERACTION_TYPE_BROWSER;
    public Activity downloadActivity;

    /**
     * What the run reported for this ad.
     */
    public int impressions;
    public int clicks;

    static List<TTFeedAd> take(int count) {
        return new ArrayList<>(placed.subList(0, Math.min(count, placed.size())));
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<TTImage> getImageList() {
        return imageList;
    }

    public Bitmap getAdLogo() {
        return adLogo;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public void setActivityForDownloadApp(Activity activity) {
        downloadActivity = activity;
    }

    /**
     * Clicks on the given views are reported; the ad is shown on the main thread after this call.
     */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicks++;
                    listener.onAdClicked(v, TTFeedAd.this);
                }
            });
        }
        for (View view : creativeViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicks++;
                    listener.onAdCreativeClick(v, TTFeedAd.this);
                }
            });
        }
        // Here the show is reported one main-thread turn later, whether or not container is on
        // screen; the Toutiao SDK reports it when the ad becomes visible.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                impressions++;
                listener.onAdShow(TTFeedAd.this);
            }
        });
    }
}
