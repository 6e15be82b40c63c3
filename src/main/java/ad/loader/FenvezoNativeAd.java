/*
 * Loads one native ad through PolyNativeAd and renders its image and description into the shared
 * feed layout. load() destroys any previous PolyNativeAd and requests new ads. The load listener
 * passes the first non-null response to renderAd(), which fails the request when both the image
 * URL and the description are empty. Impressions are scheduled at render time when the feed is
 * already expanded, or later through the AdShowCallback kept in BaseNativeAd. Clicks and
 * impressions are reported with the image URL.
 */
package ad.loader;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ad.callback.AdShowCallback;
import ad.callback.AdStateListener;
import adlistener.NativeAdsLoadListener;
import com.fenvezo.polyunion.view.NativeAdsResponse;
import com.fenvezo.polyunion.view.PolyNativeAd;
import com.dz.ad.bean.AdInfo;
import com.dz.ad.dex.utils.DexLog;
import com.dz.ad.utils.AdUtils;
import com.dz.ad.utils.ListUtils;
import com.dz.ad.utils.ScheduleUtils;

import com.androidquery.AQuery;
import res.R;

import java.util.ArrayList;

public class FenvezoNativeAd extends BaseNativeAd {

    /**
     * Holds the current ad so the next load() or release() can destroy it.
     */
    private PolyNativeAd mNativeAd;
    private AQuery mQuery;

    public FenvezoNativeAd(Context context, boolean isForceHighLight, int titleColor, int descColor) {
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
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
    }

    @Override
    public void load(final ViewGroup container, final AdInfo adInfo, final AdStateListener listener) {
        super.load(container, adInfo, listener);
        // An ad from an earlier load on this instance is released before it is replaced.
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
        mNativeAd = new PolyNativeAd(mContext, adInfo.adId);
        mNativeAd.loadAds(createListener(container, adInfo, listener));
    }

    private NativeAdsLoadListener createListener(final ViewGroup container, final AdInfo adInfo, final AdStateListener listener) {
        return new NativeAdsLoadListener() {
            @Override
            public void onLoadSuccess(final ArrayList<NativeAdsResponse> responseList) {
                // An empty list and a null first entry are treated alike and report failure; only
                // index 0 is ever rendered.
                if (ListUtils.isEmpty(responseList) || responseList.get(0) == null) {
                    if (listener != null) {
                        listener.onFailed(adInfo, "4", "ad_fenvezo");
                    }
                } else {
                    DexLog.logCaller("onAdReady");
                    renderAd(container, responseList.get(0), adInfo, listener);
                }
            }

            @Override
            public void onLoadFail(String s) {
                if (listener != null) {
                    listener.onFailed(adInfo, "4", "ad_fenvezo");
                }
                DexLog.logCaller("native onAdFailed!!" + s);
            }
        };
    }

    private void trackImpression(final NativeAdsResponse bean,
                                 final View container, final AdInfo adInfo, final String imageUrl, final AdStateListener listener) {
        // A null listener does not stop the SDK impression call; only the report to the listener
        // is skipped.
        if (bean != null && container != null) {
            ScheduleUtils.scheduleTask(new Runnable() {
                @Override
                public void run() {
                    // setAdImpression receives the inflated view. The callback is then cleared, so
                    // later expand changes schedule nothing more.
                    bean.setAdImpression(container);
                    if (listener != null) {
                        listener.onShown(adInfo, "1", "ad_fenvezo", AdUtils.buildReportMap(imageUrl, adInfo));
                    }
                    FenvezoNativeAd.this.setListener(null);
                }
            });
        }
    }

    private void renderAd(final ViewGroup parentView,
                          final NativeAdsResponse bean, final AdInfo adInfo, final AdStateListener listener) {
        final String imageUrl = bean.getmImageUrl();
        String bannerStr = bean.getmDesc();

        // With no image and no description, failure is reported and no view is inflated. A
        // description alone still renders, leaving the image view unloaded.
        if (TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(bannerStr)) {
            if (listener != null) {
                // 图片和文字都为空时回调失败
                listener.onFailed(adInfo, "4", "ad_fenvezo");
            }
        } else {
            // onPrepare is sent only after the content check passes, so a response without image
            // or text never reports prepare.
            if (listener != null) {
                listener.onPrepare();
            }
            final View baiduNativeView = View.inflate(mContext, R.layout.native_ad_feed_baidu, null);
            AdUtils.showAdContent(mContext, parentView, "ad_fenvezo", adInfo, baiduNativeView);
            if (!TextUtils.isEmpty(imageUrl)) {
                mQuery.id(baiduNativeView.findViewById(R.id.iv_native_image)).image(imageUrl);
            }
            if (!TextUtils.isEmpty(bannerStr)) {
                // The description text goes into the title view, and no theme colors are applied
                // to it here.
                TextView title = baiduNativeView.findViewById(R.id.tv_title);
                title.setText(bannerStr);
            }
            // Already expanded: the impression is scheduled now. The callback below handles later
            // expansion and can schedule a second impression if setExpanded(true) comes before the
            // first task clears it.
            if (expanded) {
                trackImpression(bean, baiduNativeView, adInfo, imageUrl, listener);
            }
            setListener(new AdShowCallback() {
                @Override
                public void onExpandChanged(boolean expanded) {
                    if (expanded) {
                        trackImpression(bean, baiduNativeView, adInfo, imageUrl, listener);
                    }
                }
            });
            baiduNativeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The SDK click call is made only when adInfo.status is -1, while the
                    // listener's click report is sent for every status.
                    if (adInfo.status == -1) {
                        bean.setAdClick(v);
                    }
                    if (listener != null) {
                        listener.onClicked(adInfo, "2", "ad_fenvezo", AdUtils.buildReportMap(imageUrl, adInfo));
                    }
                }
            });
        }
    }

}
