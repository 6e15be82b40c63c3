// Stand-in for the GDT ad SDK (no ad service here): a template ad's view, showing the ad's title.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qq.e.comm.pi.AdData;

public class NativeExpressADView extends TextView {

    private final NativeADDataRef ad;
    private final NativeExpressAD.NativeExpressADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    NativeExpressADView(Context context, final NativeADDataRef ad, final NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.ad = ad;
        this.listener = listener;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.clicks++;
                listener.onADClicked(NativeExpressADView.this);
            }
        });
    }

    public AdData getBoundData() {
        return ad;
    }

    /**
     * On the main thread: shows the title, reports the render, then the exposure.
     */
    public void render() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setText(ad.getTitle());
                listener.onRenderSuccess(NativeExpressADView.this);
                ad.impressions++;
                listener.onADExposure(NativeExpressADView.this);
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
