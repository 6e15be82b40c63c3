package splash;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ad.util.AdCacheWriter;
import ad.util.AdRequestBuilder;
import ad.util.AdUtil;
import ad.util.RemoteConstants;
import adserver.AdServer;
import com.fenvezo.union.AdActivity;
import com.fenvezo.union.AdListener;
import com.fenvezo.union.AdSize;
import com.fenvezo.union.AdView;
import testing.Wait;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdViewFormatsTest {

    static final String DATA = "{\"slots\":{"
            + "\"b1\":{\"success\":true,\"ads\":[{\"type\":1,\"html_snippet\":\"<a href=\\\"x\\\">one</a>\"},{\"type\":1,\"html_snippet\":\"two\"}]},"
            + "\"n1\":{\"success\":true,\"ads\":[{\"id\":\"ad1\",\"type\":4,\"imgurl\":\"{server}/files/a.png\",\"click_url\":\"{server}/land\","
            + "\"impression_log_url\":[\"{server}/track/imp\"],\"click_monitor_url\":[\"{server}/track/click\"]}]},"
            + "\"n2\":{\"success\":true,\"ads\":[{\"id\":\"ad2\",\"type\":4,\"imgurl\":\"{server}/files/none.png\"}]}}}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Activity activity;
    private FrameLayout root;
    private AdServer server;
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        // Robolectric never tells the window it is shown, so the AdViews would stay hidden.
        ReflectionHelpers.callInstanceMethod(root.getViewRootImpl(), "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        idle(100);
        Files.copy(getClass().getResourceAsStream("/res/test_cal.png"), new File(folder.getRoot(), "a.png").toPath());
        server = AdServer.start(DATA, folder.getRoot());
        RemoteConstants.serverBase = server.baseUrl();
        RemoteConstants.retryDelay = 1000;
    }

    @After
    public void tearDown() {
        RemoteConstants.serverBase = null;
        AdView.setBannerClose(false);
        AdView.setLogSwitch(false);
        server.stop();
    }

    private AdView create(AdSize size, String slotId) {
        AdView view = new AdView(activity, size, slotId);
        view.setListener(new AdListener() {
            public void onAdReady() { events.add("ready"); }
            public void onAdFailed(String error) { events.add("failed " + error); }
            public void onAdShow() { events.add("show"); }
            public void onAdClick(String url) { events.add("click " + url); }
            public void onAdDismissed() { events.add("dismissed"); }
            public void onAdSwitch() { events.add("switch"); }
            public void onAdExposure() { events.add("exposure"); }
        });
        return view;
    }

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private int hits(String text) throws Exception {
        return server.waitFor(text, 0);
    }

    @Test
    public void bannerShowsSwapsIconCloseAndBridgeClick() throws Exception {
        AdView.setBannerClose(true);
        AdView view = create(AdSize.Banner, "b1");
        Wait.until(() -> hits("search.shtml") == 1);
        Wait.settle(200);
        root.addView(view);
        RemoteConstants.retryDelay = 5000;
        idle(200);
        assertEquals("[ready, show, switch]", events.toString());
        assertEquals(1000, RemoteConstants.retryDelay);
        WebView web = (WebView) view.getChildAt(0);
        assertEquals("javascript:refreshIframe(\"\\u003ca href=\\u0022x\\u0022\\u003eone\\u003c/a\\u003e\")", shadowOf(web).getLastLoadedUrl());
        idle(30000);
        assertEquals("[ready, show, switch, show, switch]", events.toString());
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("two"));
        assertEquals(3, view.getChildCount());

        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 22, 0));
        JsActionBridge bridge = (JsActionBridge) shadowOf(web).getJavascriptInterface("FENVEZO");
        bridge.doAction("{\"url\":\"http://127.0.0.1/land?x=__DOWN_X__&y=__UP_Y__&r=__RE_DOWN_X__\",\"extra\":\"{}\"}");
        idle(0);
        assertEquals("click http://127.0.0.1/land?x=10&y=22&r=" + 10000 / view.getWidth(), events.get(5));
        assertEquals(AdActivity.class.getName(), shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());

        view.getChildAt(2).performClick();
        assertNull(view.getParent());
        assertEquals("dismissed", events.get(6));
        view.destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void emptyBannerRetriesWithGrowingCappedDelay() throws Exception {
        root.addView(create(AdSize.Banner, "none"));
        idle(200);
        assertEquals(2000, RemoteConstants.retryDelay);
        idle(1999);
        assertEquals(2000, RemoteConstants.retryDelay);
        idle(1);
        assertEquals(3000, RemoteConstants.retryDelay);
        RemoteConstants.retryDelay = 29500;
        idle(3000);
        idle(29999);
        assertEquals(30500, RemoteConstants.retryDelay);
        idle(1);
        assertEquals(31500, RemoteConstants.retryDelay);
    }

    @Test
    public void bannerFailsOnAnotherAdTypeOrNoAd() throws Exception {
        create(AdSize.Banner, "n1");
        Wait.until(() -> events.size() == 1);
        create(AdSize.Banner, "none");
        Wait.until(() -> events.size() == 2);
        assertEquals("[failed please check you adslot,it's not banner type!!, failed request ad failed,error_code:  40001]", events.toString());
    }

    @Test
    public void logSwitchWritesRequestAndResponseToTheRequestLog() throws Exception {
        AdView.setLogSwitch(true);
        create(AdSize.Banner, "b1");
        File log = new File(AdUtil.ensureSdkDir(activity), "request.log");
        Wait.until(() -> log.isFile() && new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("\"response json\":{\"success\":true"));
        assertTrue(AdCacheWriter.hasCache());
        idle(5000);
        Wait.until(() -> !AdCacheWriter.hasCache());
    }

    @Test
    public void nativeBannerShowsTheImageReportsAndRefreshes() throws Exception {
        AdView view = create(AdSize.NativeBanner, "n1");
        Wait.until(() -> events.contains("exposure"));
        root.addView(view);
        idle(200);
        assertEquals("[exposure, ready, show]", events.toString());
        ImageView image = (ImageView) view.getChildAt(0);
        assertNotNull(image.getDrawable());
        Wait.until(() -> hits("/track/imp") == 1);
        image.performClick();
        assertEquals("click " + server.baseUrl() + "/land", events.get(3));
        Wait.until(() -> hits("/track/click") == 1);

        idle(29000);
        Wait.until(() -> hits("search.shtml") == 2);
        for (int i = 0; i < 100 && events.size() < 6; i++) {
            idle(1000);
            Wait.settle(20);
        }
        assertEquals("[ready, show]", events.subList(4, 6).toString());
    }

    @Test
    public void nativeBannerImageErrorFailsAndRequestsAgain() throws Exception {
        AdView view = create(AdSize.NativeBanner, "n2");
        Wait.until(() -> events.size() == 1);
        assertTrue(events.get(0).startsWith("failed download banner image error"));
        root.addView(view);
        idle(1200);
        Wait.until(() -> hits("search.shtml") == 2);
    }

    @Test
    public void floatAdDragsSnapsToAnEdgeAndTapOrCloseDismissesIt() throws Exception {
        create(AdSize.FloatAd, "f1");
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        Wait.until(() -> decor.getChildAt(decor.getChildCount() - 1) instanceof DraggableFloatView);
        idle(100);
        DraggableFloatView floatView = (DraggableFloatView) decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(View.VISIBLE, floatView.getVisibility());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) floatView.getLayoutParams();
        int[] at = new int[2];
        floatView.getLocationOnScreen(at);
        float x = at[0] + floatView.getWidth() / 2f, y = at[1] + floatView.getHeight() / 2f;
        int screen = activity.getResources().getDisplayMetrics().widthPixels;
        int edge = (int) (10 * AdRequestBuilder.getDisplayMetrics(activity).density);

        touch(floatView, MotionEvent.ACTION_DOWN, x, y);
        touch(floatView, MotionEvent.ACTION_MOVE, x - 1000, y + 1000);
        assertEquals(screen - floatView.getWidth() - edge, lp.rightMargin);
        assertEquals(0, lp.bottomMargin);
        touch(floatView, MotionEvent.ACTION_MOVE, x + 1000, y - 5000);
        assertEquals(edge, lp.rightMargin);
        assertTrue(lp.bottomMargin > 0);
        touch(floatView, MotionEvent.ACTION_MOVE, x - screen / 2f, y);
        touch(floatView, MotionEvent.ACTION_UP, x - screen / 2f, y);
        assertEquals(screen - floatView.getWidth() - edge, lp.rightMargin);
        idle(100);

        floatView.getLocationOnScreen(at);
        // A slow drag: the view follows the finger, so the touch keeps its place in the view.
        for (int step = 0; step <= 30; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step < 30 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            MotionEvent event = MotionEvent.obtain(0, 0, action, at[0] + 5 - 3 * step, at[1] + 5, 0);
            event.offsetLocation(3 * step - at[0], -at[1]);
            floatView.dispatchTouchEvent(event);
        }
        idle(100);
        assertTrue(events.isEmpty());

        floatView.getLocationOnScreen(at);
        touch(floatView, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
        touch(floatView, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5);
        idle(0);
        assertEquals("[click , dismissed]", events.toString());
        assertNull(floatView.getParent());
        assertEquals(AdActivity.class.getName(), shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());

        create(AdSize.FloatAd, "f2");
        Wait.until(() -> decor.getChildAt(decor.getChildCount() - 1) instanceof DraggableFloatView);
        DraggableFloatView second = (DraggableFloatView) decor.getChildAt(decor.getChildCount() - 1);
        second.getChildAt(1).performClick();
        assertNull(second.getParent());
        assertEquals("[click , dismissed, dismissed]", events.toString());
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void htmlSplashShowsCountsDownAndDismisses() throws Exception {
        AdView view = create(AdSize.SplashAd, "b1");
        root.addView(view);
        Wait.until(() -> events.contains("show"));
        assertEquals("[ready, show]", events.toString());
        assertTrue(shadowOf((WebView) view.getChildAt(0)).getLastLoadedUrl().contains("one"));
        TextView skip = (TextView) view.getChildAt(1);
        idle(4500);
        assertEquals("1 | 跳过", skip.getText().toString());
        assertEquals(2, events.size());
        idle(1000);
        assertEquals("[ready, show, dismissed]", events.toString());
        skip.performClick();
        assertEquals(3, events.size());

        create(AdSize.SplashAd, "none");
        Wait.until(() -> events.size() == 4);
        assertEquals("failed no ad returned,error_code:  40001", events.get(3));
    }

    @Test
    public void nativeSplashShowsTheImageReportsAndIsSkipped() throws Exception {
        AdView view = create(AdSize.NativeSplash, "n1");
        root.addView(view);
        Wait.until(() -> events.contains("show"));
        assertEquals("[ready, show]", events.toString());
        Wait.until(() -> hits("/track/imp") == 1);
        view.getChildAt(0).performClick();
        assertEquals("click " + server.baseUrl() + "/land", events.get(2));
        view.getChildAt(1).performClick();
        idle(5000);
        assertEquals("[ready, show, click " + server.baseUrl() + "/land, dismissed]", events.toString());
        view.destroy();
    }
}
