/*
 * Loads one html ad for the slot as soon as it is constructed and keeps the result in record,
 * which showInPopup needs before it will show anything. Showing wraps the single AdWebView in a
 * fresh AdOverlayLayout with a close button and an optional countdown; closeAd, the close button,
 * the countdown and the overlay's dismiss callback all take it down and report to the AdView's
 * listener. View work runs on the AdView's uiHandler, while the network request runs on its own
 * thread.
 */
package splash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import ad.util.AdLogger;
import ad.util.AdRequestBuilder;
import ad.util.AdUtil;
import ad.util.RemoteConstants;
import com.fenvezo.polyunion.view.FenvezoPolyUtils;
import com.fenvezo.union.AdView;

/**
 * The html interstitial: the slot's ad, requested on creation, shown in an AdWebView inside an
 * AdOverlayLayout, as a popup in the window or inside the AdView.
 */
public class InterstitialAd {
    public static int DEFAULT_COUNTDOWN = 5;
    public static boolean countdownEnabled = false;
    /**
     * Where the current overlay lives: true in the window, false in the AdView. closeAd reads it
     * to pick the parent to remove from, so showInPopup changes it only after the previous overlay
     * is gone.
     */
    public boolean usePopup = true;

    private Activity activity;
    private AdView adView;
    private String slotId;
    private AdWebView webView;
    private ShowTimeRecord record;
    private AdOverlayLayout overlay;
    private TextView countdownView;
    private int remaining;

    /**
     * Shows remaining, decrements it and reposts itself every second; with the default 5 it shows
     * 5s, 4s, 3s, 2s and 1s, then on the sixth run, about five seconds after showing, closes the
     * ad and tells the listener.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (remaining <= 0) {
                closeAd(true);
                return;
            }
            countdownView.setText(remaining + "s");
            remaining--;
            adView.uiHandler.postDelayed(this, 1000);
        }
    };

    public InterstitialAd(Activity activity, AdView adView, String slotId) {
        this.activity = activity;
        this.adView = adView;
        this.slotId = slotId;
        webView = new AdWebView(adView);
        // Page clicks carry the coordinates that the overlay records.
        webView.addJavascriptInterface(new PageBridge(), "FENVEZO");
        request();
    }

    /**
     * Requests the slot's ad on a worker thread; its html_snippet is loaded into the web view.
     */
    private void request() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject ad = requestAd(activity, adView, slotId);
                if (ad != null) {
                    // Built on the worker thread but assigned to record only on the UI thread, so
                    // until then showInPopup still sees null and reports not ready.
                    final ShowTimeRecord loaded = new ShowTimeRecord(ad.optString("html_snippet"));
                    adView.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            record = loaded;
                            webView.loadAd(record);
                            adView.getListener().onAdReady();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Requests the slot's ads (on a worker thread) and returns the first; null, with onAdFailed
     * on the main thread, when there is none.
     */
    static JSONObject requestAd(Context context, final AdView adView, String slotId) {
        JSONObject rq = AdRequestBuilder.buildAdSlotRequest(context, adView.adSize, slotId);
        String rt = AdUtil.postJson(context, RemoteConstants.url("https://ads.adunion.example/search.shtml"), rq);
        String error;
        try {
            JSONObject json = new JSONObject(rt);
            JSONArray ads = json.optJSONArray("ads");
            // Both success and a non-empty ads array are required; anything else becomes a failure
            // carrying the server's error_code.
            if (json.optBoolean("success") && ads != null && ads.length() > 0) {
                return ads.getJSONObject(0);
            }
            error = "no ad returned,error_code:  " + json.optString("error_code");
        } catch (Exception e) {
            AdLogger.error(e);
            error = "no ad returned!!";
        }
        final String message = error;
        // The listener hears failures on the UI thread even though this method runs on the worker.
        adView.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                adView.getListener().onAdFailed(message);
            }
        });
        return null;
    }

    /**
     * Shows the ad: popup true adds the overlay to the window, sized by style (1 half, 2 three
     * quarters, 3 all of the screen); false puts it into the AdView.
     */
    public void showInPopup(boolean popup, int style) {
        if (record == null) {
            adView.getListener().onAdFailed("interstitial ad is not ready");
            return;
        }
        // Clears any earlier showing first; the web view can have only one parent, and closeAd
        // takes it out of the old overlay.
        closeAd(false);
        usePopup = popup;
        overlay = new AdOverlayLayout(activity);
        overlay.setBackgroundColor(Color.WHITE);
        // Runs when the overlay calls its dismiss callback: the countdown stops and the web view
        // is detached, and clearing overlay makes a later closeAd return early.
        overlay.dismissCallback = new AdOverlayLayout.DismissCallback() {
            @Override
            public void onDismiss() {
                adView.uiHandler.removeCallbacks(countdownTask);
                if (overlay != null) {
                    overlay.removeView(webView);
                }
                overlay = null;
                adView.getListener().onAdDismissed();
            }
        };
        overlay.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 30 dp in pixels; at density 3 this is 90 px, and the countdown label below uses the same
        // height.
        int closeSize = (int) (30 * AdRequestBuilder.getDisplayMetrics(activity).density);
        ImageView close = new ImageView(activity);
        close.setImageBitmap(FenvezoPolyUtils.loadBitmap("ad_close.png"));
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(closeSize, closeSize);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        overlay.addView(close, closeParams);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd(true);
            }
        });

        // Multiplying before dividing keeps integer sizes: on a 1080 x 1920 screen style 2 gives
        // 1080 * 3 / 4 = 810 by 1920 * 3 / 4 = 1440 pixels, while (style + 1) / 4 alone would be 0
        // for styles 1 and 2.
        if (usePopup) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    AdRequestBuilder.getDisplayMetrics(activity).widthPixels * (style + 1) / 4,
                    AdRequestBuilder.getDisplayMetrics(activity).heightPixels * (style + 1) / 4,
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.CENTER;
            params.dimAmount = 0.6f;
            // The panel window type needs a token from the activity's own window, taken here from
            // its decor view.
            params.token = activity.getWindow().getDecorView().getWindowToken();
            windowManager().addView(overlay, params);
        } else {
            adView.addView(overlay, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        overlay.requestFocus();
        adView.getListener().onAdShow();

        if (countdownEnabled) {
            countdownView = new TextView(activity);
            countdownView.setTextColor(Color.WHITE);
            countdownView.setBackgroundColor(Color.parseColor("#99000000"));
            countdownView.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, closeSize);
            textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            overlay.addView(countdownView, textParams);
            remaining = DEFAULT_COUNTDOWN;
            // The first tick runs now, so the label shows the full count at once and later ticks
            // follow every second.
            countdownTask.run();
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Takes the shown ad away; notify tells the listener (onAdDismissed).
     */
    public void closeAd(boolean notify) {
        // The countdown is cancelled even when nothing is shown, so a pending tick does not run
        // after the overlay is taken down.
        adView.uiHandler.removeCallbacks(countdownTask);
        if (overlay == null) {
            return;
        }
        try {
            // A failed removal is only logged; the web view is still detached and overlay still
            // cleared afterwards.
            if (usePopup) {
                windowManager().removeView(overlay);
            } else {
                adView.removeView(overlay);
            }
        } catch (Exception e) {
            AdLogger.error(e);
        }
        overlay.removeView(webView);
        overlay = null;
        if (notify) {
            adView.getListener().onAdDismissed();
        }
    }

    /**
     * Closes the ad and takes the AdView out of its parent.
     */
    public void closeAndRemove() {
        closeAd(false);
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    /**
     * After closing, the web view itself is stopped and destroyed; no method here creates another
     * one.
     */
    public void release() {
        closeAd(false);
        webView.stopLoading();
        webView.destroy();
    }

    /**
     * The page's FENVEZO bridge: a click acts on {url, extra} with the overlay's coordinates.
     */
    class PageBridge {
        @JavascriptInterface
        public void doAction(final String actionUrl) {
            // JavaScript calls arrive off the main thread, so the work is posted to uiHandler, the
            // thread where overlay is changed.
            adView.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // actionUrl must be JSON; a parse or handling error is only logged, and the
                    // listener gets no click.
                    try {
                        // Read once into a local so the null test and both coordinate calls use
                        // the same overlay; with none shown both coordinates are empty.
                        AdOverlayLayout shown = overlay;
                        adView.getListener().onAdClick(AdUtil.handleAdClick(activity, new JSONObject(actionUrl),
                                shown == null ? "" : shown.getAbsoluteCoord(), shown == null ? "" : shown.getRelativeCoord()));
                    } catch (Exception e) {
                        AdLogger.logError(e);
                    }
                }
            });
        }
    }
}
