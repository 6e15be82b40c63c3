/*
 * Drives the splash container against a local AdServer and checks three things: which source it
 * shows, what it posts and reports, and the order of listener callbacks. Each test first seeds the
 * fake ad lists. Then start builds an activity, starts the server with a given sdkcheck reply,
 * points RemoteConstants.serverBase at it, stores a one-slot splash config and constructs an
 * AdContainer. The events list is the one record every assertion reads. setUp and tearDown reset
 * the static lists and the server address, so nothing leaks from one test into the next.
 */
package com.fenvezo.polyunion.view;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.NativeResponse;
import com.fenvezo.union.AdView;
import com.qq.e.ads.nativ.NativeADDataRef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ad.util.RemoteConstants;
import adlistener.SplashAdListener;
import adserver.AdServer;
import splash.JsActionBridge;
import testing.Wait;

import static com.fenvezo.polyunion.view.PolySdkTest.config;
import static com.fenvezo.polyunion.view.PolySdkTest.slot;
import static com.fenvezo.polyunion.view.PolySdkTest.source;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PolySplashTest {

    private Activity activity;
    private RelativeLayout container;
    private AdServer server;
    private final List<String> events = new ArrayList<>();
    /**
     * Turns each callback into a word in events, so a test checks both which callbacks came and
     * their order; a click carries its url, which is empty for the two native sources.
     */
    private final SplashAdListener listener = new SplashAdListener() {
        public void onAdReady() {
            events.add("ready");
        }

        public void onAdPresent() {
            events.add("present");
        }

        public void onAdClose() {
            events.add("close");
        }

        public void onAdDismissed() {
            events.add("dismissed");
        }

        public void onAdClick(String url) {
            events.add("click " + url);
        }

        public void onAdFailed(String msg) {
            events.add("failed " + msg);
        }
    };

    /**
     * sdkcheck is raw JSON placed in the server reply, and sources become the splash slot's
     * sources; the AdContainer comes last because it begins loading on construction and needs the
     * server address and config already stored.
     */
    private void start(String sdkcheck, String... sources) throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new RelativeLayout(activity);
        activity.setContentView(container);
        // Every reply also holds one fz-slot ad with html snippet fz-ad, which only the source 0
        // test uses.
        server = AdServer.start("{\"sdkcheck\":" + sdkcheck + ",\"slots\":{\"fz-slot\":{\"success\":true,\"ads\":[{\"type\":1,\"html_snippet\":\"fz-ad\"}]}}}", null);
        RemoteConstants.serverBase = server.baseUrl();
        PolySdkTest.store(activity, config(slot(2, "splash", sources)), server);
        new AdContainer(activity, container, "splash", 0, 0, listener);
    }

    @Before
    public void setUp() {
        // These static lists hold the ads the native sources hand out; clearing them keeps one
        // test's ad from being served in the next.
        NativeResponse.placed.clear();
        NativeADDataRef.placed.clear();
    }

    @After
    public void tearDown() {
        RemoteConstants.serverBase = null;
        server.stop();
    }

    private TextView child(int index) {
        return (TextView) container.getChildAt(index);
    }

    /**
     * Runs the paused main looper forward by whole seconds so the countdown timers fire without
     * real waiting.
     */
    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void baiduPassesTheCheckShowsCountsDownAndReports() throws Exception {
        NativeResponse ad = new NativeResponse();
        ad.title = "百度开屏";
        NativeResponse.placed.add(ad);
        // Source 32 is the only source, and the check passes, so the placed NativeResponse is
        // shown.
        start("{\"success\":\"true\"}", source(32, "1", "bd-slot"));
        Wait.until(() -> !events.isEmpty());
        // The check request is the first hit and carries the app id, slot id and source id of the
        // chosen source.
        assertTrue(server.hits().get(0).startsWith("POST /sdkcheck.shtml"));
        assertTrue(server.hits().get(0).contains("\"media\":{\"appId\":\"app-32\",\"slotId\":\"bd-slot\",\"sdkSourceId\":32}"));
        assertEquals("百度开屏", child(0).getText().toString());
        // The countdown label starts at 5 seconds and drops by one each second.
        assertEquals("5 | 跳过", child(1).getText().toString());
        assertEquals(1, ad.impressions);
        assertEquals(1, server.waitFor("/track/view?c=32&i=", 5000));
        // No hit contains the raw text imei_sub.
        assertEquals(0, server.waitFor("imei_sub", 0));

        advance(1);
        assertEquals("4 | 跳过", child(1).getText().toString());
        child(0).performClick();
        assertEquals(1, ad.clicks);
        assertEquals(1, server.waitFor("/track/click?c=32", 5000));
        // Clicking the label dismisses at once; the 10 further seconds let the countdown reach 0
        // and dismiss again, which is why dismissed appears twice.
        child(1).performClick();
        advance(10);
        assertEquals("0 | 跳过", child(1).getText().toString());
        assertEquals(Arrays.asList("present", "click ", "dismissed", "dismissed"), events);
    }

    @Test
    public void gdtShowsInTheActivityAndReports() throws Exception {
        NativeADDataRef ad = new NativeADDataRef();
        ad.title = "广点通开屏";
        NativeADDataRef.placed.add(ad);
        start("{\"success\":\"true\"}", source(34, "1", "gdt-slot"));
        Wait.until(() -> !events.isEmpty());
        assertEquals("广点通开屏", child(0).getText().toString());
        assertEquals(1, server.waitFor("/track/view?c=34", 5000));
        child(0).performClick();
        assertEquals(1, server.waitFor("/track/click?c=34", 5000));
        // Five seconds run the countdown out, giving the one dismissed.
        advance(5);
        assertEquals(Arrays.asList("present", "click ", "dismissed"), events);
    }

    @Test
    public void aFailedSourceIsBannedAndTheNextTriedThenTheListenerHears() throws Exception {
        // Nothing is placed, so both sources fail; each is asked exactly once, and the listener
        // hears only one failure.
        start("{\"success\":\"true\"}", source(32, "0.5", "bd-slot"), source(34, "0.5", "gdt-slot"));
        Wait.until(() -> !events.isEmpty());
        // The settle shows that no late failure or retry comes after the first event.
        Wait.settle(200);
        assertEquals(1, server.waitFor("bd-slot", 0));
        assertEquals(1, server.waitFor("gdt-slot", 0));
        assertEquals(1, events.size());
        // Either source may be tried last, and the two word their no-ad failure differently, so
        // both messages pass.
        assertTrue(events.get(0), events.get(0).equals("failed no ad") || events.get(0).equals("failed error code= -1 msg: no ad"));
    }

    @Test
    public void aRefusedCheckBansTheSource() throws Exception {
        NativeResponse.placed.add(new NativeResponse());
        // A check reply with success false bans source 32 and passes its msg to the listener, so
        // no view is added.
        start("{\"success\":\"false\",\"msg\":\"device refused\"}", source(32, "1", "bd-slot"));
        Wait.until(() -> !events.isEmpty());
        assertEquals(Arrays.asList("failed device refused"), events);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void fenvezoShowsTheUnionSplashAndHearsIt() throws Exception {
        // Source 0 shows the union AdView and loads the fz-slot ad from the server.
        start("{\"success\":\"true\"}", source(0, "1", "fz-slot"));
        Wait.until(() -> events.contains("present"));
        AdView adView = (AdView) container.getChildAt(0);
        assertEquals(9, adView.adSize);
        assertTrue(server.hits().get(0).contains("\"adslots\":[{\"id\":\"fz-slot\""));
        WebView page = (WebView) adView.getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("fz-ad"));
        ((JsActionBridge) shadowOf(page).getJavascriptInterface("FENVEZO")).doAction("{\"url\":\"http://127.0.0.1/land\",\"extra\":\"{}\"}");
        advance(6);
        assertEquals(Arrays.asList("ready", "present", "click http://127.0.0.1/land", "dismissed"), events);
        // Source 0 never sends an sdkcheck request.
        assertEquals(0, server.waitFor("sdkcheck", 0));
    }
}
