/*
 * Runs each splash wrapper (BaiduSplashAd, GdtSplashAd, ToutiaoSplashAd, WangmaiSplashAd) against
 * test SDK classes whose static "placed" lists supply the ad to return, and records callbacks
 * through FeedAdLoaderTest.Recorder. show() posts its work to the main looper, so each test idles
 * the looper before looking in the container. It then clicks the view the SDK added and advances
 * five seconds of looper time, until the countdown ends with "idle". Each event carries a running
 * index and the ad type.
 */
package app.ad.splash;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ad.loader.FeedAdLoaderTest;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobads.SplashAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.dz.ad.bean.AdInfo;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.wangmai.common.NativeWmResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    private Activity activity;
    private FrameLayout container;
    private AdInfo adInfo;
    private FeedAdLoaderTest.Recorder recorder;

    @Before
    public void setUp() {
        activity = FeedAdLoaderTest.start();
        container = new FrameLayout(activity);
        adInfo = new AdInfo("splash-1", "p1");
        recorder = new FeedAdLoaderTest.Recorder();
    }

    /**
     * Shows the ad, clicks the view the SDK put in container, then lets its time run out.
     */
    private void showClickAndWait(TextView adView, String... events) {
        adView.performClick();
        // Advances the looper's clock by five seconds so the splash timer runs out and the "idle"
        // event is recorded.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList(events), recorder.events);
    }

    private static TextView last(ViewGroup group) {
        // The SDK's ad view is the last child added to the group.
        return (TextView) group.getChildAt(group.getChildCount() - 1);
    }

    @Test
    public void baiduSplashShowsInAFullLayout() {
        NativeResponse ad = new NativeResponse();
        ad.title = "百度开屏";
        NativeResponse.placed.add(ad);
        new BaiduSplashAd(activity).show(adInfo, container, recorder);
        shadowOf(getMainLooper()).idle();
        assertEquals("bd-app", SplashAd.appId);
        // The Baidu ad sits inside a layout that is the container's first child.
        TextView adView = last((ViewGroup) container.getChildAt(0));
        assertEquals("百度开屏", adView.getText().toString());
        // For Baidu a "close" event is expected before "shown".
        showClickAndWait(adView, "close", "shown 1 ad_baidu null", "clicked 2 ad_baidu null", "idle");
        assertEquals(1, ad.impressions);
    }

    @Test
    public void gdtSplashReportsExposureClickDismissAndNoAd() {
        NativeADDataRef ad = new NativeADDataRef();
        NativeADDataRef.placed.add(ad);
        new GdtSplashAd(activity).show(adInfo, container, recorder);
        shadowOf(getMainLooper()).idle();
        showClickAndWait(last(container), "shown 1 ad_gdt null", "clicked 2 ad_gdt null", "idle");
        assertEquals(1, ad.clicks);

        // The recorder is not cleared, so the count continues: the failure gets index 4 after
        // shown 1, clicked 2 and the idle event.
        NativeADDataRef.placed.clear();
        new GdtSplashAd(activity).show(adInfo, container, recorder);
        shadowOf(getMainLooper()).idle();
        assertEquals("failed 4 ad_gdt", recorder.events.get(3));
    }

    @Test
    public void toutiaoSplashReplacesTheContainerContent() {
        TTFeedAd ad = new TTFeedAd();
        ad.title = "头条开屏";
        TTFeedAd.placed.add(ad);
        container.addView(new TextView(activity));
        new ToutiaoSplashAd(activity).show(adInfo, container, recorder);
        shadowOf(getMainLooper()).idle();
        // The TextView added before show() is removed, leaving only the ad.
        assertEquals(1, container.getChildCount());
        assertEquals("头条开屏", last(container).getText().toString());
        showClickAndWait(last(container), "shown 1 ad_jrtt null", "clicked 2 ad_jrtt null", "idle");
    }

    @Test
    public void wangmaiSplashNeedsAnActivity() {
        NativeWmResponse ad = new NativeWmResponse();
        ad.desc = "旺脉开屏";
        NativeWmResponse.placed.add(ad);
        new WangmaiSplashAd(RuntimeEnvironment.getApplication()).show(adInfo, container, recorder);
        // With an Application context the failure is reported at once, without idling the looper,
        // and nothing is added to the container.
        assertEquals(Arrays.asList("failed 4 ad_wang_mai"), recorder.events);
        assertEquals(0, container.getChildCount());

        // Cleared so that the second show's events are compared on their own.
        recorder.events.clear();
        new WangmaiSplashAd(activity).show(adInfo, container, recorder);
        shadowOf(getMainLooper()).idle();
        // The token handed to the SDK is URL-encoded, as the %2F shows.
        assertEquals("wm+token%2Fwm-app", NativeWmResponse.token);
        TextView adView = last((ViewGroup) container.getChildAt(0));
        assertEquals("旺脉开屏", adView.getText().toString());
        showClickAndWait(adView, "shown 1 ad_wang_mai null", "clicked 2 ad_wang_mai null", "idle");
    }
}
