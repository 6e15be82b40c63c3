/*
 * Parses the setting once in the constructor and answers every later lookup from the parsed
 * object.
 */
package config;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The common ad setting (AdPrefs.setCommonSetting): the SDK app id of each partner code and the
 * token prefix, as {"appIds": {"1": "...", "8": "..."}, "tokenPrefix": "..."}.
 */
public class SdkSettings {

    private JSONObject appIds;
    private String tokenPrefix = "";
    private boolean valid;

    /**
     * An empty or unreadable setting gives an invalid instance, whose ids are "".
     */
    public SdkSettings(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                appIds = jsonObj.optJSONObject("appIds");
                tokenPrefix = jsonObj.optString("tokenPrefix");
                // Set once the JSON parses, even when appIds or tokenPrefix is missing; a missing
                // tokenPrefix reads as "" through optString.
                valid = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isValid() {
        return valid;
    }

    public String getAppId(String partnerCode) {
        // An unknown partner code, a missing appIds object or an invalid setting all give "".
        return appIds == null ? "" : appIds.optString(partnerCode);
    }

    public String getTokenPrefix() {
        return tokenPrefix;
    }
}
