/*
 * Drives one native feed ad end to end against a local AdServer. PolySdkHelper.init pulls the poly
 * config served under key "poly" and saves it in shared preferences, and FenvezoNativeAd then uses
 * it to load the "n1" slot's ad into a container, render it, report the display once expanded and
 * report a click when tapped. RemoteConstants.serverBase is static state that routes every request
 * to the local server, so tearDown must clear it. The config must be saved before load is called.
 */
package ad.loader;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dz.ad.bean.AdInfo;
import com.dz.ad.utils.AdUtils;
import com.fenvezo.polyunion.view.PolySdkHelper;
import com.fenvezo.union.AdActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ad.util.RemoteConstants;
import adserver.AdServer;
import res.R;
import testing.Wait;

import static com.fenvezo.polyunion.view.PolySdkTest.config;
import static com.fenvezo.polyunion.view.PolySdkTest.slot;
import static com.fenvezo.polyunion.view.PolySdkTest.source;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FenvezoNativeAdTest {

    /**
     * The test expects each {server} placeholder to be served as the server's base URL, as the
     * image URL built and asserted further down shows.
     */
    static final String AD = "{\"id\":\"ad1\",\"title\":\"标题\",\"desc1\":\"描述\",\"imgurl\":\"{server}/files/a.png\","
            + "\"click_url\":\"{server}/land\",\"impression_log_url\":[\"{server}/track/imp\"],\"click_monitor_url\":[\"{server}/track/fclick\"]}";
    /**
     * The single "feed" slot lists one source whose last argument, "n1", is the key under "slots"
     * that answers with AD.
     */
    static final String DATA = "{\"polyConfigs\":{\"poly\":" + config(slot(4, "feed", source(0, "1", "n1"))) + "},"
            + "\"slots\":{\"n1\":{\"success\":true,\"ads\":[" + AD + "]}}}";

    private AdServer server;

    @After
    public void tearDown() {
        // Cleared before the server stops so a later test never sends requests to a stopped
        // server.
        RemoteConstants.serverBase = null;
        server.stop();
    }

    @Test
    public void polyConfigChoosesTheFenvezoSourceAndTheAdRendersAndReports() throws Exception {
        Activity activity = FeedAdLoaderTest.start();
        server = AdServer.start(DATA, null);
        RemoteConstants.serverBase = server.baseUrl();
        PolySdkHelper.init(activity, "poly");
        // init saves the config asynchronously, so the test polls until the stored string is
        // non-empty before loading.
        Wait.until(() -> !activity.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE)
                .getString("fenvezo_poly_config_new", "").isEmpty());

        FrameLayout container = new FrameLayout(activity);
        FeedAdLoaderTest.Recorder recorder = new FeedAdLoaderTest.Recorder();
        FenvezoNativeAd loader = new FenvezoNativeAd(activity, false, 0, 0);
        loader.load(container, new AdInfo("feed", "p1"), recorder);
        Wait.until(() -> !recorder.events.isEmpty());
        assertEquals("ad_fenvezo", AdUtils.findAdView(container).adType);
        TextView title = container.getChildAt(0).findViewById(R.id.tv_title);
        // The title view shows the ad's desc1 value, not its title field.
        assertEquals("描述", title.getText().toString());

        loader.setExpanded(true);
        // Before setExpanded(true) only "prepare" is recorded; the "shown" event arrives only
        // after expansion, which makes the list size 2.
        Wait.until(() -> recorder.events.size() == 2);
        container.getChildAt(0).performClick();
        String img = server.baseUrl() + "/files/a.png";
        // Each event carries a running index (shown 1, clicked 2), the ad type and the image URL.
        assertEquals(Arrays.asList("prepare", "shown 1 ad_fenvezo " + img, "clicked 2 ad_fenvezo " + img), recorder.events);
        assertEquals(1, server.waitFor("/track/imp", 5000));
        assertEquals(1, server.waitFor("/track/fclick", 5000));
        assertEquals(AdActivity.class.getName(), shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // With a zero timeout waitFor returns the current hit count, so this asserts that no
        // "sdkcheck" request was sent.
        assertEquals(0, server.waitFor("sdkcheck", 0));
        loader.release();
    }
}
