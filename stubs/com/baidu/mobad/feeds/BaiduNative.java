// Stand-in for the Baidu ad SDK (no ad service here): the native ad manager.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNative {

    /**
     * The app id given last, for a run to read.
     */
    public static String appId;

    private final BaiduNativeNetworkListener listener;

    public static void a(Context context, String appId) {
        BaiduNative.appId = appId;
    }

    public BaiduNative(Context context, String adId, BaiduNativeNetworkListener listener) {
        this.listener = listener;
    }

    /**
     * Answers on the main thread with up to the requested number of placed ads, or fails.
     */
    public void a(RequestParameters params) {
        final List<NativeResponse> ads = NativeResponse.take(params.count);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ads.isEmpty()) {
                    listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
                } else {
                    listener.onNativeLoad(ads);
                }
            }
        });
    }

    /**
     * Nothing to free.
     */
    public void a() {
    }

    public interface BaiduNativeNetworkListener {
        void onNativeLoad(List<NativeResponse> list);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
