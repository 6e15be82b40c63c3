// Stand-in for the 360 ad SDK (no ad service here): its entry point.
package com.ak.android.shell;

import android.content.Context;

import com.ak.android.engine.nav.NativeAdLoaderListener;
import com.ak.android.engine.navbase.AdSpace;
import com.ak.android.engine.navbase.NativeAdLoader;

public class AKAD {

    public static NativeAdLoader getNativeAdLoader(Context context, NativeAdLoaderListener listener, AdSpace adSpace) {
        return new NativeAdLoader(listener, adSpace);
    }
}
