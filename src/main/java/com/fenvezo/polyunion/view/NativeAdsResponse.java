/*
 * Wraps one loaded platform ad and forwards the app's impression and click calls to it by platform
 * name, then fires the slot's view or click tracking URL through AdSlotConfig. The copied text and
 * image fields are filled through package-private setters; only the image URL and the description
 * have public getters.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;
import com.fenvezo.union.NativeAd2;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeExpressADView;

import org.json.JSONArray;

import config.AdSlotConfig;

/**
 * One poly native ad: the fields copied from the platform's ad, and its impression and click,
 * handed to the platform object and to the slot's tracking URLs.
 */
public class NativeAdsResponse {
    private Context context;
    /**
     * Typed Object because its class depends on platform: NativeAd2 for "fenvezo", NativeResponse
     * for "baidu", and NativeExpressADView or NativeADDataRef for "gdt"; the casts below fail if
     * the two disagree.
     */
    private Object ad;
    private String platform;
    private AdSlotConfig adSlot;

    String mTitle;
    String mDesc;
    String mBrandName;
    String mImageUrl;
    String mIconUrl;
    JSONArray mImageUrls;

    NativeAdsResponse(Context context, Object ad, String platform, AdSlotConfig adSlot) {
        this.context = context;
        this.ad = ad;
        this.platform = platform;
        this.adSlot = adSlot;
    }

    void setTitle(String title) {
        mTitle = title;
    }

    void setDesc(String desc) {
        mDesc = desc;
    }

    void setBrandName(String brandName) {
        mBrandName = brandName;
    }

    void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    void setImageUrls(JSONArray imageUrls) {
        mImageUrls = imageUrls;
    }

    public String getmImageUrl() {
        return mImageUrl;
    }

    public String getmDesc() {
        return mDesc;
    }

    /**
     * A gdt template ad renders itself, which counts its exposure.
     */
    public void setAdImpression(View view) {
        // A platform other than the three below reaches no ad object, yet the slot's show tracking
        // still fires after the switch.
        switch (platform) {
            case "fenvezo":
                ((NativeAd2) ad).reportImpression(view);
                break;
            case "baidu":
                ((NativeResponse) ad).a(view);
                break;
            case "gdt":
                if (ad instanceof NativeExpressADView) {
                    ((NativeExpressADView) ad).render();
                } else {
                    ((NativeADDataRef) ad).onExposured(view);
                }
                break;
        }
        // Runs after the platform report whatever the platform, so each call sends the slot's view
        // tracking request whenever the slot has a view URL.
        adSlot.reportShow(context);
    }

    /**
     * A gdt template ad takes its clicks on its own view, so only the slot hears of this one.
     */
    public void setAdClick(View view) {
        switch (platform) {
            case "fenvezo":
                ((NativeAd2) ad).reportClick(view);
                break;
            case "baidu":
                ((NativeResponse) ad).b(view);
                break;
            case "gdt":
                if (ad instanceof NativeADDataRef) {
                    ((NativeADDataRef) ad).onClicked(view);
                }
                break;
        }
        adSlot.reportClick(context);
    }
}
