// Stand-in for the Baidu ad SDK (no ad service here): the native ad manager, under the names its
// callers use.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class a_2 {

    /**
     * The app id given last, for a run to read.
     */
    public static String appId;

    private final a_3 listener;

    public static void a(Context context, String appId) {
        a_2.appId = appId;
    }

    public a_2(Context context, String adId, a_3 listener) {
        this.listener = listener;
    }

    /**
     * Answers on the main thread with up to the requested number of placed ads, or fails.
     */
    public void a(d_2 params) {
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

    public interface a_3 {
        void onNativeLoad(List<NativeResponse> list);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
