/*
 * Pulls click and impression tracking data from one ad JSON object and fires the tracking URLs as
 * HTTP GETs. fillFromAd must run first: it fills clickInfo with the click URL and an extra object
 * keyed by short names, and it replaces impressionUrls. Each send method then starts a new
 * background thread, passes every URL through AdUtil.replaceImeiInUrl and hands it to an async
 * GET.
 */
package splash;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ad.util.AdLogger;
import ad.util.AdUtil;
import com.fenvezo.polyunion.view.FenvezoPolyUtils;

public class ClickTracker {
    /**
     * JSON null fields fall back to defaults: a missing interaction_type or id becomes 0, and a
     * missing name or package becomes "". An absent array gives null from optJSONArray, and put
     * with null removes the key, so that key is left out of extra.
     */
    public void fillFromAd(JSONObject ad){
        JSONObject extra = new JSONObject();

        try {
            // Writes into the existing clickInfo, so a second call overwrites url and extra rather
            // than starting from an empty object.
            clickInfo.put("url", ad.optString("click_url"));
            extra.put("act",    ad.isNull("interaction_type")?0:ad.opt("interaction_type"));
            extra.put("title",    ad.isNull("app_name")?"":ad.optString("app_name"));
            extra.put("pkg",    ad.isNull("app_pkg")?"":ad.opt("app_pkg"));
            extra.put("adid",    ad.isNull("id")?0:ad.opt("id"));
            extra.put("landing_page",    ad.isNull("landing_page")?"":ad.optString("landing_page"));
            extra.put("ad_source",    ad.optInt("ad_source"));
            extra.put("durl",    ad.optJSONArray("app_download"));
            extra.put("iurl",    ad.optJSONArray("app_install"));
            extra.put("dsurl",    ad.optJSONArray("app_download_start"));
            extra.put("isurl",    ad.optJSONArray("app_install_start"));
            extra.put("cmurl",    ad.optJSONArray("click_monitor_url"));
            extra.put("aurl",    ad.optJSONArray("app_open"));
            extra.put("aurl1",    ad.optJSONArray("app_active"));
            clickInfo.put("extra",    extra);
            
        } catch (JSONException e) {
            AdLogger.logError(e);
        }
        // A missing impression list becomes empty, so sendImpressions can loop over it without
        // null checks.
        this.impressionUrls = ad.optJSONArray("impression_log_url");
        if(impressionUrls == null)
        	impressionUrls = new JSONArray();
    }
    private JSONObject clickInfo = new JSONObject();

    public JSONObject getClickInfo() {
        return clickInfo;
    }

    private JSONArray impressionUrls = new JSONArray();

    public JSONArray getImpressionUrls() {
        return impressionUrls;
    }

    public void sendImpressions(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The URLs are copied on the worker thread, then one async GET is fired per URL;
                // an empty list sends nothing.
                String[] urls = new String[impressionUrls.length()];
                for(int i=0;i<impressionUrls.length();i++){
                    try {
                        urls[i] = impressionUrls.get(i).toString();
                        urls[i] = AdUtil.replaceImeiInUrl(context,urls[i]);
                    } catch (JSONException e) {
                        AdLogger.logError(e);
                    }
                }
                if(urls.length>0){
                    for(String url : urls){
                        FenvezoPolyUtils.httpGetAsync(context, url);
                    }
                }
            }
        }).start();
    }

    public void sendClickTracking(final Context context) {
        // Read on the calling thread and requires fillFromAd to have run, since extra is looked up
        // without a check; a missing cmurl array gives zero URLs.
        final JSONArray clickUrls = clickInfo.optJSONObject("extra").optJSONArray("cmurl");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] urls = new String[clickUrls == null ? 0 : clickUrls.length()];
                for(int i=0;i<urls.length;i++){
                    try {
                        urls[i] = clickUrls.get(i).toString();
                        urls[i] = AdUtil.replaceImeiInUrl(context,urls[i]);
                    } catch (JSONException e) {
                        AdLogger.logError(e);
                    }
                }
                if(urls.length>0){
                    for(String url : urls){
                        FenvezoPolyUtils.httpGetAsync(context, url);
                    }
                }
            }
        }).start();
    }
}
