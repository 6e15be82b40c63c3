/*
 * Loads one native ad through PNative, fetched by ad id, and renders its main image, text and icon
 * into the shared feed layout. For non-null data, the listener reports onPrepare and calls
 * renderAd(). renderAd() installs the click handler and either schedules an impression at once or
 * waits for setExpanded(true) through the AdShowCallback in BaseNativeAd. Both the impression and
 * the click calls go through the nativeAd field, so release(), which nulls that field, stops any
 * later ones.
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
import com.dz.ad.bean.AdInfo;
import com.dz.ad.dex.utils.DexLog;
import com.dz.ad.utils.AdUtils;
import com.dz.ad.utils.ScheduleUtils;
import com.hoc.hoclib.adlib.HNativeListener;
import com.hoc.hoclib.adlib.NativeADDataInfo;
import com.hoc.hoclib.adlib.PNative;

public class HtxdNativeAd extends BaseNativeAd {

    /**
     * Set anew on each load(). The impression task and the click handler both check it for null.
     */
    private PNative nativeAd;
    private AQuery mQuery;

    public HtxdNativeAd(Context context, boolean isForceHighLight, int titleColor, int descColor) {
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
        if (nativeAd != null) {
            nativeAd = null;
        }
    }

    @Override
    public void load(final ViewGroup container, final AdInfo adInfo, final AdStateListener listener) {
        super.load(container, adInfo, listener);
        DexLog.logCaller("loadHTXD");
        nativeAd = new PNative(mContext);
        // The listener and ad id are set through the builder chain before fetch() starts the
        // request.
        nativeAd.setHTNativeListener(createListener(container, adInfo, listener))
                .setADId(adInfo.adId)
                .fetch();
    }

    private HNativeListener createListener(final ViewGroup container, final AdInfo adInfo, final AdStateListener listener) {
        return new HNativeListener() {
            @Override
            public void onNativeAdIsReady(final NativeADDataInfo nativeAdData) {
                // Null data reports failure the same way onLoadNativeAdFail does.
                if (nativeAdData == null) {
                    if (listener != null) {
                        listener.onFailed(adInfo, "4", "ad_htxd");
                    }
                } else {
                    if (listener != null) {
                        listener.onPrepare();
                    }
                    renderAd(container, nativeAdData, adInfo, listener);
                }
            }

            @Override
            public void onLoadNativeAdFail() {
                if (listener != null) {
                    listener.onFailed(adInfo, "4", "ad_htxd");
                }
            }
        };
    }

    private void trackImpression(final NativeADDataInfo nativeAdData,
                                 final String imageUrl, final AdInfo adInfo, final AdStateListener listener) {
        // The impression call goes to the loader field nativeAd, not to the data object. Once
        // release() has run, no impression is scheduled, and a scheduled one reports nothing.
        if (nativeAdData != null && nativeAd != null) {
            ScheduleUtils.scheduleTask(new Runnable() {
                @Override
                public void run() {
                    if (nativeAd == null) {
                        return;
                    }
                    nativeAd.handleImp();

                    if (listener != null) {
                        listener.onShown(adInfo, "1", "ad_htxd", AdUtils.buildReportMap(imageUrl, adInfo));
                    }
                    // Clearing the callback stops further expand changes from scheduling another
                    // impression.
                    HtxdNativeAd.this.setListener(null);
                }
            });

        }
    }

    private void renderAd(final ViewGroup container, final NativeADDataInfo nativeAdData, final AdInfo adInfo, final AdStateListener listener) {
        final View baiduNativeView = View.inflate(mContext, R.layout.native_ad_feed_baidu, null);
        AdUtils.showAdContent(mContext, container, "ad_htxd", adInfo, baiduNativeView);

        // The main image URL is captured for both the impression and the click report maps, even
        // when it is empty.
        final String imgUrl = nativeAdData.getMainImg();
        if (!TextUtils.isEmpty(imgUrl)) {
            mQuery.id(baiduNativeView.findViewById(R.id.iv_native_image)).image(imgUrl);
        }
        // The getAdInfo() text is shown in the title view without theme colors.
        String adInfoText = nativeAdData.getAdInfo();
        if (!TextUtils.isEmpty(adInfoText)) {
            TextView title = baiduNativeView.findViewById(R.id.tv_title);
            title.setText(adInfoText);
        }

        String adImage = nativeAdData.getIocImg();
        if (!TextUtils.isEmpty(adImage)) {
            mQuery.id(baiduNativeView.findViewById(R.id.iv_native_icon)).image(adImage);
        }

        // Already expanded: the impression is scheduled now. The callback below covers later
        // expansion and can schedule a second task if setExpanded(true) comes before the first one
        // clears it.
        if (expanded) {
            trackImpression(nativeAdData, imgUrl, adInfo, listener);
        }

        setListener(new AdShowCallback() {
            @Override
            public void onExpandChanged(boolean expanded) {
                if (expanded) {
                    trackImpression(nativeAdData, imgUrl, adInfo, listener);
                }
            }
        });

        baiduNativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After release() nulls nativeAd, clicks are ignored: neither the SDK click nor
                // the report runs.
                if (nativeAd != null) {
                    nativeAd.handleClickToWeb();
                    if (listener != null) {
                        listener.onClicked(adInfo, "2", "ad_htxd", AdUtils.buildReportMap(imgUrl, adInfo));
                    }
                }
            }
        });
    }
}
