// Stand-in for the Wangmai ad SDK (no ad service here): a native ad that a test or the example places.
package com.wangmai.common;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeWmResponse {

    /**
     * The hand-off: Wangmai loads (native and splash) answer with these ads; empty means no ad.
     */
    public static final List<NativeWmResponse> placed = new ArrayList<>();

    /**
     * The app id and token of the last request, for a run to read.
     */
    public static String appId;
    public static String token;

    public String imgUrl;
    public String desc;

    /**
     * What the run reported for this ad.
     */
    public int impressions;
    public int clicks;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Only counts and reports to no ad service, unlike the Wangmai SDK; the view is ignored.
     */
    public void onExposured(View view) {
        impressions++;
    }

    public void onClick(View view) {
        clicks++;
    }
}
