/*
 * Follows download-type ad clicks from the click to a saved APK. AdServer serves app.apk from a
 * temporary folder and counts tracker hits; NativeAd2.reportClick or AdUtil.handleAdClick starts
 * the download. The results are checked as tracker requests, a DownloadInfo record in the
 * "fenvezo_download" preferences, the file under filesDir/fenvezo.sdk/fenvezo.ad.apk and an
 * install intent. Two static switches on AdView (auto-install and the confirm dialog) choose the
 * path, so tearDown resets them together with RemoteConstants.serverBase.
 */
package ad.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

import adserver.AdServer;
import com.fenvezo.union.AdView;
import com.fenvezo.union.NativeAd2;
import com.fenvezo.union.NativeAdListener2;
import testing.Wait;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppDownloaderTest {

    /**
     * interaction_type 2 with app_download and app_install lists makes a download ad; the test
     * later matches only the prefix "/track/iurl?i=", whatever value the imei_sub placeholder is
     * sent as.
     */
    static final String DATA = "{\"slots\":{\"d1\":{\"success\":true,\"ads\":[{\"id\":\"a1\",\"title\":\"t\","
            + "\"click_url\":\"{server}/files/app.apk\",\"interaction_type\":2,\"app_name\":\"App\",\"app_pkg\":\"com.example.app\","
            + "\"app_download\":[\"{server}/track/durl\"],\"app_install\":[\"{server}/track/iurl?i=imei_sub\"]}]}}}";
    static final byte[] APK = "apk bytes".getBytes();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Activity activity;
    private Application app;
    private AdServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = activity.getApplication();
        Files.write(new File(folder.getRoot(), "app.apk").toPath(), APK);
        server = AdServer.start(DATA, folder.getRoot());
        base = server.baseUrl();
        RemoteConstants.serverBase = base;
        // Gives the save directory free space so that a download path is handed out.
        ShadowStatFs.registerStats(app.getFilesDir() + "/fenvezo.sdk/fenvezo.ad.apk", 100, 100, 100);
    }

    @After
    public void tearDown() {
        AdView.setShowDownDialog(false);
        AdView.setAutoInstall(false);
        RemoteConstants.serverBase = null;
        server.stop();
    }

    /**
     * Builds the click JSON handleAdClick takes: the file URL plus an "extra" string with act 2,
     * title, package and the durl, iurl and aurl tracker lists.
     */
    private JSONObject click(String file) throws Exception {
        return new JSONObject().put("url", base + "/files/" + file).put("extra", "{\"act\":2,\"title\":\"App\",\"pkg\":\"com.example.app\","
                + "\"durl\":[\"" + base + "/track/durl\"],\"iurl\":[\"" + base + "/track/iurl\"],\"aurl\":[\"" + base + "/track/aurl\"]}");
    }

    @Test
    public void downloadAdClickSavesTheAppAndInstallsItThroughTheFileProvider() throws Exception {
        AdView.setAutoInstall(true);
        // The authority set here becomes the host of the content URI in the install intent.
        StorageCleaner.setFileProviderAuthority(app, "com.mfxskd.fileprovider");
        final boolean[] ready = {false};
        NativeAd2 ad = new NativeAd2(activity, "d1");
        ad.setListener(new NativeAdListener2() {
            @Override
            public void onAdFailed(String msg) {
            }

            @Override
            public void onAdReady(JSONObject json) {
                ready[0] = true;
            }
        });
        // reportClick needs a loaded ad, so the test waits for onAdReady first.
        Wait.until(() -> ready[0]);

        assertEquals(base + "/files/app.apk", ad.reportClick(new View(activity)));
        // With auto-install on, the install tracker fires once the download is done, and the
        // download tracker fires once.
        Wait.until(() -> server.waitFor("/track/iurl?i=", 0) == 1);
        assertEquals(1, server.waitFor("/track/durl", 0));
        Intent install = shadowOf(app).getNextStartedActivity();
        // The saved file is named by the MD5 of the download URL plus ".apk".
        String name = AdConfigUtil.md5(base + "/files/app.apk") + ".apk";
        assertEquals("content://com.mfxskd.fileprovider/fenvezo/fenvezo.ad.apk/" + name, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The read grant lets the installer open the file behind the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(APK, Files.readAllBytes(new File(app.getFilesDir(), "fenvezo.sdk/fenvezo.ad.apk/" + name).toPath()));
    }

    @Test
    public void confirmDialogCancelStopsAndOkDownloadsWithItsRecordWithoutInstalling() throws Exception {
        AdView.setShowDownDialog(true);
        AdUtil.handleAdClick(activity, click("app.apk"), "", "");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Wait.settle(300);
        // Cancel in the confirm dialog means the file is never requested.
        assertEquals(0, server.waitFor("/files/", 0));

        AdUtil.handleAdClick(activity, click("app.apk"), "", "");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(() -> server.waitFor("/track/durl", 0) == 1);
        Wait.settle(300);
        // With auto-install off, OK downloads and fires only the download tracker: no install or
        // activation tracker and no started activity.
        assertEquals(0, server.waitFor("/track/iurl", 0));
        assertEquals(0, server.waitFor("/track/aurl", 0));
        assertNull(shadowOf(app).getNextStartedActivity());

        SharedPreferences prefs = app.getSharedPreferences("fenvezo_download", Context.MODE_PRIVATE);
        // The record is stored under the download id as its key, here "1".
        DownloadInfo info = new DownloadInfo(new JSONObject(prefs.getString("1", "")));
        assertEquals(base + "/files/app.apk", info.getCurl());
        assertEquals(1, info.getDownloadId());
        assertTrue(info.startTime > 0);
        assertArrayEquals(APK, Files.readAllBytes(new File(info.filePath).toPath()));
        assertEquals("com.example.app", info.packageName);
        assertEquals("App", info.title);
        assertEquals(base + "/track/durl", info.durlArray.get(0));
        assertEquals(base + "/track/iurl", info.iurlArray.get(0));
        assertEquals(base + "/track/aurl", info.aurlArray.get(0));
    }

    @Test
    public void failedDownloadLeavesNoRecordAndFiresNothing() throws Exception {
        AdView.setAutoInstall(true);
        // The Application context is passed instead of the activity, and the file name is not in
        // the served folder.
        AdUtil.handleAdClick(app, click("missing.apk"), "", "");
        Wait.until(() -> server.waitFor("/files/missing.apk", 0) == 1);
        Wait.settle(300);
        // A failed download fires none of the trackers.
        assertEquals(0, server.waitFor("/track/", 0));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, app.getSharedPreferences("fenvezo_download", Context.MODE_PRIVATE).getAll().size());
    }
}
