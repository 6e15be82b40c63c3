// Stand-in for the QuTouTiao ad SDK (no ad service here): makes requests.
package com.iclicash.advlib.core;

import android.app.Activity;

public class ICliFactory {

    public ICliFactory(Activity activity) {
    }

    public AdRequest getADRequest() {
        return new AdRequest();
    }
}
