/*
 * Tests NativeAd2 and the click helpers behind it against a local AdServer that serves one full ad
 * in slot n1 and an empty slot. load constructs the ad, attaches a listener that records into
 * events and then waits, since loading starts at construction and ends on another thread. Other
 * tests check how AdUtil.handleAdClick fills placeholders and chooses between AdActivity and the
 * browser. The last test checks that AdActivity loads its url with the FENVEZO bridge.
 */
package com.fenvezo.union;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ad.util.AdUtil;
import ad.util.RemoteConstants;
import adserver.AdServer;
import testing.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeAd2Test {

    /**
     * The getters return every {server} with the server's base url in its place; click_url keeps
     * its __DOWN_X__ style macros, which are only filled at click time.
     */
    static final String AD = "{\"id\":\"ad1\",\"title\":\"标题\",\"desc1\":\"描述\",\"imgurl\":\"{server}/files/a.png\","
            + "\"logourl\":\"{server}/files/logo.png\",\"account\":\"acc\",\"extra_url\":[\"{server}/files/b.png\"],"
            + "\"click_url\":\"{server}/land?dx=__DOWN_X__&rx=__RE_DOWN_X__\",\"impression_log_url\":[\"{server}/track/imp?i=imei_sub\"],"
            + "\"click_monitor_url\":[\"{server}/track/click\"]}";
    /**
     * Slot empty succeeds with no ads; any slot not listed, such as none, fails with error code
     * 40001.
     */
    static final String DATA = "{\"slots\":{\"n1\":{\"success\":true,\"ads\":[" + AD + "]},"
            + "\"empty\":{\"success\":true,\"ads\":[]}}}";

    private Activity activity;
    private AdServer server;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = AdServer.start(DATA, null);
        RemoteConstants.serverBase = server.baseUrl();
    }

    @After
    public void tearDown() {
        RemoteConstants.serverBase = null;
        server.stop();
    }

    private NativeAd2 load(String slotId) throws Exception {
        NativeAd2 ad = new NativeAd2(activity, slotId);
        ad.setListener(new NativeAdListener2() {
            @Override
            public void onAdFailed(String msg) {
                events.add("failed " + msg);
            }

            @Override
            public void onAdReady(JSONObject json) {
                events.add("ready");
            }
        });
        Wait.until(() -> !events.isEmpty());
        return ad;
    }

    @Test
    public void nativeAdLoadsReportsAndRefreshes() throws Exception {
        NativeAd2 ad = load("n1");
        String base = server.baseUrl();
        assertEquals("[ready]", events.toString());
        assertEquals("标题", ad.getTitle());
        assertEquals("描述", ad.getDesc());
        assertEquals(base + "/files/a.png", ad.getImageUrl());
        assertEquals(base + "/files/logo.png", ad.getLogoUrl());
        assertEquals("acc", ad.getAccount());
        // getExtraUrls lists the extra_url entries followed by the main image url.
        assertEquals(new JSONArray().put(base + "/files/b.png").put(base + "/files/a.png"), ad.getExtraUrls());
        assertTrue(server.hits().get(0).contains("\"adslots\":[{\"id\":\"n1\""));

        View view = new View(activity);
        // Two impressions on the same view send the impression log only once, as the count of one
        // below shows.
        ad.reportImpression(view);
        ad.reportImpression(view);
        // reportClick returns the click url with its macros unfilled and fires the click monitor.
        assertEquals(base + "/land?dx=__DOWN_X__&rx=__RE_DOWN_X__", ad.reportClick(view));
        Wait.until(() -> server.waitFor("/track/click", 0) == 1);
        Wait.settle(300);
        assertEquals(1, server.waitFor("/track/imp?i=", 0));

        // reportShow sends a second search request.
        ad.reportShow();
        Wait.until(() -> server.waitFor("search.shtml", 0) == 2);
        // After release, reportClick returns an empty string.
        ad.release();
        assertEquals("", ad.reportClick(view));
    }

    @Test
    public void emptyOrMissingSlotFails() throws Exception {
        load("empty");
        // An empty ads list fails with a blank error code; a missing slot fails with 40001 and
        // leaves the title empty and the extra urls null.
        assertEquals("[failed no ad returned,error_code:  ]", events.toString());
        events.clear();
        NativeAd2 ad = load("none");
        assertEquals("[failed no ad returned,error_code:  40001]", events.toString());
        assertEquals("", ad.getTitle());
        assertNull(ad.getExtraUrls());

        events.clear();
        // Reads the private loader to feed replies straight in, covering a nativeAds array that is
        // empty and one that is absent.
        java.lang.reflect.Field loader = NativeAd2.class.getDeclaredField("loader");
        loader.setAccessible(true);
        NativeAdLoader2.ResponseHandler replies = ((NativeAdLoader2) loader.get(ad)).createResponseHandler();
        replies.sendReady(new JSONObject().put("nativeAds", new JSONArray()));
        replies.sendReady(new JSONObject());
        // sendReady delivers through the main looper, so both failures arrive only after it is
        // idled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[failed no ad returned!!, failed no ad returned!!]", events.toString());
    }

    @Test
    public void clickFillsCoordinatesAndOpensTheSdkActivityOrTheBrowser() throws Exception {
        Application app = activity.getApplication();
        JSONObject click = new JSONObject().put("url", "http://127.0.0.1/l?a=__DOWN_X__&b=__UP_Y__&c=__RE_DOWN_X__").put("extra", "{}");
        String abs = "{\"down_x\":\"540\",\"down_y\":\"10\",\"up_x\":\"541\",\"up_y\":\"12\"}";
        // __DOWN_X__ and __UP_Y__ take values from abs and __RE_DOWN_X__ takes rel's down_x, so
        // the url becomes a=540&b=12&c=500.
        String rel = "{\"down_x\":\"500\",\"down_y\":\"5\",\"up_x\":\"501\",\"up_y\":\"6\"}";

        assertEquals("http://127.0.0.1/l?a=540&b=12&c=500", AdUtil.handleAdClick(app, click, abs, rel));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1/l?a=540&b=12&c=500", started.getStringExtra("url"));

        // With AdActivity unregistered, the click falls back to an ACTION_VIEW intent, and empty
        // coordinate strings leave every macro in place.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, AdActivity.class));
        AdUtil.handleAdClick(app, click, "", "");
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://127.0.0.1/l?a=__DOWN_X__&b=__UP_Y__&c=__RE_DOWN_X__", started.getDataString());
    }

    @Test
    public void sdkActivityShowsTheUrlWithItsBridge() {
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1/page");
        AdActivity page = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        // The WebView is the first child of the activity's content view.
        android.webkit.WebView webView = (android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/page", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("FENVEZO") instanceof splash.JsActionBridge2);
    }
}
