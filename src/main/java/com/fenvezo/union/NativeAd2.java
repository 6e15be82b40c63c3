/*
 * Holds the result of a native ad load and exposes the first ad's fields. The constructor creates
 * a NativeAdLoader2 bound to this object; that loader's response handler calls setAds with the
 * returned list and then posts the listener call here. Getters read string fields from index 0,
 * and the report methods pass the first ad's id and a view to the loader. release clears posted
 * callbacks and detaches the loader's NativeAds.
 */
package com.fenvezo.union;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import ad.util.AdLogger;
import ad.util.AdUtil;

public final class NativeAd2 {
    private Context context;
    private NativeAdLoader2 loader;
    private JSONArray ads = new JSONArray();
    /**
     * Set true by the first non-empty list; while it is false the getters return an empty string.
     */
    private boolean hasAd = false;

    /**
     * Main-thread handler onto which the loader posts listener callbacks; release clears it, so
     * callbacks that have not run yet are dropped.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper());

    public NativeAd2(Context context, String slotId) {
        this.context = context;
        this.loader = new NativeAdLoader2(context, this, slotId);
        AdUtil.syncFenvezoId(context);
    }

    /**
     * Stores the list even when it is empty. A non-empty list sets hasAd with no callback here; an
     * empty one calls onAdFailed synchronously. hasAd is not cleared, so after an earlier list the
     * getters then fail on index 0 and return an empty string.
     */
    protected void setAds(JSONArray adlist) {
        this.ads = adlist;
        if (this.ads.length() > 0) {
            this.hasAd = true;
            return;
        }
        try {
            loader.listener.onAdFailed("no ad returned!!");
        } catch (Exception e) {
            AdLogger.error(e);
        }
    }

    /**
     * Reads from the first ad only; a missing key or a missing index 0 makes the lookup throw,
     * which is caught and turned into an empty string.
     */
    private String getField(String fieldName) {
        try {
            if (this.hasAd) {
                JSONObject ob = this.ads.getJSONObject(0);
                String result = ob.getString(fieldName);
                if (result != null) {
                    return result;
                }
                return "";
            }
        } catch (Exception e) {
            AdLogger.debug(e);
        }
        return "";
    }

    public String getAccount() {
        return this.getField("account");
    }

    public String getId() {
        return this.getField("id");
    }

    public String getTitle() {
        return this.getField("title");
    }

    public String getDesc() {
        return this.getField("desc1");
    }

    public String getImageUrl() {
        return this.getField("imgurl");
    }

    public String getLogoUrl() {
        return this.getField("logourl");
    }

    /**
     * Adds the image url to the end of the ad's extra_url list when it is absent: ["a","b"] with
     * image "c" becomes ["a","b","c"], while ["a","c"] stays as it is. A missing or empty list
     * gives just the image url, and with no ad loaded the result is null.
     */
    public JSONArray getExtraUrls() {
        String imgurl = this.getImageUrl();
        JSONArray extra = null;
        try {
            if (this.hasAd) {
                JSONObject ob = this.ads.getJSONObject(0);
                extra = ob.getJSONArray("extra_url");
                if (extra != null && extra.length() > 0) {
                    for (int i = 0; i < extra.length(); ++i) {
                        String url = extra.getString(i);
                        if (imgurl.equals(url)) {
                            break;
                        }
                        if (i == extra.length() - 1) {
                            extra.put(imgurl);
                        }
                    }
                } else {
                    extra = new JSONArray();
                    extra.put(imgurl);
                }
            }
        } catch (Exception e) {
            AdLogger.debug(e);
            extra = new JSONArray();
            extra.put(imgurl);
        }
        return extra;
    }

    public void setListener(NativeAdListener2 listener) {
        if (this.loader != null) {
            this.loader.listener = listener;
        }
    }

    public void reportImpression(View v) {
        if (this.ads != null && this.loader != null) {
            AdLogger.debug("setAdImpression");
            String adSign = this.getId();
            this.loader.reportImpression(context, adSign, v);
        }
    }

    /**
     * Returns the loader's click result, or an empty string once the loader's NativeAds has been
     * released.
     */
    public String reportClick(View v) {
        if (this.ads != null && this.loader != null) {
            AdLogger.debug("setAdClick");
            String adSign = this.getId();
            return this.loader.reportClick(context, adSign, v);
        }
        return "";
    }

    /**
     * Called after display; it hands off to the loader and syncs the fenvezo id.
     */
    public void reportShow() {
        if (this.ads != null && this.loader != null) {
            this.loader.refresh();
            AdUtil.syncFenvezoId(context);
        }
    }

    public void logEvent(String slotId, int w, int h) {
        if (this.loader != null) {
            NativeAdLoader2.logEvent(slotId, w, h);
        }
    }

    /**
     * Pending posts are removed first, so queued listener callbacks never run after release.
     */
    public void release() {
        this.uiHandler.removeCallbacksAndMessages(null);
        if (this.loader != null) {
            this.loader.release();
        }
    }
}
