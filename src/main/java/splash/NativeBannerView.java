/*
 * Shows a native ad as a full-size image banner inside an AdView, with an ad badge at bottom right
 * and, when banners are closable, a close button at top right. When NativeAd2 reports a ready ad,
 * its listener picks the image URL (falling back to the logo) and starts downloadTask on a new
 * thread, which leaves the bitmap in downloadedBitmap. refreshTask runs on the AdView's uiHandler:
 * it shows that bitmap, reports the impression and reschedules itself 29 seconds later. While no
 * bitmap is waiting, it calls reportShow on the loader and polls again with a growing delay. The
 * refreshing flag is shared by the listener, the download and refreshTask, so reportShow runs once
 * per cycle.
 */
package splash;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import ad.util.AdLogger;
import ad.util.AdRequestBuilder;
import ad.util.AdUtil;
import ad.util.RemoteConstants;
import com.fenvezo.polyunion.view.FenvezoPolyUtils;
import com.fenvezo.union.AdView;
import com.fenvezo.union.NativeAd2;
import com.fenvezo.union.NativeAdListener2;

public class NativeBannerView {
    private ImageView adImageView;
    private NativeAd2 adLoader;
    
    private String imageUrl;
    private Bitmap downloadedBitmap;
    private ImageView adIconView;
    private NativeAd2 pendingAd;
    
    private ImageView closeButtonView;
    /**
     * Guards downloadTask so only one download runs at a time; an overlapping run returns without
     * doing anything.
     */
    AtomicBoolean downloading = new AtomicBoolean(false);
    AdView adView;
    String adSlotId;
    public String adTag = "";
    AtomicBoolean started = new AtomicBoolean(false);
    BlockingQueue<ShowTimeRecord> showRecords = new ArrayBlockingQueue<ShowTimeRecord>(RemoteConstants.limit);
    /**
     * Starts true, so the first run without a bitmap does not call reportShow; it turns false
     * after an ad is shown or fails.
     */
    private boolean refreshing = true;
    public Runnable refreshTask = new Runnable() {
        
        @Override
        public void run() {
            try {
                // A waiting bitmap means a download has finished since the last run. It is shown,
                // the retry delay goes back to one second, and the field is cleared so the next
                // run takes the else branch.
                if (downloadedBitmap != null) {
                        adImageView.setImageBitmap(downloadedBitmap);
                        AdLogger.log("adContainer2: " + adImageView.getVisibility());
                        AdLogger.log("add native banner ad image success!!!");
                        adLoader.reportImpression(adImageView);
                        adView.getListener().onAdReady();
                        adView.getListener().onAdShow();
                        if (adIconView != null) {
                            adIconView.setVisibility(View.VISIBLE);
                        }
                        
                        if(closeButtonView != null) {
                            closeButtonView.setVisibility(View.VISIBLE);
                        }
                        
                        refreshing = false;
                        pendingAd = null;
                        RemoteConstants.retryDelay = 1000;
                        // The next run, 29 seconds later, finds no bitmap and calls reportShow.
                        adView.uiHandler.postDelayed(this, 29000L);
                        downloadedBitmap = null;
                } else {
                    AdLogger.log("isRefresh: " + refreshing);
                    /**
                     * 正在加载，不使用重复加载
                     */
                    if (!refreshing) {
                        AdLogger.log("start refresh!!!!!");
                        refreshing = true;
                        adLoader.reportShow();
                    }
                    // Removing first keeps only one pending copy of this task on the handler.
                    adView.uiHandler.removeCallbacks(this);
                    adView.uiHandler.postDelayed(this, RemoteConstants.retryDelay);
                    // The delay grows by one second per empty poll (1000, 2000, 3000 ms and so on)
                    // until a shown bitmap resets it. It is a static field of RemoteConstants, so
                    // every reader shares it.
                    RemoteConstants.retryDelay += 1000;
                }
            } catch (Exception e) {
                AdLogger.logError(e);
            }
        } 
    };
    
    /**
     * Lets onAdExposure fire only once for this view, on the first successful download.
     */
    boolean firstExposure=true;
    Runnable downloadTask = new Runnable() {

		@Override
		public void run() {
			  // getAndSet checks and claims in one atomic step, so two threads cannot both get
			  // past it.
			  if (! downloading.getAndSet(true))
			  {
			    Bitmap bmImg = null;
			    HttpURLConnection conn = null;
			    InputStream is = null;
			    try {
			      // imageUrl keeps its old value if the new ad had neither an image nor a logo
			      // URL; if it was never set, new URL(null) throws and the failure path runs.
			      conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			      conn.setDoInput(true);
			      conn.setReadTimeout(20000);
			      conn.setConnectTimeout(20000);
			      conn.connect();
			      is = conn.getInputStream();   
			      bmImg = BitmapFactory.decodeStream(is);
			      // decodeStream returns null for data it cannot decode; throwing here reports
			      // that the same way as a network failure.
			      if (bmImg == null) {
			        throw new Exception("the image can't be decoded");
			      }
			      AdLogger.log("bitmap download success!!!");
			      // Picked up by refreshTask's next run on the UI thread.
			      downloadedBitmap = bmImg;

			      adView.uiHandler.post(new Runnable() {
			    	  
						@Override
						public void run() {
							if (firstExposure) {
								adView.getListener().onAdExposure();// 调用曝光回调
								firstExposure = false;
								
							}	
						}
						
					});

			      
			      
			    } catch (final Exception e) {
			      AdLogger.logError(e);
			      downloadedBitmap = null;
			      if (adView != null) { 
			         // The failure is reported on the UI thread and clears refreshing, so the next
			         // refreshTask run calls reportShow again.
			         adView.uiHandler.post(new Runnable() {
			           @Override
			           public void run() {
			             adView.getListener().onAdFailed("download banner image error: " + e.getMessage());
			             refreshing = false;
			           }
			        });
			      }
			    } finally {
			      try {
			        if (is != null) {
			          is.close();
			          is = null;
			        }
			        if (conn != null) {
			          conn.disconnect();
			          conn = null;
			        }
			      } catch (final Exception e) {
	
			      }
			    }
			    // Reached after both success and failure, because the catch handles the exception,
			    // so a later download can always start.
			    downloading.set(false);
			  }
		}
	};
    public NativeBannerView(AdView adView, final String adSlotId){
        
        adLoader = new NativeAd2(adView.getMyContext(), adSlotId);
        adLoader.setListener(new NativeAdListener2(){

            @Override
            public void onAdReady(JSONObject json) {
                AdLogger.log("native banner ad onAdReady!!!");
                
                String imageUrl = adLoader.getImageUrl();
                
                // A blank image URL falls back to the logo URL; if both are blank, the previous
                // imageUrl is used again.
                if(imageUrl!=null && !"".equals(imageUrl.trim())){
                    NativeBannerView.this.imageUrl = imageUrl;
                }else if(adLoader.getLogoUrl()!=null && !"".equals(adLoader.getLogoUrl().trim())){
                    NativeBannerView.this.imageUrl = adLoader.getLogoUrl();
                }
                // Each ready ad starts a new thread; if a download is still running, the
                // downloading flag makes the new one do nothing.
                new Thread(downloadTask).start();
                
                // Always the same object as adLoader, so either branch of the click handler
                // reports through that loader.
                pendingAd = adLoader;
            }

            @Override
            public void onAdFailed(String message) {
                NativeBannerView.this.adView.getListener().onAdFailed(message);
                refreshing = false;
            }
            
        });
        this.adView = adView;
        this.adSlotId = adSlotId;
        
        // Always null in a new instance, so the image, badge and close button are built once per
        // view.
        if (adImageView == null) {
            adImageView = new ImageView(adView.getMyContext());
            adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
             ViewGroup.LayoutParams.MATCH_PARENT,
             ViewGroup.LayoutParams.MATCH_PARENT);
            adImageView.setLayoutParams(params);
            
            adImageView.setOnClickListener(new View.OnClickListener(){
                
                @Override
                public void onClick(View v) {
                    if (adLoader != null) {
                        if(pendingAd!=null){
                            NativeBannerView.this.adView.getListener().onAdClick(pendingAd.reportClick(v));
                        }else{
                            NativeBannerView.this.adView.getListener().onAdClick(adLoader.reportClick(v));
                        }
                    }
                }
                
            });
            
            
            // The order of adding sets the z-order, so the badge and close button sit above the
            // image; both stay invisible until a bitmap is first shown.
            adView.addView(adImageView);
            addAdIcon(adView);
            addCloseButton(adView);
            if (adIconView != null) {
                adIconView.setVisibility(View.INVISIBLE);
            }
            
            if (closeButtonView != null) {
                closeButtonView.setVisibility(View.INVISIBLE);
            }
            
        }
        
        
        AdLogger.log("AdView initialized");
    }
    
    public void addAdIcon(AdView parent) {
        if (adIconView == null) {
            // Badge size is the asset's pixel size divided by 1.5, passed through
            // AdRequestBuilder.dpToPx; a 60 by 30 bitmap gives 40 and 20 before conversion.
            Bitmap icon = FenvezoPolyUtils.loadBitmap("adicon.png");
            adIconView = new ImageView(parent.getMyContext());
            adIconView.setClickable(false);
            adIconView.setFocusable(false);
            adIconView.setImageBitmap(icon);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
             AdRequestBuilder.dpToPx(parent.getMyContext(), (float) (icon.getWidth() / 1.5)),
             AdRequestBuilder.dpToPx(parent.getMyContext(), (float) (icon.getHeight() / 1.5)));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            parent.addView(adIconView, params);
            AdLogger.log("banner adicon initialized");

        }
    }
    
    public void addCloseButton(final AdView adView) {
        // Returns when a button already exists or AdView.bannerClosable is false, so the button is
        // added at most once.
        if (!(closeButtonView == null) || !AdView.bannerClosable) {
            return;
        } 
        Bitmap icon = FenvezoPolyUtils.loadBitmap("icon_cancel.png");
        closeButtonView = new ImageView(adView.getContext());
        closeButtonView.setClickable(true);
        closeButtonView.setFocusable(false);
        closeButtonView.setImageBitmap(icon);
        // 20 times the display density gives a 20 dp square, e.g. 40 px at a density of 2.0.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams((int) (20 * AdRequestBuilder.getDisplayMetrics(adView.getContext()).density),
                        (int) (20 * AdRequestBuilder.getDisplayMetrics(adView.getContext()).density));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adView.addView(closeButtonView, params);
        
        closeButtonView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Removes the whole AdView from its parent; onAdDismissed is called whether or not
                // the removal succeeds.
                try {
                    ViewGroup parent  = (ViewGroup) adView.getParent();
                    if(parent!=null){
                        parent.removeView(adView);
                    }
                    adView.getListener().onAdDismissed();
                } catch (final Exception e) {
                    adView.getListener().onAdDismissed();
                    AdLogger.logError(e);
                }
            }
            
        });
        AdLogger.log("banner close btn initialized");
    }

    /**
     * Recycles only a bitmap that has not been shown, since showing one clears the field; removing
     * all views detaches the image, badge and close button.
     */
    public void destroy() {
        AdLogger.log("banner view ondestroy");
        if (downloadedBitmap != null && !downloadedBitmap.isRecycled()) {
            downloadedBitmap.recycle();
        }
        
        if (adView != null) {
            adView.removeAllViews();
        }
    }
}
