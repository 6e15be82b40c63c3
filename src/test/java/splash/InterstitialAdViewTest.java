/*
 * Checks the native interstitial AdView against a local AdServer whose slot n1 holds one ad with
 * title, description, image, logo, a landing URL and tracking URLs. showNativeInterstitial puts a
 * RelativeLayout on top of the activity's decor view. Its children are the ad layout, the close
 * view and the countdown label, in that order. The tests read it right after the call without
 * idling, so showing is finished when the call returns. Tracking requests reach the server
 * separately, so those checks poll its hit list.
 */
package splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import ad.util.RemoteConstants;
import adserver.AdServer;
import com.fenvezo.union.AdSize;
import com.fenvezo.union.AdView;
import res.R;
import testing.Wait;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdViewTest {

    static final String DATA = "{\"slots\":{\"n1\":{\"success\":true,\"ads\":[{\"id\":\"ad1\",\"title\":\"Title\",\"desc1\":\"Desc\","
            + "\"imgurl\":\"{server}/files/a.png\",\"logourl\":\"{server}/files/logo.png\",\"click_url\":\"{server}/land\","
            + "\"impression_log_url\":[\"{server}/track/imp\"],\"click_monitor_url\":[\"{server}/track/click\"]}]}}}";

    private Activity activity;
    private AdServer server;
    private AdView adView;
    private final AdEventLog log = new AdEventLog();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = AdServer.start(DATA, null);
        RemoteConstants.serverBase = server.baseUrl();
        adView = new AdView(activity, AdSize.NativeInterstial, "n1");
        adView.setListener(log);
        Wait.until(() -> log.events.contains("ready"));
    }

    @After
    public void tearDown() {
        AdView.setInterstialAdCountDown(0);
        adView.destroy();
        RemoteConstants.serverBase = null;
        server.stop();
    }

    /** The ad's dimmed container over the activity, or null. */
    private RelativeLayout shown() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The show call appends its container as the decor view's last child, so anything else in
        // that place means no ad is shown.
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof RelativeLayout ? (RelativeLayout) last : null;
    }

    /** The root class of the shown layout, its width in quarters of the screen and the ad views it holds. */
    private String layoutOf(int style) {
        adView.showNativeInterstitial(style);
        View layout = shown().getChildAt(0);
        String views = "";
        int[] ids = {R.id.tv_title, R.id.tv_desc, R.id.iv_native_image, R.id.iv_native_icon, R.id.button_action};
        String[] names = {" title", " desc", " image", " icon", " button"};
        for (int i = 0; i < ids.length; i++) {
            views += layout.findViewById(ids[i]) == null ? "" : names[i];
        }
        // The width is given in quarters of the screen, by integer division. On a 480-pixel screen
        // a 360-pixel layout gives 3, a 240-pixel one gives 2 and full width gives 4, so style 103
        // yields "LinearLayout 3 title desc image icon".
        return layout.getClass().getSimpleName() + " " + layout.getLayoutParams().width * 4 / activity.getResources().getDisplayMetrics().widthPixels + views;
    }

    @Test
    public void nativeInterstitialShowsTheAdOverTheActivityReportsAndClicks() throws Exception {
        AdView.setInterstialAdCountDown(2);
        // With the small close, child 1 is 20 dp wide. This is checked below as 20 times the
        // density, truncated to whole pixels.
        adView.setSmallClose(true);
        adView.showNativeInterstitial(104);
        RelativeLayout container = shown();
        View layout = container.getChildAt(0);
        assertEquals("Title", ((TextView) layout.findViewById(R.id.tv_title)).getText().toString());
        assertEquals((int) (20 * activity.getResources().getDisplayMetrics().density), container.getChildAt(1).getLayoutParams().width);
        assertEquals("2s", ((TextView) container.getChildAt(2)).getText().toString());
        // A waitFor timeout of 0 checks the hits once, and Wait.until repeats that check until the
        // impression request arrives.
        Wait.until(() -> server.waitFor("/track/imp", 0) == 1);

        // A click on the ad layout logs the ad's click_url and then sends the click tracking
        // request.
        layout.performClick();
        assertEquals("click " + server.baseUrl() + "/land", log.events.get(log.events.size() - 1));
        Wait.until(() -> server.waitFor("/track/click", 0) == 1);

        // closeAd removes the container at once and logs no dismissed event.
        adView.closeAd();
        assertNull(shown());
        assertEquals("[ready, show, click " + server.baseUrl() + "/land]", log.events.toString());

        // The countdown of 2 is still set. Two one-second steps let the label tick once and then
        // close the container, which this time logs dismissed.
        adView.showNativeInterstitial(103);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shown());
        assertEquals("dismissed", log.events.get(log.events.size() - 1));
    }

    @Test
    public void eachStyleShowsItsLayout() {
        // Style 100 is a half-width image and 102 a full-width image. The other styles take three
        // quarters of the screen and differ in which views they hold.
        assertEquals("FrameLayout 2 image", layoutOf(100));
        assertEquals("FrameLayout 4 image", layoutOf(102));
        assertEquals("LinearLayout 3 title desc image icon", layoutOf(103));
        assertEquals("LinearLayout 3 title image", layoutOf(104));
        assertEquals("FrameLayout 3 title desc image", layoutOf(105));
        assertEquals("LinearLayout 3 title desc image", layoutOf(106));
        assertEquals("LinearLayout 3 title desc image icon button", layoutOf(107));
        assertEquals("LinearLayout 3 desc image", layoutOf(108));
        assertEquals("LinearLayout 3 title desc icon", layoutOf(109));
        // Style 150 gives the same layout as 103.
        assertEquals("LinearLayout 3 title desc image icon", layoutOf(150));
    }
}
