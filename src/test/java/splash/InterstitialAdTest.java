/*
 * Checks the interstitial AdView end to end against a local AdServer whose slot i1 returns one
 * HTML snippet. setUp points RemoteConstants.serverBase at the server, creates the view and blocks
 * until the listener log holds "ready". showInterstitial leaves its work on the main looper, so
 * each test idles the looper before popup() looks for the overlay through the shadow window
 * manager. The tests then drive touches, the JavaScript bridge, the countdown and key events, and
 * compare the logged event list. tearDown undoes the static countdown and server base that setUp
 * and the tests change.
 */
package splash;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import ad.util.RemoteConstants;
import adserver.AdServer;
import com.fenvezo.union.AdSize;
import com.fenvezo.union.AdView;
import testing.Wait;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    static final String DATA = "{\"slots\":{\"i1\":{\"success\":true,\"ads\":[{\"html_snippet\":\"<a href='x'>Ad page</a>\"}]}}}";

    private Activity activity;
    private AdServer server;
    private AdView adView;
    private final AdEventLog log = new AdEventLog();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = AdServer.start(DATA, null);
        RemoteConstants.serverBase = server.baseUrl();
        adView = new AdView(activity, AdSize.InterstitialAd, "i1");
        adView.setListener(log);
        // The ad loads asynchronously. Showing before "ready" is logged fails as not ready, which
        // slotWithoutAdFailsAndCannotBeShown relies on.
        Wait.until(() -> log.events.contains("ready"));
    }

    @After
    public void tearDown() {
        // The countdown is static on AdView and countdownClosesThePopup sets it to 2, so it is put
        // back to 0 here.
        AdView.setInterstialAdCountDown(0);
        adView.destroy();
        // Cleared so that nothing after this test reaches the stopped server's address.
        RemoteConstants.serverBase = null;
        server.stop();
    }

    /** The overlay shown in the window, or null. */
    private AdOverlayLayout popup() {
        WindowManager wm = activity.getApplicationContext().getSystemService(WindowManager.class);
        // These are the views added through the window manager, as the Robolectric shadow records
        // them. Only an attached AdOverlayLayout counts, so after a close this returns null.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof AdOverlayLayout && view.isAttachedToWindow()) {
                return (AdOverlayLayout) view;
            }
        }
        return null;
    }

    @Test
    public void interstitialShowsThePageInAPopupAndHandsOnClicksWithTheOverlayCoordinates() throws Exception {
        // Style 1 is the half-width popup: on a 480-pixel screen the overlay is 240 wide.
        adView.showInterstitial(1);
        shadowOf(getMainLooper()).idle();
        AdOverlayLayout overlay = popup();
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth / 2, overlay.getLayoutParams().width);
        AdWebView page = (AdWebView) overlay.getChildAt(0);
        // The snippet reaches the page through a javascript:refreshIframe( call. So the last URL
        // loaded both starts with that call and carries the snippet's text.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:refreshIframe("));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("Ad page"));

        // The touch goes down at (30, 40) and up at (31, 42). The click URL's placeholders are
        // filled from these, so __DOWN_X__ becomes 30 and __UP_Y__ becomes 42.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 40, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 31, 42, 0));
        // The page's JavaScript bridge is reached by reflection, calling the same doAction entry a
        // page script would, with a JSON string of url and extra.
        Object bridge = shadowOf(page).getJavascriptInterface("FENVEZO");
        bridge.getClass().getMethod("doAction", String.class).invoke(bridge, "{\"url\":\"http://127.0.0.1/l?dx=__DOWN_X__&uy=__UP_Y__\",\"extra\":\"{}\"}");
        shadowOf(getMainLooper()).idle();
        assertEquals("click http://127.0.0.1/l?dx=30&uy=42", log.events.get(log.events.size() - 1));

        // Styles above 3 are shown as style 3: the whole screen.
        adView.showInterstitial(7);
        shadowOf(getMainLooper()).idle();
        assertEquals(screenWidth, popup().getLayoutParams().width);
        // closeAd removes the overlay but logs no dismissed event, unlike the countdown and the
        // keys in the later tests.
        adView.closeAd();
        shadowOf(getMainLooper()).idle();
        assertNull(popup());
        assertEquals("[ready, show, click http://127.0.0.1/l?dx=30&uy=42, show]", log.events.toString());
    }

    @Test
    public void slotWithoutAdFailsAndCannotBeShown() throws Exception {
        // This second view asks for slot "none", which DATA lacks. The server therefore replies
        // with success false and error_code 40001, and the view logs a failure instead of ready.
        AdEventLog other = new AdEventLog();
        AdView none = new AdView(activity, AdSize.InterstitialAd, "none");
        none.setListener(other);
        Wait.until(() -> !other.events.isEmpty());
        // The looper is not idled afterwards, yet the not-ready failure is in the log, so it is
        // reported during the call itself.
        none.showInterstitial(1);
        assertNull(popup());
        assertEquals("[failed no ad returned,error_code:  40001, failed interstitial ad is not ready]", other.events.toString());
    }

    @Test
    public void countdownClosesThePopup() {
        AdView.setInterstialAdCountDown(2);
        adView.showInterstitial(2);
        shadowOf(getMainLooper()).idle();
        TextView countdown = (TextView) popup().getChildAt(2);
        assertEquals("2s", countdown.getText().toString());
        // idleFor moves the looper clock one second and runs what fell due. The label goes from 2s
        // to 1s, and at the second tick the popup closes itself and logs dismissed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1s", countdown.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(popup());
        assertEquals("[ready, show, dismissed]", log.events.toString());
    }

    @Test
    public void backAndHomeKeysDismissThePopup() {
        adView.showInterstitial(3);
        shadowOf(getMainLooper()).idle();
        assertTrue(popup().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(getMainLooper()).idle();
        assertNull(popup());

        adView.showInterstitial(3);
        shadowOf(getMainLooper()).idle();
        // The system sends this broadcast when the home key is pressed. The overlay dismisses on
        // it as it does on back, logging dismissed each time.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        shadowOf(getMainLooper()).idle();
        assertNull(popup());
        assertEquals("[ready, show, dismissed, show, dismissed]", log.events.toString());
    }
}
