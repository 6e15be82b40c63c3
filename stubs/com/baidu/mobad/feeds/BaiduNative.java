// Stand-in for the Baidu ad SDK (no ad service here): the native ad manager under its plain name.
package com.baidu.mobad.feeds;

import android.content.Context;

public class BaiduNative extends a_2 {

    public BaiduNative(Context context, String adId, BaiduNativeNetworkListener listener) {
        super(context, adId, listener);
    }

    /**
     * Nothing to free.
     */
    public void a() {
    }

    public interface BaiduNativeNetworkListener extends a_3 {
    }
}
