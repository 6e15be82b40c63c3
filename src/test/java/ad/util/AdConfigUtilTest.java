/*
 * Tests the app-config, content-config, daily pull-limit, video-record and save-path helpers that
 * keep their state in the "fenvezo_poly_config" and "FENVEZO_VIDEO_INFO" preferences. setUp starts
 * an AdServer whose DATA maps app ids to canned replies and points RemoteConstants.serverBase at
 * it. Requests run off the test thread, so pull() compares server hit counts before and after a
 * request and then waits for the reply to be stored. Time rules are tested by writing stored
 * timestamps (ac_last_time, ac_pull_time, storage_clean_time) into the past instead of waiting.
 */
package ad.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import adserver.AdServer;
import testing.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdConfigUtilTest {

    /**
     * app1 is a full valid reply, app2's result names another appid, app3 has pi "0", app4 lacks
     * ctype and app5 lacks pi; for content, app1 has ret 1 and app2 ret 0.
     */
    private static final String DATA = "{"
            + "\"appConfigs\":{"
            + "\"app1\":{\"message\":\"ok\",\"ret\":1,\"result\":{\"appid\":\"app1\",\"ctype\":\"BANNER\",\"pi\":\"30\",\"config\":[{\"id\":\"s1\"}]}},"
            + "\"app2\":{\"ret\":1,\"result\":{\"appid\":\"other\",\"ctype\":\"x\",\"pi\":\"30\"}},"
            + "\"app3\":{\"ret\":1,\"result\":{\"appid\":\"app3\",\"ctype\":\"x\",\"pi\":\"0\"}},"
            + "\"app4\":{\"ret\":1,\"result\":{\"appid\":\"app4\",\"pi\":\"5\"}},"
            + "\"app5\":{\"ret\":1,\"result\":{\"appid\":\"app5\",\"ctype\":\"x\"}}},"
            + "\"contentConfigs\":{\"app1\":{\"ret\":1,\"items\":[]},\"app2\":{\"ret\":0}}}";

    private Application context;
    private SharedPreferences prefs;
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
        server = AdServer.start(DATA, null);
        RemoteConstants.serverBase = server.baseUrl();
    }

    @After
    public void tearDown() {
        RemoteConstants.serverBase = null;
        server.stop();
    }

    /** Requests the app config and waits until the worker is done with it. */
    private void pull(String appId) throws Exception {
        // A zero timeout returns the current count at once, so this baseline lets pull() work even
        // when the app id was already requested in the same test.
        final int before = server.waitFor("Appoptimal?appId=" + appId, 0);
        AdConfigUtil.requestAppOptimal(context, appId);
        Wait.until(() -> server.waitFor("Appoptimal?appId=" + appId, 0) > before);
        // The hit is counted when the request arrives, before the worker has stored the reply, so
        // the test waits a little longer before reading prefs.
        Wait.settle(300);
    }

    @Test
    public void appConfigIsFetchedAndKeptUntilThePollIntervalPasses() throws Exception {
        pull("app1");
        JSONObject config = new JSONObject(prefs.getString("ac_info", ""));
        // The stored ctype is lower-cased ("BANNER" becomes "banner"), and the reply's config
        // array is kept under "result".
        assertEquals("banner", config.getString("ctype"));
        assertEquals("s1", config.getJSONArray("result").getJSONObject(0).getString("id"));
        assertEquals(30f, AdConfigUtil.getPollInterval(context), 0);

        // pi 30 is a poll interval in minutes, so an immediate second request sends nothing and
        // the hit count stays 1.
        AdConfigUtil.requestAppOptimal(context, "app1");
        Wait.settle(300);
        assertEquals(1, server.waitFor("Appoptimal?appId=app1", 0));

        // Setting the last fetch to 31 minutes ago puts it past the 30-minute interval, so the
        // next pull reaches the server again.
        prefs.edit().putLong("ac_last_time", System.currentTimeMillis() - 31 * 60 * 1000L).commit();
        pull("app1");
        assertEquals(2, server.waitFor("Appoptimal?appId=app1", 0));
    }

    @Test
    public void configIsKeptOnlyWhenItsAppIdMatchesAndItFormats() throws Exception {
        // A reply whose appid differs from the requested one stores nothing, and getPollInterval
        // falls back to 60.
        pull("app2");
        assertEquals("", prefs.getString("ac_info", ""));
        assertEquals(60f, AdConfigUtil.getPollInterval(context), 0);

        pull("app4");
        assertEquals("", prefs.getString("ac_info", ""));

        // pi "0" is stored as "60".
        pull("app3");
        assertEquals("60", new JSONObject(prefs.getString("ac_info", "")).getString("pi"));

        // After app3 stored pi 60, a new pull needs 61 minutes of age, and the pull count is reset
        // because app2, app4 and app3 already used the three daily pulls.
        prefs.edit().putLong("ac_last_time", System.currentTimeMillis() - 61 * 60 * 1000L).putInt("ac_pull_count", 0).commit();
        pull("app5");
        // A reply without pi is stored without that key, and the interval still reads as the
        // default 60.
        assertFalse(new JSONObject(prefs.getString("ac_info", "")).has("pi"));
        assertEquals(60f, AdConfigUtil.getPollInterval(context), 0);
    }

    @Test
    public void atMostThreePullsADayThenANewDayResets() throws Exception {
        // app2 stores nothing, so no poll interval blocks these three pulls and only the daily
        // limit of three stops the fourth.
        pull("app2");
        pull("app2");
        pull("app2");
        assertFalse(ConfigUtils.canPullConfig(context));
        AdConfigUtil.requestAppOptimal(context, "app2");
        Wait.settle(300);
        assertEquals(3, server.waitFor("Appoptimal?appId=app2", 0));

        // A pull time 24 hours old counts as a new day, so pulls are allowed again.
        prefs.edit().putLong("ac_pull_time", System.currentTimeMillis() - 24 * 60 * 60 * 1000L).commit();
        assertTrue(ConfigUtils.canPullConfig(context));
        // On a new day the old count of 3 is discarded: one update with false leaves 1, and an
        // update with true sets the count to 0.
        ConfigUtils.updatePullCount(context, false);
        assertEquals(1, prefs.getInt("ac_pull_count", 0));
        ConfigUtils.updatePullCount(context, true);
        assertEquals(0, prefs.getInt("ac_pull_count", -1));
    }

    @Test
    public void contentConfigIsKeptOnlyWhenRetIsOne() throws Exception {
        AdConfigUtil.requestContentConfig(context, "app2");
        Wait.until(() -> server.waitFor("content/config?appId=app2", 0) == 1);
        Wait.settle(300);
        // With ret 0 nothing is stored, so the refresh is still due.
        assertEquals("", prefs.getString("content_ad_sp_config", ""));
        assertTrue(AdUtil.isRefreshDue(context));

        AdConfigUtil.requestContentConfig(context, "app1");
        Wait.until(() -> !prefs.getString("content_ad_sp_config", "").isEmpty());
        assertFalse(AdUtil.isRefreshDue(context));
        // Once a content config is stored the refresh is not due, so this request is never sent
        // and the app1 hit count stays 1.
        AdConfigUtil.requestContentConfig(context, "app1");
        Wait.settle(300);
        assertEquals(1, server.waitFor("content/config?appId=app1", 0));
    }

    @Test
    public void videoRecordsAndSavePathWithTheDailyClean() throws Exception {
        AdConfigUtil.saveVideoLength(context, "v1", 1234);
        AdConfigUtil.saveBreakpoint(context, "v1", 100);
        AdConfigUtil.saveDownloadingState(context, "v1", 1);
        AdConfigUtil.saveFilePath(context, "v1", "/data/x", ".mp4");
        assertEquals(1234, AdConfigUtil.getVideoLength(context, "v1"));
        assertEquals(100, AdConfigUtil.getBreakpoint(context, "v1"));
        assertEquals(1, context.getSharedPreferences("FENVEZO_VIDEO_INFO", Context.MODE_PRIVATE).getInt("v1_isDowning", 0));
        // The path joins directory, video id and extension: "/data/x" + "/" + "v1" + ".mp4".
        assertEquals("/data/x/v1.mp4", AdConfigUtil.getFilePath(context, "v1"));
        // An unknown video id reads as 0.
        assertEquals(0, AdConfigUtil.getVideoLength(context, "v2"));

        String path = context.getFilesDir() + "/fenvezo.sdk/fenvezo.ad.apk";
        // Registers free space for the save directory so that the requested 1024 fits and the path
        // is returned.
        ShadowStatFs.registerStats(path, 100, 100, 100);
        assertEquals(path, AdConfigUtil.getSavePath(context, 1024, true));
        assertTrue(new File(path).isDirectory());
        assertTrue(AdConfigUtil.getAvailableSize(path) > 1024);
        File old = new File(path, "old.apk");
        assertTrue(old.createNewFile());
        // On the same day a second call leaves files already in the directory in place.
        assertEquals(path, AdConfigUtil.getSavePath(context, 1024, true));
        assertTrue(old.exists());

        // A clean time 25 hours old makes the next call delete the directory's files and record a
        // new clean time, so no cleanup is due afterwards.
        prefs.edit().putLong("storage_clean_time", System.currentTimeMillis() - 25 * 60 * 60 * 1000L).commit();
        AdConfigUtil.getSavePath(context, 1024, true);
        assertFalse(old.exists());
        assertFalse(StorageCleaner.needsCleanup(context));
        // A request for Long.MAX_VALUE bytes can never fit, so the empty string is returned.
        assertEquals("", AdConfigUtil.getSavePath(context, Long.MAX_VALUE, true));
    }
}
