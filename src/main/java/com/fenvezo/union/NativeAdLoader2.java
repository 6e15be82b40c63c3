/*
 * Connects a NativeAds request object to a NativeAd2 and its listener. The constructor builds the
 * NativeAds with this loader and the slot id. A ResponseHandler from createResponseHandler turns a
 * result into a stored ad list on NativeAd2 plus a listener call posted to NativeAd2's main-thread
 * handler. refresh and the report methods forward to NativeAds while it exists, and release drops
 * it so those calls then do nothing.
 */
package com.fenvezo.union;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ad.util.AdRequestBuilder;
import splash.NativeAds;

public class NativeAdLoader2 {
    NativeAds loader;
    Context context;
    public NativeAdListener2 listener;
    public NativeAd2 nativeAd;

    public Handler handler = new Handler(Looper.getMainLooper());

    public Context getContext() {
        return this.context;
    }

    public NativeAdLoader2(Context context, NativeAd2 nativeAd, String slotId) {
        this.context = context;
        this.nativeAd = nativeAd;
        this.loader = new NativeAds(this, slotId);
    }

    public ResponseHandler createResponseHandler() {
        return new ResponseHandler();
    }

    public static void logEvent(String slotId, int w, int h) {
        AdRequestBuilder.setAdSlotSize(slotId, w, h);
    }

    public void refresh() {
        if (this.loader != null) {
            this.loader.refresh();
        }
    }

    public void reportImpression(Context context, String adSign, View v) {
        if (this.loader != null) {
            this.loader.setAdImpression(context, adSign, v);
        }
    }

    public String reportClick(Context context, String adSign, View v) {
        if (this.loader != null) {
            return this.loader.handleNativeClick(context, adSign, v);
        }
        return "";
    }

    /**
     * Only NativeAds is dropped; the listener and the NativeAd2 stay referenced.
     */
    public void release() {
        this.loader = null;
    }

    /**
     * Not attached to a Looper: sendReady and sendFailed build a Bundle message and call
     * handleMessage directly on the calling thread, and only the listener call moves to the main
     * thread.
     */
    public class ResponseHandler implements Handler.Callback {

        /**
         * The ad object is serialized here and parsed again in handleMessage, so it must hold a
         * nativeAds array.
         */
        public void sendReady(JSONObject ad) {
            Message msg = Message.obtain();
            Bundle b = new Bundle();
            b.putString("rq_data", ad.toString());
            b.putString("method", "onAdReady");
            msg.obj = b;
            this.handleMessage(msg);
        }

        public void sendFailed(String error) {
            Message msg = Message.obtain();
            Bundle b = new Bundle();
            b.putString("rq_data", error);
            b.putString("method", "onAdFailed");
            msg.obj = b;
            this.handleMessage(msg);
        }

        @Override
        public boolean handleMessage(Message msg) {
            Bundle b = (Bundle) msg.obj;
            // A message with no method, or with an unknown one, is ignored and returns false.
            String method = b.getString("method");
            final String data = b.getString("rq_data");
            if (method != null && method.equals("onAdReady")) {
                try {
                    // Unparsable data or a missing or non-array nativeAds goes to sendFailed,
                    // which re-enters handleMessage and posts onAdFailed.
                    JSONObject ob = new JSONObject(data);
                    JSONArray ads = ob.getJSONArray("nativeAds");
                    NativeAdLoader2.this.nativeAd.setAds(ads);
                    // setAds has reported an empty list as a failure.
                    if (ads.length() == 0) {
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendFailed("no ad returned!!");
                    return false;
                }

                // Reached only when NativeAd2 holds the new ads.
                nativeAd.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener receives null, so readers must get the ad's data through
                        // NativeAd2's getters.
                        NativeAdLoader2.this.listener.onAdReady(null);
                    }
                });
            } else if (method != null && method.equals("onAdFailed")) {
                nativeAd.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        NativeAdLoader2.this.listener.onAdFailed(data);
                    }
                });
            }
            return false;
        }
    }
}
