/*
 * Parses one ad entry of the reader ad setup: advertiser name and id, limits on clicks and
 * showings, interval and countdown times, a cache flag, a list of ad ids and a template type.
 * parseJSON runs the base status parse and then reads each key with a default of 0, false or an
 * empty string, leaving the "adid" array to JsonListParser.parseStrings. useModelB turns the
 * template type into a yes-or-no choice.
 */
package com.dz.ad.dex.bean;

import com.dz.ad.dex.utils.JsonListParser;

import java.util.List;

import org.json.JSONObject;

public class ADConf extends PublicBean<ADConf> {
    private String advertiserName;
    private String advertiserId;
    private int maxClickTime;
    private int maxShowTime;
    private int intervalTime;
    private int countDownTime;
    private boolean isCache;
    private List<String> adid;
    /**
     * Only read through useModelB; there is no plain getter.
     */
    private int showType;

    public List<String> getAdid() {
        return adid;
    }

    public void setAdid(List<String> adid) {
        this.adid = adid;
    }

    public String getAdvertiserId() {
        return advertiserId;
    }

    public void setAdvertiserId(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public void setAdvertiserName(String advertiserName) {
        this.advertiserName = advertiserName;
    }

    public int getCountDownTime() {
        return countDownTime;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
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

    public boolean isCache() {
        return isCache;
    }

    public void setCache(boolean cache) {
        isCache = cache;
    }

    @Override
    public ADConf parseJSON(JSONObject jsonObj) {
        super.parseJSON(jsonObj);
        // On null input only the base parse runs and every field keeps its earlier value.
        if (jsonObj != null) {
            advertiserName = jsonObj.optString("advertiserName");
            advertiserId = jsonObj.optString("advertiserId");
            maxClickTime = jsonObj.optInt("maxClickTime");
            maxShowTime = jsonObj.optInt("maxShowTime");
            intervalTime = jsonObj.optInt("intervalTime");
            countDownTime = jsonObj.optInt("countDownTime");
            // optBoolean gives false for a missing key.
            isCache = jsonObj.optBoolean("isCache");
            showType = jsonObj.optInt("showType");
            adid = JsonListParser.parseStrings(jsonObj.optJSONArray("adid"));
        }
        return this;
    }

    public void setShowType(int type) {
        this.showType = type;
    }

    @Override
    public String toString() {
        // countDownTime, isCache and showType are left out, and index is always printed as 0.
        return "ConfAD{" +
                "advertiserName='" + advertiserName + '\'' +
                ", advertiserId='" + advertiserId + '\'' +
                ", maxClickTime=" + maxClickTime +
                ", maxShowTime=" + maxShowTime +
                ", intervalTime=" + intervalTime +
                ", adid=" + adid +
                ", index=" + 0 +
                '}';
    }

    /**
     * 是否使用模板2
     */
    public boolean useModelB() {
        // True only for showType 2; a missing key leaves showType at 0, which yields false.
        return showType == 2;
    }
}
