/*
 * Tests AdView's static setup and helper methods against a local AdServer. It covers preloading
 * and config fetches, and how app settings and logged slot sizes reach the search request and the
 * layout height. It also covers the cleanup runnable that waits for the reporter log, and the
 * sdkcheck JSON. setUp points RemoteConstants.serverBase at a fresh server. tearDown resets every
 * static setter a test may change, because those values are process-wide.
 */
package com.fenvezo.union;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import ad.util.AdCacheWriter;
import ad.util.AdReporter;
import ad.util.AdRequestBuilder;
import ad.util.RemoteConstants;
import adserver.AdServer;
import com.fenvezo.polyunion.view.FenvezoPolyUtils;
import testing.Wait;

import static org.junit.Assert.assertEquals;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

    private Activity activity;
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = AdServer.start("{}", null);
        RemoteConstants.serverBase = server.baseUrl();
    }

    @After
    public void tearDown() {
        RemoteConstants.serverBase = null;
        AdView.setVersionName(null);
        AdView.setAppPkgName(null);
        AdView.setVersionCode(0);
        AdView.setDebug(false);
        server.stop();
    }

    @Test
    public void preLoadSavesTheUserAgentAndFetchesConfigsOnceAnIdIsKnown() throws Exception {
        Application app = activity.getApplication();
        AdView.setDebug(true);
        AdView.preLoad(activity);
        // preLoad posts work to the main looper, so idling it lets the user agent be captured.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        Wait.until(() -> !FenvezoPolyUtils.getUserAgent(app).isEmpty());
        assertTrue(ShadowLog.getLogsForTag("FenvezoSDK").get(0).msg.contains("preLoad init"));
        // With no id saved yet, no Appoptimal request goes out.
        assertEquals(0, server.waitFor("Appoptimal", 300));

        // Saving an id starts both config fetches for that app id.
        AdView.saveFenvezoId(app, "app1");
        assertEquals(1, server.waitFor("Appoptimal?appId=app1", 5000));
        assertEquals(1, server.waitFor("content/config?appId=app1", 5000));
        Wait.settle(300);
        // A second preLoad, now that the id is known, fetches Appoptimal again, making two hits.
        AdView.preLoad(activity);
        Wait.until(() -> server.waitFor("Appoptimal?appId=app1", 0) == 2);
    }

    @Test
    public void appSettingsAndSlotSizeReachTheRequestAndTheBannerHeight() throws Exception {
        AdView.setVersionName("9.9");
        AdView.setAppPkgName("com.example.reader");
        AdView.setVersionCode(99);
        // Records a 640 by 100 size for slot sized, which the next request carries and which later
        // sets the banner's proportions.
        AdView.logEvent("sized", 640, 100);
        new AdView(activity, AdSize.Banner, "sized");
        Wait.until(() -> server.waitFor("search.shtml", 0) == 1);
        String request = server.hits().get(0);
        assertTrue(request.contains("\"package_name\":\"com.example.reader\",\"version_id\":\"9.9\",\"versioncode_id\":99"));
        assertTrue(request.contains("\"size\":{\"width\":640,\"height\":100}"));

        // A NativeBanner on slot sized takes the full display width and a height scaled by
        // 100/640; for a width of 1080, 1080*100/640 gives 168 by integer division.
        int width = AdRequestBuilder.getDisplayMetrics(activity).widthPixels;
        AdView sized = new AdView(activity, AdSize.NativeBanner, "sized");
        // The 10 by 10 params passed in are replaced by the size the view works out.
        sized.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
        assertEquals(width, sized.getLayoutParams().width);
        assertEquals(width * 100 / 640, sized.getLayoutParams().height);
        AdView plain = new AdView(activity, AdSize.Banner, "plain");
        // With no logged size, a banner width of 400 gives a height of 60.
        plain.setBannerWidth(400);
        plain.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
        assertEquals(60, plain.getLayoutParams().height);
        AdView splash = new AdView(activity, AdSize.SplashAd, "plain");
        // A splash view keeps the height it is given.
        splash.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
        assertEquals(10, splash.getLayoutParams().height);
    }

    @Test
    public void cleanupChecksAgainUntilTheLogIsWrittenThenStopsTheWriter() throws Exception {
        AdView view = new AdView(activity, AdSize.SplashAd, "plain");
        AdReporter.getInstance().write("line");
        // Cleanup runs while a reporter line is still pending; once the writer thread started next
        // drains the cache, idling the looper lets the check that runs again finish the reporter.
        view.cleanupRunnable.run();
        new Thread(AdCacheWriter.getInstance(activity.getApplicationContext())).start();
        Wait.until(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            return AdReporter.getInstance().isFinished() && !AdCacheWriter.hasCache();
        });
    }

    @Test
    public void otherSdkCheckJsonCarriesDeviceIdsAndTheSlot() throws Exception {
        JSONObject json = new JSONObject(AdView.getOtherSdkCheckJson(activity, "app1", "slot1", 9));
        assertEquals("{\"appId\":\"app1\",\"slotId\":\"slot1\",\"sdkSourceId\":9}", json.getJSONObject("media").toString());
        // The ids array always holds four entries.
        assertEquals(4, json.getJSONArray("ids").length());
    }
}
