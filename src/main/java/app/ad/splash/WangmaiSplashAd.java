/*
 * Shows a splash ad through WMSplashad inside a full-size RelativeLayout added to the caller's
 * container, but only after checking that the stored context is an Activity. If it is not, show
 * reports onFailed at once and adds nothing. The SDK receives the app id, a URL-encoded token
 * built from AdTypeCodes' prefix plus that same app id, and the ad id. Its callbacks map to
 * AdStateListener calls tagged "ad_wang_mai".
 */
package app.ad.splash;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ad.callback.AdStateListener;
import ad.config.AdTypeCodes;
import com.dz.ad.bean.AdInfo;
import com.dz.ad.dex.utils.DexLog;
import com.dz.ad.utils.AdUtils;
import com.dz.ad.utils.UrlUtils;
import com.wangmai.allmodules.pot.splash.WMSplashad;
import com.wangmai.allmodules.pot.splash.WmAdListener;

/**
 * Wangmai 开屏
 */
public class WangmaiSplashAd extends BaseSplashAd {

    private WMSplashad splashAd;

    public WangmaiSplashAd(Context context) {
        super(context);
    }

    public void show(final AdInfo data, ViewGroup container, final AdStateListener listener) {
        // On this early exit no layout is added and no SDK object is made. onFailed is the only
        // signal, and with a null listener nothing happens at all.
        if (!(context instanceof Activity)) {
            if (listener != null) {
                listener.onFailed(data, "4","ad_wang_mai");
            }

            return;
        }

        // 开始请求开屏广告
        RelativeLayout splashLayout = com.dz.ad.utils.AdUtils.createFullLayout(context);
        container.addView(splashLayout);
        // The token is the prefix joined to the app id and then URL-encoded; for example, prefix
        // "p" and id "7" give the encoding of "p7". The layout must already be in the container
        // when the SDK object is built here.
        splashAd = new WMSplashad((Activity) context, splashLayout,
                AdTypeCodes.getAppId("8"),
                UrlUtils.encode(AdTypeCodes.getTokenPrefix()+AdTypeCodes.getAppId("8")),
                data.adId, createListener(data, container, listener));

    }

    public WmAdListener createListener(final AdInfo data, ViewGroup container, final AdStateListener listener) {
        return new WmAdListener() {

            @Override
            public void onWmAdPresent() {
                if (listener != null) {
                    listener.onShown(data, "1", "ad_wang_mai", null);
                }
            }

            @Override
            public void onWmAdDismissed() {
                if (listener != null) {
                    listener.onIdle();
                }
            }

            @Override
            public void onWmAdClick() {
                if (listener != null) {
                    listener.onClicked(data, "2", "ad_wang_mai", null);
                }
            }

            @Override
            public void onWmAdfailed(String s) {
                DexLog.logCaller(s);
                if (listener != null) {
                    listener.onFailed(data, "4", "ad_wang_mai");
                }
            }

            // Ticks are only logged and never forwarded to the listener.
            @Override
            public void onWmAdTick(long l) {
                DexLog.logCaller("onWmAdTick");
            }
        };
    }
}
