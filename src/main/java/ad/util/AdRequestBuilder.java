/*
 * Gathers device, app, network and screen data and assembles it into JSON ad-request bodies with
 * media, device, network, client, geo and adslots sections. The three build methods share the same
 * body and differ only in how the media id, the single slot's size and its render flag are chosen.
 * Slot sizes come from adSlotConfigs, which setAdSlotSize fills; it must run before a build for
 * its values to apply. App id, channel id, device id and display metrics are cached in static
 * fields on first use. The public static package-name and version overrides are read at build time
 * in place of what the package manager reports.
 */
package ad.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.fenvezo.polyunion.view.FenvezoPolyUtils;
import com.fenvezo.polyunion.view.PolySdkHelper;

public class AdRequestBuilder {
    /**
     * Per-slot settings keyed by slot id. The builders read width, height and capacity from an
     * entry with optInt, so a missing key falls back to the screen-derived or default value.
     */
    public static HashMap<String, JSONObject> adSlotConfigs = new HashMap<>();
    public static ArrayList<String> adSlotIds = new ArrayList<>();
    /**
     * Loaded lazily from manifest meta-data by getChannelId. setChannelId replaces it, and a
     * non-null value is never reloaded.
     */
    private static String channelId;
    private static String appId;
    /**
     * Result of the last getDeviceId lookup. It starts empty, so the first call does the telephony
     * lookup.
     */
    private static String cachedDeviceId = "";
    public static boolean initialized = false;
    private static String cachedInfo = "";
    /**
     * Overrides for the app section of each request. A name or package that passes isNotBlank, or
     * a versionCode above 0, is sent instead of the package manager's value.
     */
    public static String versionName = null;
    public static int versionCode = 0;
    public static String packageName = null;
    /**
     * Sent verbatim as screen_orientation. Nothing in this class assigns it, so it stays 0 unless
     * a caller sets it.
     */
    public static int screenOrientation = 0;
    /**
     * Filled on the first getDisplayMetrics call and reused afterwards, so later rotations or
     * display changes are not reflected.
     */
    private static DisplayMetrics displayMetrics = null;

    public static String getAppId(Context context) {
        // Only null triggers a read. A null from the meta-data lookup is therefore retried on
        // every call, while any non-null value stays cached, including the literal Unknown that
        // the builders test for.
        if(appId == null) {
            appId = PolySdkHelper.readMetaData(context, "FENVEZO_SDK_APP_ID");
        }

        return appId;
    }

    public static String getChannelId(Context context) {
        // Same lazy pattern as getAppId. A value set through setChannelId is returned without
        // touching the manifest.
        if(channelId == null) {
            channelId = PolySdkHelper.readMetaData(context, "FENVEZO_SDK_CHANNEL_ID");
        }

        return channelId;
    }

    public static void setChannelId(Context context, String id) {
        channelId = id;
    }

    public static void setAdSlotSize(String slotid, int width, int height) {
        // An existing entry is updated in place, so keys already on it, such as capacity, survive.
        // Otherwise a fresh object holding only the size is stored.
        JSONObject json = adSlotConfigs.get(slotid);
        if(json != null) {
            try {
                json.put("width", width);
                json.put("height", height);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            json = new JSONObject();

            try {
                json.put("width", width);
                json.put("height", height);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Re-putting an existing object changes nothing. For a new object, this put is what
        // registers it.
        adSlotConfigs.put(slotid, json);
    }

    /**
     * Always returns an object with all four keys; any position that was not parsed stays 0.
     */
    public static JSONObject parseVersion(String version) {
        JSONObject json = new JSONObject();
        int[] result = new int[]{0, 0, 0, 0};
        // Splits on literal dots and uses at most the first four parts; missing parts stay 0. For
        // example, 8.1 gives major 8, minor 1, micro 0, build 0.
        String[] vers = version.split("\\.");

        for(int index = 0; index < vers.length && index < result.length; ++index) {
            try {
                // A part that is not a plain integer leaves its slot at 0, and the loop goes on to
                // the next part. For example, 10.x yields major 10 and minor 0.
                result[index] = Integer.parseInt(vers[index]);
            } catch (Exception e) {
                AdLogger.error("version:" + Build.VERSION.RELEASE);
            }
        }

        try {
            json.put("major", result[0]);
            json.put("minor", result[1]);
            json.put("micro", result[2]);
            json.put("build", result[3]);
        } catch (Exception e) {
            AdLogger.error(e);
        }

        return json;
    }

    /**
     * Returns type, cid and lac for a GSM or CDMA cell, or an empty object.
     */
    public static JSONObject getCellInfo(Context context) {
        JSONObject cellInfo = new JSONObject();

        try {
            // Any exception on the way, such as a permission failure, is logged and the object is
            // returned as filled so far.
            TelephonyManager telManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            CellLocation cellLocation = telManager.getCellLocation();
            AdLogger.debug(new Object[]{"getLocation cell:", "" + (cellLocation)});

            int phoneType = telManager.getPhoneType();
            // A null location, or a phone type other than GSM or CDMA, leaves the object empty.
            // The cast follows the phone type, so each branch reads its own fields into the same
            // cid and lac keys.
            if(cellLocation != null) {
                if(phoneType == TelephonyManager.PHONE_TYPE_GSM){
                    GsmCellLocation gsmLocation = (GsmCellLocation)cellLocation;
                    cellInfo.put("type", 0);
                    cellInfo.put("cid", gsmLocation.getCid());
                    cellInfo.put("lac", gsmLocation.getLac());
                }else if(phoneType == TelephonyManager.PHONE_TYPE_CDMA){
                    CdmaCellLocation cdmaLocation = (CdmaCellLocation)cellLocation;
                    // CDMA base station id and network id are sent under the GSM key names; type 1
                    // tells them apart from type 0.
                    cellInfo.put("type", 1);
                    cellInfo.put("cid", cdmaLocation.getBaseStationId());
                    cellInfo.put("lac", cdmaLocation.getNetworkId());
                }
            }
        } catch (Exception e) {
            AdLogger.error(e);
        }

        return cellInfo;
    }

    /**
     * Returns the cached id if present. Otherwise it tries the telephony device id, then
     * DeviceIdUtil.getDeviceId for slot 1, and for a 14-digit result it looks for a 15-digit
     * per-slot id. It never returns null.
     */
    public static String getDeviceId(Context context) {
        String deviceId;
        // A cached value that passes isNotBlank is returned as is. Otherwise the lookup below
        // runs, and its outcome replaces the cache.
        if(FenvezoPolyUtils.isNotBlank(cachedDeviceId)) {
            deviceId = cachedDeviceId;
        } else {
            TelephonyManager telManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            boolean isOk = false;
            // Without the phone-state permission (and on recent platform versions) this call
            // throws; the id then comes from the fallback below, or stays "".
            deviceId = null;
            try {
                deviceId = telManager.getDeviceId();
            } catch (SecurityException e) {
                AdLogger.error(e);
            }
            if(deviceId == null) {
                // DeviceIdUtil is asked for slot 1 only when the platform call gave null, either
                // by returning null or by throwing.
                deviceId = DeviceIdUtil.getDeviceId(context.getApplicationContext(), 1);
            }

            if(deviceId != null && !deviceId.equals("")) {
                // A 14-digit id is probably a MEID; look for a 15-digit IMEI in the SIM slots instead
                if(deviceId.length() == 14) {
                    try {
                        // Reflection on the manager's runtime class finds the public getPhoneCount
                        // and getImei(int). Any failure is swallowed and leaves the 14-digit id in
                        // place.
                        Class<?> telClass = Class.forName(telManager.getClass().getName());
                        Method getPhoneCount = telClass.getMethod("getPhoneCount", new Class[0]);
                        getPhoneCount.setAccessible(true);
                        // A phone count of 0 skips the loop and keeps the 14-digit id.
                        int phoneCount = ((Integer)getPhoneCount.invoke(telManager, new Object[0])).intValue();
                        Method methodgetImei = telClass.getMethod("getImei", new Class[]{Integer.TYPE});
                        methodgetImei.setAccessible(true);

                        // Slots are tried in order and the first 15-character result wins. For
                        // example, with two slots where slot 0 returns null and slot 1 a 15-digit
                        // value, slot 1's value is kept.
                        for(int slot = 0; slot < phoneCount; ++slot) {
                            String imei = (String)methodgetImei.invoke(telManager, new Object[]{Integer.valueOf(slot)});
                            if(imei != null && !imei.equals("") && imei.length() == 15) {
                                deviceId = imei;
                                isOk = true;
                                break;
                            }
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reached only when no getImei slot gave 15 characters; the same scan repeats
                    // with getDeviceId(int) as the per-slot source.
                    if(!isOk) {
                        try {
                            Class<?> telClass = Class.forName(telManager.getClass().getName());
                            Method getPhoneCount = telClass.getMethod("getPhoneCount", new Class[0]);
                            getPhoneCount.setAccessible(true);
                            int phoneCount = ((Integer)getPhoneCount.invoke(telManager, new Object[0])).intValue();

                            for(int slot = 0; slot < phoneCount; ++slot) {
                                Method methodgetDeviceId = TelephonyManager.class.getMethod("getDeviceId", new Class[]{Integer.TYPE});
                                methodgetDeviceId.setAccessible(true);
                                String slotDeviceId = (String)methodgetDeviceId.invoke(telManager, new Object[]{Integer.valueOf(slot)});
                                if(slotDeviceId != null && !slotDeviceId.equals("") && slotDeviceId.length() == 15) {
                                    deviceId = slotDeviceId;
                                    break;
                                }
                            }
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // A null or empty id after both sources becomes the empty string, which keeps the
                // never-null contract and is what gets cached.
                deviceId = "";
            }

            // Stored after every lookup, whether the id is 15, 14 or 0 characters, so later calls
            // return it without asking the telephony service again.
            cachedDeviceId = deviceId;
        }
        return deviceId;
    }

    public static String getMacAddress(Context context) {
        String mac = "";
        // Both branches need this check to pass; without it the result is the empty string.
        if(FileUtil.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            if(Build.VERSION.SDK_INT>=23){
                // On API 23 and above, the named secure setting is read instead of the Wi-Fi
                // connection info. Settings.Secure.getString returns null when the key has no
                // value, so this path can return null.
                mac = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
            }else{
                try {
                    WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wInfo = wifiMgr.getConnectionInfo();
                    AdLogger.debug(wInfo.getMacAddress());
                    mac = wInfo.getMacAddress();
                } catch (Exception ignored) { }
            }

        }
        return mac;
    }

    /**
     * The int holds the first octet in its low byte, and shifts bind tighter than &, so each term
     * is one byte. Example: 0x0100A8C0 gives 192.168.0.1.
     */
    private static String intToIp(int i) {
        return (i & 255) + "." + (255 & i >> 8) + "." + (255 & i >> 16) + "." + (255 & i >> 24);
    }

    /**
     * Walks interfaces and their addresses in enumeration order and returns the first that is
     * neither loopback nor link-local, which may be IPv6. Returns null when none qualifies or
     * listing fails.
     */
    private static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            while(interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();

                while(addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if(!address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getIpAddress(Context ctx) {
        String origIP = "";
        String result = "";
        WifiManager wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi that is on but not connected has address 0; the interface address is used then.
        if(wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo().getIpAddress() != 0) {
            origIP = intToIp(wifiManager.getConnectionInfo().getIpAddress());
        } else {
            origIP = getLocalIpAddress();
        }
        // Null becomes empty so the split has a string to work on. Splitting the empty string
        // gives one empty part, and the trim below then returns the empty string.
        if(origIP == null) {
            origIP = "";
        }

        // Pad each part to three digits
        for(String seg : origIP.split("\\.")) {
            if(seg.length() == 1) {
                seg = "00" + seg;
            } else if(seg.length() == 2) {
                seg = "0" + seg;
            }

            result = result + seg + ".";
        }

        result = result.substring(0, result.length() - 1);
        return result;
    }

    public static int getConnectionType(Context context) {
        // Without the phone-state permission the subtype stays unknown (0).
        int networkType = 0;
        try {
            networkType = ((TelephonyManager)context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
        } catch (SecurityException e) {
            AdLogger.error(e);
        }
        ConnectivityManager conManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        // Without the network-state permission, networkInfo stays null and the method returns 0.
        if(FileUtil.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            networkInfo = conManager.getActiveNetworkInfo();
        }

        // The network must be both available and connected; anything less gives 0.
        if(networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            switch(networkInfo.getType()) {
                // Only a mobile connection looks at the telephony subtype.
                case ConnectivityManager.TYPE_MOBILE:
                    // Codes: 1 for GPRS, EDGE, CDMA, 1xRTT and iDEN; 2 for UMTS, EVDO, HSPA-family
                    // and eHRPD; 3 for LTE; 0 for any other subtype, including unknown.
                    switch(networkType) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return 1;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return 2;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return 3;
                        default:
                            return 0;
                    }
                // Wi-Fi maps to 4; any other connection type maps to 0.
                case ConnectivityManager.TYPE_WIFI:
                    return 4;
                default:
                    return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * JSONException from its puts reaches the caller instead of being caught here; the builders'
     * catch then ends the build early.
     */
    public static JSONObject getNetworkInfo(Context ctx) throws JSONException {
        TelephonyManager telManager = (TelephonyManager)ctx.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Without the phone-state permission the subtype stays unknown (0) and no imsi is sent.
        int networkType = 0;
        try {
            networkType = telManager.getNetworkType();
        } catch (SecurityException e) {
            AdLogger.error(e);
        }
        ConnectivityManager conManager = (ConnectivityManager)ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Unlike getConnectionType, there is no permission check before reading the active
        // network.
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        JSONObject result = new JSONObject();
        // ip is always present, possibly empty, while type is added only when a connected network
        // exists.
        result.put("ip", getIpAddress(ctx));
        if(networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            switch(networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    // Numbering differs from getConnectionType: 3 for GPRS, EDGE, CDMA, 1xRTT and
                    // iDEN; 4 for UMTS, EVDO, HSPA-family and eHRPD; 5 for LTE; 2 for unknown or
                    // unlisted subtypes.
                    switch(networkType) {
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            result.put("type", 2);
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            result.put("type", 3);
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            result.put("type", 3);
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            result.put("type", 4);
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            result.put("type", 3);
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            result.put("type", 4);
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            result.put("type", 4);
                            break;
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            result.put("type", 3);
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            result.put("type", 4);
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            result.put("type", 4);
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            result.put("type", 4);
                            break;
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            result.put("type", 3);
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            result.put("type", 4);
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            result.put("type", 5);
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            result.put("type", 4);
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            result.put("type", 4);
                            break;
                        default:
                            result.put("type", 2);
                    }
                    break;
                // Wi-Fi is 1. Bluetooth and every other connection type share 2 with unknown
                // mobile subtypes.
                case ConnectivityManager.TYPE_WIFI:
                    result.put("type", 1);
                    break;
                case ConnectivityManager.TYPE_BLUETOOTH:
                    result.put("type", 2);
                    break;
                default:
                    result.put("type", 2);
            }
        }

        String imsi = null;
        try {
            imsi = telManager.getSubscriberId();
        } catch (SecurityException e) {
            AdLogger.error(e);
        }
        // The key is left out when the subscriber id is null or could not be read.
        if(imsi != null) {
            result.put("imsi", imsi);
        }

        // getCellInfo never returns null, so cellular is always added, as an empty object when no
        // cell data is found.
        if(getCellInfo(ctx) != null) {
            result.put("cellular", getCellInfo(ctx));
        }

        // Built afresh on each call. An empty array is sent when Wi-Fi is off or the permission
        // check fails.
        result.put("wifis", getWifiList(ctx));
        return result;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager conManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(conManager != null) {
            // Compares the type name exactly with WIFI and returns true on the first connected
            // match. No manager or no entries gives false.
            NetworkInfo[] networkInfos = conManager.getAllNetworkInfo();
            if(networkInfos != null) {
                for(int i = 0; i < networkInfos.length; ++i) {
                    if(networkInfos[i].getTypeName().equals("WIFI") && networkInfos[i].isConnected()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static DisplayMetrics getDisplayMetrics(Context ctx) {
        if(displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager)ctx.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }

        return displayMetrics;
    }

    public static JSONArray getWifiList(Context context) {
        JSONArray array = new JSONArray();

        try {
            if(FileUtil.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if(wifiManager.isWifiEnabled()) {
                    // The scan list is sorted in place before the first entries are taken.
                    List<ScanResult> results = wifiManager.getScanResults();
                    // Strongest signal first
                    Collections.sort(results, new Comparator<ScanResult>() {
                        public int compare(ScanResult lhs, ScanResult rhs) {
                            // Levels are negative dBm, so -40 sorts ahead of -70.
                            return rhs.level - lhs.level;
                        }
                    });

                    // At most five networks are reported. The BSSID is lower-cased and the level
                    // is sent as its absolute value, so -40 becomes rssi 40.
                    for(int i = 0; i < results.size() && i < 5; ++i) {
                        ScanResult sr = results.get(i);
                        String mac = sr.BSSID.toLowerCase();
                        JSONObject macjson = new JSONObject();
                        macjson.put("mac", mac);
                        macjson.put("rssi", Math.abs(sr.level));
                        array.put(macjson);
                    }
                }
            }
        } catch (Exception e) {
            // A failure partway through the loop still returns the entries added before it.
            AdLogger.error(e);
        }

        return array;
    }

    /**
     * Builds a request for a caller-given media id and slot. adType 1 selects the fixed banner
     * size when no config exists and sets need_render to 1.
     */
    public static JSONObject buildAdRequest(Context context, int adType, String mediaId, String adslotId) {
        JSONObject result = new JSONObject();
        // All three values come from the cached metrics, so they describe the display as it was on
        // the first call.
        int widthPixels = getDisplayMetrics(context).widthPixels;
        int heightPixels = getDisplayMetrics(context).heightPixels;
        float density = getDisplayMetrics(context).density;

        try {
            JSONObject media = new JSONObject();
            media.put("id", mediaId);
            // channel_id is skipped when it equals the literal Unknown. A null channel id goes to
            // put, which removes the key, so it is absent then too.
            if(!"Unknown".equals(getChannelId(context))) {
                media.put("channel_id", getChannelId(context));
            }

            media.put("type", 1);
            JSONObject app = new JSONObject();
            // Static overrides win over the package manager; versionCode is used only when above
            // 0.
            app.put( "package_name", FenvezoPolyUtils.isNotBlank(packageName) ? packageName : context.getPackageName());
            // A NameNotFoundException here is caught below. Since nothing has been put on result
            // yet, the method then returns an empty object.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            app.put("version_id", FenvezoPolyUtils.isNotBlank(versionName) ? versionName : packageInfo.versionName);
            app.put("versioncode_id", versionCode > 0 ? versionCode : packageInfo.versionCode);
            media.put("app", app);

            JSONObject browser = new JSONObject();
            browser.put("user_agent", FenvezoPolyUtils.getUserAgent(context));
            media.put("browser", browser);
            result.put("media", media);

            JSONObject device = new JSONObject();
            JSONArray deviceIds = new JSONArray();
            // The imei entry (type 1) is added only when the encoded id is non-null and non-empty.
            // The other entries are always added, in type order 2, 4, 6, 8, 9.
            String encodedDeviceId = ImeiEncoder.encode(getDeviceId(context));
            if(encodedDeviceId != null && !encodedDeviceId.equals("")) {
                JSONObject imeiItem = new JSONObject();
                imeiItem.put("type", 1);
                imeiItem.put("id", encodedDeviceId);
                deviceIds.put(imeiItem);
            }

            JSONObject macItem = new JSONObject();
            macItem.put("type", 2);
            macItem.put("id", getMacAddress(context));
            deviceIds.put(macItem);

            JSONObject objAndroidID = new JSONObject();
            objAndroidID.put("type", 4);
            objAndroidID.put("id", AdUtil.getAndroidId(context));
            deviceIds.put(objAndroidID);

            JSONObject uuidItem = new JSONObject();
            uuidItem.put("type", 6);
            uuidItem.put("id", IdUtils.getId());
            deviceIds.put(uuidItem);

            JSONObject sdkIntItem = new JSONObject();
            sdkIntItem.put("type", 8);
            sdkIntItem.put("id", Build.VERSION.SDK_INT);
            deviceIds.put(sdkIntItem);

            JSONObject serialItem = new JSONObject();
            serialItem.put("type", 9);
            serialItem.put("id", FileUtil.getSerialNumber());
            deviceIds.put(serialItem);

            device.put("type", 1);
            device.put("ids", deviceIds);
            device.put("os_type", 1);
            // The release string becomes major, minor, micro and build; for example, 11 gives 11,
            // 0, 0, 0.
            device.put("os_version", parseVersion(Build.VERSION.RELEASE));
            device.put("brand", Build.BRAND);
            device.put("model", Build.MODEL);
            JSONObject screen_size = new JSONObject();
            screen_size.put("width", widthPixels);
            screen_size.put("height", heightPixels);

            device.put("screen_size", screen_size);
            device.put("screen_density", density);
            device.put("screen_orientation", screenOrientation);
            result.put("device", device);

            // A JSONException from getNetworkInfo ends the build here, with media and device
            // already set.
            result.put("network", getNetworkInfo(context));

            JSONObject client = new JSONObject();
            client.put("type", 1);
            // The client version is fixed: major 1, the rest 0.
            client.put("version", parseVersion("1.0"));
            client.put("deeplink", 1);
            result.put("client", client);

            result.put("geo", new JSONObject());

            JSONArray adslots = new JSONArray();

            JSONObject adslot = new JSONObject();
            adslot.put("id", adslotId);
            JSONObject slotConfig = adSlotConfigs.get(adslotId);
            // Default slot size in density-independent units, truncated. For example, 1080 by 2340
            // pixels at density 3.0 gives 360 by 780.
            int slotWidth = (int)(widthPixels / density);
            int slotHeight = (int)(heightPixels / density);
            JSONArray style = new JSONArray();
            int capacity;
            // Precedence: a stored config's width and height, then the fixed 800 by 120 for adType
            // 1, then the screen size above. Capacity is 1 unless the config sets it.
            if(slotConfig!=null){
                slotWidth = slotConfig.optInt("width", slotWidth);
                slotHeight = slotConfig.optInt( "height", slotHeight);
                slotConfig.optInt("adtype", 273);
                capacity = slotConfig.optInt("capacity", 1);
            } else if(adType == 1){
                slotWidth = 800;
                slotHeight = 120;
                capacity = 1;
            } else {
                capacity = 1;
            }

            // need_render is 1 only for adType 1, and the styles array is always sent empty.
            if(adType == 1) {
                adslot.put("size", new JSONObject().put("width", slotWidth).put("height", slotHeight)).put("styles", style).put("capacity", capacity).put("need_render", 1);
            } else {
                adslot.put("size", new JSONObject().put("width", slotWidth).put("height", slotHeight)).put("styles", style).put("capacity", capacity).put("need_render", 0);
            }

            // The adslots array always holds exactly this one slot.
            result.put("adslots", adslots.put(adslot));
        } catch (Exception e) {
            AdLogger.debug(new Object[]{"core", "params" + e.toString()});
        }

        return result;
    }

    /**
     * Same body as buildAdRequest but without an ad type: the slot never gets the 800 by 120
     * default, and need_render is always 0.
     */
    public static JSONObject buildDefaultAdRequest(Context context, String mediaId, String adslotId) {
        JSONObject result = new JSONObject();
        int widthPixels = getDisplayMetrics(context).widthPixels;
        int heightPixels = getDisplayMetrics(context).heightPixels;
        float density = getDisplayMetrics(context).density;

        try {
            JSONObject media = new JSONObject();
            media.put("id", mediaId);
            if(!"Unknown".equals(getChannelId(context))) {
                media.put("channel_id", getChannelId(context));
            }

            media.put("type", 1);
            JSONObject app = new JSONObject();
            app.put( "package_name", FenvezoPolyUtils.isNotBlank(packageName) ? packageName : context.getPackageName());
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            app.put("version_id", FenvezoPolyUtils.isNotBlank(versionName) ? versionName : packageInfo.versionName);
            app.put("versioncode_id", versionCode > 0 ? versionCode : packageInfo.versionCode);
            media.put("app", app);

            JSONObject browser = new JSONObject();
            browser.put("user_agent", FenvezoPolyUtils.getUserAgent(context));
            media.put("browser", browser);
            result.put("media", media);

            JSONObject device = new JSONObject();
            JSONArray deviceIds = new JSONArray();
            String encodedDeviceId = ImeiEncoder.encode(getDeviceId(context));
            if(encodedDeviceId != null && !encodedDeviceId.equals("")) {
                JSONObject imeiItem = new JSONObject();
                imeiItem.put("type", 1);
                imeiItem.put("id", encodedDeviceId);
                deviceIds.put(imeiItem);
            }

            JSONObject macItem = new JSONObject();
            macItem.put("type", 2);
            macItem.put("id", getMacAddress(context));
            deviceIds.put(macItem);

            JSONObject objAndroidID = new JSONObject();
            objAndroidID.put("type", 4);
            objAndroidID.put("id", AdUtil.getAndroidId(context));
            deviceIds.put(objAndroidID);

            JSONObject uuidItem = new JSONObject();
            uuidItem.put("type", 6);
            uuidItem.put("id", IdUtils.getId());
            deviceIds.put(uuidItem);

            JSONObject sdkIntItem = new JSONObject();
            sdkIntItem.put("type", 8);
            sdkIntItem.put("id", Build.VERSION.SDK_INT);
            deviceIds.put(sdkIntItem);

            JSONObject serialItem = new JSONObject();
            serialItem.put("type", 9);
            serialItem.put("id", FileUtil.getSerialNumber());
            deviceIds.put(serialItem);

            device.put("type", 1);
            device.put("ids", deviceIds);
            device.put("os_type", 1);
            device.put("os_version", parseVersion(Build.VERSION.RELEASE));
            device.put("brand", Build.BRAND);
            device.put("model", Build.MODEL);
            JSONObject screen_size = new JSONObject();
            screen_size.put("width", widthPixels);
            screen_size.put("height", heightPixels);

            device.put("screen_size", screen_size);
            device.put("screen_density", density);
            device.put("screen_orientation", screenOrientation);
            result.put("device", device);

            result.put("network", getNetworkInfo(context));

            JSONObject client = new JSONObject();
            client.put("type", 1);
            client.put("version", parseVersion("1.0"));
            client.put("deeplink", 1);
            result.put("client", client);

            result.put("geo", new JSONObject());

            JSONArray adslots = new JSONArray();

            JSONObject adslot = new JSONObject();
            adslot.put("id", adslotId);
            // A stored config overrides width, height and capacity. Without one, the slot is the
            // screen size in density-independent units with capacity 1.
            JSONObject slotConfig = adSlotConfigs.get(adslotId);
            int slotWidth = (int)(widthPixels / density);
            int slotHeight = (int)(heightPixels / density);
            JSONArray style = new JSONArray();
            int capacity;
            if(slotConfig!=null){
                slotWidth = slotConfig.optInt("width", slotWidth);
                slotHeight = slotConfig.optInt( "height", slotHeight);
                capacity = slotConfig.optInt("capacity", 1);
            } else {
                capacity = 1;
            }

            adslot.put("size", new JSONObject().put("width", slotWidth).put("height", slotHeight)).put("styles", style).put("capacity", capacity).put("need_render", 0);

            result.put("adslots", adslots.put(adslot));
        } catch (Exception e) {
            AdLogger.debug(new Object[]{"core", "params" + e.toString()});
        }

        return result;
    }

    /**
     * Same body as buildAdRequest, except the media id comes from the app id instead of a caller
     * argument.
     */
    public static JSONObject buildAdSlotRequest(Context context, int adType, String adslotId){
        JSONObject result = new JSONObject();
        int widthPixels = getDisplayMetrics(context).widthPixels;
        int heightPixels = getDisplayMetrics(context).heightPixels;
        float density = getDisplayMetrics(context).density;
        try {
            JSONObject media = new JSONObject();
            // The manifest app id is used unless it equals the literal Unknown. In that case
            // FileUtil.getCachedAppId is used if non-null and non-empty; otherwise media gets no
            // id.
            if(!"Unknown".equals(getAppId(context))) {
                media.put("id", getAppId(context));
            }else{
                if(FileUtil.getCachedAppId(context)!=null && !("".equals(FileUtil.getCachedAppId(context)))){
                    media.put("id", FileUtil.getCachedAppId(context));
                }
            }

            if(!"Unknown".equals(getChannelId(context))) {
                media.put("channel_id", getChannelId(context));
            }

            JSONObject app = new JSONObject();

            media.put("type", 1);


            app.put( "package_name", FenvezoPolyUtils.isNotBlank(packageName) ? packageName : context.getPackageName());
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            app.put("version_id", FenvezoPolyUtils.isNotBlank(versionName) ? versionName : packageInfo.versionName);
            app.put("versioncode_id", versionCode > 0 ? versionCode : packageInfo.versionCode);
            media.put("app", app);

            JSONObject browser = new JSONObject();
            browser.put("user_agent", FenvezoPolyUtils.getUserAgent(context));
            media.put("browser", browser);
            result.put("media", media);

            JSONObject device = new JSONObject();
            JSONArray deviceIds = new JSONArray();
            String encodedDeviceId = ImeiEncoder.encode(getDeviceId(context));
            if(encodedDeviceId != null && !encodedDeviceId.equals("")) {
                JSONObject imeiItem = new JSONObject();
                imeiItem.put("type", 1);
                imeiItem.put("id", encodedDeviceId);
                deviceIds.put(imeiItem);
            }

            JSONObject macItem = new JSONObject();
            macItem.put("type", 2);
            macItem.put("id", getMacAddress(context));
            deviceIds.put(macItem);

            JSONObject objAndroidID = new JSONObject();
            objAndroidID.put("type", 4);
            objAndroidID.put("id", AdUtil.getAndroidId(context));
            deviceIds.put(objAndroidID);

            JSONObject uuidItem = new JSONObject();
            uuidItem.put("type", 6);
            uuidItem.put("id", IdUtils.getId());
            deviceIds.put(uuidItem);

            JSONObject sdkIntItem = new JSONObject();
            sdkIntItem.put("type", 8);
            sdkIntItem.put("id", Build.VERSION.SDK_INT);
            deviceIds.put(sdkIntItem);

            JSONObject serialItem = new JSONObject();
            serialItem.put("type", 9);
            serialItem.put("id", FileUtil.getSerialNumber());
            deviceIds.put(serialItem);

            device.put("type", 1);
            device.put("ids", deviceIds);


            device.put("os_type", 1);
            device.put("os_version", parseVersion(Build.VERSION.RELEASE));
            device.put("brand", Build.BRAND);
            device.put("model", Build.MODEL);
            JSONObject screen_size = new JSONObject();
            screen_size.put("width", widthPixels);
            screen_size.put("height", heightPixels);

            device.put("screen_size", screen_size);
            device.put("screen_density", density);
            device.put("screen_orientation", screenOrientation);
            result.put("device", device);

            result.put("network", getNetworkInfo(context));

            JSONObject client = new JSONObject();
            client.put("type", 1);
            client.put("version", parseVersion("1.0"));
            client.put("deeplink", 1);
            result.put("client", client);

            result.put("geo", new JSONObject());

            JSONArray adslots = new JSONArray();

            JSONObject adslot = new JSONObject();
            adslot.put("id", adslotId);
            // Slot sizing and need_render follow the same rules as in buildAdRequest.
            JSONObject slotConfig = adSlotConfigs.get(adslotId);
            int slotWidth = (int)(widthPixels / density);
            int slotHeight = (int)(heightPixels / density);
            JSONArray style = new JSONArray();
            int capacity;
            if(slotConfig!=null){
                slotWidth = slotConfig.optInt("width", slotWidth);
                slotHeight = slotConfig.optInt( "height", slotHeight);
                slotConfig.optInt("adtype", 273);
                capacity = slotConfig.optInt("capacity", 1);
            } else if(adType == 1){
                slotWidth = 800;
                slotHeight = 120;
                capacity = 1;
            } else {
                capacity = 1;
            }

            if(adType == 1) {
                adslot.put("size", new JSONObject().put("width", slotWidth).put("height", slotHeight)).put("styles", style).put("capacity", capacity).put("need_render", 1);
            } else {
                adslot.put("size", new JSONObject().put("width", slotWidth).put("height", slotHeight)).put("styles", style).put("capacity", capacity).put("need_render", 0);
            }


            result.put("adslots", adslots.put(adslot));
        } catch (Exception e) {
            // As in the other builders, a failure returns whatever was assembled before it.
            AdLogger.debug(new Object[]{"core", "params" + e.toString()});
        }
        return result;
    }

    /**
     * Reads the context's own current metrics rather than the cached ones.
     */
    public static int dpToPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 is 27.5 plus 0.5, giving 28.
        return (int)(scale * dip + 0.5F);
    }
}
