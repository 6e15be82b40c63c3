/*
 * Loads one native feed ad through the BaiduNative SDK and renders it into a shared feed layout
 * inside the given container. load() sets up the SDK and sends a request. The network listener
 * takes the first response, reports onPrepare and hands the response to renderAd(). renderAd()
 * fills the title and images, wires clicks, and either reports an impression at once or waits for
 * setExpanded(true) through the AdShowCallback stored in BaseNativeAd. Impressions and clicks go
 * to the AdStateListener with a map built from the response's d() string.
 */
package ad.loader;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ad.callback.AdShowCallback;
import ad.callback.AdStateListener;
import com.androidquery.AQuery;
import res.R;
import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.dz.ad.bean.AdInfo;
import com.dz.ad.utils.AdUtils;
import com.dz.ad.utils.DensityUtils;
import com.dz.ad.utils.ScheduleUtils;
import com.dz.ad.utils.ScreenUtils;
import ad.config.AdTypeCodes;

import java.util.List;

public class BaiduNativeAd extends BaseNativeAd {

    /**
     * Image loader for the inflated ad views. initQuery() creates it lazily, super.load() runs
     * initQuery() before any render, and release() clears it.
     */
    private AQuery mQuery;

    @Override
    protected void initQuery() {
        if(mQuery == null){
            mQuery = new AQuery(mContext);
        }
    }

    public BaiduNativeAd(Context context, boolean isForceHighLight, int titleColor, int descColor) {
        super(context, isForceHighLight, titleColor, descColor);
    }

    @Override
    public void release() {
        if (mQuery != null) {
            mQuery.clear();
        }
    }

    @Override
    public void load(final ViewGroup container, final AdInfo adInfo, final AdStateListener listener) {
        // Runs initQuery() and drops any expand callback left from a previous ad, so the old ad is
        // no longer tracked once this load starts.
        super.load(container,adInfo, listener);
        // Called on every load with the context and the value AdTypeCodes.getAppId("1") returns,
        // before the BaiduNative instance is built.
        BaiduNative.a(mContext, AdTypeCodes.getAppId("1"));
        BaiduNative adManager = new BaiduNative(mContext, adInfo.adId, createListener(container, adInfo, listener));
        // Request sizes come from screen metrics. The first value is screen width minus 20dp in
        // pixels: on a 1080-pixel screen where dip2px turns 20dp into 60, it is 1080 - 60 = 1020.
        // The second value is 138dp in pixels.
        RequestParameters requestParams = new RequestParameters.Builder()
                .a(ScreenUtils.getInstance().getScreenWidth() - DensityUtils.dip2px(mContext, 20))
                .b(DensityUtils.dip2px(mContext, 138))
                .c(1)
                .a();
        adManager.a(requestParams);
    }

    private BaiduNative.BaiduNativeNetworkListener createListener(final ViewGroup container,
                                                         final AdInfo adInfo, final AdStateListener listener) {
        return new BaiduNative.BaiduNativeNetworkListener() {
            @Override
            public void onNativeLoad(List<NativeResponse> infos) {
                // Only the first response is used, and an empty list reports failure the same way
                // onNativeFail does. onPrepare is sent before the view is built.
                if (infos.size() > 0) {
                    if (listener != null) {
                        listener.onPrepare();
                    }
                    renderAd(container, adInfo, infos.get(0), listener);
                } else if (listener != null) {
                    listener.onFailed(adInfo, "4", "ad_baidu");
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                if (listener != null) {
                    listener.onFailed(adInfo, "4", "ad_baidu");
                }
            }

        };
    }

    private void trackImpression(final NativeResponse nativeResponse,
                                 final View container, final AdInfo adInfo, final AdStateListener listener) {
        // All four arguments must be non-null, so without an AdStateListener no impression is
        // scheduled at all.
        if (nativeResponse != null && container != null && adInfo != null && listener != null) {
            ScheduleUtils.scheduleTask(new Runnable() {
                @Override
                public void run() {
                    // The impression is recorded and reported only when a(mContext) returns true.
                    // Otherwise the task does nothing and the expand callback stays set, so a
                    // later setExpanded(true) schedules another attempt.
                    if(nativeResponse.a(mContext)){
                        nativeResponse.a(container);
                        listener.onShown(adInfo, "1", "ad_baidu", AdUtils.buildReportMap(nativeResponse.d(), adInfo));
                        // Clearing the callback stops later expand changes from scheduling more
                        // impressions for this ad.
                        BaiduNativeAd.this.setListener(null);
                    }
                }
            });
        }
    }

    private void renderAd(final ViewGroup parentView,
                          final AdInfo adInfo, final NativeResponse nativeResponse, final AdStateListener listener) {

        final View baiduNativeView = View.inflate(mContext, R.layout.native_ad_feed_baidu, null);
        // The view is passed to AdUtils.showAdContent before its title and images are filled in.
        AdUtils.showAdContent(mContext, parentView, "ad_baidu", adInfo, baiduNativeView);

        String titleStr = nativeResponse.a();
        if (!TextUtils.isEmpty(titleStr)) {
            TextView title = baiduNativeView.findViewById(R.id.tv_title);
            title.setText(titleStr);
            applyTheme(title, null, isForceHighLight, textColor, subTextColor);
        }

        String mainImage = nativeResponse.d();
        String optionalImage = nativeResponse.c();
        // Falls back to c() for the main image only when d() is empty and c() is not. The click
        // and impression reports still use d(), so they can carry an empty string while c() is
        // shown.
        if (TextUtils.isEmpty(mainImage) && !TextUtils.isEmpty(optionalImage)) {
            mainImage = optionalImage;
        }

        String adImage = nativeResponse.f();
        if (!TextUtils.isEmpty(mainImage)) {
            mQuery.id(baiduNativeView.findViewById(R.id.iv_native_image)).image(mainImage);
        }

        // The icon string is checked only against null, so an empty value is still passed to
        // AQuery.
        if (adImage != null) {
            mQuery.id(baiduNativeView.findViewById(R.id.iv_native_icon)).image(adImage);
        }

        // If the feed is already expanded, the impression is scheduled now, and the callback below
        // covers later expansion. Both can schedule a task if setExpanded(true) arrives before the
        // first task clears the callback.
        if (expanded) {
            trackImpression(nativeResponse, baiduNativeView, adInfo, listener);
        }
        setListener(new AdShowCallback() {
            @Override
            public void onExpandChanged(boolean expanded) {
                if (expanded) {
                    trackImpression(nativeResponse, baiduNativeView, adInfo, listener);
                }
            }
        });
        baiduNativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // b(v) receives the clicked view before the click is reported to the listener.
                nativeResponse.b(v);
                if (listener != null) {
                    listener.onClicked(adInfo, "2", "ad_baidu", AdUtils.buildReportMap(nativeResponse.d(), adInfo));
                }

            }
        });
    }
}
