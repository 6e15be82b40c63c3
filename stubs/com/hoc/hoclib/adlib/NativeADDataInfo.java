// Stand-in for the HTXD ad SDK (no ad service here): a native ad that a test or the example places.
package com.hoc.hoclib.adlib;

import java.util.ArrayList;
import java.util.List;

public class NativeADDataInfo {

    /**
     * The hand-off: a fetch answers with the first of these ads; empty means no ad.
     */
    public static final List<NativeADDataInfo> placed = new ArrayList<>();

    public String mainImg;
    public String adInfo;
    public String iocImg;

    /**
     * What the run reported for this ad.
     */
    public int impressions;
    public int clicks;

    public String getMainImg() {
        return mainImg;
    }

    public String getAdInfo() {
        return adInfo;
    }

    public String getIocImg() {
        return iocImg;
    }
}
