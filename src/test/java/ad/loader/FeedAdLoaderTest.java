/*
 * Robolectric tests that run each partner feed loader against SDK classes fed through static
 * placed lists. start() sets up app-wide state and empties those lists. setUp() adds a container,
 * an AdInfo, a Recorder and zeroed daily failure counts. Each test queues ads, calls load, drains
 * the main looper with idle(), then checks the views, the Recorder's lines and the ads' impression
 * and click counters. Loads post their work, so checks come after idle() unless a loader fails at
 * once.
 */
package ad.loader;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ad.callback.AdStateListener;
import ad.config.AdTypeCodes;
import com.ak.android.engine.nav.NativeAd;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.BaiduNative;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.dz.ad.bean.AdInfo;
import com.dz.ad.dex.utils.AdPrefs;
import com.dz.ad.utils.AdUtils;
import com.dz.ad.utils.PrefsManager;
import com.dz.ad.view.AdContainerView;
import com.hoc.hoclib.adlib.NativeADDataInfo;
import com.iclicash.advlib.core.ICliBundle;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.sogou.feedads.api.AdData;
import com.wangmai.common.NativeWmResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import res.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedAdLoaderTest {

    /**
     * Records what a loader reports, one line per call.
     */
    public static class Recorder implements AdStateListener {
        /**
         * Each line is the event name; shown, clicked and failed add the code and partner. Shown
         * and clicked also add the report's "img": "null" when the report or key is missing, and
         * an empty value after the trailing space when it is "".
         */
        public final List<String> events = new ArrayList<>();

        public void onPrepare() {
            events.add("prepare");
        }

        public void onShown(AdInfo info, String code, String partner, HashMap<String, String> report) {
            events.add("shown " + code + " " + partner + " " + (report == null ? null : report.get("img")));
        }

        public void onClicked(AdInfo info, String code, String partner, HashMap<String, String> report) {
            events.add("clicked " + code + " " + partner + " " + (report == null ? null : report.get("img")));
        }

        public void onFailed(AdInfo info, String code, String partner) {
            events.add("failed " + code + " " + partner);
        }

        public void onIdle() {
            events.add("idle");
        }

        public void onClose() {
            events.add("close");
        }
    }

    /**
     * App ids keyed by the codes the loaders look up, plus the prefix tokens are built from. A
     * test that replaces this setting must also clear AdPrefs.cachedConfig.
     */
    static final String COMMON = "{\"appIds\":{\"1\":\"bd-app\",\"2\":\"gdt-app\",\"8\":\"wm-app\",\"10\":\"sg-pid\"},"
            + "\"tokenPrefix\":\"wm token/\"}";

    /**
     * What the app does at start: AdTypeCodes.init and the common ad setting; no ad placed.
     */
    public static Activity start() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdTypeCodes.init(activity);
        // Cleared so the common setting below is read afresh rather than reused from an earlier
        // test.
        AdPrefs.cachedConfig = null;
        AdPrefs.setCommonSetting(activity, COMMON);
        // These lists are static and outlive a test. The tests rely on one placed ad serving
        // several loads, so the lists are emptied here.
        NativeResponse.placed.clear();
        NativeADDataRef.placed.clear();
        TTFeedAd.placed.clear();
        NativeWmResponse.placed.clear();
        NativeADDataInfo.placed.clear();
        NativeAd.placed.clear();
        ICliBundle.placed.clear();
        AdData.placed.clear();
        return activity;
    }

    static void idle() {
        // Runs every task already due on the main looper without moving the clock; that is where
        // the loaders' posted work happens.
        shadowOf(getMainLooper()).idle();
    }

    private Activity activity;
    private FrameLayout container;
    private AdInfo adInfo;
    private Recorder recorder;

    @Before
    public void setUp() {
        activity = start();
        container = new FrameLayout(activity);
        adInfo = new AdInfo("slot-1", "p1");
        recorder = new Recorder();
        // Daily failure counters start at 0, so each fallback test sets exactly the count it
        // needs.
        PrefsManager.getInstance(activity).setDailyInt("Load.qu.tou.tiao.fail.times", 0);
        PrefsManager.getInstance(activity).setDailyInt("Load.sou.gou.fail.times", 0);
        AdPrefs.setAdChanged(activity, false);
        AdPrefs.setWaitLoadPartners(activity, "");
        // As on a device, an exception that reaches the main thread's uncaught handler ends the run.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> {
            throw new AssertionError(e);
        });
    }

    @After
    public void tearDown() {
        // Restores default handling so later tests aren't affected by this one's handler.
        Thread.currentThread().setUncaughtExceptionHandler(null);
    }

    private void assertShows(String partner) {
        // Two children: the ad view that text() reads at index 0, and the AdContainerView marker
        // found by AdUtils.findAdView.
        assertEquals(2, container.getChildCount());
        AdContainerView marker = AdUtils.findAdView(container);
        assertEquals(partner, marker.adType);
        assertEquals("slot-1", marker.adInfo.adId);
        // The marker carries its own AdInfo with the same adId, not the instance passed to load.
        assertNotSame(adInfo, marker.adInfo);
    }

    private TextView text(int id) {
        return (TextView) container.getChildAt(0).findViewById(id);
    }

    private void assertEvents(String... events) {
        assertEquals(Arrays.asList(events), recorder.events);
    }

    /**
     * Nothing is recorded before idle(). The impression waits for setExpanded(true), and a second
     * call adds none. An imageUrl of "" gives the trailing space in the lines. A later load with
     * nothing placed logs its failure right after the click.
     */
    @Test
    public void baiduShowsTheFirstAdAndCountsItOnlyAfterExpand() {
        NativeResponse ad = new NativeResponse();
        ad.title = "百度";
        ad.imageUrl = "";
        NativeResponse.placed.add(ad);
        BaiduNativeAd loader = new BaiduNativeAd(activity, false, Color.RED, Color.GRAY);
        loader.load(container, adInfo, recorder);
        assertEvents();
        idle();
        assertEquals("bd-app", BaiduNative.appId);
        assertShows("ad_baidu");
        assertEquals("百度", text(R.id.tv_title).getText().toString());
        assertEquals(Color.RED, text(R.id.tv_title).getCurrentTextColor());
        assertEvents("prepare");
        assertEquals(0, ad.impressions);

        loader.setExpanded(true);
        idle();
        loader.setExpanded(true);
        idle();
        assertEquals(1, ad.impressions);
        container.getChildAt(0).performClick();
        assertEquals(1, ad.clicks);
        assertEvents("prepare", "shown 1 ad_baidu ", "clicked 2 ad_baidu ");

        NativeResponse.placed.clear();
        loader.load(container, adInfo, recorder);
        idle();
        assertEquals("failed 4 ad_baidu", recorder.events.get(3));
    }

    /**
     * The template view at index 0 is itself the TextView. The report's img comes from the ad's
     * "ad_info" JSON, and "close" precedes shown. A second load with a null listener still counts
     * a click on the same placed ad, making 2.
     */
    @Test
    public void gdtRendersTheTemplateViewAndReportsItsExposure() throws Exception {
        NativeADDataRef ad = new NativeADDataRef();
        ad.title = "广点通";
        ad.properties.put("ad_info", "{\"img\":\"g.png\"}");
        NativeADDataRef.placed.add(ad);
        new GdtExpressAd(activity, false, 0, 0).load(container, adInfo, recorder);
        idle();
        assertShows("ad_gdt");
        assertEquals("广点通", ((TextView) container.getChildAt(0)).getText().toString());
        container.getChildAt(0).performClick();
        assertEvents("prepare", "close", "shown 1 ad_gdt g.png", "clicked 2 ad_gdt g.png");
        assertEquals(1, ad.impressions);

        new GdtExpressAd(activity, false, 0, 0).load(container, adInfo, null);
        idle();
        container.getChildAt(0).performClick();
        assertEquals(2, ad.clicks);
    }

    /**
     * Expanded before load, the ad counts its impression as soon as it renders; the report has no
     * img, hence "null". After release, a click neither counts nor logs. The second load runs one
     * task, then release() stops the scheduled impression: impressions stay 1 and only "prepare"
     * is added, making 3 lines.
     */
    @Test
    public void htxdCountsAtOnceWhenExpandedAndNothingAfterRelease() {
        NativeADDataInfo ad = new NativeADDataInfo();
        ad.adInfo = "好停";
        NativeADDataInfo.placed.add(ad);
        HtxdNativeAd loader = new HtxdNativeAd(activity, false, 0, 0);
        loader.setExpanded(true);
        loader.load(container, adInfo, recorder);
        idle();
        assertShows("ad_htxd");
        assertEquals("好停", text(R.id.tv_title).getText().toString());
        assertEvents("prepare", "shown 1 ad_htxd null");
        assertEquals(1, ad.impressions);

        loader.release();
        container.getChildAt(0).performClick();
        assertEquals(0, ad.clicks);
        assertEquals(2, recorder.events.size());

        loader.load(container, adInfo, recorder);
        shadowOf(getMainLooper()).runOneTask(); // renders and schedules the impression
        loader.release();
        idle();
        assertEquals(1, ad.impressions);
        assertEquals(3, recorder.events.size());
    }

    /**
     * "desc" fills the title and "btntext" the action button, and the impression waits for
     * setExpanded. A second loader with a null listener still counts an impression, giving 2.
     */
    @Test
    public void qihu360FillsTheFeedLayoutFromTheAdContent() throws Exception {
        NativeAd ad = new NativeAd(new JSONObject().put("desc", "三六零").put("btntext", "下载"));
        NativeAd.placed.add(ad);
        Qihu360NativeAd loader = new Qihu360NativeAd(activity, false, 0, 0);
        loader.load(container, adInfo, recorder);
        idle();
        assertShows("ad_qihu_360");
        assertEquals("三六零", text(R.id.tv_title).getText().toString());
        assertEquals("下载", text(R.id.button_action).getText().toString());
        loader.setExpanded(true);
        idle();
        container.getChildAt(0).performClick();
        assertEvents("prepare", "shown 1 ad_qihu_360 ", "clicked 2 ad_qihu_360 ");
        assertEquals(1, ad.impressions);
        assertEquals(1, ad.clicks);

        Qihu360NativeAd quiet = new Qihu360NativeAd(activity, false, 0, 0);
        quiet.load(container, adInfo, null);
        idle();
        quiet.setExpanded(true);
        idle();
        assertEquals(2, ad.impressions);
    }

    /**
     * The successful load resets the count of 7 to 0. This loader logs "idle" before shown, and
     * its report img is the ad's onClickURL.
     */
    @Test
    public void quTouTiaoShowsTheBannerAndASuccessResetsTheFailureCount() {
        ICliBundle ad = new ICliBundle();
        ad.onClickURL = "q.png";
        ICliBundle.placed.add(ad);
        PrefsManager.getInstance(activity).setDailyInt("Load.qu.tou.tiao.fail.times", 7);
        new QuTouTiaoBannerLoader(activity, false, 0, 0).load(container, adInfo, recorder);
        idle();
        assertShows("ad_qutt");
        container.getChildAt(0).performClick();
        assertEvents("prepare", "idle", "shown 1 ad_qutt q.png", "clicked 2 ad_qutt q.png");
        assertEquals(1, ad.impressions);
        assertEquals(0, PrefsManager.getInstance(activity).getDailyInt("Load.qu.tou.tiao.fail.times"));
    }

    /**
     * Starting from 8, an empty load makes 9 without switching. The "timeout" ad's failure is then
     * the tenth, so the count returns to 0 and the ad is marked changed.
     */
    @Test
    public void quTouTiaoFallsBackAtTheTenthFailureOfTheDay() {
        PrefsManager prefs = PrefsManager.getInstance(activity);
        prefs.setDailyInt("Load.qu.tou.tiao.fail.times", 8);
        new QuTouTiaoBannerLoader(activity, false, 0, 0).load(container, adInfo, recorder);
        idle();
        assertEvents("failed 4 ad_qutt");
        assertEquals(9, prefs.getDailyInt("Load.qu.tou.tiao.fail.times"));
        assertFalse(AdPrefs.isAdChanged(activity));

        ICliBundle timeout = new ICliBundle();
        timeout.lastError = "timeout";
        ICliBundle.placed.add(timeout);
        new QuTouTiaoBannerLoader(activity, false, 0, 0).load(container, adInfo, recorder);
        idle();
        assertEquals("failed 4 ad_qutt", recorder.events.get(1));
        assertEquals(0, prefs.getDailyInt("Load.qu.tou.tiao.fail.times"));
        assertTrue(AdPrefs.isAdChanged(activity));
    }

    /**
     * With the loader's boolean set, the title is white although RED was passed. Template 102 puts
     * the client text in the description and reports the first image. Template 103 fills title and
     * source; its shown line is at index 4, after the second prepare.
     */
    @Test
    public void sougouShowsTheThreeImageAndTheBigTemplate() {
        AdData three = new AdData();
        three.templateid = 102;
        three.imglist = new String[]{"0.png", "1.png", "2.png"};
        three.title = "搜狗";
        three.client = "客户";
        AdData.placed.add(three);
        SouGouFeedLoader loader = new SouGouFeedLoader(activity, true, Color.RED, Color.GRAY);
        loader.load(container, adInfo, recorder);
        idle();
        assertShows("ad_sougou");
        assertEquals("客户", text(R.id.tv_desc).getText().toString());
        assertEquals(Color.WHITE, text(R.id.tv_title).getCurrentTextColor());
        container.getChildAt(0).performClick();
        assertEvents("prepare", "shown 1 ad_sougou 0.png", "clicked 2 ad_sougou 0.png");
        assertEquals(1, three.impressions);

        AdData big = new AdData();
        big.templateid = 103;
        big.imglist = new String[]{"big.png"};
        big.title = "大图";
        big.client = "来源";
        AdData.placed.set(0, big);
        loader.load(container, adInfo, recorder);
        idle();
        assertEquals("大图", text(R.id.tv_title).getText().toString());
        assertEquals("来源", text(R.id.tv_src).getText().toString());
        assertEquals("shown 1 ad_sougou big.png", recorder.events.get(4));
    }

    /**
     * From 3, an empty load makes 4. An empty AdData is the fifth failure, so the count resets,
     * the ad is marked changed and, since adInfo is cached, "p1" is dropped from "p1_p2". With
     * "{}" there is no app id under "10", and that failure counts 1.
     */
    @Test
    public void sougouFailsWithNoAdAndFallsBackAtTheFifthUnusableAdAndDropsTheCachedPartner() {
        adInfo.isCache = true;
        AdPrefs.setWaitLoadPartners(activity, "p1_p2");
        PrefsManager prefs = PrefsManager.getInstance(activity);
        prefs.setDailyInt("Load.sou.gou.fail.times", 3);
        new SouGouFeedLoader(activity, false, 0, 0).load(container, adInfo, recorder);
        idle();
        assertEquals(4, prefs.getDailyInt("Load.sou.gou.fail.times"));
        AdData.placed.add(new AdData());
        new SouGouFeedLoader(activity, false, 0, 0).load(container, adInfo, recorder);
        idle();
        assertEvents("failed 4 ad_sougou", "failed 4 ad_sougou");
        assertEquals(0, prefs.getDailyInt("Load.sou.gou.fail.times"));
        assertTrue(AdPrefs.isAdChanged(activity));
        assertEquals("p2", AdPrefs.getWaitLoadPartners(activity));

        AdPrefs.setCommonSetting(activity, "{}");
        AdPrefs.cachedConfig = null;
        new SouGouFeedLoader(activity, false, 0, 0).load(container, adInfo, recorder);
        idle();
        assertEquals("failed 4 ad_sougou", recorder.events.get(2));
        assertEquals(1, prefs.getDailyInt("Load.sou.gou.fail.times"));
    }

    /**
     * The description fills the title and the first TTImage gives the report's img. A
     * download-type ad gets the loader's Activity as its download activity.
     */
    @Test
    public void touTiaoShowsTheDescriptionAndReportsTheSdkEvents() {
        TTFeedAd ad = new TTFeedAd();
        ad.description = "头条";
        ad.imageList = Arrays.asList(new TTImage("t.png"));
        ad.interactionType = TTAdConstant.INTERACTION_TYPE_DOWNLOAD;
        TTFeedAd.placed.add(ad);
        new TouTiaoFeedLoader(activity, false, Color.RED, Color.GRAY).load(container, adInfo, recorder);
        idle();
        assertShows("ad_jrtt");
        assertEquals("头条", text(R.id.tv_title).getText().toString());
        assertSame(activity, ad.downloadActivity);
        container.getChildAt(0).performClick();
        assertEvents("prepare", "shown 1 ad_jrtt t.png", "clicked 2 ad_jrtt t.png");
    }

    /**
     * The app id comes from key "8", and the token is tokenPrefix plus the app id, URL-encoded:
     * "wm token/wm-app" becomes "wm+token%2Fwm-app". Given the Application instead of an Activity,
     * the loader fails inside load, before any idle(), and marks the ad changed.
     */
    @Test
    public void wangMaiPassesTheTokenAndFailsAtOnceWithoutAnActivity() {
        NativeWmResponse ad = new NativeWmResponse();
        ad.desc = "旺脉";
        NativeWmResponse.placed.add(ad);
        WangMaiNativeLoader loader = new WangMaiNativeLoader(activity, false, 0, 0);
        loader.load(container, adInfo, recorder);
        idle();
        assertEquals("wm-app", NativeWmResponse.appId);
        assertEquals("wm+token%2Fwm-app", NativeWmResponse.token);
        assertShows("ad_wang_mai");
        assertEquals("旺脉", text(R.id.tv_title).getText().toString());
        loader.setExpanded(true);
        idle();
        container.getChildAt(0).performClick();
        assertEvents("prepare", "shown 1 ad_wang_mai null", "clicked 2 ad_wang_mai null");
        assertEquals(1, ad.impressions);

        new WangMaiNativeLoader(RuntimeEnvironment.getApplication(), false, 0, 0).load(container, adInfo, recorder);
        assertEquals("failed 4 ad_wang_mai", recorder.events.get(3));
        assertTrue(AdPrefs.isAdChanged(activity));
    }
}
