/*
 * Stores the Context that the splash ad subclasses use to build and show their ads.
 */
package app.ad.splash;

import android.content.Context;

/**
 * 开屏广告显示抽象类
 */
public abstract class BaseSplashAd {

    protected Context context;

    public BaseSplashAd(Context context){
        this.context=context;
    }
}
