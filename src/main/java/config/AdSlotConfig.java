/*
 * Holds one source's settings, fixed at construction and read through getters, and sends its
 * tracking pings. reportShow and reportClick share track, which skips a blank URL and otherwise
 * fills the device ids into it before an asynchronous GET.
 */
package config;

import android.content.Context;

import com.fenvezo.polyunion.view.FenvezoPolyUtils;

/**
 * One ad source of a poly slot: the platform's app and slot ids, its weight (score), its channel
 * (position) and its tracking URLs.
 */
public class AdSlotConfig {
    private String appId;
    private String adSlotId;
    private float score;
    /**
     * The value PolyNativeAd adds to its ban list when this source fails.
     */
    private int position;
    private String platform;
    private String viewTrackUrl;
    private String clickTrackUrl;

    public AdSlotConfig(String appId, String adSlotId, float score, int position, String platform,
                        String viewTrackUrl, String clickTrackUrl) {
        this.appId = appId;
        this.adSlotId = adSlotId;
        this.score = score;
        this.position = position;
        this.platform = platform;
        this.viewTrackUrl = viewTrackUrl;
        this.clickTrackUrl = clickTrackUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getAdSlotId() {
        return adSlotId;
    }

    public float getScore() {
        return score;
    }

    public int getPosition() {
        return position;
    }

    public String getPlatform() {
        return platform;
    }

    public void reportShow(Context context) {
        track(context, viewTrackUrl);
    }

    public void reportClick(Context context) {
        track(context, clickTrackUrl);
    }

    /**
     * Neither report needs a URL: a source given a blank one simply sends no request for that
     * event.
     */
    private static void track(Context context, String url) {
        if (FenvezoPolyUtils.isNotBlank(url)) {
            FenvezoPolyUtils.httpGetAsync(context, FenvezoPolyUtils.fillDeviceIds(url));
        }
    }
}
