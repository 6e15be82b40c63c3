/*
 * Loads native ads for one ad slot from the platform the slot names, and turns each result into a
 * NativeAdsResponse. The constructor checks the slot id, copies the slot settings into fields and
 * then starts loadAds at once, so creating an instance sends the request. Each requesting branch
 * registers a listener that fills the shared responses list and passes it to the callback's
 * listener on success. Failures are reported either through callback.onAdFailed or straight
 * through the listener's onLoadFail. destroy releases the platform objects and template views
 * gathered while loading.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;

import com.fenvezo.union.NativeAd2;
import com.fenvezo.union.NativeAdListener2;
import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import ad.util.AdLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class NativeAdLoader2 {


    /**
     * fenvezo
     */
    NativeAd2 fenvezoAd;
    /**
     * 百度
     */
    BaiduNative baiduAd;
    /**
     * 广点通
     */
    NativeExpressAD gdtExpressAd;
    /**
     * Set only on the gdt path when expressMode is false; when expressMode is true, gdtExpressAd
     * is set instead.
     */
    NativeAD gdtNativeAd;
    /**
     * Holds the first view of the latest express load, which is wrapped as the response; it is
     * reset to null when that view has pattern type 2.
     */
    NativeExpressADView expressView;
    /**
     * Every template view loaded, handed out or not; destroy releases them all.
     */
    List<NativeExpressADView> expressViews = new ArrayList<>();


    /**
     * adroi媒体adslotid
     */
    String adSlotId;

    private config.AdSlotConfig adSlot;
    /**
     * 加载广告的回调
     */
    private AdLoadCallback callback;

    /**
     * 要加载的平台
     */
    private String platform;
    /**
     * 广告数据集合
     */
    List<NativeAdsResponse> responses;
    Context context;
    /**
     * The constructor overwrites this default; of all the branches, only the two gdt loadAD calls
     * read it.
     */
    private int adCount = 1;

    /**
     * When it is non-null on the fenvezo path, its x and y are logged with the slot id before the
     * listener is set; the other platforms ignore it.
     */
    private config.LocationInfo bidLocation;

    /**
     * 是否是模板广告
     */
    public boolean expressMode = false;

    /**
     * A slot id that is null, empty or only whitespace is reported through onLoadFail, and the
     * constructor returns before any field is set. Platform and responses stay null and nothing is
     * requested. destroy still works, because expressViews is initialised at its declaration and
     * the other ad fields remain null.
     */
    public NativeAdLoader2(Context context, AdLoadCallback callback, int adCount, config.AdSlotConfig adSlot, config.LocationInfo bidLocation, boolean isExpress) {
        if(adSlot.getAdSlotId() == null || "".equals(adSlot.getAdSlotId().trim())){
            //未配置广告位id
            callback.getListener().onLoadFail("adslotid is null");
            return ;
        }
        expressMode = isExpress;
        this.adSlot = adSlot;
        this.context = context;
        this.callback = callback;
        this.platform = adSlot.getPlatform();
        this.adSlotId = adSlot.getAdSlotId();
        this.responses = new ArrayList<>();
        this.adCount = adCount;
        this.bidLocation = bidLocation;
        // Loading starts last, after every field the listeners read (context, adSlot, responses,
        // callback) has been assigned.
        loadAds();
    }

    private void loadAds() {
        // Only the fenvezo, baidu and gdt cases request anything; sougou and any unmatched
        // platform leave the loader idle and report neither success nor failure.
        switch (platform) {
            case "fenvezo":
                fenvezoAd = new NativeAd2(context, adSlotId);
                if (bidLocation != null) {
                    //竞价逻辑
                    fenvezoAd.logEvent(adSlotId, bidLocation.getX(), bidLocation.getY());
                }
                // The fenvezo source yields one response per ready event; adCount is not used on
                // this path.
                fenvezoAd.setListener(new NativeAdListener2() {
                    @Override
                    public void onAdReady(JSONObject jsonObject) {
                        // Responses accumulate in the shared list across callbacks, so the
                        // listener receives everything gathered so far, not just this ad.
                        NativeAdsResponse adResponse = new NativeAdsResponse(context, fenvezoAd, "fenvezo", adSlot);
                        adResponse.setDesc(fenvezoAd.getDesc());
                        adResponse.setBrandName(fenvezoAd.getAccount());
                        adResponse.setImageUrl(fenvezoAd.getImageUrl());
                        if(fenvezoAd.getExtraUrls() != null && fenvezoAd.getExtraUrls().length() > 1){
                            //多图
                        }
                        // The extra URLs are stored whatever their length, including null.
                        adResponse.setImageUrls(fenvezoAd.getExtraUrls());
                        adResponse.setIconUrl(fenvezoAd.getLogoUrl());
                        adResponse.setTitle(fenvezoAd.getTitle());
                        responses.add(adResponse);
                        callback.getListener().onLoadSuccess((ArrayList<NativeAdsResponse>) responses);
                    }

                    @Override
                    public void onAdFailed(String s) {
                        // Failures on this path go through callback.onAdFailed rather than
                        // straight to the listener.
                        callback.onAdFailed(s);
                    }
                });
                break;
            case "sougou":
                break;
            case "baidu":
                // The listener is registered at construction; the request itself is sent only by
                // the call made after the parameters are built.
                baiduAd = new BaiduNative(context, adSlotId, new BaiduNative.BaiduNativeNetworkListener() {
                    @Override
                    public void onNativeFail(NativeErrorCode nativeErrorCode) {
                        //广告数据获取失败的回调接口
                        //nativeErrorCode 广告数据获取失败的原因，详细错误码
                        callback.onAdFailed("error msg: " + nativeErrorCode.toString());
                    }
                    @Override
                    public void onNativeLoad(List<NativeResponse> list) {
                        //广告数据获取成功的回调接口
                        // list 返回广告的数据
                        if (null == list || list.size() <= 0) {
                        } else {
                            // The HTML check is made on the first item only, and its result then
                            // applies to every item in the list.
                            boolean isH5 = false;//是否是网页
                            if (list.get(0).k() == NativeResponse.MaterialType.HTML) {
                                isH5 = true;
                            }
                            // Every returned item becomes a response, and all of them are appended
                            // before a single success call.
                            for (int i = 0; i < list.size(); i++) {
                                NativeResponse baiduNative = list.get(i);
                                NativeAdsResponse adResponse = new NativeAdsResponse(context, baiduNative, "baidu",adSlot);
                                adResponse.setDesc(baiduNative.b());
                                adResponse.setBrandName(baiduNative.e());
                                adResponse.setImageUrl(baiduNative.d());
                                adResponse.setIconUrl(baiduNative.c());
                                adResponse.setTitle(baiduNative.a());
                                // The image list is copied only for HTML material; other items
                                // keep just the single image URL.
                                if(isH5){
                                    adResponse.setImageUrls(baiduNative.l());
                                }
                                responses.add(adResponse);
                            }
                            callback.getListener().onLoadSuccess((ArrayList<NativeAdsResponse>) responses);
                        }
                    }
                });
                RequestParameters baiduParam = new RequestParameters.Builder().c(1).a();
                //请求广告
                baiduAd.a(baiduParam);
                break;
            case "gdt":

                // Only onADLoaded and onNoAD reach the callback; the render, exposure, click,
                // close and overlay events are only logged.
                NativeExpressAD.NativeExpressADListener expressListener = new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onADLoaded(List<NativeExpressADView> list) {
                        AdLogger.error("GDT onADLoaded: " + list);
                        //广告加载成功的回调
                        expressViews.addAll(list);
                        // Only the first view becomes a response, even when adCount asked for
                        // more; the rest stay in expressViews so that destroy can release them.
                        expressView = list.get(0);
                        // Pattern type 2 is rejected and expressView cleared; destroy still
                        // releases the view with the rest of expressViews.
                        if (expressView.getBoundData().getAdPatternType() == 2) {
                            //视频类型
                            expressView = null;
                            // This rejection goes straight to onLoadFail, unlike onNoAD, which
                            // goes through callback.onAdFailed.
                            callback.getListener().onLoadFail("Native AD error msg= Video type is not supported");
                            return;
                        }
                        NativeAdsResponse adsResponse = new NativeAdsResponse(context, expressView, "gdt",adSlot);
                        responses.add(adsResponse);
                        callback.getListener().onLoadSuccess((ArrayList<NativeAdsResponse>) responses);
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        AdLogger.error("GDT onNoAD: " + adError.getErrorMsg() + " code: " + adError.getErrorCode());
                        callback.onAdFailed("Native AD error code= " + adError.getErrorCode() + " msg: " + adError.getErrorMsg());
                    }

                    @Override
                    public void onRenderFail(NativeExpressADView nativeExpressADView) {
                        //广告渲染失败的回调
                        AdLogger.error("GDT onRenderFail: " + nativeExpressADView.getBoundData().getTitle());
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                        //广告渲染成功的回调
                        AdLogger.error("GDT onRenderSuccess: ");
                    }

                    @Override
                    public void onADExposure(NativeExpressADView nativeExpressADView) {
                        //广告曝光的回调
                        AdLogger.error("GDT onADExposure: ");
                    }

                    @Override
                    public void onADClicked(NativeExpressADView nativeExpressADView) {
                        // 广告已被点击
                        AdLogger.error("GDT onADClicked: ");
                    }

                    @Override
                    public void onADClosed(NativeExpressADView nativeExpressADView) {
                        // 广告已被关闭
                        AdLogger.error("GDT onADClosed: ");
                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                        // 广告点击离开应用时调用
                        AdLogger.error("GDT onADLeftApplication: ");
                    }

                    @Override
                    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                        // 广告展开遮盖层时调用
                        AdLogger.error("GDT onADOpenOverlay: ");
                    }

                    @Override
                    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                        // 广告遮盖层关闭时调用
                        AdLogger.error("GDT onADCloseOverlay: ");
                    }
                };

                NativeAD.NativeAdListener nativeListener = new NativeAD.NativeAdListener() {

                    @Override
                    public void onADLoaded(List<NativeADDataRef> list) {
                        //广告数据获取成功的回调接口
                        for (int i = 0; i < list.size(); i++) {
                            NativeADDataRef gdtNative = list.get(i);
                            NativeAdsResponse adResponse = new NativeAdsResponse(context, gdtNative, "gdt",adSlot);
                            adResponse.setDesc(gdtNative.getDesc());
                            // This source supplies no brand, so an empty string is set rather than
                            // leaving the field unset.
                            adResponse.setBrandName("");
                            adResponse.setImageUrl(gdtNative.getImgUrl());
                            // For pattern type 3, the image array holds the main image first when
                            // it is not blank, then every list image. For example, imgUrl A with
                            // list [B, C, D] gives [A, B, C, D], while a blank imgUrl sets
                            // imageUrl to B and gives [B, C, D].
                            if (gdtNative.getAdPatternType() == 3) {
                                //三小图
                                List<String> imgUrls = gdtNative.getImgList();
                                JSONArray array = new JSONArray();
                                //不为空则放入图片url
                                if (FenvezoPolyUtils.isNotBlank(gdtNative.getImgUrl())) {
                                    array.put(gdtNative.getImgUrl());
                                } else {
                                    //为空则放入第一张作为大图
                                    adResponse.setImageUrl(gdtNative.getImgList().get(0));
                                }
                                //再放入全部图片url
                                for (int imgIndex = 0; imgIndex < imgUrls.size(); imgIndex++) {
                                    array.put(imgUrls.get(imgIndex));
                                }
                                adResponse.setImageUrls(array);
                            }
                            adResponse.setIconUrl(gdtNative.getIconUrl());
                            adResponse.setTitle(gdtNative.getTitle());
                            responses.add(adResponse);
                        }
                        callback.getListener().onLoadSuccess((ArrayList<NativeAdsResponse>) responses);
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        callback.onAdFailed("gdt onNoAD--error_code: " + adError.getErrorCode() + " error_msg: " + adError.getErrorMsg());
                    }

                    @Override
                    public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                        //广告数据状态转移的回调
                    }

                    @Override
                    public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                        //广告出错的回调
                        callback.getListener().onLoadFail("gdt  onADError--error_code: " + adError.getErrorCode() + " error_msg: " + adError.getErrorMsg());
                    }


                };
                // expressMode picks between two loaders: the template loader, whose result is a
                // rendered view, and the data loader, whose fields are copied into the response.
                // Both request adCount ads with the slot's app id.
                if (expressMode) {
                    // Requests full width and automatic height for the template views.
                    gdtExpressAd = new NativeExpressAD(context, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), adSlot.getAppId(), adSlotId, expressListener);
                    gdtExpressAd.loadAD(adCount);
                } else {
                    gdtNativeAd = new NativeAD(context, adSlot.getAppId(), adSlotId, nativeListener);
                    gdtNativeAd.setBrowserType(BrowserType.Inner);
                    gdtNativeAd.loadAD(adCount);
                    AdLogger.error("gdt request count : " + adCount);
                }
                break;
        }
    }

    /**
     * Releases only what loading created: the fenvezo object, every template view (including
     * rejected ones) and the Baidu object. Fields that were never set are skipped by the null
     * checks.
     */
    public void destroy() {
        if (fenvezoAd != null) {
            fenvezoAd.release();
        }
        for (NativeExpressADView view : expressViews) {
            view.destroy();
        }
        if (baiduAd != null) {
            baiduAd.a();
        }
    }
}
