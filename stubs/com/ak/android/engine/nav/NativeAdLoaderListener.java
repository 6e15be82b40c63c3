// Stand-in for the 360 ad SDK (no ad service here): what a native load reports.
package com.ak.android.engine.nav;

import java.util.ArrayList;

public interface NativeAdLoaderListener {
    void onAdLoadSuccess(ArrayList<NativeAd> ads);

    void onAdLoadFailed(int code, String message);
}
