/*
 * Tests native ad loading in the poly union layer. PolyNativeAd picks a weighted source for a slot
 * from the stored config, and a loader turns the platform's ads into NativeAdsResponse objects for
 * the listener. Impressions and clicks go to the platform ad and are reported to the slot's
 * tracking URLs on the local AdServer. Ads to return are queued in NativeResponse.placed and
 * NativeADDataRef.placed, which setUp clears. RemoteConstants.serverBase points requests at the
 * server until tearDown resets it, and results arrive off the test thread, so tests wait with
 * Wait.until.
 */
package com.fenvezo.polyunion.view;

import android.app.Activity;
import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;
import com.qq.e.ads.nativ.NativeADDataRef;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ad.util.RemoteConstants;
import adlistener.NativeAdsLoadListener;
import adserver.AdServer;
import config.AdSlotConfig;
import testing.Wait;

import static com.fenvezo.polyunion.view.PolySdkTest.config;
import static com.fenvezo.polyunion.view.PolySdkTest.slot;
import static com.fenvezo.polyunion.view.PolySdkTest.source;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PolyNativeTest {

    private Activity activity;
    private AdServer server;
    /**
     * Each listener call appends one line, so a test can check both that an outcome arrived and
     * that it arrived only once.
     */
    private final List<String> events = new ArrayList<>();
    private ArrayList<NativeAdsResponse> loaded;
    private final NativeAdsLoadListener listener = new NativeAdsLoadListener() {
        public void onLoadSuccess(ArrayList<NativeAdsResponse> responseList) {
            loaded = responseList;
            events.add("loaded " + responseList.size());
        }

        public void onLoadFail(String msg) {
            events.add("failed " + msg);
        }
    };

    /**
     * A loader's callback with no source choice behind it: a failure goes to the listener.
     */
    private final AdLoadCallback direct = new AdLoadCallback() {
        public NativeAdsLoadListener getListener() {
            return listener;
        }

        public void onAdFailed(String msg) {
            listener.onLoadFail(msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = AdServer.start("{\"sdkcheck\":{\"success\":\"true\"}}", null);
        RemoteConstants.serverBase = server.baseUrl();
        NativeResponse.placed.clear();
        NativeADDataRef.placed.clear();
    }

    @After
    public void tearDown() {
        RemoteConstants.serverBase = null;
        server.stop();
    }

    private AdSlotConfig gdtSlot(String id) {
        // Builds a gdt slot config for channel 34 whose view and click URLs point at the local
        // server, so reports can be counted there.
        return new AdSlotConfig("gdt-app", id, 1, 34, "gdt", server.baseUrl() + "/track/view?c=34", server.baseUrl() + "/track/click?c=34");
    }

    @Test
    public void baiduAdReachesTheListenerAndReportsToTheAdAndTheSlot() throws Exception {
        NativeResponse ad = new NativeResponse();
        ad.title = "标题";
        ad.desc = "描述";
        ad.imageUrl = "a.png";
        ad.materialType = NativeResponse.MaterialType.HTML;
        ad.imageUrls = new JSONArray().put("a.png").put("b.png");
        NativeResponse.placed.add(ad);
        // The slot's only source is channel 32 with weight 1, so that platform is always the one
        // loaded.
        PolySdkTest.store(activity, config(slot(4, "feed", source(32, "1", "bd-slot"))), server);
        new PolyNativeAd(activity, "feed").loadAds(listener);
        Wait.until(() -> !events.isEmpty());
        assertEquals(Arrays.asList("loaded 1"), events);
        // The first request the server records carries the chosen platform slot id.
        assertTrue(server.hits().get(0).contains("\"slotId\":\"bd-slot\""));
        NativeAdsResponse response = loaded.get(0);
        assertEquals("描述", response.getmDesc());
        assertEquals("a.png", response.getmImageUrl());
        assertEquals("标题", response.mTitle);
        // The response keeps an image list equal to the one the ad held.
        assertEquals(ad.imageUrls, response.mImageUrls);

        View view = new View(activity);
        response.setAdImpression(view);
        response.setAdClick(view);
        assertEquals(1, ad.impressions);
        assertEquals(1, ad.clicks);
        // The view report goes out with the imei_sub placeholder filled: a hit matches the prefix
        // up to i=, and no request contains imei_sub.
        assertEquals(1, server.waitFor("/track/view?c=32&i=", 5000));
        assertEquals(1, server.waitFor("/track/click?c=32", 5000));
        assertEquals(0, server.waitFor("imei_sub", 0));
    }

    @Test
    public void aFailedSourceIsBannedAndTheNextTriedThenTheListenerHears() throws Exception {
        // Two sources share a weight of 0.5 and no ads are queued. Whichever is tried first fails
        // and is banned, then the other is tried. Each slot id is requested once, and the listener
        // hears one failure from whichever ran last.
        PolySdkTest.store(activity, config(slot(4, "feed", source(32, "0.5", "bd-slot"), source(34, "0.5", "gdt-slot"))), server);
        new PolyNativeAd(activity, "feed").loadAds(listener);
        Wait.until(() -> !events.isEmpty());
        // The extra settle gives any second, unwanted callback time to show up in events.
        Wait.settle(200);
        assertEquals(1, server.waitFor("bd-slot", 0));
        assertEquals(1, server.waitFor("gdt-slot", 0));
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("failed error msg: ") || events.get(0).startsWith("failed gdt onNoAD"));
    }

    @Test
    public void gdtThreeImageAdsListTheMainImageFirst() throws Exception {
        // Queues two three-image ads, the first with a main image and the second with an empty
        // one.
        for (String main : new String[]{"a.png", ""}) {
            NativeADDataRef ad = new NativeADDataRef();
            ad.imgUrl = main;
            ad.imgList = Arrays.asList("b.png", "c.png", "d.png");
            ad.adPatternType = 3;
            NativeADDataRef.placed.add(ad);
        }
        // Constructing the loader starts the load. A count of 2 takes both queued ads, and false
        // selects the non-template path that the template test turns on with true.
        new NativeAdLoader2(activity, direct, 2, gdtSlot("gdt-slot"), null, false);
        Wait.until(() -> !events.isEmpty());
        // A present main image is listed first, ahead of the three list images. An empty main
        // image gives way to the first list image, and the list stays as it was.
        assertEquals("a.png", loaded.get(0).getmImageUrl());
        assertEquals(new JSONArray(Arrays.asList("a.png", "b.png", "c.png", "d.png")), loaded.get(0).mImageUrls);
        assertEquals("b.png", loaded.get(1).getmImageUrl());
        assertEquals(new JSONArray(Arrays.asList("b.png", "c.png", "d.png")), loaded.get(1).mImageUrls);

        View view = new View(activity);
        loaded.get(1).setAdImpression(view);
        loaded.get(1).setAdClick(view);
        assertEquals(1, NativeADDataRef.placed.get(1).impressions);
        assertEquals(1, NativeADDataRef.placed.get(1).clicks);
        // Reports use gdtSlot's tracking URLs, so the click lands under channel 34.
        assertEquals(1, server.waitFor("/track/click?c=34", 5000));
    }

    @Test
    public void gdtTemplateAdsRenderOnImpressionAndRefuseVideo() throws Exception {
        NativeADDataRef ad = new NativeADDataRef();
        ad.title = "模板";
        NativeADDataRef.placed.add(ad);
        new NativeAdLoader2(activity, direct, 1, gdtSlot("gdt-slot"), null, true);
        Wait.until(() -> !events.isEmpty());
        // A template ad renders and counts its impression when setAdImpression is called, even
        // with a null view. The count rises asynchronously, hence the wait.
        loaded.get(0).setAdImpression(null);
        Wait.until(() -> ad.impressions == 1);
        assertEquals(1, server.waitFor("/track/view?c=34", 5000));

        events.clear();
        // On the template path, adPatternType 2 is refused as video, and the failure reaches the
        // listener through the direct callback.
        ad.adPatternType = 2;
        new NativeAdLoader2(activity, direct, 1, gdtSlot("gdt-slot"), null, true);
        Wait.until(() -> !events.isEmpty());
        assertEquals(Arrays.asList("failed Native AD error msg= Video type is not supported"), events);
    }

    @Test
    public void aMissingSlotIdFailsAtOnce() {
        // A blank slot id fails synchronously inside the constructor, so the event is already
        // there without waiting.
        new NativeAdLoader2(activity, direct, 1, gdtSlot(" "), null, false);
        assertEquals(Arrays.asList("failed adslotid is null"), events);
    }
}
