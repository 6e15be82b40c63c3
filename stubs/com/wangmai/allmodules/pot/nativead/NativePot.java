// Stand-in for the Wangmai ad SDK (no ad service here): a native request, sent when made.
package com.wangmai.allmodules.pot.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.wangmai.common.NativeWmResponse;
import com.wangmai.common.WmNativeListener;

import java.util.ArrayList;
import java.util.List;

public class NativePot {

    /**
     * Answers on the main thread with the placed ads, or fails.
     */
    public NativePot(Activity activity, String appId, String token, String adId, final WmNativeListener listener) {
        NativeWmResponse.appId = appId;
        NativeWmResponse.token = token;
        // Unlike the Wangmai SDK, this fetches nothing: it answers with placed as copied now, and
        // ignores activity and adId.
        final List<NativeWmResponse> ads = new ArrayList<>(NativeWmResponse.placed);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ads.isEmpty()) {
                    listener.onNativeFail("no ad");
                } else {
                    listener.onNativepresent(ads);
                }
            }
        });
    }
}
