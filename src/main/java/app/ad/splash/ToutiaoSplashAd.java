/*
 * Loads a splash ad asynchronously through TTAdNative and, on success, puts the view the SDK
 * supplies into the caller's container. The constructor creates the TTAdNative once from
 * AdSdkManager's manager. show builds an AdSlot from the AdInfo's ad id and starts the load. The
 * load listener then swaps the container's children for the splash view and attaches a second
 * listener for interaction events. Load errors and timeouts both become onFailed, and a skip or
 * the end of the countdown both become onIdle, each tagged "ad_jrtt".
 */
package app.ad.splash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ad.callback.AdStateListener;
import ad.config.AdSdkManager;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.dz.ad.bean.AdInfo;
import com.dz.ad.dex.utils.DexLog;

/**
 * 说明: csj 开屏广告
 */
public class ToutiaoSplashAd extends BaseSplashAd {

    private final TTAdNative adNative;

    public ToutiaoSplashAd(Context context) {
        super(context);
        // The manager is looked up with the application context, while createAdNative receives the
        // original context.
        adNative = AdSdkManager.getAdManager(context.getApplicationContext()).createAdNative(context);
    }

    public void show(final AdInfo data, ViewGroup container, AdStateListener listener){
        // The load call after the builder passes 2000 as its last argument, which goes to the SDK
        // unchanged.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(data.adId)//广告位id
                .setSupportDeepLink(true)//是否支持deeplink跳转
                .setImageAcceptedSize(1080, 1920)//广告尺寸
                .build();
        //申请广告
        adNative.loadSplashAd(adSlot,createListener(data,container,listener),2000);
    }

    /**
     * container is captured so the splash view can be attached only when the load finishes, which
     * may be well after show has returned.
     */
    protected TTAdNative.SplashAdListener createListener(final AdInfo data, final ViewGroup container, final AdStateListener listener){
        return new TTAdNative.SplashAdListener(){
            @Override
            public void onError(int i, String message) {
                DexLog.logCaller(message);
                if(listener!=null){
                    listener.onFailed(data,"4","ad_jrtt");
                }
            }

            // A timeout reports exactly the same failure as onError, so the caller cannot tell the
            // two apart from the codes.
            @Override
            public void onTimeout() {
                if(listener!=null){
                    listener.onFailed(data,"4","ad_jrtt");
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                DexLog.logCaller("开屏广告请求成功");
                // A null ad ends here without any callback, so the listener hears neither success
                // nor failure for this request.
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View splashView = ad.getSplashView();
                // Removes whatever the container already held, so only the splash view is left;
                // anything the caller placed there is dropped too.
                container.removeAllViews();
                //把SplashView 添加到ViewGroup中
                container.addView(splashView);
                //设置开屏广告交互监听
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        if(listener!=null){
                            listener.onClicked(data,"2","ad_jrtt",null);
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        if(listener!=null){
                            listener.onShown(data,"1","ad_jrtt",null);
                        }
                    }

                    // Skipping and the countdown running out both end with onIdle, so the caller
                    // gets a single end signal for either case.
                    @Override
                    public void onAdSkip() {
                        if(listener!=null){
                            listener.onIdle();
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        DexLog.logCaller("onAdTimeOver:开屏广告倒计时结束");
                        if(listener!=null){
                            listener.onIdle();
                        }
                    }
                });
            }
        };
    }


}
