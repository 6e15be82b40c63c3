/*
 * Parses the splash-screen ad reply into one fallback ad and an ordered list of ads. parseJSON
 * reads the status fields, then builds a SplashConfAD from "defaultAd" and one per entry of
 * "adList" through getSplashList.
 */
package com.dz.ad.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏广告
 */

public class SplashAdInfo extends PublicBean<SplashAdInfo> {
    private SplashConfAD defaultAd;

    private List<SplashConfAD> adList;

    @Override
    public SplashAdInfo parseJSON(JSONObject jsonObj) {
        super.parseJSON(jsonObj);
        if (jsonObj != null) {
            // SplashConfAD.parseJSON returns itself even for null input, so defaultAd is a
            // non-null object with empty fields when the key is missing.
            defaultAd = new SplashConfAD().parseJSON(jsonObj.optJSONObject("defaultAd"));
            // Null, not an empty list, when "adList" is missing or empty.
            adList = getSplashList(jsonObj.optJSONArray("adList"));
        }
        return this;
    }

    public SplashConfAD getDefaultAd() {
        return defaultAd;
    }

    public void setDefaultAd(SplashConfAD defaultAd) {
        this.defaultAd = defaultAd;
    }

    public List<SplashConfAD> getAdList() {
        return adList;
    }

    public void setAdList(List<SplashConfAD> adList) {
        this.adList = adList;
    }

    /**
     * Returns null for a null or empty array. getJSONObject throws on an entry that is not an
     * object, and the catch then returns the ads parsed before it: for [ad, 5, ad] the result
     * holds one ad.
     */
    public static ArrayList<SplashConfAD> getSplashList(JSONArray jsonArray) {
        if (!jsonArrayIsAvailable(jsonArray)) {
            return null;
        }
        ArrayList<SplashConfAD> configADList = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                if (item != null) {
                    SplashConfAD confAD = new SplashConfAD();
                    confAD.parseJSON(item);
                    configADList.add(confAD);
                }
            }
            return configADList;
        } catch (JSONException e) {
            // 解析出错时返回已解析的部分
            return configADList;
        }
    }

    /**
     * True only for a non-null array with at least one entry.
     */
    public static boolean jsonArrayIsAvailable(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0)
            return true;
        return false;
    }
}
