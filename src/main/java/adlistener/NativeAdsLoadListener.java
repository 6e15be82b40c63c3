/*
 * Callback pair for a native ad request: a list of responses on success, or a message on failure.
 */
package adlistener;

import com.fenvezo.polyunion.view.NativeAdsResponse;

import java.util.ArrayList;

/**
 * What a poly native request (PolyNativeAd) reports: the ads gathered so far, or why none came.
 */
public interface NativeAdsLoadListener {
    void onLoadSuccess(ArrayList<NativeAdsResponse> responseList);

    void onLoadFail(String msg);
}
