/*
 * Loads one template ad through NativeExpressAD and places the SDK-rendered view in the container,
 * full width and 180dp high. load() builds the manager and requests one ad. onADLoaded replaces
 * any previous view, clears and shows the container, then asks the new view to render. Prepare is
 * reported after rendering succeeds. Impression and click reports come from SDK callbacks and
 * carry an image URL parsed from the bound ad data, so no expand callback is installed.
 */
package ad.loader;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import ad.callback.AdStateListener;
import com.dz.ad.bean.AdInfo;
import com.dz.ad.dex.utils.DexLog;
import com.dz.ad.utils.AdUtils;
import com.dz.ad.utils.DensityUtils;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;
import ad.config.AdTypeCodes;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GdtExpressAd extends BaseNativeAd {

    private NativeExpressAD mAdManager;
    /**
     * The view currently shown; it is destroyed when a new ad arrives and on release().
     */
    private NativeExpressADView mAdView;

    public GdtExpressAd(Context context, boolean isForceHighLight, int titleColor, int descColor) {
        super(context, isForceHighLight, titleColor, descColor);
    }

    /**
     * No image loader is created because the SDK draws the whole view itself.
     */
    @Override
    protected void initQuery() {

    }

    @Override
    public void release() {
        if (mAdManager != null) {
            mAdManager = null;
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    public void load(final ViewGroup container, final AdInfo adInfo, final AdStateListener listener) {
        super.load(container, adInfo, listener);
        mAdManager = createExpressAd(container, adInfo, listener);
        // Requests a single ad, and the results arrive on the listener built in createExpressAd().
        mAdManager.loadAD(1);
    }

    protected NativeExpressAD createExpressAd(final ViewGroup container,
                                              final AdInfo adInfo, final AdStateListener listener) {
        // The manager is assigned here and again by load() from the return value; both assignments
        // hold the same instance.
        mAdManager = new NativeExpressAD(mContext, buildAdSize(), AdTypeCodes.getAppId("2"), adInfo.adId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                if (listener != null) {
                    listener.onFailed(adInfo, "4", "ad_gdt");
                }
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                // The old view is destroyed and the container emptied before the new view is
                // added, so only one ad view remains.
                if (mAdView != null) {
                    mAdView.destroy();
                }
                if (container.getVisibility() != View.VISIBLE) {
                    container.setVisibility(View.VISIBLE);
                }
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                // Only the first view of the list is shown.
                mAdView = adList.get(0);
                AdUtils.showAdContent(mContext, container, "ad_gdt", adInfo, mAdView);
                // render() is called after the view is passed to showAdContent. Its outcome
                // arrives on onRenderSuccess or onRenderFail.
                mAdView.render();
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                DexLog.logCaller("onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                if (listener != null) {
                    listener.onPrepare();
                    listener.onClose();
                }
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                // Exposure timing comes from the SDK and does not depend on BaseNativeAd's
                // expanded flag.
                DexLog.logCaller("onADExposure");
                if (listener != null) {
                    listener.onShown(adInfo, "1", "ad_gdt", AdUtils.buildReportMap(extractImageUrl(nativeExpressADView.getBoundData()), adInfo));
                }
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                if (listener != null) {
                    listener.onClicked(adInfo, "2", "ad_gdt", AdUtils.buildReportMap(extractImageUrl(nativeExpressADView.getBoundData()), adInfo));
                }
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                DexLog.logCaller("NativeExpressADView");
                //广告关闭后，视图消失
                if (container.getChildCount() > 0) {
                    // The container is hidden only when it still holds views, so a close after it
                    // was already emptied changes nothing.
                    container.removeAllViews();
                    container.setVisibility(View.GONE);
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                DexLog.logCaller("onADLeftApplication");
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

            }
        });
        return mAdManager;
    }

    /**
     * @return 优量汇模板广告尺寸：宽度撑满，高度 180dp
     */
    private ADSize buildAdSize() {
        int height = DensityUtils.dip2px(mContext, 180);
        return new ADSize(ADSize.FULL_WIDTH, height);
    }

    /**
     * Returns the "img" value from the JSON string stored under the property "ad_info". For
     * example, {"img":"u"} gives "u". It returns "" when data is null, the property is empty,
     * parsing throws, or the key is missing, since optString yields "" for an absent key.
     */
    public String extractImageUrl(AdData data) {
        if (data != null) {
            String adInfo = data.getProperty("ad_info");
            if (!TextUtils.isEmpty(adInfo)) {
                try {
                    JSONObject jsonObject = new JSONObject(adInfo);
                    return jsonObject.optString("img");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

}
