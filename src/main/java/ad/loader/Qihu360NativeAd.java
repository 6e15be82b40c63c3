/*
 * Loads one native ad through the AKAD loader and renders fields from its JSON content into the
 * shared feed layout. load() requests a single ad and keeps the loader for release(). The success
 * callback takes the first ad, reports onPrepare, attaches an ad listener whose callbacks take no
 * action, and calls renderAd(). renderAd() fills the image, logo, description and button text,
 * wires the click, and schedules the impression now or on setExpanded(true) through the
 * AdShowCallback in BaseNativeAd. Clicks are forwarded only when the context is an Activity.
 */
package ad.loader;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import ad.callback.AdShowCallback;
import ad.callback.AdStateListener;
import com.androidquery.AQuery;
import res.R;
import com.ak.android.engine.nav.NativeAd;
import com.ak.android.engine.nav.NativeAdLoaderListener;
import com.ak.android.engine.navbase.AdSpace;
import com.ak.android.engine.navbase.NativeAdListener;
import com.ak.android.engine.navbase.NativeAdLoader;
import com.ak.android.shell.AKAD;
import com.dz.ad.bean.AdInfo;
import com.dz.ad.utils.AdUtils;
import com.dz.ad.utils.ListUtils;
import com.dz.ad.utils.ScheduleUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class Qihu360NativeAd extends BaseNativeAd {

    private AQuery mQuery;

    /**
     * Kept so release() can destroy it; each load() replaces it.
     */
    protected NativeAdLoader loader;

    public Qihu360NativeAd(Context context, boolean isForceHighLight, int titleColor, int descColor) {
        super(context, isForceHighLight, titleColor, descColor);
    }

    @Override
    protected void initQuery() {
        if (mQuery == null) {
            mQuery = new AQuery(mContext);
        }
    }

    @Override
    public void release() {
        if (mQuery != null) {
            mQuery.clear();
        }
        if (loader != null) {
            loader.destroy();
        }
    }

    @Override
    public void load(final ViewGroup container, final AdInfo adInfo, final AdStateListener listener) {
        super.load(container, adInfo, listener);
        // Any exception while building the space or loader is printed and swallowed, so the
        // listener gets no failure call in that case. A null loader likewise means no request and
        // no callback.
        try {
            AdSpace adSpace = new AdSpace(adInfo.adId);
            // Asks for one ad; in any case only the first entry of the returned list is used.
            adSpace.setAdNum(1);
            loader = AKAD.getNativeAdLoader(mContext, createListener(container, adInfo, listener), adSpace);
            if (loader != null) {
                loader.loadAds();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private NativeAdLoaderListener createListener(final ViewGroup container, final AdInfo adInfo, final AdStateListener listener) {
        return new NativeAdLoaderListener() {
            @Override
            public void onAdLoadSuccess(final ArrayList<NativeAd> ads) {
                // An empty result list sends no callback to the AdStateListener at all, neither
                // onPrepare nor onFailed.
                if (!ListUtils.isEmpty(ads)) {
                    NativeAd nativeAd = ads.get(0);
                    if (listener != null) {
                        listener.onPrepare();
                    }
                    nativeAd.setAdListener(new NativeAdListener() {
                        @Override
                        public void onAlertChange(int status) {
                            switch (status) {
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onLeftApplication() {
                            //打开第三方应用的时候，调用此回调方法
                        }

                        @Override
                        public void onLandingPageChange(int state) {
                            switch (state) {
                                default:
                                    break;
                            }
                        }
                    });
                    renderAd(container, nativeAd, adInfo, listener);
                }
            }

            @Override
            public void onAdLoadFailed(int i, String s) {
                if (listener != null) {
                    listener.onFailed(adInfo, "4", "ad_qihu_360");
                }
            }
        };
    }

    private void trackImpression(final NativeAd nativeResponse, final AdInfo adInfo, final View container, final String imageUrl, final AdStateListener listener) {
        // The listener may be null: the SDK show call still runs, and only the report is skipped.
        if (nativeResponse != null && container != null) {
            ScheduleUtils.scheduleTask(new Runnable() {
                @Override
                public void run() {
                    // onAdShowed receives the inflated view. The callback is then cleared, so
                    // later expand changes schedule nothing more.
                    nativeResponse.onAdShowed(container);
                    if (listener != null) {
                        listener.onShown(adInfo, "1", "ad_qihu_360", AdUtils.buildReportMap(imageUrl, adInfo));
                    }
                    Qihu360NativeAd.this.setListener(null);
                }
            });
        }
    }

    private void renderAd(final ViewGroup container, final NativeAd nativeResponse, final AdInfo adInfo, final AdStateListener listener) {
        if (nativeResponse != null) {
            JSONObject content = nativeResponse.getContent();
            // With null content no view is inflated, even though the load callback has already
            // sent onPrepare.
            if (content != null) {
                View baiduNativeView = View.inflate(mContext, R.layout.native_ad_feed_baidu, null);
                AdUtils.showAdContent(mContext, container, "ad_qihu_360", adInfo, baiduNativeView);
                // optString returns "" for a missing key. Absent image fields leave their views
                // unloaded, and absent text fields set empty text on the title and button.
                String imageUrl = content.optString("contentimg");
                if (!TextUtils.isEmpty(imageUrl)) {
                    mQuery.id(baiduNativeView.findViewById(R.id.iv_native_image)).image(imageUrl);
                }
                String image = content.optString("logo");
                if (!TextUtils.isEmpty(image)) {
                    mQuery.id(baiduNativeView.findViewById(R.id.iv_native_icon)).image(image);
                }
                mQuery.id(baiduNativeView.findViewById(R.id.tv_title)).text(content.optString("desc"));
                mQuery.id(baiduNativeView.findViewById(R.id.button_action)).text(content.optString("btntext"));
                // Already expanded: the impression is scheduled now. The callback below covers
                // later expansion and can schedule a second task if setExpanded(true) arrives
                // before the first clears it.
                if (expanded) {
                    trackImpression(nativeResponse, adInfo, baiduNativeView, imageUrl, listener);
                }

                setListener(new AdShowCallback() {
                    @Override
                    public void onExpandChanged(boolean expanded) {
                        if (expanded) {
                            trackImpression(nativeResponse, adInfo, baiduNativeView, imageUrl, listener);
                        }
                    }
                });
                baiduNativeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onAdClick needs an Activity. With any other context type, the click is
                        // neither forwarded to the SDK nor reported.
                        if (mContext instanceof Activity) {
                            nativeResponse.onAdClick((Activity) mContext, v);
                            if (listener != null) {
                                listener.onClicked(adInfo, "2", "ad_qihu_360", AdUtils.buildReportMap(imageUrl, adInfo));
                            }
                        }
                    }
                });
            }
        }
    }
}
