/*
 * Requests one feed ad for a single placement from the AdClient SDK, renders it into one of two
 * inflated layouts and reports shown, clicked and failed events to an AdStateListener. load builds
 * a one-entry Muti request list, creates an AdClient kept in a field, and asks it for one ad with
 * the listener from createListener. That listener keeps the first returned AdData in a field,
 * fills a three-image layout for template 102 or a big-image layout for any other template, and
 * adds it to the caller's ViewGroup. Impressions go through showAd, which is called at once and
 * again on each expand to true until a scheduled showAd task clears the expand callback. Each
 * failure raises a daily counter; the fifth starts a FallbackLoader and resets it, and a usable ad
 * also resets it.
 */
package ad.loader;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ad.callback.AdShowCallback;
import ad.callback.AdStateListener;
import com.dz.ad.bean.AdInfo;
import com.dz.ad.dex.utils.DexLog;
import com.dz.ad.utils.AdUtils;
import com.dz.ad.utils.ListUtils;
import com.dz.ad.utils.PrefsManager;
import com.dz.ad.utils.ScheduleUtils;
import com.sogou.feedads.api.AdClient;
import com.sogou.feedads.api.AdData;
import com.sogou.feedads.api.SimpleAdMutiRequestListener;
import com.sogou.feedads.data.entity.request.Muti;
import com.androidquery.AQuery;
import res.R;
import ad.config.AdTypeCodes;
import fallback.FallbackLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜狗
 */
public class SouGouFeedLoader extends BaseNativeAd {

    /**
     * AQuery bound to mContext, created by initQuery and used to load images and set text in the
     * inflated layout.
     */
    private AQuery viewQuery;
    /**
     * Replaced on each load that has a request to send; exposed by getClient and set to null by
     * release.
     */
    private AdClient adClient;
    /**
     * Ad from the latest onComplete. The click listener reads this field at click time, so a later
     * result replaces the ad that an older view's click acts on.
     */
    private AdData adData;
    /**
     * First image URL of the current ad, used in every report map; createListener empties it on
     * each load, and it stays empty when the ad has no usable image.
     */
    private String imageUrl = "";

    public SouGouFeedLoader(Context context, boolean isForceHighLight, int titleColor,
                            int descColor) {
        super(context, isForceHighLight, titleColor, descColor);
    }

    @Override
    protected void initQuery() {
        if (viewQuery == null) {
            viewQuery = new AQuery(mContext);
        }
    }

    public AdClient getClient() {
        return adClient;
    }

    @Override
    public void release() {
        // viewQuery is cleared but not set to null, so initQuery keeps the same instance
        // afterwards.
        if (viewQuery != null) {
            viewQuery.clear();
        }
        if (adData != null) {
            adData = null;
        }
        if (adClient != null) {
            adClient = null;
        }
    }

    /**
     * Null info yields an empty list. Otherwise one entry uses the app id stored under key "10" as
     * pid, info.adId as mid, and one ad template.
     */
    private ArrayList<Muti> buildRequests(AdInfo info) {
        ArrayList<Muti> mutis = new ArrayList<>();
        if (info != null) {
            Muti muti = new Muti();
            muti.setPid(AdTypeCodes.getAppId("10"));
            muti.setMid(info.adId);
            muti.addAdTemplate(103, 680, 410);
            mutis.add(muti);
        }
        return mutis;
    }

    @Override
    public void load(final ViewGroup viewGroup, final AdInfo info,
                     final AdStateListener listener) {
        super.load(viewGroup, info, listener);
        try {

            ArrayList<Muti> mutis = buildRequests(info);
            // An empty request list sends nothing and reports nothing to the listener.
            if (!ListUtils.isEmpty(mutis)) {

                adClient =
                        AdClient.newClient().muti(mutis).create();

                // The cast needs an Activity context. A ClassCastException, or any other
                // exception, is printed and reported as a failed load.
                adClient.with((Activity) mContext).muti(0).getAd(1,
                        createListener(viewGroup, info, listener));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from building or sending the request is reported as failure "4" and
            // counted toward the fallback.
            listener.onFailed(info, "4",
                    "ad_sougou");
            recordFailure(info);
        }
    }

    /**
     * Adds one to today's stored count. Example: a stored 4 becomes 5, which starts FallbackLoader
     * and stores 0; a stored 1 just becomes 2. With null info the count is stored but the fallback
     * never starts.
     */
    private void recordFailure(AdInfo info) {
        int time =
                PrefsManager.getInstance(AdTypeCodes.getContext()).getDailyInt(
                        "Load.sou.gou.fail.times") + 1;
        PrefsManager.getInstance(AdTypeCodes.getContext()).setDailyInt(
                "Load.sou.gou.fail.times", time);
        if (time >= 5 && info != null) {
            new FallbackLoader().load(AdTypeCodes.getContext(),info.adPartnerId, info.isCache, true);
            PrefsManager.getInstance(AdTypeCodes.getContext()).setDailyInt(
                    "Load.sou.gou.fail.times", 0);
        }
    }

    /**
     * Null data does nothing. The scheduled task tells the SDK about the impression, reports
     * onShown with the current imageUrl, then clears the expand callback so later expansions stop
     * calling showAd.
     */
    private void showAd(final AdInfo info, final AdData data,
                        final AdStateListener listener) {
        if (data != null) {
            ScheduleUtils.scheduleTask(new Runnable() {
                @Override
                public void run() {
                    // 上报给sdk当前已经曝光了
                    data.onAdImpression(mContext);

                    listener.onShown(info, "1",
                            "ad_sougou",
                            AdUtils.buildReportMap(imageUrl, info));
                    DexLog.logCaller("showSouGouAd");
                    setListener(null);
                }
            });

        }
    }

    /**
     * imageUrl is reset here, when load builds the listener, before any ad arrives.
     */
    private SimpleAdMutiRequestListener createListener(
            final ViewGroup viewGroup, final AdInfo info,
            final AdStateListener listener) {
        imageUrl = "";

        return new SimpleAdMutiRequestListener() {

            @Override
            public void onComplete(List<AdData> list) {
                DexLog.logCaller("onSuccess-onComplete");
                // Cleared first so an ad from an earlier load is never reused.
                adData = null;
                if (!ListUtils.isEmpty(list)) {
                    DexLog.logCaller("onSuccess");
                    // An empty or null list leaves no ad stored. The failure branch runs when no
                    // ad is stored or its template id is 0.
                    adData = list.get(0);
                }
                if (adData == null || adData.getTemplateid() == 0) {
                    listener.onFailed(info, "4",
                            "ad_sougou");
                    recordFailure(info);
                } else {
                    // A usable ad resets today's failure count to 0.
                    PrefsManager
                            .getInstance(AdTypeCodes.getContext()).setDailyInt(
                            "Load.sou.gou.fail.times",
                            0);
                    // imageUrl is taken only from a non-empty first image; otherwise it keeps the
                    // empty value set by createListener.
                    if (adData.getImglist() != null
                            && adData.getImglist().length > 0) {
                        String url = adData.getImglist()[0];
                        if (!TextUtils.isEmpty(url)) {
                            imageUrl = url;
                        }
                    }
                    if (listener != null) {
                        // onPrepare is sent before any view is built.
                        listener.onPrepare();
                    }
                    View marketSurface;
                    TextView title;
                    TextView text;
                    DexLog.logCaller("onSuccess" + adData.getTemplateid());
                    // Template 102 uses the three-image layout; every other non-zero template id
                    // uses the big-image layout.
                    switch (adData.getTemplateid()) {
                        case 102: {
                            marketSurface =
                                    View.inflate(mContext,
                                            R.layout.native_ad_3_sougou,
                                            null);
                            title = marketSurface.findViewById(R.id.tv_title);
                            text = marketSurface.findViewById(R.id.tv_desc);

                            // Indexes 0 to 2 are read without a length check, so template 102
                            // expects at least three image URLs.
                            viewQuery.id(marketSurface.findViewById(R.id.iv_img0))
                                    .image(adData.getImglist()[0]);
                            viewQuery.id(marketSurface.findViewById(R.id.iv_img1))
                                    .image(adData.getImglist()[1]);
                            viewQuery.id(marketSurface.findViewById(R.id.iv_img2))
                                    .image(adData.getImglist()[2]);
                            viewQuery.id(marketSurface.findViewById(R.id.tv_title))
                                    .text(adData.getTitle());
                            // The description field shows the client string.
                            viewQuery.id(marketSurface.findViewById(R.id.tv_desc))
                                    .text(adData.getClient());

                        }
                        break;
                        default: {
                            marketSurface =
                                    View.inflate(mContext,
                                            R.layout.native_ad_big_sougou,
                                            null);
                            title = marketSurface.findViewById(R.id.tv_title);
                            text = marketSurface.findViewById(R.id.tv_desc);


                            // In the big layout the image, title and source are each set only when
                            // non-empty, so the layout's own content stays otherwise.
                            if (adData.getImglist() != null
                                    && adData.getImglist().length > 0) {
                                String url = adData.getImglist()[0];
                                if (!TextUtils.isEmpty(url)) {
                                    View imageView =
                                            marketSurface
                                                    .findViewById(R.id.iv_native_image);
                                    viewQuery.id(imageView).image(url);
                                }
                            }
                            String titleStr = adData.getTitle();
                            if (!TextUtils.isEmpty(titleStr)) {
                                TextView textV =
                                        marketSurface
                                                .findViewById(R.id.tv_title);
                                textV.setText(titleStr);
                            }
                            String clientStr = adData.getClient();
                            if (!TextUtils.isEmpty(clientStr)) {
                                // The client string goes to tv_src here, while the text variable
                                // used for theming is tv_desc, which this branch leaves unfilled.
                                TextView textV =
                                        marketSurface
                                                .findViewById(R.id.tv_src);
                                textV.setText(clientStr);
                            }
                        }
                    }
                    // The view is attached before the impression is reported.
                    AdUtils.showAdContent(mContext, viewGroup,
                            "ad_sougou", info, marketSurface);

                    // The impression is reported right away, and the callback repeats it on each
                    // expand to true until a showAd task clears that callback.
                    showAd(info, adData, listener);
                    setListener(new AdShowCallback() {
                        @Override
                        public void onExpandChanged(boolean expanded) {
                            if (expanded) {
                                showAd(info, adData, listener);
                            }
                        }
                    });

                    // Themes the title and description views of whichever layout was inflated.
                    applyTheme(title, text, isForceHighLight, textColor, subTextColor);
                    marketSurface.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // adData and mContext are read at click time; if either is null the
                            // click does nothing.
                            Context con = mContext;
                            if (con == null || adData == null) {
                                return;
                            }
                            if (adData != null) {
                                adData.onAdClick(con);
                            }

                            if (listener != null) {
                                listener.onClicked(info,
                                        "2",
                                        "ad_sougou",
                                        AdUtils.buildReportMap(imageUrl, info));
                            }
                        }
                    });
                }
            }

            @Override
            public void onFail(Exception e) {
                // An SDK failure is reported and counted like the other failure paths.
                listener.onFailed(info, "4",
                        "ad_sougou");
                recordFailure(info);
            }

        };
    }
}
