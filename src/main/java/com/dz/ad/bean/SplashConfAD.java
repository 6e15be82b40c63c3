/*
 * Parses one splash ad entry: advertiser name and id, a single ad id, and limits on clicks and
 * showings. Each entry also goes through the base status parse, so isSuccess is true only if the
 * entry itself carries retCode 0.
 */
package com.dz.ad.bean;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashConfAD extends PublicBean<SplashConfAD> {
    private String advertiserName;
    private String advertiserId;
    private String adid;
    private int maxClickTime;
    private int maxShowTime;

    @Override
    public SplashConfAD parseJSON(JSONObject jsonObj) {
        super.parseJSON(jsonObj);
        // On null input only the base parse runs, and every field keeps its earlier value, null or
        // 0 on a new object.
        if (jsonObj != null) {
            advertiserName = jsonObj.optString("advertiserName");
            advertiserId = jsonObj.optString("advertiserId");
            JSONArray curadid = jsonObj.optJSONArray("adid");
            // Only the first element of the "adid" array is kept; for ["a", "b"] adid is "a". A
            // missing or empty array leaves adid as it was.
            if (curadid != null && curadid.length() > 0) {
                adid = curadid.optString(0);
            }
            // optInt yields 0 when the key is missing or not a number.
            maxClickTime = jsonObj.optInt("maxClickTime");
            maxShowTime = jsonObj.optInt("maxShowTime");
        }
        return this;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public void setAdvertiserName(String advertiserName) {
        this.advertiserName = advertiserName;
    }

    public String getAdvertiserId() {
        return advertiserId;
    }

    public void setAdvertiserId(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    public int getMaxClickTime() {
        return maxClickTime;
    }

    public void setMaxClickTime(int maxClickTime) {
        this.maxClickTime = maxClickTime;
    }

    public int getMaxShowTime() {
        return maxShowTime;
    }

    public void setMaxShowTime(int maxShowTime) {
        this.maxShowTime = maxShowTime;
    }
}
