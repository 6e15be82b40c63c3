/*
 * Builds an image splash on the one-argument SplashAdView constructor, so there is no web view,
 * and show(), the countdown, dismiss() and fail() come from the parent. A NativeAd2 for the slot
 * reports back through its listener. When it is ready, the chosen image is downloaded on a worker
 * thread; then, on the UI thread, the bitmap is set and ready, impression and show run in that
 * order. Taps on the image report the click, and destroy() also releases the NativeAd2.
 */
package splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

import ad.util.AdLogger;
import com.fenvezo.polyunion.view.FenvezoPolyUtils;
import com.fenvezo.union.AdView;
import com.fenvezo.union.NativeAd2;
import com.fenvezo.union.NativeAdListener2;

/**
 * The native splash: the image (or logo) of the slot's native ad filling the AdView, with the
 * html splash's skip countdown. Shown, it reports the ad's impression; tapped, its click.
 */
public class SplashAdView2 extends SplashAdView {
    private final NativeAd2 nativeAd;
    private final ImageView imageView;

    public SplashAdView2(Context context, AdView adView, String slotId) {
        super(adView);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever reportClick returns goes straight to the AdView listener's onAdClick.
                SplashAdView2.this.adView.getListener().onAdClick(nativeAd.reportClick(v));
            }
        });
        adView.addView(imageView);
        nativeAd = new NativeAd2(context, slotId);
        nativeAd.setListener(new NativeAdListener2() {
            @Override
            public void onAdReady(JSONObject ad) {
                // Uses the image URL when it isn't blank, and otherwise falls back to the logo
                // URL.
                final String url = FenvezoPolyUtils.isNotBlank(nativeAd.getImageUrl()) ? nativeAd.getImageUrl() : nativeAd.getLogoUrl();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Network reading and decoding stay off the UI thread; only the
                            // finished bitmap is posted.
                            InputStream is = new URL(url).openStream();
                            final Bitmap bitmap = BitmapFactory.decodeStream(is);
                            is.close();
                            SplashAdView2.this.adView.uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(bitmap);
                                    SplashAdView2.this.adView.getListener().onAdReady();
                                    // The impression is reported only once the bitmap is in the
                                    // view; show() then starts the countdown.
                                    nativeAd.reportImpression(imageView);
                                    show();
                                }
                            });
                        } catch (Exception e) {
                            AdLogger.error(e);
                            // Any download or decode exception becomes a failure, posted to the
                            // listener through fail().
                            fail("download splash image error: " + e.getMessage());
                        }
                    }
                }).start();
            }

            @Override
            public void onAdFailed(String msg) {
                SplashAdView2.this.adView.getListener().onAdFailed(msg);
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        // Runs after super.destroy(), which has already stopped the countdown.
        nativeAd.release();
    }
}
