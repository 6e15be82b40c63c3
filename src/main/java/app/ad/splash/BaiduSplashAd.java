/*
 * Shows a splash ad through the SDK's SplashAd inside a full-size RelativeLayout that show adds to
 * the caller's container, and turns the SDK's callbacks into AdStateListener calls. show must run
 * first. The SplashAd it builds reports back through the anonymous listener from createListener,
 * which passes the same AdInfo, the tag "ad_baidu" and a fixed code string for each kind of event.
 */
package app.ad.splash;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ad.callback.AdStateListener;
import ad.config.AdTypeCodes;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.dz.ad.bean.AdInfo;
import com.dz.ad.dex.utils.DexLog;
import com.dz.ad.utils.AdUtils;

/**
 * 百度开屏
 */
public class BaiduSplashAd extends BaseSplashAd {

    /**
     * Holds the SplashAd built by the latest show, so this object keeps it referenced; calling
     * show again replaces it.
     */
    private SplashAd splashAd;

    public BaiduSplashAd(Context context) {
        super(context);
    }

    public void show(final AdInfo data, ViewGroup container, final AdStateListener listener) {
        RelativeLayout bdSplashLayout = AdUtils.createFullLayout(context);
        container.addView(bdSplashLayout);
        // SplashAd.a is called with the app id before the SplashAd is constructed on the next
        // line, and that order is kept.
        SplashAd.a(context, AdTypeCodes.getAppId("1"));
        splashAd = new SplashAd(context, bdSplashLayout, createListener(data, listener), data.adId, true);
    }

    /**
     * Every callback checks listener for null, so with a null listener the events are simply
     * dropped; only a failure still reaches the log.
     */
    private SplashAdListener createListener(final AdInfo data, final AdStateListener listener) {
        return new SplashAdListener() {
            @Override
            public void onAdDismissed() {
                if (listener != null) {
                    listener.onIdle();
                }
            }

            @Override
            public void onAdFailed(String message) {
                DexLog.logCaller(message);
                if (listener != null) {
                    listener.onFailed(data, "4", "ad_baidu");
                }
            }

            // Presentation calls onClose first and then onShown, in that order.
            @Override
            public void onAdPresent() {
                if (listener != null) {
                    listener.onClose();
                    listener.onShown(data, "1", "ad_baidu", null);
                }
            }

            @Override
            public void onAdClick() {
                if (listener != null) {
                    listener.onClicked(data, "2", "ad_baidu", null);
                }
            }
        };
    }
}
