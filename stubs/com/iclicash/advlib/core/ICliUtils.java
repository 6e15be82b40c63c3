// Stand-in for the QuTouTiao ad SDK (no ad service here): what a request and a banner report.
package com.iclicash.advlib.core;

import android.os.Bundle;

public class ICliUtils {

    public interface AdContentListener {
        void onContentDelivered(ICliBundle bundle);
    }

    public interface BannerStateListener {
        void onADShown();

        void onADDeliveredResult(boolean isOK, String errInfo);

        void onADEventTriggered(int eventID, Bundle detail);
    }
}
