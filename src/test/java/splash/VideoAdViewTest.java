/*
 * Checks the video AdView against a local AdServer that serves v.mp4 from a temporary folder the
 * test fills. play() creates the view for slot v1, adds it to the activity's content view and
 * waits until its first child, a SizedVideoView, has been given a path. Robolectric plays no
 * media, so the tests call the shadow's prepared and completion listeners themselves and read the
 * player state from it. tearDown switches off the static VideoAdView.cacheVideo, which the caching
 * test turns on.
 */
package splash;

import android.app.Activity;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

import ad.util.AdConfigUtil;
import ad.util.RemoteConstants;
import adserver.AdServer;
import com.fenvezo.union.AdSize;
import com.fenvezo.union.AdView;
import testing.Wait;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoAdViewTest {

    static final String DATA = "{\"slots\":{\"v1\":{\"success\":true,\"ads\":[{\"id\":\"ad1\",\"video_url\":\"{server}/files/v.mp4\","
            + "\"click_url\":\"{server}/land\",\"impression_log_url\":[\"{server}/track/imp\"],\"click_monitor_url\":[\"{server}/track/click\"]}]}}}";
    /**
     * These bytes are only compared, never decoded. The text is 33 bytes long, so the cache
     * records checked below expect 33.
     */
    static final byte[] VIDEO = "not really a video, but its bytes".getBytes();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    private AdServer server;
    private final AdEventLog log = new AdEventLog();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Files.write(new File(folder.getRoot(), "v.mp4").toPath(), VIDEO);
        server = AdServer.start(DATA, folder.getRoot());
        RemoteConstants.serverBase = server.baseUrl();
    }

    @After
    public void tearDown() {
        VideoAdView.cacheVideo = false;
        RemoteConstants.serverBase = null;
        server.stop();
    }

    /** A video AdView in the activity, once its video view has a source. */
    private AdView play() throws Exception {
        AdView adView = new AdView(activity, AdSize.VideoAd, "v1");
        adView.setListener(log);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(adView);
        ShadowVideoView video = shadowOf((SizedVideoView) adView.getChildAt(0));
        Wait.until(() -> video.getVideoPath() != null);
        return adView;
    }

    @Test
    public void videoPlaysReportsClicksAndEnds() throws Exception {
        AdView adView = play();
        SizedVideoView videoView = (SizedVideoView) adView.getChildAt(0);
        ShadowVideoView video = shadowOf(videoView);
        assertEquals(server.baseUrl() + "/files/v.mp4", video.getVideoPath());

        // Reporting the player as prepared starts playback and sends the impression request.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        Wait.until(() -> server.waitFor("/track/imp", 0) == 1);
        videoView.performClick();
        Wait.until(() -> server.waitFor("/track/click", 0) == 1);
        video.getOnCompletionListener().onCompletion(null);
        assertNull(adView.getParent());
        assertEquals("[ready, show, click " + server.baseUrl() + "/land, dismissed]", log.events.toString());

        // destroy stops the player even after the view has left its parent.
        adView.destroy();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
    }

    @Test
    public void cachedVideoIsSavedWithItsRecordsAndPlayedAgainFromTheFile() throws Exception {
        VideoAdView.cacheVideo = true;
        // This gives "/" 1000 total, free and available blocks, so a disk-space query there sees
        // room for the cached file.
        ShadowStatFs.registerStats("/", 1000, 1000, 1000);
        String path = shadowOf((SizedVideoView) play().getChildAt(0)).getVideoPath();
        // The cache key is the AdConfigUtil.md5 of the full video URL. The file path, the stored
        // length and the breakpoint are all looked up by it.
        String key = AdConfigUtil.md5(server.baseUrl() + "/files/v.mp4");
        assertEquals(AdConfigUtil.getFilePath(activity, key), path);
        assertArrayEquals(VIDEO, Files.readAllBytes(new File(path).toPath()));
        assertEquals(VIDEO.length, AdConfigUtil.getVideoLength(activity, key));
        // After a complete download both records equal the file size, 33 here.
        assertEquals(VIDEO.length, AdConfigUtil.getBreakpoint(activity, key));
        assertTrue(path.contains("/fenvezo.sdk/"));

        // A second play gets the cached path, and the server still counts one request for the
        // file, so the video was not fetched again.
        assertEquals(path, shadowOf((SizedVideoView) play().getChildAt(0)).getVideoPath());
        assertEquals(1, server.waitFor("/files/v.mp4", 0));
    }
}
