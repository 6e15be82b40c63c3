/*
 * Parses one reward-video entry: an ad id, a partner id and a free count, all kept as strings,
 * with an empty string for any missing key.
 */
package com.dz.ad.dex.bean;

import org.json.JSONObject;

/**
 * 奖励视频对象
 */
public class ReWardVideoBean extends PublicBean<ReWardVideoBean> {
    private String adId;
    private String adPartnerId;
    private String freeNumb;

    public String getAdPartnerId() {
        return adPartnerId;
    }

    public String getAdId() {
        return adId;
    }

    public String getFreeNumb() {
        return freeNumb;
    }

    @Override
    public ReWardVideoBean parseJSON(JSONObject jsonObj) {
        super.parseJSON(jsonObj);
        if (jsonObj != null) {
            adPartnerId = jsonObj.optString("adPartnerId");
            adId = jsonObj.optString("adId");
            freeNumb = jsonObj.optString("freeNumb");
        }
        return this;
    }
}
