/*
 * Hosts one ad format inside a RelativeLayout: the constructor reads the AdSize value and builds
 * the matching format object, passing it this view and the slot id. Static setup comes first
 * through preLoad, which schedules a user agent fetch on the main thread and requests app
 * configuration once an app id is known, or defers those requests until saveFenvezoId. Banner
 * sizing happens in setLayoutParams, and banner refresh follows window visibility. Touch positions
 * are kept for JSON export, and destroy releases whichever format was built.
 */
package com.fenvezo.union;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import ad.util.AdCacheWriter;
import ad.util.AdConfigUtil;
import ad.util.AdLogger;
import ad.util.AdReporter;
import ad.util.AdRequestBuilder;
import ad.util.AdUtil;
import ad.util.ConfigUtils;
import ad.util.IdUtils;
import ad.util.DeviceIdUtil;
import ad.util.StorageCleaner;
import com.fenvezo.polyunion.view.FenvezoPolyUtils;

import splash.BannerAd;
import splash.FloatAdController;
import splash.InterstitialAd;
import splash.InterstitialAdView;
import splash.NativeBannerView;
import splash.SplashAdView;
import splash.SplashAdView2;
import splash.VideoAdView;

public final class AdView extends RelativeLayout {
    /**
     * Application context saved by preLoad and null until it runs, so before then
     * setFileProviderAuthority does nothing and setDebug passes null.
     */
    private static Context sAppContext;
    /**
     * True only between a preLoad that found no app id and the next preLoad, which clears it at
     * the start of each run.
     */
    private static boolean sPendingInit = false;

    public static boolean logEnabled = false;
    /**
     * Static, so the value set through setBannerClose applies to every AdView at once.
     */
    public static boolean bannerClosable = false;

    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static String proxyPackName = "com.fenvezo.union";

    /**
     * Static and shared by every AdView and by setUa. destroy() clears only this view's posts on
     * it.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    long createTime = System.currentTimeMillis();

    private int minHeight = 0;
    // 设置banner广告位的宽度，仅开发者指定使用
    private int bannerWidth = 0;
    // 设定最大高度，避免用户指定宽度过大，导致高度超过屏幕
    private int maxHeight = 0;
    // 直接设定banner固高，用户完全自己掌握banner的大小和区域
    private int fixedHeight = 0;

    /**
     * Held only for the size 5 format: setOnClickListener ignores other sizes and getClickListener
     * returns null for them.
     */
    private ClickListener clickListener = null;

    /**
     * Stops the cache writer only once both it and the reporter say they are finished; until then
     * it checks again every 5 s.
     */
    Runnable cleanupRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (AdCacheWriter.getInstance(context.getApplicationContext()).isFinished() && AdReporter.getInstance().isFinished()) {
                    AdCacheWriter.getInstance(context.getApplicationContext()).stop();
                    AdLogger.info("FenveZo write runable has removed now!!");
                } else {
                    uiHandler.removeCallbacks(this);
                    uiHandler.postDelayed(this, 5000L);
                }
            } catch (Exception e) {
                AdLogger.error(e);
            }
        }
    };
    /**
     * Numeric AdSize value that selects the branch in the constructor, setLayoutParams, destroy,
     * visibility handling and the size-specific methods.
     */
    public int adSize;
    private BannerAd imageBanner;
    /**
     * Per-view main-thread handler; banner refresh tasks are posted here, and destroy clears
     * everything on it.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper());
    private FloatAdController clickAd;
    private InterstitialAdView nativeInterstitialAd;
    private InterstitialAd interstitialAd;
    private VideoAdView videoAd;
    /**
     * Last window visibility seen by onWindowVisibilityChanged and returned by getVisibility; it
     * stays INVISIBLE until the first window visibility change arrives.
     */
    int visibility = View.INVISIBLE;

    private SplashAdView splashAd;
    private SplashAdView2 nativeSplashAd;
    private NativeBannerView defaultBanner;
    private AdListener listener;
    private Context context;
    private String slotId;

    /**
     * Only the format field matching adSize is assigned, so at most one of them is non-null. Sizes
     * 3, 5 and 8 cast the context to Activity; a non-Activity context throws ClassCastException,
     * which is caught and logged, leaving that field null.
     */
    public AdView(Context context, AdSize ad, String adslotID) {
        super(context);
        this.context = context;
        this.createTime = System.currentTimeMillis();
        this.adSize = ad.getValue();
        this.slotId = adslotID;
        this.maxHeight = AdRequestBuilder.getDisplayMetrics(context).heightPixels;
        // A no-op listener is installed first, so getListener returns a non-null listener until
        // setListener replaces it.
        this.listener = new AdListener() {
            @Override
            public void onAdReady() {
            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdFailed(String error) {

            }

            @Override
            public void onAdClick(String adUrl) {

            }

            @Override
            public void onAdDismissed() {

            }

            @Override
            public void onAdSwitch() {

            }

            @Override
            public void onAdExposure() {

            }
        };
        switch (adSize) {
            case 1:
                try {
                    this.imageBanner = new BannerAd(this, this.slotId);
                } catch (Exception e) {
                    AdLogger.error(e);
                }
                break;
            case 2:
                try {
                    this.nativeSplashAd = new SplashAdView2(context, this, this.slotId);
                } catch (Exception e) {
                    AdLogger.error(e);
                }
                break;
            case 3:
                try {
                    this.interstitialAd = new InterstitialAd((Activity) context, this, this.slotId);
                } catch (Exception e) {
                    AdLogger.error(e);
                }
                break;
            case 5:
                try {
                    this.clickAd = new FloatAdController((Activity) context, this, this.slotId);
                } catch (Exception e) {
                    AdLogger.error(e);
                }
                break;
            case 6:
                try {
                    this.videoAd = new VideoAdView(context, this, this.slotId);
                } catch (Exception e) {
                    AdLogger.error(e);
                }
                break;
            case 7:
                try {
                    this.defaultBanner = new NativeBannerView(this, this.slotId);
                } catch (Exception e) {
                    AdLogger.error(e);
                }
                break;
            case 8:
                try {
                    this.nativeInterstitialAd = new InterstitialAdView((Activity) context, this, slotId);
                } catch (Exception e) {
                    AdLogger.error(e);
                }
                break;
            case 9:
                try {
                    this.splashAd = new SplashAdView(context, this, slotId);
                } catch (Exception e) {
                    AdLogger.error(e);
                }
                break;
            // Any other value, such as 4, falls back to a NativeBannerView built outside a try, so
            // a failure here propagates out of the constructor; destroy and visibility handling
            // act on defaultBanner only for size 7.
            default:
                this.defaultBanner = new NativeBannerView(this, this.slotId);
                break;
        }

        this.requestFocus();
        this.setEnabled(true);

        AdUtil.syncFenvezoId(context);
    }


    /**
     * Keeps only the application context, so an Activity may be passed. Any failure, including a
     * null cxt, is logged and swallowed, leaving the setup partly done.
     */
    public static void preLoad(Context cxt) {
        try {
            AdLogger.info("preLoad init");
            sAppContext = cxt.getApplicationContext();
            String fenvezoId = null;
            if (null != fenvezoId) {
                initUaWithId(sAppContext, fenvezoId);
            } else {
                initUa(sAppContext);
            }
            // Cleared before the id lookup, so a repeated preLoad that does find an id stops
            // saveFenvezoId from sending the requests.
            sPendingInit = false;
            String appId = "";
            // The app id comes from AdRequestBuilder unless it reports "Unknown", then from the
            // stored fenvezo id.
            if (!"Unknown".equals(AdRequestBuilder.getAppId(sAppContext))) {
                appId = AdRequestBuilder.getAppId(sAppContext);
            } else if (FenvezoPolyUtils.isNotBlank(AdUtil.getFenvezoId(sAppContext))) {
                appId = AdUtil.getFenvezoId(sAppContext);
            }
            // With no usable id the config requests are deferred. saveFenvezoId sends them once
            // sPendingInit is set.
            if (!FenvezoPolyUtils.isNotBlank(appId)) {
                sPendingInit = true;
                return;
            }
            AdConfigUtil.requestAppOptimal(sAppContext, appId);
            AdConfigUtil.requestContentConfig(sAppContext, appId);
        } catch (Exception e) {
            AdLogger.error(e);
        }
    }

    private void setOnClickListener(ClickListener listener) {
        if (this.adSize == 5) {
            this.clickListener = listener;
        }
    }

    /**
     * Replaces the default no-op listener; passing null makes getListener return null.
     */
    public void setListener(AdListener listener) {
        this.listener = listener;
        if (this.adSize == 6) {
        }
    }

    public AdListener getListener() {
        return this.listener;
    }

    private ClickListener getClickListener() {
        if (this.adSize == 5) {
            return this.clickListener;
        }
        return null;
    }

    private static void initUa(Context cxt) {
        setUa(cxt);
    }

    /**
     * Schedules the user agent fetch, then records the id as channel id at once; the fetch itself
     * runs later.
     */
    private static void initUaWithId(Context cxt, String fenvezoId) {
        setUa(cxt);
        AdRequestBuilder.setChannelId(cxt, fenvezoId);
    }

    /**
     * Starts a short-lived HandlerThread whose only job is one message delayed by 200 ms; handling
     * it posts fetchUserAgent to the main looper, because WebView objects must be created on the
     * main thread.
     */
    private static void setUa(final Context cxt) {
        HandlerThread thread = new HandlerThread("getUA");
        thread.start();
        new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    AdView.mainHandler.post(new Runnable() {
                        public void run() {
                            try {
                                AdView.fetchUserAgent(cxt);
                                // The helper thread quits only after the fetch has run; if an
                                // exception escapes before this line, the thread stays alive.
                                thread.quit();
                            } catch (Exception e) {
                                AdLogger.error(e);
                            }
                        }
                    });
                } catch (Exception e) {
                    AdLogger.error(e);
                }
            }
        }.sendEmptyMessageDelayed(1, 200L);
    }

    /**
     * Below API 17 the user agent is read from a throwaway WebView, which is then hidden, stopped
     * and destroyed; from 17 on, WebSettings.getDefaultUserAgent is used. Any exception falls back
     * to the http.agent system property, and the result, which may be null, is saved.
     */
    private static void fetchUserAgent(Context cxt) {
        String ua;
        try {
            if (Build.VERSION.SDK_INT < 17) {
                WebView webView = new WebView(cxt);
                webView.layout(0, 0, 0, 0);
                WebSettings webSettings = webView.getSettings();
                ua = webSettings.getUserAgentString();
                webView.setVisibility(View.GONE);
                webView.stopLoading();
                webView.destroy();
            } else {
               ua = WebSettings.getDefaultUserAgent(cxt);
            }
        } catch (Exception e) {
            AdLogger.error(e);
            ua = System.getProperty("http.agent");
        }
        AdUtil.saveUserAgent(cxt, ua);
    }

    /**
     * These setters write static request fields in AdRequestBuilder and so affect every later
     * request from every view.
     */
    public static void setVersionName(String versionName) {
        AdRequestBuilder.versionName = versionName;
    }

    public static void setAppPkgName(String pkgName) {
        AdRequestBuilder.packageName = pkgName;
    }

    public static void setVersionCode(int code) {
        AdRequestBuilder.versionCode = code;
    }

    /**
     * Writes the id synchronously with commit under key adroiid in the fenvezo_poly_config
     * preferences, then also sets ConfigUtils.appId.
     */
    public static void saveFenvezoId(Context context, String fenvezoId) {
        SharedPreferences share = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("adroiid", fenvezoId);
        editor.commit();

        // sPendingInit is not cleared here, so each call made while it is still set sends both
        // requests again.
        if (sPendingInit) {
            AdConfigUtil.requestAppOptimal(context, fenvezoId);
            AdConfigUtil.requestContentConfig(context, fenvezoId);
        }
        ConfigUtils.appId = fenvezoId;
    }

    /**
     * Prefers the context given to the constructor and falls back to the View's own context when
     * that field is null.
     */
    public Context getMyContext() {
        if (this.context == null) {
            return this.getContext();
        }
        return this.context;
    }

    public static void setBannerClose(boolean closable) {
        bannerClosable = closable;
    }

    public void setBannerWidth(int width) {
        this.bannerWidth = width;
    }

    /**
     * Overwrites the caller's width and height for sizes 1, 7 and 6 before handing params to
     * RelativeLayout; other sizes keep what the caller set. params must be non-null, since the
     * first log call already reads it.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        AdLogger.debug("AdView.setLayoutParams", params.width, params.height, this.getWidth(), this.getHeight());
        int width = AdRequestBuilder.getDisplayMetrics(context).widthPixels;
        int height = AdRequestBuilder.getDisplayMetrics(context).heightPixels;
        AdLogger.debug("screen width=   " + width);
        switch (adSize) {
            case 1:
            case 7:
                if (this.bannerWidth > 0) {
                    width = this.bannerWidth;
                }
                int h = 0;
                // Banner height keeps the slot's configured aspect ratio at the chosen width: with
                // config 800x120 and width 1080, h = 120 / 800 * 1080 = 162. Without a config
                // entry it is 15% of the width, which is also 162 for 1080.
                JSONObject slotSize = AdRequestBuilder.adSlotConfigs.get(this.slotId);
                if (slotSize != null) {
                    // Missing width or height keys default to 800 and 120. A configured width of 0
                    // with a positive height makes the ratio infinite, and the cast then gives
                    // Integer.MAX_VALUE, which the maxHeight cap brings down to screen height.
                    int adServerWidth = slotSize.optInt("width", 800);
                    int adServerHeight = slotSize.optInt("height", 120);
                    h = (int) (((float) adServerHeight / (float) adServerWidth) * width);
                } else {
                    h = (int) (width * 0.15F);
                }
                // fixedHeight replaces the computed height, but maxHeight, set to the screen
                // height in the constructor, still caps it.
                if (this.fixedHeight > 0) {
                    h = this.fixedHeight;
                }
                if (this.maxHeight > 0 && h > this.maxHeight) {
                    h = this.maxHeight;
                }
                params.width = width;
                params.height = h;
                AdLogger.debug("set banner width=   " + width + "   height=   " + h);
                break;
            // Video always fills its parent, whatever width and height the caller asked for.
            case 6:
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
            default:
                break;
        }
        super.setLayoutParams(params);
    }

    private static void setVideoAdCache(boolean videoCache) {
        VideoAdView.cacheVideo = videoCache;
    }

    /**
     * Removes every pending callback on this view's handler, and this view's posts on the shared
     * one, before releasing the active format. This also stops banner refresh tasks.
     */
    public void destroy() {
        if (this.uiHandler != null) {
            this.uiHandler.removeCallbacksAndMessages(null);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(this);
        }
        // Sizes 2, 3, 8 and 9 null their field after releasing it, so a second destroy skips them;
        // sizes 1, 6 and 7 keep the reference and call destroy or release again on a repeat call.
        switch (adSize) {
            case 1:
                if (this.imageBanner != null) this.imageBanner.destroy();
                break;
            case 2:
                if (this.nativeSplashAd != null) {
                    this.nativeSplashAd.destroy();
                    this.nativeSplashAd = null;
                }
                break;
            case 3:
                if (this.interstitialAd != null) {
                    this.interstitialAd.release();
                    this.interstitialAd = null;
                }
                break;
            case 6:
                if (this.videoAd != null) {
                    this.videoAd.release();
                }
                break;
            case 7:
                if (this.defaultBanner != null) this.defaultBanner.destroy();
                break;
            case 8:
                if (this.nativeInterstitialAd != null) {
                    this.nativeInterstitialAd.recycle();
                    this.nativeInterstitialAd = null;
                }
                break;
            case 9:
                if (this.splashAd != null) {
                    this.splashAd.destroy();
                    this.splashAd = null;
                }
                break;
            default:
                break;

        }
    }

    /**
     * Closes whichever interstitial exists; since the constructor builds at most one format, at
     * most one branch acts. The popup variant is closed with closeAd(false) and is otherwise
     * removed, and the native one is dismissed if shown, else just removed. Errors are logged, not
     * thrown.
     */
    public void closeAd() {
        try {
            if (this.interstitialAd != null) {
                if (this.interstitialAd.usePopup) {
                    this.interstitialAd.closeAd(false);
                } else {
                    this.interstitialAd.closeAndRemove();
                }
            }
            if (this.nativeInterstitialAd != null) {
                if (nativeInterstitialAd.shown) {
                    this.nativeInterstitialAd.dismissAd(false);
                } else {
                    this.nativeInterstitialAd.removeAd();
                }
            }
        } catch (Exception e) {
            AdLogger.error(e);
        }
    }


    /**
     * Works only for size 8. Other sizes log an error and do nothing, and on size 8 the call is
     * skipped without a log if construction failed.
     */
    public void setSmallClose(boolean smallClose) {
        if (adSize != 8) {
            AdLogger.error("only AdSize.NativeInterstial can use this method");
        } else {
            if (this.nativeInterstitialAd != null) {
                this.nativeInterstitialAd.setSmallClose(smallClose);
            }
        }
    }


    /**
     * Positive styles pick the layout: 100 to 102 go to showWithType with the style, 103 to 109 go
     * to fixed layouts, and any other positive value, such as 5, goes to showDefault. A wrong size
     * or a style of 0 or less only logs, and the id sync runs after a show call returns.
     */
    public void showNativeInterstitial(int style) {
        if (adSize != 8) {
            AdLogger.error("only AdSize.NativeInterstial can use this method");
            return;
        } else if (style <= 0) {
            AdLogger.error("the method parameter must > 0");
            return;
        }
        try {
            if (this.nativeInterstitialAd != null) {
                switch (style) {
                    case 100:
                    case 101:
                    case 102:
                        this.nativeInterstitialAd.showWithType(true, style);
                        break;
                    case 103:
                        this.nativeInterstitialAd.showDefault(true);
                        break;
                    case 104:
                        this.nativeInterstitialAd.showImageTitle(true);
                        break;
                    case 105:
                        this.nativeInterstitialAd.showImageOverlay(true);
                        break;
                    case 106:
                        this.nativeInterstitialAd.showImageSideText(true);
                        break;
                    case 107:
                        this.nativeInterstitialAd.showDownAction(true);
                        break;
                    case 108:
                        this.nativeInterstitialAd.showImageWithText(true);
                        break;
                    case 109:
                        this.nativeInterstitialAd.showBanner(true);
                        break;
                    default:    //默认样式
                        this.nativeInterstitialAd.showDefault(true);
                        break;
                }
                AdUtil.syncFenvezoId(this.context);
            } else {
                AdLogger.error("other type can't show()");
            }
        } catch (Exception e) {
            AdLogger.error(e);
        }
    }

    // 手动展示插屏
    public void showInterstitial(int style) {

        if (adSize != 3) {
            AdLogger.error("only AdSize.InterstitialAd can use this method");
            return;
        } else if (style <= 0) {
            AdLogger.error("the method parameter must > 0");
            return;
        }

        // Styles above 3 are clamped, so 7 is shown as style 3, and the popup only ever receives 1
        // to 3.
        if (style > 3) {
            style = 3;
        }

        try {
            if (this.interstitialAd != null) {
                this.interstitialAd.showInPopup(true, style);
                AdUtil.syncFenvezoId(this.context);
            } else {
                AdLogger.error("other type can't show()");
            }
        } catch (Exception e) {
            AdLogger.error(e);
        }
    }


    /**
     * Records a slot's width and height in AdRequestBuilder; any error is logged, not thrown.
     */
    public static void logEvent(String slotId, int w, int h) {
        try {
            AdRequestBuilder.setAdSlotSize(slotId, w, h);
        } catch (Exception e) {
            AdLogger.error(e);
        }
    }

    /**
     * Uses the context saved by preLoad; called before preLoad, it passes null.
     */
    public static void setDebug(boolean isDebug){
        try {
            StorageCleaner.setDebug(sAppContext, isDebug);
        } catch (Exception e) {
            AdLogger.error(e);
        }
    }

    /**
     * A positive countdown sets and enables the countdown in both interstitial classes; zero or
     * less only disables it and leaves the previous counts stored.
     */
    public static void setInterstialAdCountDown(int countdown) {
        if (countdown > 0) {
            InterstitialAdView.defaultCountdown = countdown;
            InterstitialAdView.showCountdownText = true;
            InterstitialAd.DEFAULT_COUNTDOWN = countdown;
            InterstitialAd.countdownEnabled = true;
        } else {
            InterstitialAdView.showCountdownText = false;
            InterstitialAd.countdownEnabled = false;
        }
    }

    public static void setLogSwitch(boolean isOpen) {
        AdView.logEnabled = isOpen;
    }

    public static void setShowDownDialog(boolean enableDialog) {
        AdUtil.confirmDownload = enableDialog;
    }

    public static void setAutoInstall(boolean autoInstall) {
        AdUtil.installInBackground = autoInstall;
    }

    public static String getProxyPackName() {
        return proxyPackName;
    }

    /**
     * Returns the last window visibility recorded by onWindowVisibilityChanged rather than this
     * view's own visibility flag, so setVisibility does not change what this method reports.
     */
    @Override
    public int getVisibility() {
        return this.visibility;
    }

    /**
     * When the window becomes visible, the banner's refresh task is removed and posted again with
     * a 200 ms delay, so at most one copy is queued; any other visibility removes it. Sizes other
     * than 1 and 7 only record the value.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        this.visibility = visibility;
        super.onWindowVisibilityChanged(this.visibility);
        switch (adSize) {
            case 1:
                if (this.imageBanner == null) {
                    return;
                }
                if (this.visibility == View.VISIBLE && this.uiHandler != null) {
                    AdLogger.debug("banner ad start visible!!");
                    this.uiHandler.removeCallbacks(this.imageBanner.refreshTask);
                    this.uiHandler.postDelayed(this.imageBanner.refreshTask, 200L);
                } else if (this.uiHandler != null) {
                    this.uiHandler.removeCallbacks(this.imageBanner.refreshTask);
                }
                break;
            case 7:
                if (this.defaultBanner == null) {
                    return;
                }
                if (this.visibility == View.VISIBLE && this.uiHandler != null) {
                    AdLogger.debug("banner ad start visible!!");
                    this.uiHandler.removeCallbacks(this.defaultBanner.refreshTask);
                    this.uiHandler.postDelayed(this.defaultBanner.refreshTask, 200L);
                } else if (this.uiHandler != null) {
                    this.uiHandler.removeCallbacks(this.defaultBanner.refreshTask);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Last down and up positions in this view's own pixel coordinates, updated by
     * dispatchTouchEvent and 0 until the first touch.
     */
    double downX, downY, upX, upY;

    /**
     * Records positions without consuming the event, so children and listeners still receive it
     * through super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent evt) {
        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = evt.getX();
                this.downY = evt.getY();
                break;
            case MotionEvent.ACTION_UP:
                this.upX = evt.getX();
                this.upY = evt.getY();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(evt);
    }

    /**
     * Coordinates are truncated to int and stored as strings; an empty string comes back only if
     * building the JSON fails.
     */
    public String getAbsoluteCoord() {
        String coordJson = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("down_x", String.valueOf((int) this.downX));
            jsonObject.put("down_y", String.valueOf((int) this.downY));
            jsonObject.put("up_x", String.valueOf((int) this.upX));
            jsonObject.put("up_y", String.valueOf((int) this.upY));
            coordJson = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return coordJson;
    }

    /**
     * Does nothing until preLoad has stored the application context.
     */
    public static void setFileProviderAuthority(String authority) {
        if (sAppContext != null) {
            StorageCleaner.setFileProviderAuthority(sAppContext, authority);
        }
    }

    /**
     * Scales each coordinate to a 0 to 1000 range of this view's size: with width 540, a down_x of
     * 270 becomes 270 * (1000 / 540) = 500. With width or height 0 the division is infinite, so a
     * coordinate of 0 gives 0 and any positive one gives Integer.MAX_VALUE.
     */
    public String getRelativeCoord() {
        String coordJson = "";
        JSONObject jsonObject = new JSONObject();
        try {
            double w = this.getWidth();
            double h = this.getHeight();
            jsonObject.put("down_x", String.valueOf((int) (this.downX * (1000 / w))));
            jsonObject.put("down_y", String.valueOf((int) (this.downY * (1000 / h))));
            jsonObject.put("up_x", String.valueOf((int) (this.upX * (1000 / w))));
            jsonObject.put("up_y", String.valueOf((int) (this.upY * (1000 / h))));
            coordJson = jsonObject.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return coordJson;
    }

    /**
     * Builds a JSON of device ids keyed by type 1–4 plus the app id, slot id and sdk source id. If
     * a put fails, whatever was built so far is returned.
     */
    public static String getOtherSdkCheckJson(Context context, String appid, String slotid, int sdkSourceId) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray ids = new JSONArray();

            // A null IMEI is stored as an empty string; the other ids are put exactly as returned.
            String imei = DeviceIdUtil.completeImei(AdRequestBuilder.getDeviceId(context));
            ids.put(new JSONObject().put("type", 1).put("id", imei == null ? "" : imei));
            ids.put(new JSONObject().put("type", 2).put("id", AdRequestBuilder.getMacAddress(context)));
            ids.put(new JSONObject().put("type", 3).put("id", AdUtil.getAndroidId(context)));
            ids.put(new JSONObject().put("type", 4).put("id", IdUtils.getDeviceIdentifier()));
            jsonObject.put("ids", ids);

            JSONObject media = new JSONObject();
            media.put("appId", appid);
            media.put("slotId", slotid);
            media.put("sdkSourceId", sdkSourceId);
            jsonObject.put("media", media);
            AdLogger.debug("getOtherSDKCheckJson: " + jsonObject.toString());
        } catch (Exception e) {
            AdLogger.error(e);
        }
        return jsonObject.toString();
    }
}
