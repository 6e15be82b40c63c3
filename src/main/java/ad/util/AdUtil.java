/*
 * Helpers shared across the SDK: stored ids and the user agent in preferences, the SDK folder,
 * world-readable permissions for the installer, filling in device ids, JSON posts, and click
 * handling. handleAdClick is the main path: it fills the coordinate placeholders in the click url,
 * turns the extra into JSON, then routes to AppDownloader, the SDK's own activity or the browser.
 * confirmDownload and installInBackground are global switches that AppDownloader reads later.
 */
package ad.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import com.fenvezo.polyunion.view.FenvezoPolyUtils;
import com.fenvezo.union.AdView;

public class AdUtil {
    /** Set by AdView.setShowDownDialog: a download ad asks before it downloads. */
    public static boolean confirmDownload = false;
    /** Set by AdView.setAutoInstall: a downloaded app is handed to the installer. */
    public static boolean installInBackground = false;

    /**
     * Counter behind nextId; each call returns one more than the last, so the first id is one
     * above this start value.
     */
    private static final AtomicInteger lastId = new AtomicInteger(0x00FF0000);

    /**
     * The id that AdView.saveFenvezoId stored, or "".
     */
    public static String getFenvezoId(Context context) {
        // Same preferences file that ConfigUtils and StorageCleaner use, read under the adroiid
        // key.
        return context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE).getString("adroiid", "");
    }

    /**
     * Keeps ConfigUtils.appId in step with the stored fenvezo id.
     */
    public static void syncFenvezoId(Context context) {
        String id = getFenvezoId(context);
        // A blank stored id leaves ConfigUtils.appId as it was, so an id already in memory is not
        // wiped.
        if (FenvezoPolyUtils.isNotBlank(id)) {
            ConfigUtils.appId = id;
        }
    }

    /**
     * Stored where FenvezoPolyUtils.getUserAgent reads it.
     */
    public static void saveUserAgent(Context context, String ua) {
        // commit writes synchronously, so the value is on disk when this returns, at the cost of
        // blocking the calling thread.
        context.getSharedPreferences("fenvezo.sdk.ua", Context.MODE_PRIVATE).edit().putString("User-Agent", ua).commit();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * True when the content config was never fetched, or is older than the poll interval.
     */
    public static boolean isRefreshDue(Context context) {
        // Uses its own first-flag and time keys, so content refreshes keep a schedule separate
        // from the app config check while sharing its poll interval.
        return ConfigUtils.isDue(context, "content_ad_sp_isfirst", "content_ad_sp_last_refreshtime");
    }

    /**
     * The SDK's folder in the app's files, created when missing.
     */
    public static File ensureSdkDir(Context context) {
        File dir = new File(context.getFilesDir(), "fenvezo.sdk");
        // mkdirs returns false when the folder already exists; the folder is returned either way.
        dir.mkdirs();
        return dir;
    }

    /**
     * Makes the path and everything below it readable by other apps (such as the installer).
     */
    public static void chmodRecursive(String path) {
        File file = new File(path);
        // The false argument grants read to every user, not only the owner; a directory also needs
        // execute so its entries can be reached.
        file.setReadable(true, false);
        if (file.isDirectory()) {
            file.setExecutable(true, false);
            File[] children = file.listFiles();
            // listFiles gives null on an I/O error, and the null check then ends the loop.
            for (int i = 0; children != null && i < children.length; i++) {
                chmodRecursive(children[i].getPath());
            }
        }
    }

    /**
     * Fills the url's imei_sub placeholder with the device id, as FenvezoPolyUtils.fillDeviceIds
     * does.
     */
    public static String replaceImeiInUrl(Context context, String url) {
        // String.replace replaces every occurrence, so each imei_sub in the url gets the completed
        // device id.
        return url.replace("imei_sub", DeviceIdUtil.completeImei(AdRequestBuilder.getDeviceId(context)));
    }

    /**
     * The server's reply, or "" when the request fails.
     */
    public static String postJson(Context context, String url, JSONObject json) {
        try {
            // Any exception from the request is logged and becomes the empty reply, so callers
            // must treat an empty reply as failure.
            return FenvezoPolyUtils.postJson(url, json.toString());
        } catch (Exception e) {
            AdLogger.error(e);
            return "";
        }
    }

    /**
     * True when the app declares the SDK's landing page activity.
     */
    public static boolean hasAppActivity(Context context) {
        Intent intent = new Intent();
        // resolveActivity returns null when the manifest lacks the activity, so callers can avoid
        // a start that would throw ActivityNotFoundException.
        intent.setClassName(context, getAppActivityName());
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    public static String getAppActivityName() {
        // The name is built from AdView's proxy package, not from the package of context.
        return AdView.getProxyPackName() + ".AdActivity";
    }

    public static void openInBrowser(Context context, String url, int act, JSONObject extra) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the start work from a non-Activity context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A view id for devices without View.generateViewId.
     */
    public static int nextId() {
        // AtomicInteger keeps ids unique across threads without a lock.
        return lastId.incrementAndGet();
    }

    /**
     * Acts on a click {url, extra}: the coordinates fill the url's __DOWN_X__, __DOWN_Y__, __UP_X__
     * and __UP_Y__ placeholders (absolute) and __RE_DOWN_X__ ... (relative, 0-1000); a download ad
     * (extra act 2, the extra a JSONObject or its text) starts AppDownloader on the url; any other
     * landing page opens in the SDK's activity when the app declares it, else in the browser.
     * Returns the url acted on.
     */
    public static String handleAdClick(Context context, JSONObject click, String absCoord, String relCoord) {
        // Absolute coordinates are filled first with prefix "__", then relative ones with "__RE_".
        // For example, absCoord {"down_x":"120"} turns __DOWN_X__ into 120 but leaves
        // __RE_DOWN_X__ alone, because that placeholder has only one underscore before DOWN.
        String url = fillCoords(fillCoords(click.optString("url"), absCoord, "__"), relCoord, "__RE_");
        // optJSONObject gives null when extra is missing or is a string, so its text is parsed
        // next. Text that is not JSON, including the empty text of a missing extra, falls back to
        // an empty object.
        JSONObject extraJson = click.optJSONObject("extra");
        if (extraJson == null) {
            try {
                extraJson = new JSONObject(click.optString("extra"));
            } catch (JSONException e) {
                extraJson = new JSONObject();
            }
        }
        // optInt defaults to 0, so an empty extra takes the landing-page path.
        if (extraJson.optInt("act") == 2) {
            AppDownloader.start(context, url, extraJson);
        } else if (hasAppActivity(context)) {
            Intent it = new Intent();
            it.setClassName(context, getAppActivityName());
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.putExtra("url", url);
            // The extra travels to the activity as JSON text, not as a Bundle.
            it.putExtra("extra", extraJson.toString());
            context.startActivity(it);
        } else {
            openInBrowser(context, url, 1, extraJson);
        }
        return url;
    }

    /**
     * Each key of coord is uppercased and wrapped in prefix and "__", and that placeholder is
     * replaced everywhere in the url.
     */
    private static String fillCoords(String url, String coord, String prefix) {
        try {
            JSONObject json = new JSONObject(coord);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // url is reassigned per key, so an exception partway through still returns the
                // keys already filled.
                url = url.replace(prefix + key.toUpperCase() + "__", json.getString(key));
            }
        } catch (Exception e) {
            // No coordinates (""): the placeholders stay.
        }
        return url;
    }
}
