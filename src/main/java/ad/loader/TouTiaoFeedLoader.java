/*
 * Loads one feed ad through TTAdNative and renders it in a native layout inside the caller's
 * ViewGroup. load sizes the requested image from the screen width, builds an AdSlot for one ad,
 * and passes a listener from createFeedListener. That listener reports an error or empty result as
 * failure "4", or binds the first ad with bindFeedAd. bindFeedAd attaches the layout, fills image,
 * description and logo, and registers the whole layout with the SDK, whose show and click
 * callbacks become onShown and onClicked reports. Failures here are only reported: this loader
 * keeps no failure counter and starts no fallback.
 */
package ad.loader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import ad.callback.AdStateListener;
import com.dz.ad.bean.AdInfo;
import com.dz.ad.dex.utils.DexLog;
import com.dz.ad.utils.AdUtils;
import com.dz.ad.utils.ScreenUtils;
import com.androidquery.AQuery;
import res.R;
import ad.config.AdSdkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 今日头条
 */
public class TouTiaoFeedLoader extends BaseNativeAd {
    /**
     * Taken from AdSdkManager in initQuery; load calls it without a null check, and release sets
     * it to null, so initQuery must run again before a later load.
     */
    private TTAdNative adNative;
    private AQuery imageLoader;
    /**
     * URL of the current ad's first valid image, reported in every show and click map.
     */
    private String imageUrl = "";

    public TouTiaoFeedLoader(Context context, boolean isForceHighLight, int titleColor, int descColor) {
        super(context, isForceHighLight, titleColor, descColor);
    }

    @Override
    protected void initQuery() {
        // Both are replaced if either is null. After release only adNative is null, but a new
        // AQuery still replaces the cleared one.
        if (adNative == null || imageLoader == null) {
            adNative = AdSdkManager.getAdNative();
            imageLoader = new AQuery(mContext);
        }
    }

    @Override
    public void release() {
        if (adNative != null) {
            adNative = null;
        }
        if (imageLoader != null) {
            imageLoader.clear();
        }
    }

    @Override
    public void load(final ViewGroup viewGroup, final AdInfo info,
                     final AdStateListener listener) {
        super.load(viewGroup, info, listener);
        int width = 0;
        int height = 0;

        int screenWidth = ScreenUtils.getInstance().getScreenWidth();
        // Width is the screen width but at least 600: a 1080 screen gives 1080, a 480 screen gives
        // 600.
        if (screenWidth >= 600) {
            width = screenWidth;
        } else {
            width = 600;
        }


        // Height is half the width: 1080 gives 540, 600 gives 300.
        height = (int) (width * 180.0 / 360.0);


        // feed广告请求类型参数
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(info.adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .setAdCount(1)
                .build();

        // Results arrive through the listener's callbacks; info.adId is read above without a null
        // check, so info must be non-null.
        adNative.loadFeedAd(adSlot, createFeedListener(viewGroup, info, listener));
    }

    protected TTAdNative.FeedAdListener createFeedListener(final ViewGroup viewGroup, final AdInfo info, final AdStateListener listener) {
        return new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                DexLog.logCaller("onError:" + message);
                // SDK errors are logged and reported as failure "4".
                if (listener != null) {
                    listener.onFailed(info, "4", "ad_jrtt");
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // An empty result is failure "4", as onError reports.
                if (ads == null || ads.isEmpty()) {
                    if (listener != null) {
                        listener.onFailed(info, "4", "ad_jrtt");
                    }
                    return;
                }
                if (listener != null) {
                    listener.onPrepare();
                }
                // The layout is inflated only for a non-empty result, and only the first ad is
                // used.
                View marketSurface = View.inflate(mContext, R.layout.native_ad_feed_baidu, null);
                TTFeedAd ttFeedAd = ads.get(0);
                bindFeedAd(viewGroup, info, marketSurface, ttFeedAd, listener);
            }
        };
    }

    private void bindFeedAd(final ViewGroup viewGroup, final AdInfo info,
                            View marketSurface,
                            final TTFeedAd ad,
                            final AdStateListener adStateListener) {
        // The layout is attached before it is filled; the fields below are set on the attached
        // view.
        AdUtils.showAdContent(mContext, viewGroup, "ad_jrtt", info, marketSurface);

        //可以被点击的view
        List<View> clickViewList = new ArrayList();
        clickViewList.add(marketSurface);

        //触发创意广告的view（点击下载或拨打电话）
        List<View> creativeViewList = new ArrayList();
        creativeViewList.add(marketSurface);

        List<TTImage> images = ad.getImageList();
        imageUrl = "";
        if (images != null && !images.isEmpty()) {
            TTImage image = images.get(0);
            if (image != null) {
                if (image.isValid()) {
                    // imageUrl is set only by a valid first image. Otherwise it stays empty, so
                    // no earlier ad's image is shown or reported.
                    imageUrl = image.getImageUrl();
                }
            }
        }
        // The image is requested only when a valid first image supplied a URL.
        if (!TextUtils.isEmpty(imageUrl)) {
            imageLoader.id(marketSurface.findViewById(R.id.iv_native_image))
                    .image(imageUrl);
        }
        // The ad's description, not its title, goes into tv_title, and that view is themed only
        // when the text is non-empty.
        String title =
                ad
                        .getDescription();
        if (!TextUtils.isEmpty(title)) {
            TextView textView =
                    marketSurface.findViewById(R.id.tv_title);
            textView.setText(title);
            applyTheme(textView, null, isForceHighLight, textColor, subTextColor);
        }

        // The ad's logo bitmap, when present, fills the icon view.
        Bitmap bitmap = ad.getAdLogo();

        if (bitmap != null) {
            imageLoader.id(marketSurface.findViewById(R.id.iv_native_icon)).image(bitmap);
        }


        // The whole layout serves as both the click view and the creative view, so both click
        // callbacks send the same "2" report.
        ad.registerViewForInteraction((ViewGroup) marketSurface, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {

            // Set per registration, so repeated onAdShow calls for this ad report onShown once.
            boolean shown = false;

            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (ad == null || adStateListener == null) {
                    return;
                }
                adStateListener.onClicked(info, "2", "ad_jrtt",
                        AdUtils.buildReportMap(imageUrl, info));
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (ad == null || adStateListener == null) {
                    return;
                }
                adStateListener.onClicked(info, "2", "ad_jrtt",
                        AdUtils.buildReportMap(imageUrl, info));
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if (ad == null || adStateListener == null) {
                    return;
                }
                if (!shown) {
                    adStateListener.onShown(info, "1", "ad_jrtt",
                            AdUtils.buildReportMap(imageUrl, info));
                    DexLog.logCaller("onAdShow:" + ad.getTitle());
                    shown = true;
                }
            }
        });

        // Only download ads need extra setup: they get the Activity, and only when mContext is
        // one. Other known types need nothing, and unknown types are logged.
        switch (ad.getInteractionType()) {
            case TTAdConstant.INTERACTION_TYPE_DOWNLOAD:
                //下载应用
                if (mContext instanceof Activity) {
                    ad.setActivityForDownloadApp((Activity) mContext);
                }
                break;
            case TTAdConstant.INTERACTION_TYPE_BROWSER:
                //打开网页。
                break;
            case TTAdConstant.INTERACTION_TYPE_LANDING_PAGE:
                break;
            case TTAdConstant.INTERACTION_TYPE_DIAL:
                //拨打电话
                break;
            default:
                DexLog.logCaller("\u4ea4\u4e92\u7c7b\u578b\u5f02\u5e38");
                break;
        }
    }

}
