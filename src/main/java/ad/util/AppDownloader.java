/*
 * Runs an app-download ad. start can ask first in a dialog; download then takes a new id from
 * preferences and fetches the url on a background thread into a file named by the url's md5. It
 * stores a JSON record of the download under that id. finish fires the durl trackers and, when
 * background install is on, makes the file readable, opens the package installer with a
 * FileProvider or file uri, and fires the iurl trackers. Nothing after a failed download runs.
 */
package ad.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import com.fenvezo.polyunion.view.FenvezoPolyUtils;

/**
 * The download flow of an app-download ad: asks first when AdUtil.confirmDownload, saves the app
 * under AdConfigUtil.getSavePath with its DownloadInfo record in preferences, fires the durl URLs
 * when done, then, when AdUtil.installInBackground, opens the installer and fires the iurl URLs.
 */
public class AppDownloader {

    /**
     * Every download shares this preferences file, which holds the id counter and one record per
     * id.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("fenvezo_download", Context.MODE_PRIVATE);
    }

    /**
     * The extra is the click's: title, pkg, durl, iurl, aurl. Cancelling the dialog stops here.
     */
    public static void start(final Context context, final String url, final JSONObject extra) {
        if (!AdUtil.confirmDownload) {
            // Without confirmation the download starts at once; the application context keeps the
            // thread from holding an Activity.
            download(context.getApplicationContext(), url, extra);
            return;
        }
        // Showing a dialog needs the main thread and a context that can show windows, such as an
        // Activity, whenever confirmation is on.
        new AlertDialog.Builder(context)
                .setTitle(extra.optString("title"))
                .setMessage("确定下载吗？")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(context.getApplicationContext(), url, extra);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * The record is kept once the file is saved; a failed download keeps none and fires nothing.
     */
    private static void download(final Context context, final String url, final JSONObject extra) {
        // Ids count up from 1: with no stored value the first download gets 0 + 1 = 1, and the
        // next gets 2.
        final long downloadId = prefs(context).getLong("last_downloadid", 0) + 1;
        // Stored before the thread starts, so the id is used up even when the download fails
        // later.
        prefs(context).edit().putLong("last_downloadid", downloadId).commit();
        new Thread(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                JSONObject record = new JSONObject();
                try {
                    HttpURLConnection connection = FenvezoPolyUtils.openConnection(context, url, 30000, 30000);
                    InputStream is = connection.getInputStream();
                    // getContentLength is -1 when the server sends no length; getSavePath chooses
                    // the folder from this size.
                    String dir = AdConfigUtil.getSavePath(context, connection.getContentLength(), false);
                    // An empty folder becomes an IOException so the shared catch handles it:
                    // logged, and no record kept.
                    if ("".equals(dir)) {
                        throw new IOException("no room to save " + url);
                    }
                    // Named by the url's md5, so downloading the same url again overwrites the
                    // earlier file.
                    File file = new File(dir, AdConfigUtil.md5(url) + ".apk");
                    OutputStream out = new FileOutputStream(file);
                    byte[] b = new byte[4096];
                    int i;
                    // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                    while ((i = is.read(b)) != -1) {
                        out.write(b, 0, i);
                    }
                    out.close();
                    is.close();
                    connection.disconnect();
                    // Field names here are the ones DownloadInfo reads back. A missing durl, iurl
                    // or aurl array is null, and org.json's put with null removes that key.
                    record.put("curl", url).put("filepath", file.getPath())
                            .put("starttime", startTime).put("downloadid", downloadId)
                            .put("durl", extra.optJSONArray("durl")).put("iurl", extra.optJSONArray("iurl"))
                            .put("aurl", extra.optJSONArray("aurl"))
                            .put("package_name", extra.optString("pkg")).put("title", extra.optString("title"));
                    // The record's key is the id as text, for example "1".
                    prefs(context).edit().putString(String.valueOf(downloadId), record.toString()).commit();
                } catch (Exception e) {
                    AdLogger.logError(e);
                    return;
                }
                // Runs on the download thread, so the tracker requests and the installer start
                // happen off the main thread.
                finish(context, record);
            }
        }).start();
    }

    private static void finish(Context context, JSONObject record) {
        // DownloadInfo parses the saved record back into fields such as filePath and the tracker
        // arrays.
        DownloadInfo info = new DownloadInfo(record);
        fire(context, info.durlArray);
        if (AdUtil.installInBackground) {
            File file = new File(info.filePath);
            // The file is made world-readable so the installer, which runs as another app, can
            // open it through the plain file uri.
            AdUtil.chmodRecursive(file.getPath());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A stored FileProvider authority is used when present; without one a file uri is
            // built.
            String authority = StorageCleaner.getFileProviderAuthority(context);
            Uri uri;
            if (FenvezoPolyUtils.isNotBlank(authority)) {
                uri = FileProvider.getUriForFile(context, authority, file);
                // The grant lets the installer read the content uri it receives.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            // iurl fires as soon as the installer opens, not when installation ends.
            fire(context, info.iurlArray);
        }
    }

    private static void fire(Context context, JSONArray urls) {
        // A null array, meaning no trackers, fires nothing.
        for (int i = 0; urls != null && i < urls.length(); i++) {
            // imei_sub is filled in each url before its asynchronous GET.
            FenvezoPolyUtils.httpGetAsync(context, AdUtil.replaceImeiInUrl(context, urls.optString(i)));
        }
    }
}
