// Stand-in for the Wangmai ad SDK (no ad service here): what a native request reports.
package com.wangmai.common;

import java.util.List;

public interface WmNativeListener {
    void onNativepresent(List<NativeWmResponse> nativeList);

    void onNativeFail(String message);
}
