/*
 * Wraps a NativeAd2 created for the slot and marks itself ready when its listener reports
 * onAdReady, forwarding readiness and failure to the AdView's listener. Every show method funnels
 * into show with a layout and a screen share: show fills the layout from the ad, centres it in a
 * dimmed container with a close button, adds the container to the decor view or the AdView and
 * reports the impression. dismissAd, the close button and the countdown take the container down.
 */
package splash;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import ad.util.AdLogger;
import ad.util.AdRequestBuilder;
import com.fenvezo.polyunion.view.FenvezoPolyUtils;
import com.fenvezo.union.AdView;
import com.fenvezo.union.NativeAd2;
import com.fenvezo.union.NativeAdListener2;
import com.androidquery.AQuery;
import res.R;

/**
 * The native interstitial: the slot's native ad, shown over the activity in the layout of the
 * chosen style, with a close button and, when set, a countdown that closes it.
 */
public class InterstitialAdView {
    public static int defaultCountdown = 5;
    public static boolean showCountdownText = false;
    /** True while a show has put the ad over the activity. */
    public boolean shown = false;

    private Activity activity;
    private AdView adView;
    private NativeAd2 nativeAd;
    /**
     * Set only by the native ad's onAdReady; show refuses to run while it is false.
     */
    private boolean ready = false;
    /**
     * Only read when a show builds the close button, so it affects the next show, not one already
     * visible.
     */
    private boolean smallClose = false;
    private RelativeLayout container;
    private TextView countdownView;
    private int remaining;

    /**
     * Shows remaining and counts down once a second; with 5 it shows 5s to 1s, then its sixth run,
     * about five seconds in, dismisses the ad and notifies.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (remaining <= 0) {
                dismissAd(true);
                return;
            }
            countdownView.setText(remaining + "s");
            remaining--;
            adView.uiHandler.postDelayed(this, 1000);
        }
    };

    public InterstitialAdView(Activity activity, final AdView adView, String slotId) {
        this.activity = activity;
        this.adView = adView;
        nativeAd = new NativeAd2(activity, slotId);
        nativeAd.setListener(new NativeAdListener2() {
            @Override
            public void onAdReady(JSONObject ad) {
                ready = true;
                adView.getListener().onAdReady();
            }

            @Override
            public void onAdFailed(String message) {
                adView.getListener().onAdFailed(message);
            }
        });
    }

    /** Types 100, 101 and 102 show the ad's image alone at half, three quarters and all of the screen. */
    public void showWithType(boolean popup, int style) {
        // Example: type 101 gives (101 - 98) / 4 = 0.75 for both width and height; the 4f keeps
        // the division in floating point.
        float ratio = (style - 98) / 4f;
        show(popup, R.layout.interstitial_native_type, ratio, ratio);
    }

    public void showDefault(boolean popup) {
        show(popup, R.layout.interstitial_native_default, 0.8f, 0);
    }

    public void showImageTitle(boolean popup) {
        show(popup, R.layout.interstitial_native_image_title, 0.8f, 0);
    }

    public void showImageOverlay(boolean popup) {
        show(popup, R.layout.interstitial_native_image_overlay, 0.8f, 0);
    }

    public void showImageSideText(boolean popup) {
        show(popup, R.layout.interstitial_native_image_side, 0.9f, 0);
    }

    public void showDownAction(boolean popup) {
        show(popup, R.layout.interstitial_native_down_action, 0.8f, 0);
    }

    public void showImageWithText(boolean popup) {
        show(popup, R.layout.interstitial_native_image_text, 0.8f, 0);
    }

    public void showBanner(boolean popup) {
        show(popup, R.layout.interstitial_native_banner, 0.9f, 0);
    }

    /**
     * Puts the layout, filled from the ad, at the given share of the screen (height 0: as high as
     * the layout needs) over the activity, or into the AdView when popup is false.
     */
    private void show(boolean popup, int layoutId, float widthRatio, float heightRatio) {
        if (!ready) {
            adView.getListener().onAdFailed("native interstitial ad is not ready");
            return;
        }
        // Removes a container left from an earlier show, without telling the listener, before a
        // new one is built.
        dismissAd(false);
        View adLayout = View.inflate(activity, layoutId, null);
        AQuery query = new AQuery(activity);
        query.id(adLayout.findViewById(R.id.tv_title)).text(nativeAd.getTitle());
        query.id(adLayout.findViewById(R.id.tv_desc)).text(nativeAd.getDesc());
        query.id(adLayout.findViewById(R.id.iv_native_image)).image(nativeAd.getImageUrl());
        query.id(adLayout.findViewById(R.id.iv_native_icon)).image(nativeAd.getLogoUrl());
        // One listener serves the whole layout and its action button; whatever reportClick returns
        // for the tapped view goes to onAdClick.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adView.getListener().onAdClick(nativeAd.reportClick(v));
            }
        };
        adLayout.setOnClickListener(click);
        query.id(adLayout.findViewById(R.id.button_action)).clicked(click);

        int width = AdRequestBuilder.getDisplayMetrics(activity).widthPixels;
        int height = AdRequestBuilder.getDisplayMetrics(activity).heightPixels;
        container = new RelativeLayout(activity);
        container.setBackgroundColor(Color.parseColor("#99000000"));
        // A clickable container takes touches on the dimmed area, so they do not reach the views
        // beneath it.
        container.setClickable(true);
        // Example on a 1080 px wide screen: showDefault's 0.8 gives 864 px, and its height ratio 0
        // falls to WRAP_CONTENT.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (width * widthRatio),
                heightRatio > 0 ? (int) (height * heightRatio) : ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The close button and countdown label are aligned to this id, so the layout needs one
        // before they are added.
        adLayout.setId(View.generateViewId());
        container.addView(adLayout, lp);

        int closeSize = (int) ((smallClose ? 20 : 30) * AdRequestBuilder.getDisplayMetrics(activity).density);
        ImageView close = new ImageView(activity);
        close.setImageBitmap(FenvezoPolyUtils.loadBitmap("ad_close.png"));
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(closeSize, closeSize);
        closeParams.addRule(RelativeLayout.ALIGN_TOP, adLayout.getId());
        closeParams.addRule(RelativeLayout.ALIGN_RIGHT, adLayout.getId());
        container.addView(close, closeParams);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAd(true);
            }
        });

        // The decor view covers the whole activity window; otherwise the container fills the
        // AdView.
        ViewGroup parent = popup ? (ViewGroup) activity.getWindow().getDecorView() : adView;
        parent.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shown = true;
        // The impression is reported for the filled layout only after its container has been
        // attached.
        nativeAd.reportImpression(adLayout);
        adView.getListener().onAdShow();

        if (showCountdownText) {
            countdownView = new TextView(activity);
            countdownView.setTextColor(Color.WHITE);
            countdownView.setBackgroundColor(Color.parseColor("#99000000"));
            countdownView.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, closeSize);
            textParams.addRule(RelativeLayout.ALIGN_TOP, adLayout.getId());
            textParams.addRule(RelativeLayout.ALIGN_LEFT, adLayout.getId());
            container.addView(countdownView, textParams);
            remaining = defaultCountdown;
            countdownTask.run();
        }
    }

    /**
     * Takes the shown ad off the activity; notify tells the listener (onAdDismissed).
     */
    public void dismissAd(boolean notify) {
        // Stops any pending tick first, so an old tick does not run against the next container.
        adView.uiHandler.removeCallbacks(countdownTask);
        // Asks the container for its parent, so the same code removes it from the decor view or
        // the AdView; notify reaches the listener even when no container was attached.
        if (container != null && container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        container = null;
        shown = false;
        if (notify) {
            adView.getListener().onAdDismissed();
        }
    }

    /**
     * Closes an ad that is not shown: the AdView leaves its parent.
     */
    public void removeAd() {
        // Only detaches the AdView; a container shown over the decor view stays, and dismissAd is
        // what removes it.
        try {
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
        } catch (Exception e) {
            AdLogger.error(e);
        }
    }

    public void setSmallClose(boolean smallClose) {
        this.smallClose = smallClose;
    }

    /**
     * Dismisses without notifying, then releases the native ad; ready stays as it was.
     */
    public void recycle() {
        dismissAd(false);
        nativeAd.release();
    }
}
