/*
 * Static helpers for starting the aggregation SDK. They resolve the app id from the manifest
 * meta-data or a saved default, store that default and trigger the config fetch; a helper that
 * splits a timestamp into hour and minute sits alongside them.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import ad.util.AdLogger;

public class PolySdkHelper {

    public static int[] getHourAndMinute(long time) {
        // Formats in the default time zone, then finds each field by position. With a four-digit
        // year, the first hyphen is at index 4, the triple hyphen at 10 and the first colon at 15,
        // so the hour is characters 13 to 14 and the minute is characters 16 to 17.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd---HH:mm:ss");
        String hms = simpleDateFormat.format(new Date(time));
        int dateIndex = hms.indexOf("-");
        int hourIndex = hms.indexOf("---");
        int minIndex = hms.indexOf(":");
        int day = Integer.parseInt(hms.substring(dateIndex + 4, hourIndex));
        int month = Integer.parseInt(hms.substring(dateIndex + 1, dateIndex + 3));
        int hour = Integer.parseInt(hms.substring(hourIndex + 3, hourIndex + 5));
        int min = Integer.parseInt(hms.substring(minIndex + 1, minIndex + 3));
        // Returns {hour, minute}, for example {9, 5} for 09:05.
        int[] hour_min = new int[]{hour,min};
        AdLogger.debug("getHourAndMin:  " + hour_min);
        return hour_min;
    }

    /**
     * The app's start call: keeps appId as the default and fetches the config for the app's id
     * (FENVEZO_POLY_APPID of the manifest when it has one).
     */
    public static void init(Context context, String appId) {
        // The default is saved first so that getAppId, which falls back to it when the manifest
        // has no entry, already finds it.
        saveDefaultAppId(context, appId);
        initSdk(context, getAppId(context));
    }

    /**
     * 初始化SDK
     */
    public static void initSdk(Context context, String appId) {
        AdLogger.debug("initPolySDK");
        // Only starts the fetch; PolyConfigLoader skips it when a pull is not due, one is already
        // running or there is no network.
        PolyConfigLoader.fetchConfig(context, appId);
    }


    /**
     * 通过在配置文件中的meta-data获取属性
     *
     * @param context context
     * @param name    name
     * @return return
     */
    public static String readMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (info != null) {
                if (info.metaData != null) {
                    // Any meta-data type is accepted and turned into text with toString, so an
                    // integer entry comes back as its decimal digits.
                    Object object = info.metaData.get(name);
                    if (object != null) {
                        String value = object.toString();
                        if (value != null) {
                            return value;
                        } else {
                            AdLogger
                                    .warn("Could not read " + name
                                            + " meta-data from AndroidManifest.xml.");
                        }
                    }
                }
            }
        } catch (Exception e) {
            AdLogger
                    .warn("Could not read " + name
                            + " meta-data from AndroidManifest.xml.");
            e.printStackTrace();
        }
        // "Unknown" stands for every failure: no package info, no meta-data bundle, no such key,
        // or an exception.
        return "Unknown";
    }

    /**
     * Kept in the same preferences file as the config. It is read only when the manifest has no
     * FENVEZO_POLY_APPID.
     */
    public static void saveDefaultAppId(Context context, String appId) {
        SharedPreferences preferences = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("fenvezo_poly_default_appid", appId);
        editor.commit();
    }

    /**
     * 获取项目中设置的APPID
     *
     * @return String
     */
    public static String getAppId(Context context) {
        String result = readMetaData(context, "FENVEZO_POLY_APPID");
        // A manifest value that is literally "Unknown" cannot be told apart from a missing entry,
        // so it also falls back.
        if ("Unknown".equals(result)) {
            SharedPreferences preferences = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
            // Returns an empty string when no default has been saved.
            return preferences.getString("fenvezo_poly_default_appid", "");
        }
        return result;
    }
}
