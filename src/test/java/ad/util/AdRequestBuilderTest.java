/*
 * Checks how AdRequestBuilder assembles ad request JSON (media, device ids, screen size, network
 * and ad slots) and the DeviceIdUtil, ImeiEncoder and network helpers that feed it. Device facts
 * come from Robolectric shadows of TelephonyManager, Settings.Secure, WifiManager and
 * ConnectivityManager, and from the static ids array of TelephonyManagerEx. AdRequestBuilder keeps
 * static state (version name and code, package name, a cached device id) across calls, so tearDown
 * resets the overrides and ids, and the no-permission case clears the cache by reflection before
 * rebuilding.
 */
package ad.util;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import com.mediatek.telephony.TelephonyManagerEx;

import java.net.InetAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdRequestBuilderTest {

    private Application app;
    private TelephonyManager telephony;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @After
    public void tearDown() {
        AdRequestBuilder.versionName = null;
        AdRequestBuilder.versionCode = 0;
        AdRequestBuilder.packageName = null;
        TelephonyManagerEx.ids = new String[2];
    }

    /**
     * Returns the entry of device.ids with the given type, or null, so tests can assert that a
     * kind of id was left out.
     */
    private static JSONObject idOfType(JSONObject request, int type) throws Exception {
        JSONArray ids = request.getJSONObject("device").getJSONArray("ids");
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getJSONObject(i).getInt("type") == type) {
                return ids.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void slotRequestCarriesMediaDeviceNetworkAndSlotSize() throws Exception {
        shadowOf(telephony).setDeviceId("490154203237518");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid1");
        app.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE).edit().putString("adroiid", "fz1").commit();
        // Copies the "adroiid" value from prefs so that it becomes the request's media id.
        AdUtil.syncFenvezoId(app);
        AdRequestBuilder.versionName = "9.9";
        AdRequestBuilder.versionCode = 99;
        // These statics replace the package and version values that would otherwise be read for
        // the app.
        AdRequestBuilder.packageName = "com.other";
        // The size is stored per slot id and used only for "s1"; an unregistered slot id gets
        // another size below.
        AdRequestBuilder.setAdSlotSize("s1", 640, 100);

        JSONObject rq = AdRequestBuilder.buildAdSlotRequest(app, 1, "s1");
        JSONObject media = rq.getJSONObject("media");
        assertEquals("fz1", media.getString("id"));
        assertFalse(media.has("channel_id"));
        assertEquals("com.other", media.getJSONObject("app").getString("package_name"));
        assertEquals("9.9", media.getJSONObject("app").getString("version_id"));
        assertEquals(99, media.getJSONObject("app").getInt("versioncode_id"));
        // Id type 1 carries the MD5 of the IMEI, type 4 the Android id and type 6 IdUtils.getId().
        assertEquals(AdConfigUtil.md5("490154203237518"), idOfType(rq, 1).getString("id"));
        assertEquals("aid1", idOfType(rq, 4).getString("id"));
        assertEquals(IdUtils.getId(), idOfType(rq, 6).getString("id"));
        assertEquals(AdRequestBuilder.getDisplayMetrics(app).widthPixels, rq.getJSONObject("device").getJSONObject("screen_size").getInt("width"));
        JSONObject slot = rq.getJSONArray("adslots").getJSONObject(0);
        assertEquals("{\"width\":640,\"height\":100}", slot.getJSONObject("size").toString());
        // buildAdSlotRequest asks for a rendered ad (need_render 1), while buildDefaultAdRequest
        // sends 0.
        assertEquals(1, slot.getInt("need_render"));

        slot = AdRequestBuilder.buildAdRequest(app, 1, "m1", "s2").getJSONArray("adslots").getJSONObject(0);
        // Slot "s2" has no registered size, so buildAdRequest uses 800 by 120.
        assertEquals("{\"width\":800,\"height\":120}", slot.getJSONObject("size").toString());
        JSONObject rq2 = AdRequestBuilder.buildDefaultAdRequest(app, "m1", "s2");
        assertEquals("m1", rq2.getJSONObject("media").getString("id"));
        slot = rq2.getJSONArray("adslots").getJSONObject(0);
        float density = AdRequestBuilder.getDisplayMetrics(app).density;
        // The default request's width is screen pixels divided by density, truncated to an int:
        // for example 1080 px at density 3.0 gives 360.
        assertEquals((int) (AdRequestBuilder.getDisplayMetrics(app).widthPixels / density), slot.getJSONObject("size").getInt("width"));
        assertEquals(0, slot.getInt("need_render"));

        // Without the phone-state permission only the IMEI and IMSI are left out.
        shadowOf(telephony).setReadPhoneStatePermission(false);
        // Clears the cached IMEI; otherwise the earlier value would be reused and the permission
        // check would have no effect.
        ReflectionHelpers.setStaticField(AdRequestBuilder.class, "cachedDeviceId", "");
        rq = AdRequestBuilder.buildAdSlotRequest(app, 1, "s1");
        assertNull(idOfType(rq, 1));
        assertEquals("aid1", idOfType(rq, 4).getString("id"));
        assertFalse(rq.getJSONObject("network").has("imsi"));
        assertEquals("s1", rq.getJSONArray("adslots").getJSONObject(0).getString("id"));
    }

    @Test
    public void versionsImeisAndDeviceIds() {
        JSONObject version = AdRequestBuilder.parseVersion("8.1");
        // Parts are split on dots into major, minor, micro and build, and missing parts become 0.
        assertEquals("{\"major\":8,\"minor\":1,\"micro\":0,\"build\":0}", version.toString());
        // The non-numeric "x" becomes 0 and a fifth part is dropped.
        assertEquals("{\"major\":1,\"minor\":0,\"micro\":3,\"build\":4}", AdRequestBuilder.parseVersion("1.x.3.4.5").toString());

        // A 14-digit input gains a 15th digit, here 8; other lengths come back unchanged and null
        // stays null.
        assertEquals("490154203237518", DeviceIdUtil.completeImei("49015420323751"));
        assertEquals("123456", DeviceIdUtil.completeImei("123456"));
        assertNull(DeviceIdUtil.completeImei(null));
        // Blank input encodes to the empty string; any other input encodes to its MD5.
        assertEquals("", ImeiEncoder.encode(" "));
        assertEquals(AdConfigUtil.md5("abc"), ImeiEncoder.encode("abc"));

        shadowOf(telephony).setDeviceId("860000000000001");
        assertEquals("860000000000001", DeviceIdUtil.getDeviceId(app, 0));
        // Slot 1 is empty until TelephonyManagerEx.ids supplies a second entry; without the
        // permission even slot 0 reads "".
        assertEquals("", DeviceIdUtil.getDeviceId(app, 1));
        TelephonyManagerEx.ids = new String[]{"860000000000001", "860000000000019"};
        assertEquals("860000000000019", DeviceIdUtil.getDeviceId(app, 1));
        shadowOf(telephony).setReadPhoneStatePermission(false);
        assertEquals("", DeviceIdUtil.getDeviceId(app, 0));
    }

    @Test
    public void ipAddressIsPaddedPerPart() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("10.0.12.5"));
        shadowOf(wifi).setConnectionInfo(info);
        assertEquals("010.000.012.005", AdRequestBuilder.getIpAddress(app));
    }

    @Test
    public void bothNetworkTypeCodeTables() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each row holds a mobile subtype, the expected getConnectionType code and the expected
        // getNetworkInfo type: GPRS 1 and 3, UMTS 2 and 4, LTE 3 and 5, unknown 0 and 2.
        int[][] mobile = {{TelephonyManager.NETWORK_TYPE_GPRS, 1, 3}, {TelephonyManager.NETWORK_TYPE_UMTS, 2, 4},
                {TelephonyManager.NETWORK_TYPE_LTE, 3, 5}, {TelephonyManager.NETWORK_TYPE_UNKNOWN, 0, 2}};
        for (int[] row : mobile) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, row[0], true, NetworkInfo.State.CONNECTED));
            shadowOf(telephony).setNetworkType(row[0]);
            assertEquals(row[1], AdRequestBuilder.getConnectionType(app));
            assertEquals(row[2], AdRequestBuilder.getNetworkInfo(app).getInt("type"));
        }
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi has its own codes: 4 in the connection table and 1 in the network-info table.
        assertEquals(4, AdRequestBuilder.getConnectionType(app));
        assertEquals(1, AdRequestBuilder.getNetworkInfo(app).getInt("type"));

        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, AdRequestBuilder.getConnectionType(app));
        // With no active network the connection code is 0 and the network block has no "type" key.
        assertFalse(AdRequestBuilder.getNetworkInfo(app).has("type"));
        shadowOf(telephony).setReadPhoneStatePermission(false);
        assertEquals(0, AdRequestBuilder.getConnectionType(app));
    }
}
