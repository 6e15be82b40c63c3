/*
 * Helpers that move ad metadata between AdInfo objects, JSON and report maps, and that build the
 * views an ad is shown in. showAdContent fills a layout with the ad's own view followed by an
 * AdContainerView holding a copy of the AdInfo and the ad type. findAdView depends on that order
 * and looks for the container from the second child on. Splash settings are read back from
 * PrefsManager as a JSON string.
 */
package com.dz.ad.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dz.ad.bean.AdInfo;
import com.dz.ad.bean.SplashAdInfo;
import com.dz.ad.view.AdContainerView;

import res.R;
import ad.config.AdTypeCodes;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdUtils {

    /**
     * Missing keys leave adId and adPartnerId as empty strings and isCache as false, since the opt
     * getters fall back to those values.
     */
    public static void fillAdInfo(AdInfo adInfo, JSONObject jsonObject){
        if(adInfo!=null&&jsonObject!=null){
            adInfo.adId = jsonObject.optString("adId");
            adInfo.adPartnerId = jsonObject.optString("adPartnerId");
            adInfo.isCache = jsonObject.optBoolean("isCache");
        }
    }

    public static RelativeLayout createFullLayout(Context context){
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        return layout;
    }

    /**
     * Returns null when nothing has been stored or the stored text fails to parse, so callers must
     * handle a missing splash config.
     */
    public static SplashAdInfo getSplashAdInfo(){
        String message = PrefsManager.getInstance(AdTypeCodes.getContext()).getSplashSetting();
        if(!TextUtils.isEmpty(message)){
            try {
                return new SplashAdInfo().parseJSON(new JSONObject(message));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Writes only adId and adPartnerId, so passing the result to fillAdInfo leaves isCache false.
     * A null adInfo yields an empty object.
     */
    public static JSONObject adInfoToJson(AdInfo adInfo){
        JSONObject jsonObject = new JSONObject();
        if(adInfo!=null){
            try {
                jsonObject.put("adId",adInfo.adId);
                jsonObject.put("adPartnerId",adInfo.adPartnerId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Places a 23 by 10 dp logo in the bottom-right corner with 4 dp margins. Other ViewGroup
     * types keep the default params given by addView.
     */
    public static void addAdLogo(Context ctx, ViewGroup layout) {
      if (layout != null && ctx != null) {
        ImageView img = new ImageView(ctx);
        img.setBackgroundResource(R.drawable.ad_logo);
        layout.addView(img);
        int width = DensityUtils.dip2px(ctx, 23);
        int height = DensityUtils.dip2px(ctx, 10);
        int dp4 = DensityUtils.dip2px(ctx, 4);
        if(layout instanceof FrameLayout){
          FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
          lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
          lp.bottomMargin = dp4;
          lp.rightMargin = dp4;
          img.setLayoutParams(lp);
        }else if(layout instanceof RelativeLayout){
          RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
          lp.bottomMargin = dp4;
          lp.rightMargin = dp4;
          lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
          lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          img.setLayoutParams(lp);
        }
      }
    }

    /** 将广告布局添加到指定的layout中 */
    public static void showAdContent(Context actx, ViewGroup layout, String adType, AdInfo info,View adContentView) {
        if(actx!=null&&layout!=null&&adContentView!=null&&info!=null){
            // Clearing first puts the ad view at index 0 and the container at index 1, which
            // findAdView relies on.
            layout.removeAllViews();
            layout.addView(adContentView);
            AdContainerView container = new AdContainerView(actx);
            try {
                // The clone keeps the container's info apart from the caller's object. If cloning
                // throws, the container's adInfo is left unset.
                container.adInfo = info.clone();
            } catch (Exception e) {
                e.printStackTrace();
            }
            container.adType = adType;
            layout.addView(container);
        }
    }

    public static AdContainerView findAdView(ViewGroup layout){
        if(layout == null){
            return null;
        }
        int childCount = layout.getChildCount();
        if(childCount>=2){
            // Index 0 is skipped because showAdContent puts the ad view there, so a layout with
            // fewer than two children has no container.
            for(int i=1;i<childCount;i++){
                View child = layout.getChildAt(i);
                if(child != null&& child instanceof AdContainerView){
                    return (AdContainerView) child;
                }
            }
        }
        return null;
    }

    /**
     * The key is the lower-case adid, unlike the JSON form. With a null adInfo the map holds only
     * the image entry.
     */
    public static HashMap<String,String> buildReportMap(String img,AdInfo adInfo){
        HashMap<String,String> map = new HashMap<>();
        try {
            map.put("img",img);
            if(adInfo!=null){
                map.put("adid",adInfo.adId);
                map.put("adPartnerId",adInfo.adPartnerId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

}
