/*
 * Loads one banner ad through the ICliFactory/AdRequest SDK into the caller's ViewGroup and
 * reports its life cycle to an AdStateListener. load builds an AdRequest from a factory made
 * lazily from an Activity context, binds a state listener and a content listener to the shared
 * ADBanner, then calls InvokeADV. The content listener stores the delivered ICliBundle in a field
 * that the shown and clicked callbacks read for their reports, and it shows the banner from a task
 * passed to ScheduleUtils. Each failure raises a daily counter; the tenth failure of the day
 * starts a FallbackLoader and resets the counter, and a shown ad also resets it to zero.
 */
package ad.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import ad.callback.AdStateListener;
import ad.config.AdTypeCodes;
import com.dz.ad.bean.AdInfo;
import com.dz.ad.dex.utils.DexLog;
import com.dz.ad.utils.AdUtils;
import com.dz.ad.utils.PrefsManager;
import com.dz.ad.utils.ScheduleUtils;
import com.iclicash.advlib.core.AdRequest;
import com.iclicash.advlib.core.ICliBundle;
import com.iclicash.advlib.core.ICliFactory;
import com.iclicash.advlib.core.ICliUtils;
import com.iclicash.advlib.ui.banner.ADBanner;
import fallback.FallbackLoader;

public class QuTouTiaoBannerLoader extends BaseNativeAd {

    /**
     * Created by initQuery; load uses it without a null check, so initQuery must have run before
     * load.
     */
    private ADBanner bannerView;
    /**
     * Built lazily by getFactory, and only when mContext is an Activity; otherwise it stays null.
     */
    private ICliFactory factory;
    /**
     * Last bundle handed to the content listener. The shown and clicked callbacks report only
     * while it is non-null, and release sets it back to null.
     */
    private ICliBundle bundle;

    public QuTouTiaoBannerLoader(Context context, boolean isForceHighLight,
            int titleColor, int descColor) {
        super(context, isForceHighLight, titleColor, descColor);
    }

    @Override
    protected void initQuery() {
        if (bannerView == null) {
            bannerView = new ADBanner(mContext);
        }
    }

    @Override
    public void release() {
        // release only drops the three references; it makes no SDK call.
        if (bannerView != null) {
            bannerView = null;
        }
        if (factory != null) {
            factory = null;
        }
        if (bundle != null) {
            bundle = null;
        }
    }

    /**
     * Returns null for a non-Activity context, which makes load return without any failure report.
     */
    private ICliFactory getFactory() {
        if (factory == null && mContext instanceof Activity) {
            factory = new ICliFactory((Activity) mContext);
        }
        return factory;
    }

    @Override
    public void load(final ViewGroup viewGroup, final AdInfo info,
            final AdStateListener listener) {
        super.load(viewGroup, info, listener);
        final ICliFactory iCliFactory = getFactory();
        // No factory or no request ends the load silently: the listener gets neither a failure nor
        // a show.
        if (iCliFactory == null) {
            return;
        }
        final AdRequest adRequest = iCliFactory.getADRequest();
        if (adRequest == null) {
            return;
        }
        bannerView.setAdRequest(adRequest);
        bannerView.setStateListener(createStateListener(viewGroup, info, listener));
        adRequest.bindAdContentListener(
                createContentListener(viewGroup, info, listener, bannerView));
        // info.adId is read without a null check, so info must be non-null here.
        adRequest.InvokeADV(info.adId, 1, 100, 100);
    }

    /**
     * 广告状态回调
     */
    protected ICliUtils.BannerStateListener createStateListener(
            final ViewGroup viewGroup, final AdInfo info,
            final AdStateListener listener) {
        return new ICliUtils.BannerStateListener() {
            @Override
            public void onADShown() {
                // A shown ad resets today's failure count, so handleFailure reaches its threshold
                // only through failures since the last shown ad.
                PrefsManager
                        .getInstance(AdTypeCodes.getContext())
                        .setDailyInt("Load.qu.tou.tiao.fail.times", 0);
                // The report needs the bundle's click URL; if no bundle has arrived yet or release
                // cleared it, the show is logged but not reported.
                if (bundle != null && listener != null) {
                    listener.onShown(info, "1",
                            "ad_qutt",
                            AdUtils.buildReportMap(bundle.onClickURL, info));
                }
                DexLog.logCaller("onADShown");
            }

            @Override
            public void onADDeliveredResult(boolean isOK, String errInfo) {
                DexLog.logCaller("onADDeliveredResult");
            };

            /**
             * 广告触点事件回调
             */
            @Override
            public void onADEventTriggered(int eventID, Bundle detail) {
                // Every triggered event is reported as a click, whatever its eventID.
                if (bundle != null && listener != null) {
                    listener.onClicked(info, "2",
                            "ad_qutt",
                            AdUtils.buildReportMap(bundle.onClickURL, info));
                }
            }
        };
    }

    /**
     * 广告内容下发回调
     */
    private ICliUtils.AdContentListener createContentListener(
            final ViewGroup viewGroup, final AdInfo info,
            final AdStateListener listener,
            final ADBanner bannerView) {
        return new ICliUtils.AdContentListener() {
            @Override
            public void onContentDelivered(ICliBundle iCliBundle) {
                // A null delivery replaces the stored bundle and is reported as a failure.
                bundle = iCliBundle;
                if (bundle == null) {
                    if (listener != null) {
                        listener.onFailed(info, "4",
                                "ad_qutt");
                    }
                    // Counts toward the daily fallback threshold in handleFailure.
                    handleFailure(info);
                } else {
                    // Showing is deferred to a scheduled task, which reads the bundle field again
                    // when it runs.
                    ScheduleUtils.scheduleTask(new Runnable() {
                        @Override
                        public void run() {
                            // release() may have dropped the bundle since this was scheduled.
                            if (bundle == null) {
                                return;
                            }
                            // A null lastError means the content can be shown. Any error, "No
                            // more ADs from pool" or another, counts as a failure.
                            if (bundle.lastError == null) {
                                if (listener != null) {
                                    listener.onPrepare();
                                    listener.onIdle();
                                }
                                // The banner is placed in viewGroup first, then UpdateView fills
                                // it with the bundle's content.
                                AdUtils.showAdContent(mContext, viewGroup, "ad_qutt",
                                        info, bannerView);
                                bannerView.UpdateView(bundle);
                            } else {
                                if (listener != null) {
                                    listener.onFailed(info,
                                            "4",
                                            "ad_qutt");
                                }
                                handleFailure(info);
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Adds one to today's stored count. Example: a stored 9 becomes 10, which starts
     * FallbackLoader with the partner id and cache flag and stores 0; a stored 3 just becomes 4.
     * With null info the new count is stored but the fallback never starts.
     */
    private void handleFailure(AdInfo info) {
        int time =
                PrefsManager.getInstance(AdTypeCodes.getContext()).getDailyInt(
                        "Load.qu.tou.tiao.fail.times") + 1;
        PrefsManager.getInstance(AdTypeCodes.getContext()).setDailyInt(
                "Load.qu.tou.tiao.fail.times", time);
        if (time >= 10 && info != null) {
            new FallbackLoader().load(AdTypeCodes.getContext(),info.adPartnerId, info.isCache, true);
            PrefsManager.getInstance(AdTypeCodes.getContext()).setDailyInt(
                    "Load.qu.tou.tiao.fail.times", 0);
        }
    }
}
