/*
 * Requests and shows a splash ad by constructing the SDK's SplashAD straight into the caller's
 * container, with no layout of its own and no reference kept after construction. The anonymous
 * listener turns dismissal into onIdle, no ad into onFailed and a click into onClicked. It reports
 * onShown on exposure rather than on presentation, and tags every call with "ad_gdt".
 */
package app.ad.splash;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import ad.callback.AdStateListener;
import ad.config.AdTypeCodes;
import com.dz.ad.bean.AdInfo;
import com.dz.ad.dex.utils.DexLog;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * 广点通开屏
 */
public class GdtSplashAd extends BaseSplashAd {

    public GdtSplashAd(Context context) {
        super(context);
    }

    public void show(final AdInfo data, ViewGroup container, final AdStateListener listener) {
        // show needs context to be an Activity, because any other Context fails this cast with a
        // ClassCastException. The null and the trailing 0 are passed to the SplashAD constructor
        // unchanged.
        new SplashAD((Activity) context, container, null,
                AdTypeCodes.getAppId("2"), data.adId,
                createListener(data, listener), 0);
    }

    private SplashADListener createListener(final AdInfo data, final AdStateListener listener) {
        return new SplashADListener() {
            @Override
            public void onADDismissed() {
                if (listener != null) {
                    listener.onIdle();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                // Logs "onNoAD" first, and then the error message only when the SDK supplies an
                // AdError.
                DexLog.logCaller("onNoAD");
                if (adError != null) {
                    DexLog.logCaller(adError.getErrorMsg());
                }
                if (listener != null) {
                    listener.onFailed(data, "4", "ad_gdt");
                }
            }

            // Presentation and countdown ticks are ignored here; onShown comes from onADExposure
            // instead.
            @Override
            public void onADPresent() {
            }

            @Override
            public void onADClicked() {
                if (listener != null) {
                    listener.onClicked(data, "2", "ad_gdt", null);
                }
            }

            @Override
            public void onADTick(long arg0) {
            }

            @Override
            public void onADExposure() {
                if (listener != null) {
                    listener.onShown(data, "1", "ad_gdt", null);
                }
            }
        };
    }
}
