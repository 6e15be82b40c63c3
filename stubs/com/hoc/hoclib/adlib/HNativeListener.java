// Stand-in for the HTXD ad SDK (no ad service here): what a native fetch reports.
package com.hoc.hoclib.adlib;

public interface HNativeListener {
    void onNativeAdIsReady(NativeADDataInfo data);

    void onLoadNativeAdFail();
}
