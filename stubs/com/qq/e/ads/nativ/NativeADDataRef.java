// Stand-in for the GDT ad SDK (no ad service here): an ad that a test or the example places.
package com.qq.e.ads.nativ;

import android.view.View;

import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NativeADDataRef implements AdData {

    /**
     * The hand-off: GDT loads (native, template and splash) answer with these ads; empty means no ad.
     */
    public static final List<NativeADDataRef> placed = new ArrayList<>();

    public String title;
    public String desc;
    public String imgUrl;
    public String iconUrl;
    public List<String> imgList;
    public int adPatternType;
    public final HashMap<String, String> properties = new HashMap<>();

    /**
     * What the run reported for this ad.
     */
    public int impressions;
    public int clicks;

    static List<NativeADDataRef> take(int count) {
        return new ArrayList<>(placed.subList(0, Math.min(count, placed.size())));
    }

    static AdError noAd() {
        return new AdError(-1, "no ad");
    }

    @Override
    public String getProperty(String key) {
        return properties.get(key);
    }

    @Override
    public int getAdPatternType() {
        return adPatternType;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public void onExposured(View view) {
        impressions++;
    }

    /**
     * Only counts here; GDT also carries out the ad's click action, such as opening its landing
     * page.
     */
    public void onClicked(View view) {
        clicks++;
    }
}
