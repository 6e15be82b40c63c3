/*
 * Static helpers for an ad SDK: decoding bundled images, reading screen metrics, checking the
 * network, making HTTP requests and choosing which ad channel serves a slot. recordConfigPull and
 * shouldPullConfig share one preferences file and together allow config pulls until three failures
 * or one success in a day. pickWeightedSource then reads the loaded config and draws a channel at
 * random by weight. Network calls go through openConnection, which installs a delegating trust
 * manager and picks a carrier proxy by APN. checkSdkAsync posts device data via postJson and keeps
 * that data in deviceIdJson, which fillDeviceIds later substitutes into URL placeholders.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

import ad.util.AdLogger;
import ad.util.RemoteConstants;
import com.fenvezo.union.AdView;
import config.AdSlotConfig;

public class FenvezoPolyUtils {

    private static boolean initialized = false;
    /**
     * Carrier HTTP proxy that openConnection uses when the mobile APN starts with cmwap, uniwap or
     * 3gwap; ctWapProxy below serves APNs starting with ctwap.
     */
    private static final Proxy wapProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
    // 天翼无线宽带代理:
    private static final Proxy ctWapProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.200", 80));
    /**
     * Device-id JSON last built by checkSdkAsync on its worker thread; it is empty until then, and
     * fillDeviceIds returns URLs unchanged while it is blank.
     */
    public static String deviceIdJson = "";

    /**
     * Decodes a classpath resource under /res/, so "x.png" reads "/res/x.png"; when the resource
     * is absent the stream is null, decodeStream returns null and so does this method.
     */
    public static Bitmap loadBitmap(String imagePath) {
        InputStream is = FenvezoPolyUtils.class.getResourceAsStream("/res/" + imagePath);
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                AdLogger.error(e);
            }
        }
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // Goes through the application context's window manager, so any Context works, and fills
        // in the metrics of the default display.
        WindowManager windowMgr = (WindowManager) context
                .getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowMgr.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * Treats null, empty and whitespace-only strings as blank, since trim strips leading and
     * trailing characters up to the space character.
     */
    public static boolean isNotBlank(String s) {
        return s != null && !"".equals(s.trim());
    }

    /**
     * Success resets the failure count to 0 and stores the day's success, and failure adds 1. The
     * pull time is stored in both cases.
     */
    public static void recordConfigPull(Context context, boolean success) {
        // Same private preferences file and keys that shouldPullConfig reads, so both methods must
        // keep these names in step.
        SharedPreferences sharedPreferences = context.getSharedPreferences("fenvezo_poly_config", context.MODE_PRIVATE);

        // 1.记录拉取配置的次数，如果成功，则置为0，如果失败，则加1
        int pullcount = sharedPreferences.getInt("polyconfigpullcount", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (!success) {
            pullcount++;
            editor.putInt("polyconfigpullcount", pullcount);
        } else {
            editor.putInt("polyconfigpullcount", 0);
            // The success flag is never cleared here; only shouldPullConfig resets it, once it
            // detects a new day.
            editor.putBoolean("polyconfigissuccess", true);
        }
        // 2.记录操作的系统时间
        editor.putLong("polyconfigpulltime", System.currentTimeMillis());
        // commit writes synchronously, so a shouldPullConfig call made right after sees the new
        // count.
        editor.commit();
    }

    /**
     * 判断当前是否需要拉取配置文件。
     * 当日拉取次数少于3次且当日未拉取成功时返回 true；跨天后计数和成功状态会被重置。
     */
    public static boolean shouldPullConfig(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("fenvezo_poly_config", context.MODE_PRIVATE);
        // A missing time reads as 0, so the elapsed time below is the whole epoch time; for hours
        // 0–23 and minutes 0–59 the remaining span is at most a day, so the counters are reset.
        long lastPullTime = sharedPreferences.getLong("polyconfigpulltime", 0);
        boolean isSuccess = sharedPreferences.getBoolean("polyconfigissuccess", false);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // 获取上次拉取时间点对应的小时和分钟
        int[] lastPullPoint = PolySdkHelper.getHourAndMinute(lastPullTime);
        // 上次拉取时间到当天结束还剩多少分钟
        int leftMinutes = (23 - lastPullPoint[0]) * 60 + (60 - lastPullPoint[1]);
        // 剩余毫秒数是多少
        long leftMillseconds = leftMinutes * 60 * 1000;

        // Example: a last pull at 22:30 gives (23-22)*60 + (60-30) = 90 minutes, or 5,400,000 ms;
        // if now is more than 90 minutes later, midnight has passed. The int product peaks at
        // 1440*60*1000 = 86,400,000, which fits in an int.
        long now = System.currentTimeMillis();

        int pullcount = sharedPreferences.getInt("polyconfigpullcount", 0);
        // 如果上次的拉取时间点对应的时间到现在的时间差 大于剩余毫秒数， 说明上次的拉取时间对应的数据应是前一天的
        if (now - lastPullTime > leftMillseconds) {
            // 则将拉取次数致为0，拉取行为致为失败。
            editor.putInt("polyconfigpullcount", 0);
            // Persisted as well, so later calls and recordConfigPull start the new day from zero.
            editor.putBoolean("polyconfigissuccess", false);
            editor.commit();
            // 且拉取次数参数值为0，拉取行为也为false
            pullcount = 0;
            isSuccess = false;
        }

        // 次数不足且没有成功 则可以去拉取
        if (pullcount < 3 && !isSuccess) {
            // Example: two stored failures and no success return true; a third failure makes the
            // count 3 and stops pulls until the next day, and so does any success.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Finds the config block for the slot whose type and adroiid match, reads each channel's
     * weight, and draws one channel with probability proportional to its weight. Channels in
     * banlist keep their slot object but get weight 0, so they are never drawn. Returns null when
     * nothing matches, when all weights are 0 or when the config cannot be parsed.
     */
    public static AdSlotConfig pickWeightedSource(Context context, String adroiid, int viewType, ArrayList<Integer> banlist) {
        AdSlotConfig slot = null;
        // The config text comes from PolyConfigLoader; any parse error or missing key below lands
        // in the catch and leaves slot null.
        String config = PolyConfigLoader.getConfig(context);
        try {
            JSONObject json = new JSONObject(config);
            AdLogger.debug("" + config);
            JSONObject data = json.getJSONObject("result");
            JSONArray jarr = data.getJSONArray("Slots");

            // 将广告类型映射为配置中的广告位类型
            int type = 0;
            // The view type is a code that maps to the slot type stored in the config. Unknown
            // codes fall back to type 4.
            switch (viewType) {
                case 4:
                    type = 4;
                    break;
                case 20151018:
                    type = 1;
                    break;
                case 20151019:
                    type = 2;
                    break;
                case 20151020:
                    type = 3;
                    break;
                case 20151027:
                    type = 2;
                    break;
                default:
                    type = 4;
                    break;
            }

            JSONArray configArray = new JSONArray();
            // Only the first slot entry matching both type and adroiid is used; with no match
            // configArray stays empty and every weight stays 0.
            for (int i = 0; jarr != null && i < jarr.length(); i++) {
                JSONObject obj = jarr.getJSONObject(i);
                if (type == 0)
                    break;
                if (Integer.parseInt(obj.getString("type")) == type && obj.getString("adroiid").equals(adroiid)) {
                    configArray = obj.getJSONArray("config");
                    break;
                }
            }

            float baiduDevide = 0, gdtDevide = 0, fenvezoDevide = 0, sougouDevide = 0, oadDevide = 0;
            float totalDevide = 0;
            AdSlotConfig baiduSlot = null;
            AdSlotConfig gdtSlot = null;
            AdSlotConfig fenvezoSlot = null;
            AdSlotConfig sougouSlot = null;
            AdSlotConfig oadSlot = null;
            if (configArray != null && configArray.length() > 0) {
                // Each known channel code sets its own weight, parsed from the "devide" string,
                // and its own slot; an unknown code is skipped, and a repeated code overwrites the
                // earlier entry.
                for (int j = 0; j < configArray.length(); j++) {
                    JSONObject item = configArray.getJSONObject(j);
                    int channel = Integer.parseInt(item.getString("channel"));
                    if (channel == 0) {
                        fenvezoDevide = Float.valueOf(item.getString("devide"));
                        if (banlist.contains(channel)) {
                            fenvezoDevide = 0;
                        }
                        // Channel 0 is built with empty tracking URLs, while the other channels
                        // pass viewTrackUrl and clickTrackUrl through optString, which gives ""
                        // when a key is absent.
                        fenvezoSlot = new AdSlotConfig(item.getString("appid"), item.getString("id"), fenvezoDevide, 0, "fenvezo", "", "");

                    } else if (channel == 32) {
                        baiduDevide = Float.valueOf(item.getString("devide"));
                        if (banlist.contains(channel)) {
                            baiduDevide = 0;
                        }
                        baiduSlot = new AdSlotConfig(item.getString("appid"), item.getString("id"), baiduDevide, 32, "baidu", item.optString("viewTrackUrl"), item.optString("clickTrackUrl"));

                    } else if (channel == 34) {
                        gdtDevide = Float.valueOf(item.getString("devide"));
                        if (banlist.contains(channel)) {
                            gdtDevide = 0;
                        }
                        gdtSlot = new AdSlotConfig(item.getString("appid"), item.getString("id"), gdtDevide, 34, "gdt", item.optString("viewTrackUrl"), item.optString("clickTrackUrl"));

                    } else if (channel == 35) {
                        sougouDevide = Float.valueOf(item.getString("devide"));
                        if (banlist.contains(channel)) {
                            sougouDevide = 0;
                        }
                        sougouSlot = new AdSlotConfig(item.getString("appid"), item.getString("id"), sougouDevide, 35, "sougou", item.optString("viewTrackUrl"), item.optString("clickTrackUrl"));

                    } else if (channel == 30) {
                        oadDevide = Float.valueOf(item.getString("devide"));
                        if (banlist.contains(channel)) {
                            oadDevide = 0;
                        }
                        oadSlot = new AdSlotConfig(item.getString("appid"), item.getString("id"), oadDevide, 30, "oad", item.optString("viewTrackUrl"), item.optString("clickTrackUrl"));
                    }
                }
                totalDevide = fenvezoDevide + baiduDevide + gdtDevide + sougouDevide + oadDevide;
            }
            // rand runs from 1 to about 1000 times the total weight. Example: weights 0.5, 0.3 and
            // 0.2 for channels 0, 32 and 34 give a total of 1.0 and a rand of 1..1000; 1–500 picks
            // channel 0, 501–800 channel 32 and 801–1000 channel 34. With a total of 0, rand is 1,
            // no range matches and slot stays null.
            int rand = (int) (1000 * Math.random() * totalDevide) + 1;
            // The ranges are laid end to end in the fixed order 0, 32, 34, 35, 30, so each
            // channel's share of rand equals its weight over the total.
            if (rand > 0 && rand <= 1000 * fenvezoDevide) {
                slot = fenvezoSlot;
            } else if (rand > 1000 * fenvezoDevide && rand <= (fenvezoDevide + baiduDevide) * 1000) {
                slot = baiduSlot;
            } else if (rand > (fenvezoDevide + baiduDevide) * 1000 && rand <= (fenvezoDevide + baiduDevide + gdtDevide) * 1000) {
                slot = gdtSlot;
            } else if (rand > (fenvezoDevide + baiduDevide + gdtDevide) * 1000 && rand <= (fenvezoDevide + baiduDevide + gdtDevide + sougouDevide) * 1000) {
                slot = sougouSlot;
            } else if (rand > (fenvezoDevide + baiduDevide + gdtDevide + sougouDevide) * 1000 && rand <= (totalDevide) * 1000) {
                slot = oadSlot;
            }
        } catch (Exception e) {
            AdLogger.debug(e);
        }
        // Logging of the chosen slot has its own try, so a getter failure cannot turn a found slot
        // into null.
        if (slot != null) {
            try {
                AdLogger.debug(slot.getPlatform() + "---" + slot.getAdSlotId() + "---" + slot.getAppId() + "----" + slot.getPosition()+ "----" + slot.getScore());
            } catch (Exception e) {
                AdLogger.debug(e);
            }
        }

        return slot;
    }

    /**
     * Returns true only when an active network reports connected; a missing service, no active
     * network or an exception such as a missing network-state permission all yield false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null && info.isConnected())
                    return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            AdLogger.error("The android.permission.ACCESS_NETWORK_STATE needed!");
            return false;
        }
    }

    public static void setRoundedBackground(Context context, View v) {
        // 45 density-independent pixels converted to pixels, for example 90 px at density 2.0.
        int radius = (int) (45 * getDisplayMetrics(context).density);
        // Half-transparent black fill (alpha 0x80) with a fully transparent 1-pixel stroke.
        int solidcolor = Color.parseColor("#80000000");
        int strokecolor = Color.parseColor("#00000000");

        GradientDrawable drawable = new GradientDrawable();  //创建drawable
        drawable.setColor(solidcolor); //设置背景色
        drawable.setCornerRadius(radius); //设置圆形角度
        drawable.setStroke(1, strokecolor);//设置边框宽度和颜色
        // View.setBackground exists only from API 16, so on older systems the view keeps its
        // current background.
        if (Build.VERSION.SDK_INT >= 16) {
            v.setBackground(drawable);
        }
    }

    /**
     * Replaces the process-wide default socket factory for HttpsURLConnection with a TLS context
     * whose trust manager logs each check and then hands it to the platform's default trust
     * manager, so certificate checks keep the system's result. Any failure is printed and leaves
     * the previous default in place.
     */
    public static void installTrustManager() {
        try {
            // 证书校验交给系统默认的 TrustManager，只额外打印日志
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // With a null KeyStore the factory uses the system's trusted certificates; the first
            // manager it returns is taken as the X.509 one.
            final X509TrustManager systemTrustManager = (X509TrustManager) factory.getTrustManagers()[0];

            TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    AdLogger.info("skyapp", "checkClientTrusted");
                    systemTrustManager.checkClientTrusted(chain, authType);
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    AdLogger.info("skyapp", "checkServerTrusted");
                    systemTrustManager.checkServerTrusted(chain, authType);
                }
            }};

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
            // Affects every HttpsURLConnection created afterwards in the process, not only those
            // from openConnection, and it runs again on each openConnection call.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens, but does not connect, a connection for the URL. Wi-Fi wins when available; otherwise
     * a mobile network picks a carrier proxy by APN prefix, and anything else connects directly.
     * The caller connects and reads; both timeouts are in milliseconds and the User-Agent comes
     * from getUserAgent.
     */
    public static HttpURLConnection openConnection(Context context, String url,
                                                   int load_timeout, int read_timeout) throws IOException {

        URL _url = new URL(url);
        HttpURLConnection urlConnection;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Runs before the connection is created, so an https URL picks up the newly installed
        // default socket factory.
        installTrustManager();

        // 按网络类型选择连接方式，WAP 接入点走运营商代理
        if (wifi != null && wifi.isAvailable()) {
            AdLogger.debug(new Object[]{"", "WIFI is available"});
            urlConnection = (HttpURLConnection) _url.openConnection();
        } else if (gprs != null && gprs.isAvailable()) {
            // getExtraInfo holds the APN name on mobile networks; it is lowercased so "CMWAP" and
            // "cmwap" match alike, and null becomes "", which takes the direct branch.
            String apn = gprs.getExtraInfo();
            if (apn != null) {
                apn = apn.toLowerCase();
            } else {
                apn = "";
            }
            AdLogger.debug(new Object[]{"current APN", apn});

            if (apn.startsWith("cmwap")
                    || apn.startsWith("uniwap")
                    || apn.startsWith("3gwap")) {
                urlConnection = (HttpURLConnection) _url.openConnection(wapProxy);
            } else if (apn.startsWith("ctwap")) {
                urlConnection = (HttpURLConnection) _url.openConnection(ctWapProxy);
            } else {
                urlConnection = (HttpURLConnection) _url.openConnection();
            }
        } else {
            urlConnection = (HttpURLConnection) _url.openConnection();
        }
        urlConnection.setConnectTimeout(load_timeout);// (单位：毫秒)
        urlConnection.setReadTimeout(read_timeout); // (单位：毫秒)
        // An empty User-Agent is sent when none was stored.
        urlConnection.setRequestProperty("User-Agent", getUserAgent(context));
        return urlConnection;
    }

    /**
     * 异步HTTP GET请求，只打印返回结果
     *
     * @param context
     * @param url
     */
    public static void httpGetAsync(final Context context, final String url) {
        (new Thread(new Runnable() {
            // Runs on its own thread because network I/O cannot run on the caller's thread.
            // Failures are only logged; the reader and the connection are closed either way.
            public void run() {
                HttpURLConnection con = null;
                BufferedReader br = null;
                try {
                    Log.e("zhangsan", "HttpGet  Url: " + url);
                    StringBuilder sb = new StringBuilder();
                    con = openConnection(context, url, 30000, 30000);
                    con.connect();

                    // For status codes of 400 and up, getInputStream throws, and the catch below
                    // only logs the error.
                    br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String line = null;
                    // readLine drops line endings, so the logged body is the response lines joined
                    // without separators.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    Log.e("zhangsan", "AdUtil.get: " + String.format(
                            "Header: %d/%d %d %s \t%s", sb.length(), con.getContentLength(), con.getResponseCode(),
                            con.getResponseMessage(), sb));

                    if (con.getContentLength() < 0) {
                        new StringBuilder("{error}");
                    }
                } catch (Exception ex) {
                    AdLogger.error(ex);
                } finally {
                    try {
                        if (br != null)
                            br.close();
                    } catch (Exception e) {
                        AdLogger.error(e);
                    }
                    if (con != null)
                        con.disconnect();
                }
            }
        })).start();
    }

    /**
     * Reads the value stored under "User-Agent" in its own preferences file and returns "" until
     * something writes it.
     */
    public static String getUserAgent(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                "fenvezo.sdk.ua", Context.MODE_PRIVATE);
        return pref.getString("User-Agent", "");
    }

    /**
     * 请求校验接口验证设备的合法性，并通过 listener 回调结果。
     * @param context 上下文
     * @param appId SDK的appId
     * @param slotId SDK的代码位id
     * @param adSlot 广告位配置
     * @param listener 校验结果回调
     */
    public static void checkSdkAsync(final Context context, final String appId, final String slotId, final AdSlotConfig adSlot, final AdContainer.CheckCallback listener) {
        (new Thread(new Runnable() {
            // Runs off the caller's thread, and the listener callbacks run on this worker thread,
            // so a listener that touches views must switch threads itself.
            public void run() {
                try {
                    // The built JSON is kept in the static field so that fillDeviceIds can later
                    // fill URL placeholders with the same ids, even when the check request fails.
                    deviceIdJson = AdView.
                            getOtherSdkCheckJson(context, appId, slotId, adSlot.getPosition());
                    String resultJson = postJson(RemoteConstants.url("https://ads.example/sdkcheck.shtml"), deviceIdJson);// 第三方SDK打开校验接口
                    // postJson returns "" for a non-200 status, which makes this constructor
                    // throw, so such responses reach onError rather than onFailure.
                    JSONObject json = new JSONObject(resultJson);
                    // success is read as a string: only "true", in any letter case, counts, and a
                    // missing key gives "" and so leads to onFailure.
                    boolean result = Boolean.parseBoolean(json.optString("success"));
                    if (result) {// 成功
                        listener.onSuccess();
                    } else {// 失败
                        String msg = json.optString("msg");
                        listener.onFailure(msg);
                    }
                } catch (Exception ex) {
                    AdLogger.error(ex);
                    listener.onError();
                }
            }
        })).start();
    }

    /**
     * Sends json as a POST body and returns the response body only for status 200, otherwise "".
     * It opens the connection directly, so the carrier proxy choice and User-Agent of
     * openConnection do not apply; both timeouts are 6 seconds.
     */
    public static String postJson(String url, String json) throws IOException {
        InputStream is = null;
        OutputStream out = null;
        ByteArrayOutputStream bytestream = null;
        String result = "";
        byte[] byteArray = new byte[1024];
        int ch = -1;
        URL realUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
        conn.setRequestMethod("POST");
        //发送POST请求必须设置如下两行
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setReadTimeout(6000);
        conn.setConnectTimeout(6000);
        conn.setUseCaches(false);
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        conn.setRequestProperty("accept", "application/json");

        // With a null or empty body, nothing is sent and "" is returned without reading a
        // response. The streams and the connection are closed also when an exception is thrown.
        try {
            if (json != null && !TextUtils.isEmpty(json)) {
                //设置内容长度
                conn.setRequestProperty("Content-Length", String.valueOf(json.getBytes().length));
                //获取conn对应的输出流
                out = conn.getOutputStream();
                //发送请求参数
                out.write(json.getBytes());
                //flush输出流的缓冲
                out.flush();
                out.close();

                // The first getResponseCode call performs the exchange, and the call below returns
                // the cached code.
                AdLogger.error("doJsonPost: conn" + conn.getResponseCode());

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {//连接成功

                    is = conn.getInputStream();
                    bytestream = new ByteArrayOutputStream();
                    // Copies the body in 1024-byte chunks; toString decodes it with the platform
                    // default charset, which on Android is UTF-8.
                    while ((ch = is.read(byteArray)) != -1) {
                        bytestream.write(byteArray, 0, ch);
                    }
                    bytestream.flush();
                    result = bytestream.toString();
                }
            }
        } finally {
            if (out != null) {
                out.close();
            }

            conn.disconnect();

            if (is != null) {
                is.close();
            }

            if (bytestream != null) {
                bytestream.close();
            }
        }
        return result;
    }

    /**
     * 对传进来的url 中的占位符 做填充处理，将设备信息 填充到url中形成最终的 请求连接
     * {"ids":[{"id":"000000000000000","type":1},{"id":"00:00:00:00:00:00","type":2}]}
     * @param url 含占位符的链接
     * @return 如果 设备信息json  或者 url 为空，则直接返回原始的url， 否则填充后再返回
     */
    public static String fillDeviceIds(String url) {
        String newUrl = url;
        if (!isNotBlank(deviceIdJson) || !isNotBlank(newUrl)) {
            return newUrl;
        }
        String imei = "";
        String mac = "";
        String androidid = "";
        String chipid = "";
        try {
            JSONObject json = new JSONObject(deviceIdJson);
            JSONArray jsonArray = json.optJSONArray("ids");
            // Each entry's type picks the id: 1 imei, 2 mac, 3 androidid, 4 chipid, and a later
            // entry of the same type overwrites an earlier one. If "ids" is missing, jsonArray is
            // null, the loop throws, and the catch returns the URL unchanged.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tmp = jsonArray.getJSONObject(i);
                if (tmp.optInt("type") == 1) {
                    imei = tmp.optString("id");
                } else if (tmp.optInt("type") == 2) {
                    mac = tmp.optString("id");
                } else if (tmp.optInt("type") == 3) {
                    androidid = tmp.optString("id");
                } else if (tmp.optInt("type") == 4) {
                    chipid = tmp.optString("id");
                }
            }
            // replace substitutes every occurrence. Example: "a?m=mac_sub&i=imei_sub" with only a
            // type 2 id "x" becomes "a?m=x&i=", since a missing id stays "" and just removes its
            // placeholder.
            if (newUrl.contains("imei_sub")) {
                newUrl = newUrl.replace("imei_sub", imei == null? "" : imei);
            }
            if (newUrl.contains("mac_sub")) {
                newUrl = newUrl.replace("mac_sub", mac == null? "" : mac);
            }
            if (newUrl.contains("androidid_sub")) {
                newUrl = newUrl.replace("androidid_sub", androidid == null? "" : androidid);
            }
            if (newUrl.contains("chipid_sub")) {
                newUrl = newUrl.replace("chipid_sub", chipid == null? "" : chipid);
            }
        } catch (Exception ex) {
            AdLogger.error(ex);
        }

        return newUrl;
    }
}
