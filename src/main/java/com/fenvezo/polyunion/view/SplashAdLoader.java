/*
 * Loads a splash ad for one slot from the platform the slot names, shows it in the given container
 * and forwards each platform's events to the AdContainer's listener. The constructor stores its
 * arguments, creates a main-thread Handler and starts loadSplash straight away. On the fenvezo and
 * baidu paths, a presented ad also gets a skip label with a countdown driven by that handler. Only
 * the baidu and gdt paths report shows and clicks to the slot. destroy stops pending countdown
 * ticks and releases the platform objects.
 */
package com.fenvezo.polyunion.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvezo.union.AdListener;
import com.fenvezo.union.AdSize;
import com.fenvezo.union.AdView;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import ad.util.AdLogger;

class SplashAdLoader {
    private String platform;
    private String adSlotId;
    private AdContainer splashCallback;
    private Context context;
    private config.AdSlotConfig adSlot;
    private ViewGroup container;
    private TextView skipView;
    /**
     * Seconds shown on the skip label; the countdown runnable decrements it, and nothing resets
     * it.
     */
    private int countdown = 5;//倒计时秒数
    private int width = 0;
    private int height = 0;
    private Handler handler;
    private boolean isShown = false;
    private boolean isDismissed = false;
    private WindowManager windowManager;
    private com.baidu.mobads.SplashAd baiduSplash;
    private AdView fenvezoSplash;
    private SplashAD gdtSplash;

    SplashAdLoader(Context context, AdContainer callback, config.AdSlotConfig adSlot, ViewGroup container, int width, int height) {
        this.context = context;
        this.splashCallback = callback;
        this.adSlot = adSlot;
        this.platform = adSlot.getPlatform();
        this.adSlotId = adSlot.getAdSlotId();
        this.container = container;
        this.width = width;
        this.height = height;
        // Bound to the main looper so that countdown updates touch the label on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        windowManager = (WindowManager) this.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Loading starts in the constructor, after every field the listeners read has been set.
        loadSplash();
    }

    private void showSkipButton() {
        skipView = new TextView(context);
        skipView.setText(countdown + " | 跳过");
        skipView.setGravity(Gravity.CENTER);
        skipView.setTextColor(Color.WHITE);
        skipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Sizes are dp times density. At density 2 the padding is 30 px by 14 px, and the margins
        // below are 8 px at the sides and 32 px at top and bottom.
        int left_right = (int) (15 * FenvezoPolyUtils.getDisplayMetrics(context).density);
        int top_bottom = (int) (7 * FenvezoPolyUtils.getDisplayMetrics(context).density);
        skipView.setPadding(left_right, top_bottom, left_right, top_bottom);
        FenvezoPolyUtils.setRoundedBackground(context, skipView);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The right-alignment rule takes effect only when the container is a RelativeLayout.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int margin = (int) (16 * FenvezoPolyUtils.getDisplayMetrics(context).density);
        layoutParams.setMargins(margin / 4, margin, margin / 4, margin);
        skipView.setLayoutParams(layoutParams);
        if (skipView.getParent() != null) {
            ((ViewGroup) skipView.getParent()).removeView(skipView);
        }
        if (container != null) {
            container.addView(skipView);
        }
        // start counting
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdown--;
                skipView.setText(countdown + " | 跳过");
                if (countdown <= 0) {
                    handler.removeCallbacks(this);
                } else {
                    // Removing before reposting keeps at most one pending copy of this runnable on
                    // the handler.
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);

        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click only reports onAdDismissed; the countdown stops only when it reaches
                // zero or destroy clears the handler.
                if (container != null) {//onDismiss
                    splashCallback.getListener().onAdDismissed();
                }
            }
        });
    }

    private void loadSplash() {
        switch (platform) {
            case "fenvezo":
                AdListener fenvezoListener = new AdListener() {
                    @Override
                    public void onAdReady() {
                        splashCallback.getListener().onAdReady();
                    }

                    @Override
                    public void onAdShow() {
                        splashCallback.getListener().onAdPresent();
                        // On this path the label is added after the ad view, so it is drawn above
                        // it in the container.
                        showSkipButton();
                    }

                    @Override
                    public void onAdSwitch() {
                        // A switch event is forwarded as onAdClose, which is separate from
                        // onAdDismissed.
                        splashCallback.getListener().onAdClose();
                    }

                    @Override
                    public void onAdFailed(String s) {
                        //展示失败的回调
                        splashCallback.onAdFailed(s);
                    }

                    @Override
                    public void onAdDismissed() {
                        //展示结束
                        splashCallback.getListener().onAdDismissed();
                    }

                    @Override
                    public void onAdClick(String s) {
                        splashCallback.getListener().onAdClick(s);
                    }

                    @Override
                    public void onAdExposure() {
                    }

                };
                fenvezoSplash = new AdView(context, AdSize.SplashAd, adSlotId);
                // Both dimensions must be positive for the bid coordinates to be logged; a zero in
                // either skips the logging.
                if (width > 0 && height > 0) {
                    //设置竞价坐标
                    AdView.logEvent(adSlotId, width, height);
                }

                fenvezoSplash.setListener(fenvezoListener);
                container.addView(fenvezoSplash);
                break;
            case "baidu":
                // Presenting adds the skip label and reports a show to the slot, and a click
                // reports a click. Failure goes through splashCallback.onAdFailed rather than
                // through the listener.
                com.baidu.mobads.SplashAdListener baiduListener = new com.baidu.mobads.SplashAdListener() {
                    @Override
                    public void onAdDismissed() {
                        //广告关闭的回调
                        splashCallback.getListener().onAdDismissed();
                    }

                    @Override
                    public void onAdFailed(String s) {
                        //广告展示失败的回调
                        splashCallback.onAdFailed(s);
                    }

                    @Override
                    public void onAdPresent() {
                        //广告展示显示的回调
                        splashCallback.getListener().onAdPresent();
                        showSkipButton();
                        //上报展示
                        adSlot.reportShow(context);
                    }

                    @Override
                    public void onAdClick() {
                        //广告点击的回调
                        splashCallback.getListener().onAdClick("");
                        //上报点击
                        adSlot.reportClick(context);
                    }
                };
                //添加开屏广告获取广告数据
                baiduSplash = new com.baidu.mobads.SplashAd(context, container, baiduListener, adSlotId, true);
                break;
            case "gdt":
                // No skip label is added on this path, and the tick and exposure events are
                // ignored.
                SplashADListener gdtListener = new SplashADListener() {
                    @Override
                    public void onADDismissed() {
                        //广告关闭的回调
                        splashCallback.getListener().onAdDismissed();
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        //广告展示失败的回调
                        splashCallback.onAdFailed("error code= " + adError.getErrorCode() + " msg: " + adError.getErrorMsg());
                    }

                    @Override
                    public void onADPresent() {
                        //广告展示显示的回调
                        splashCallback.getListener().onAdPresent();
                        //上报展示
                        adSlot.reportShow(context);
                    }

                    @Override
                    public void onADClicked() {
                        //广告点击的回调
                        splashCallback.getListener().onAdClick("");
                        //上报点击
                        adSlot.reportClick(context);
                    }

                    @Override
                    public void onADTick(long l) {

                    }

                    @Override
                    public void onADExposure() {

                    }
                };
                // context must be an Activity here, or the cast throws ClassCastException before
                // any request is made.
                gdtSplash = new SplashAD((Activity) context, container, adSlot.getAppId(), adSlotId, gdtListener);
                break;
            // Only logged; no ad is loaded and no callback fires.
            case "oad":
                AdLogger.debug("choose oad!");
                break;
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending countdown tick, so the runnable stops
     * touching skipView; the gdt splash is only unreferenced.
     */
    void destroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (fenvezoSplash != null) {
            fenvezoSplash.destroy();
        }
        if (baiduSplash != null) {
            baiduSplash.a();
        }
        if (gdtSplash != null) {
            gdtSplash = null;
        }
    }
}
