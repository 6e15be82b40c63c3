// Stand-in for the QuTouTiao ad SDK (no ad service here): the banner view that shows a delivered ad.
package com.iclicash.advlib.ui.banner;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.iclicash.advlib.core.AdRequest;
import com.iclicash.advlib.core.ICliBundle;
import com.iclicash.advlib.core.ICliUtils;

public class ADBanner extends View {

    private AdRequest adRequest;
    private ICliUtils.BannerStateListener stateListener;
    private ICliBundle bundle;

    public ADBanner(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bundle != null) {
                    bundle.clicks++;
                    stateListener.onADEventTriggered(1, new Bundle());
                }
            }
        });
    }

    public void setAdRequest(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public void setStateListener(ICliUtils.BannerStateListener listener) {
        stateListener = listener;
    }

    /**
     * Shows the bundle; the banner reports it shown on the main thread after this call.
     */
    public void UpdateView(final ICliBundle bundle) {
        // This stub draws nothing for the bundle; the QuTouTiao banner renders the ad's content.
        this.bundle = bundle;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                bundle.impressions++;
                stateListener.onADShown();
            }
        });
    }
}
