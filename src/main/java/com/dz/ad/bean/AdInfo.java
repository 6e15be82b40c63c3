/*
 * Parses one ad configuration from a server JSON reply and can write it back as JSON. parseJSON
 * keeps the whole reply, reads the status fields through PublicBean, and, only on success, copies
 * the ad fields out of the nested "data" object, which it also keeps. put adds extra keys to that
 * kept "data" object, and toJson returns the kept reply with that object under "data", so
 * parseJSON must run before put or toJson has any effect.
 */
package com.dz.ad.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告配置Info
 */
public class AdInfo extends PublicBean<AdInfo> implements Cloneable {
    public String adName;
    public String adId, adPartnerId, locationId;
    public JSONObject jsonObject;
    /**
     * Starts at -1 and is never set by parseJSON; callers assign it.
     */
    public int status = -1;
    public boolean isCache;
    public long lastSaveTime;

    private JSONObject dataJSONObject;

    public AdInfo() {
    }

    public AdInfo(String adId, String adPartnerId) {
        this.adId = adId;
        this.adPartnerId = adPartnerId;
    }

    /**
     * Object.clone copies fields shallowly, so the clone shares jsonObject and the kept data
     * object with the original.
     */
    public AdInfo clone() throws CloneNotSupportedException {
        return (AdInfo) super.clone();
    }

    @Override
    public AdInfo parseJSON(JSONObject jsonObj) {
        this.jsonObject = jsonObj;
        super.parseJSON(jsonObj);
        // Cleared first so a failed or data-less reply leaves put and toJson with nothing to work
        // on, while adId and the other fields keep their earlier values.
        dataJSONObject = null;
        if (isSuccess() && jsonObj != null) {
            dataJSONObject = jsonObj.optJSONObject("data");
            if (dataJSONObject != null) {
                // optString yields an empty string, and optLong yields 0, for a missing key.
                locationId = dataJSONObject.optString("locationId");
                adId = dataJSONObject.optString("adId");
                adPartnerId = dataJSONObject.optString("adPartnerId");
                adName = dataJSONObject.optString("adName");
                lastSaveTime = dataJSONObject.optLong("lastSaveTime");
            }
        }
        return this;
    }

    /**
     * 向data添加一个临时字段，已存在时不覆盖
     */
    public void put(String key, Object object) {
        // Does nothing before a successful parse or for an empty key, and never replaces a key
        // that is already present.
        if (!TextUtils.isEmpty(key) && null != dataJSONObject && !dataJSONObject.has(key)) {
            try {
                dataJSONObject.put(key, object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONObject toJson() {
        // Only swaps in the kept data object when the reply already had a "data" key; otherwise
        // the reply comes back as it is, and it is null if nothing was parsed.
        if (null != jsonObject && null != dataJSONObject && jsonObject.has("data")) {
            jsonObject.remove("data");

            try {
                jsonObject.put("data", dataJSONObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject;
    }
}
