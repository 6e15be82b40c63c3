/*
 * Shows a single html ad inside an AdView. The constructor adds a full-size AdWebView and posts a
 * request that runs on a worker thread. On a usable reply it posts back to the UI thread to report
 * ready, load the first ad's html_snippet and call show(). show() adds the skip button and
 * schedules countdownTask every second on adView.uiHandler; the button or the end of the count
 * calls dismiss(). fail() posts errors the same way, and destroy() stops the count and the web
 * view.
 */
package splash;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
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
 * The html splash: the slot's first ad in an AdWebView that fills the AdView, with a skip button
 * counting down five seconds. A tap on it, or the end of the count, dismisses the ad.
 */
public class SplashAdView {
    AdView adView;
    private AdWebView webView;
    private TextView skipView;
    /**
     * Seconds left, package-visible so the subclass shares the same countdown. Example: the label
     * starts at 5, each tick lowers it, and the tick that reaches 0 dismisses the ad about five
     * seconds after show().
     */
    int countdown = 5;
    private boolean dismissed = false;

    /**
     * Reposts itself every 1000 ms while time remains. dismiss() and destroy() remove it, so no
     * tick runs after either.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown <= 0) {
                dismiss();
            } else {
                skipView.setText(countdown + " | 跳过");
                adView.uiHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Only sets adView and leaves webView null; the subclass builds on this and adds its own
     * content.
     */
    SplashAdView(AdView adView) {
        this.adView = adView;
    }

    public SplashAdView(Context context, final AdView adView, final String slotId) {
        this(adView);
        webView = new AdWebView(adView);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        adView.addView(webView);
        // Posted, so the caller sets its listener and the slot size before the request is made.
        adView.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The request is network work, so it runs off the UI thread; everything that
                // touches views or the listener is posted back.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Asked for as the banner asks for its html ads (rendered, type 1).
                        JSONObject rq = AdRequestBuilder.buildAdSlotRequest(adView.getMyContext(), 1, slotId);
                        String rt = AdUtil.postJson(adView.getMyContext(), RemoteConstants.url("https://ads.adunion.example/search.shtml"), rq);
                        AdLogger.info("splash response>>>" + rt);
                        try {
                            JSONObject json = new JSONObject(rt);
                            JSONArray ads = json.optJSONArray("ads");
                            if (!json.optBoolean("success") || ads == null || ads.length() == 0) {
                                fail("no ad returned,error_code:  " + json.optString("error_code"));
                                return;
                            }
                            // Only the first ad is used. A missing html_snippet throws and ends in
                            // the catch as a failure.
                            final ShowTimeRecord record = new ShowTimeRecord(ads.getJSONObject(0).getString("html_snippet"));
                            adView.uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adView.getListener().onAdReady();
                                    webView.loadAd(record);
                                    show();
                                }
                            });
                        } catch (Exception e) {
                            AdLogger.error(e);
                            fail("no ad returned!!");
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Posting means the listener always hears failures on the UI thread, whichever thread hit
     * them.
     */
    void fail(final String message) {
        adView.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                adView.getListener().onAdFailed(message);
            }
        });
    }

    /**
     * Reports the show and starts the skip countdown.
     */
    void show() {
        adView.getListener().onAdShow();
        Context context = adView.getMyContext();
        skipView = new TextView(context);
        skipView.setText(countdown + " | 跳过");
        skipView.setGravity(Gravity.CENTER);
        skipView.setTextColor(Color.WHITE);
        skipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // 8 dp in pixels: the button gets twice this on its sides and as its top margin.
        int padding = AdRequestBuilder.dpToPx(context, 8);
        skipView.setPadding(padding * 2, padding, padding * 2, padding);
        FenvezoPolyUtils.setRoundedBackground(context, skipView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(padding, padding * 2, padding, 0);
        adView.addView(skipView, params);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The first tick runs one second after show(), so the label reads 5 for that second.
        adView.uiHandler.postDelayed(countdownTask, 1000);
    }

    void dismiss() {
        // Removed before the flag check, so a tap during the count also stops further ticks.
        adView.uiHandler.removeCallbacks(countdownTask);
        // A tap and the final tick can both reach this point; the flag limits onAdDismissed to one
        // call.
        if (!dismissed) {
            dismissed = true;
            adView.getListener().onAdDismissed();
        }
    }

    public void destroy() {
        adView.uiHandler.removeCallbacks(countdownTask);
        // Null when the object was built through the one-argument constructor.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }
}
