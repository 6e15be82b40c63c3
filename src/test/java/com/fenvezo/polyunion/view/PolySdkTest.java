/*
 * Tests how the poly SDK fetches, stores and uses its ad config. PolySdkHelper.init requests the
 * config for an app id from the AdServer. FenvezoPolyUtils counts pulls per day in the
 * fenvezo_poly_config preferences and decides whether another pull is due. pickWeightedSource
 * draws one source of a matching slot by weight, skipping banned channels. fillDeviceIds puts
 * device ids into tracking URLs. The static builders assemble config JSON and are shared with
 * PolyNativeTest, which stores configs through store as well.
 */
package com.fenvezo.polyunion.view;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ad.util.RemoteConstants;
import adserver.AdServer;
import config.AdSlotConfig;
import testing.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PolySdkTest {

    /**
     * One source of a slot: channel, weight and the platform's slot id; its app id is "app-" +
     * channel, its tracking URLs go to the stand-in server.
     */
    public static String source(int channel, String devide, String id) {
        // The view URL ends in the imei_sub placeholder that fillDeviceIds replaces, and store
        // swaps {server} for the server address.
        return "{\"channel\":\"" + channel + "\",\"devide\":\"" + devide + "\",\"appid\":\"app-" + channel + "\",\"id\":\"" + id
                + "\",\"viewTrackUrl\":\"{server}/track/view?c=" + channel + "&i=imei_sub\",\"clickTrackUrl\":\"{server}/track/click?c=" + channel + "\"}";
    }

    /**
     * type is the slot type that the view code selects, and adroiid is the name the slot is looked
     * up by.
     */
    public static String slot(int type, String adroiid, String... sources) {
        return "{\"type\":\"" + type + "\",\"adroiid\":\"" + adroiid + "\",\"config\":[" + String.join(",", sources) + "]}";
    }

    public static String config(String... slots) {
        return "{\"result\":{\"Slots\":[" + String.join(",", slots) + "]}}";
    }

    /**
     * Stores a poly config as a successful fetch leaves it.
     */
    public static void store(Context context, String config, AdServer server) {
        // commit writes synchronously, so the config is readable as soon as this returns.
        context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE).edit()
                .putString("fenvezo_poly_config_new", config.replace("{server}", server.baseUrl())).commit();
    }

    static final String CONFIG = config(slot(2, "splash", source(32, "1", "bd-slot")));
    /**
     * poly1 maps to a full config and text to a plain string, so each app id drives one outcome of
     * the fetch.
     */
    static final String DATA = "{\"polyConfigs\":{\"poly1\":" + CONFIG + ",\"text\":\"not json\"}}";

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

    private void pull(String appId) throws Exception {
        // Waits for a new request rather than a fixed delay, then settles so the response can be
        // stored before the test reads it.
        final int before = server.hits().size();
        PolySdkHelper.init(context, appId);
        Wait.until(() -> server.hits().size() > before);
        Wait.settle(300);
    }

    @Test
    public void appIdStartsTheFetchAndOnlyValidJsonIsKept() throws Exception {
        pull("text");
        assertEquals("GET /api/v1/adm/Appoptimal?appId=text&queryType=1", server.hits().get(0));
        // The text entry is not JSON, so nothing is kept and getConfig returns an empty string.
        assertEquals("", PolyConfigLoader.getConfig(context));

        pull("poly1");
        // poly1's config is stored, code 20151019 picks its only slot of type 2, and the app id is
        // saved for getAppId.
        assertEquals("bd-slot", pick("splash", 20151019).getAdSlotId());
        assertEquals("poly1", PolySdkHelper.getAppId(context));

        // a day's success stops pulling
        PolySdkHelper.init(context, "poly1");
        Wait.settle(300);
        assertEquals(2, server.hits().size());

        // the manifest's id comes before the saved one
        Bundle metaData = new Bundle();
        metaData.putString("FENVEZO_POLY_APPID", "manifest-id");
        // Robolectric's package manager shadow lets the test set the application meta-data that
        // getAppId reads.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
        assertEquals("manifest-id", PolySdkHelper.getAppId(context));
    }

    @Test
    public void threePullsADayAndANewDayStartsOver() {
        assertTrue(FenvezoPolyUtils.shouldPullConfig(context));
        // Three failed pulls in one day use up the day's allowance.
        for (int i = 0; i < 3; i++) {
            FenvezoPolyUtils.recordConfigPull(context, false);
        }
        assertFalse(FenvezoPolyUtils.shouldPullConfig(context));

        // Moving the last pull time back a day starts a new day, so a pull is due again and the
        // count is reset to 0.
        long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L;
        prefs.edit().putLong("polyconfigpulltime", yesterday).commit();
        assertTrue(FenvezoPolyUtils.shouldPullConfig(context));
        assertEquals(0, prefs.getInt("polyconfigpullcount", -1));

        // A success recorded today blocks further pulls, while the same success dated yesterday no
        // longer counts and is cleared.
        prefs.edit().putBoolean("polyconfigissuccess", true).putLong("polyconfigpulltime", System.currentTimeMillis()).commit();
        assertFalse(FenvezoPolyUtils.shouldPullConfig(context));
        prefs.edit().putLong("polyconfigpulltime", yesterday).commit();
        assertTrue(FenvezoPolyUtils.shouldPullConfig(context));
        assertFalse(prefs.getBoolean("polyconfigissuccess", true));
        // Recording a success stamps today's time, which blocks pulls again.
        FenvezoPolyUtils.recordConfigPull(context, true);
        assertFalse(FenvezoPolyUtils.shouldPullConfig(context));
    }

    private AdSlotConfig pick(String adroiid, int code, Integer... banned) {
        return FenvezoPolyUtils.pickWeightedSource(context, adroiid, code, new ArrayList<>(Arrays.asList(banned)));
    }

    @Test
    public void slotTypeFollowsTheViewCodeAndTheAdroiid() {
        // Codes 20151018 select the type 1 slot, 20151019 and 20151027 type 2, 20151020 type 3,
        // and 4 and 7 type 4. The type 4 slot named other is never picked for s.
        store(context, config(slot(1, "s", source(32, "1", "banner")), slot(2, "s", source(34, "1", "splash")),
                slot(3, "s", source(35, "1", "interstitial")), slot(4, "other", source(30, "1", "x")),
                slot(4, "s", source(0, "1", "native"))), server);
        assertEquals("banner", pick("s", 20151018).getAdSlotId());
        assertEquals("splash", pick("s", 20151019).getAdSlotId());
        assertEquals("splash", pick("s", 20151027).getAdSlotId());
        assertEquals("interstitial", pick("s", 20151020).getAdSlotId());
        AdSlotConfig slot = pick("s", 4);
        assertEquals("native", slot.getAdSlotId());
        // Channel 0 maps to platform fenvezo, and its app id is the app-0 that source builds from
        // the channel.
        assertEquals("fenvezo", slot.getPlatform());
        assertEquals("app-0", slot.getAppId());
        assertEquals("native", pick("s", 7).getAdSlotId());
        // An adroiid with no slot gives null.
        assertNull(pick("none", 4));
    }

    @Test
    public void weightsShareTheDrawAndBannedOrZeroChannelsGetNone() {
        // Weights 0.4, 0.1, 0.2, 0.2 and 0.1 for channels 0, 32, 34, 35 and 30 sum to 1.
        store(context, config(slot(4, "s", source(0, "0.4", "f"), source(32, "0.1", "b"), source(34, "0.2", "g"),
                source(35, "0.2", "s"), source(30, "0.1", "o"))), server);
        Map<String, Integer> counts = new HashMap<>();
        for (int i = 0; i < 1000; i++) {
            counts.merge(pick("s", 4).getPlatform(), 1, Integer::sum);
        }
        float[] expected = {0.4f, 0.1f, 0.2f, 0.2f, 0.1f};
        String[] platforms = {"fenvezo", "baidu", "gdt", "sougou", "oad"};
        for (int i = 0; i < 5; i++) {
            // Over 1000 draws, each platform's share must be within 0.06 of its weight: fenvezo,
            // for example, must get between 340 and 460 picks.
            assertEquals(platforms[i], expected[i], counts.getOrDefault(platforms[i], 0) / 1000f, 0.06f);
        }

        for (int i = 0; i < 50; i++) {
            // With every channel but 34 banned, only gdt can be drawn, on every one of the 50
            // tries.
            assertEquals("gdt", pick("s", 4, 0, 32, 35, 30).getPlatform());
        }
        // Banning all five channels leaves nothing to draw, so the pick is null.
        assertNull(pick("s", 4, 0, 32, 34, 35, 30));

        store(context, config(slot(4, "s", source(0, "0", "f"), source(32, "0", "b"))), server);
        // Zero weights are never drawn, so a slot whose sources all weigh 0 gives null.
        assertNull(pick("s", 4));
    }

    @Test
    public void deviceIdsFillTheirPlaceholders() {
        String url = "http://t/x?i=imei_sub&m=mac_sub&a=androidid_sub&c=chipid_sub&again=imei_sub";
        // With no device id JSON the URL comes back unchanged.
        FenvezoPolyUtils.deviceIdJson = "";
        assertEquals(url, FenvezoPolyUtils.fillDeviceIds(url));
        FenvezoPolyUtils.deviceIdJson = "{\"ids\":[{\"type\":1,\"id\":\"86\"},{\"type\":2,\"id\":\"00:11\"},{\"type\":4,\"id\":\"chip\"}]}";
        // Each placeholder is replaced wherever it occurs: type 1 fills imei_sub, type 2 fills
        // mac_sub and type 4 fills chipid_sub. androidid_sub has no matching entry and becomes
        // empty.
        assertEquals("http://t/x?i=86&m=00:11&a=&c=chip&again=86", FenvezoPolyUtils.fillDeviceIds(url));
        FenvezoPolyUtils.deviceIdJson = "{}";
        // JSON without an ids array leaves the URL untouched.
        assertEquals(url, FenvezoPolyUtils.fillDeviceIds(url));
        // deviceIdJson is static, so it is reset to keep other tests unaffected.
        FenvezoPolyUtils.deviceIdJson = "";
    }
}
