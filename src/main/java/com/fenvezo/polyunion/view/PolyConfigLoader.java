/*
 * Downloads the aggregation config for an app id on a worker thread, and stores it in shared
 * preferences once it parses as a JSON object. fetchConfig gates the request on the pull check, an
 * in-flight flag and the network state. saveConfig validates and writes the text, and getConfig
 * reads the stored text back.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import ad.util.AdLogger;
import ad.util.RemoteConstants;

/**
 * Fetches the aggregation config over HTTP on a background thread and keeps it in the
 * "fenvezo_poly_config" preferences.
 */
class PolyConfigLoader {

    /**
     * 是否正在请求聚合配置文件
     */
    private static boolean isRequesting = false;

    /**
     * 拉取聚合配置
     * 先判断是否可以拉取
     * 后判断网络
     * 再发起请求
     */
    public static void fetchConfig(final Context context, final String appId) {
                /*
                1. 是否可以拉取
                2. 是否正在请求
                 */
        if (FenvezoPolyUtils.shouldPullConfig(context) && !isRequesting) {
            if (FenvezoPolyUtils.isNetworkConnected(context)) {
                // Called before the request is sent, so it runs whether or not the download later
                // succeeds.
                FenvezoPolyUtils.recordConfigPull(context, false);
                // Set on the calling thread before the worker starts and cleared in the worker's
                // finally block, so a success, an exception or a bad response all allow the next
                // fetch.
                isRequesting = true;
                String path = RemoteConstants.url("https://config.example/api/v1/adm/Appoptimal?appId=") + appId + "&queryType=1";
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        ByteArrayOutputStream bos = null;
                        InputStream is = null;
                        HttpURLConnection conn = null;
                        try {
                            bos = new ByteArrayOutputStream();
                            conn = (HttpURLConnection) new URL(path).openConnection();
                            conn.setDoInput(true);
                            // Connect and read each time out after 6000 ms; a timeout lands in the
                            // catch and nothing is saved.
                            conn.setConnectTimeout(6000);
                            conn.setReadTimeout(6000);
                            conn.setRequestMethod("GET");
                            conn.connect();
                            // The status code is only logged. For error statuses getInputStream
                            // throws, so the catch logs it and the stored config is left
                            // unchanged.
                            int responseCode = conn.getResponseCode();
                            AdLogger.debug(responseCode + " " + conn.getRequestMethod());
                            is = conn.getInputStream();
                            byte[] temp = new byte[1024];
                            int len = 0;
                            while (-1 != (len = is.read(temp))) {
                                bos.write(temp, 0, len);
                            }
                            AdLogger.debug("poly config== " + bos.toString());
                            // Tabs, newlines and carriage returns become spaces and the ends are
                            // trimmed before validation, so the stored text is a single line.
                            saveConfig(context, bos.toString().replaceAll("[\\t\\n\\r]", " ").trim());
                        } catch (Exception e) {
                            AdLogger.error(e);
                        } finally {
                            try {
                                if (is != null) {
                                    is.close();
                                }
                                if (bos != null) {
                                    bos.close();
                                }
                                if (conn != null) {
                                    conn.disconnect();
                                }
                            } catch (Exception e) {
                                AdLogger.error(e);
                            }
                            isRequesting = false;
                        }
                    }
                });
                thread.start();
            }
        }
    }

    private static void saveConfig(Context context, String config) {
        if (FenvezoPolyUtils.isNotBlank(config)) {
            // 不是合法的JSON则不保存
            try {
                // The text is parsed only to validate it; text that is not a JSON object returns
                // early and keeps whatever config was stored before.
                final JSONObject json = new JSONObject(config);
            } catch (Exception e) {
                return;
            }
            SharedPreferences preferences = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("fenvezo_poly_config_new", config);
            editor.putBoolean("polyconfigissuccess", true);
            // commit writes synchronously on this worker thread, so getConfig sees the new value
            // once it returns.
            editor.commit();
        }
    }

    public static String getConfig(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
        // Returns an empty string until a valid config has been saved.
        return preferences.getString("fenvezo_poly_config_new", "");
    }
}
