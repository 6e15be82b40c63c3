/*
 * Requests a native ad through NativePot and shows the first returned response in a native layout
 * inside the caller's ViewGroup. load needs an Activity context: without one it reports failure
 * and starts a FallbackLoader. With one it builds NativePot from the app id, an encoded token and
 * the listener from createNativeListener. On delivery the layout is filled with image and
 * description and attached. Exposure is reported through showExposure right away if the inherited
 * expanded flag is set, and again on each expand to true until the scheduled exposure task clears
 * that callback. Clicks are passed to the response and reported as "2".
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
import com.dz.ad.utils.ScheduleUtils;
import com.dz.ad.utils.UrlUtils;
import com.wangmai.allmodules.pot.nativead.NativePot;
import com.wangmai.common.NativeWmResponse;
import com.wangmai.common.WmNativeListener;
import com.androidquery.AQuery;
import res.R;
import ad.config.AdTypeCodes;
import fallback.FallbackLoader;

import java.util.List;

public class WangMaiNativeLoader extends BaseNativeAd {
	/**
	 * Created by initQuery; release clears it but keeps the reference.
	 */
	private AQuery imageLoader;

	public WangMaiNativeLoader(Context context, boolean isForceHighLight,
			int titleColor, int descColor) {
		super(context, isForceHighLight, titleColor, descColor);
	}

	@Override
	protected void initQuery() {
		if (imageLoader == null) {
			imageLoader = new AQuery(mContext);
		}
	}


	@Override
	public void release() {
		if (imageLoader != null) {
			imageLoader.clear();
		}
	}

	@Override
	public void load(final ViewGroup viewGroup, final AdInfo info,
					 final AdStateListener listener) {
		super.load(viewGroup, info, listener);
		// Without an Activity the failure is reported and the fallback starts at once, with no
		// daily counter.
		if (!(mContext instanceof Activity)) {
			if (listener != null) {
				listener.onFailed(info, "4",
						"ad_wang_mai");
			}
			new FallbackLoader().load(AdTypeCodes.getContext(),true);
		} else {
			try {
				// Exceptions thrown here are printed and reported as failure "4".
				new NativePot((Activity) mContext, AdTypeCodes.getAppId("8"), UrlUtils.encode(AdTypeCodes.getTokenPrefix()+AdTypeCodes.getAppId("8")), info.adId, createNativeListener(viewGroup,
						info, listener));
			} catch (Exception e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onFailed(info, "4",
							"ad_wang_mai");
				}
			}
		}
	}

	/**
	 * Needs both a response and a viewGroup. The task reports exposure for the container, sends
	 * onShown, then clears the expand callback so the exposure is not repeated.
	 */
	private void showExposure(final ViewGroup viewGroup, final AdInfo info,
			final NativeWmResponse response, final String imgUrl,
			final AdStateListener listener) {
		if (response != null && viewGroup != null) {
			ScheduleUtils.scheduleTask(new Runnable() {
				
				@Override
				public void run() {
					response.onExposured(viewGroup);
					if (listener != null) {
						listener.onShown(info,
								"1",
								"ad_wang_mai", AdUtils.buildReportMap(imgUrl, info));
					}
					setListener(null);
				}
			});

		}
	}

	protected WmNativeListener createNativeListener(final ViewGroup viewGroup,
													final AdInfo info,
													final AdStateListener listener){
		return new WmNativeListener() {

			@Override
			public void onNativepresent(List<NativeWmResponse> nativeList) {
				// A null or empty list is reported as failure "4", without a fallback.
				if (ListUtils.isEmpty(nativeList)) {
					if (listener != null) {
						listener.onFailed(info, "4",
								"ad_wang_mai");
					}
				} else {
					final NativeWmResponse response = nativeList.get(0);

					if (listener != null) {
						listener.onPrepare();
					}
					// The layout is attached before its image and title are filled.
					View marketSurface = View.inflate(mContext,
							R.layout.native_ad_feed_baidu, null);
					AdUtils.showAdContent(mContext, viewGroup, "ad_wang_mai",
							info, marketSurface);
					final String imgUrl = response.getImgUrl();
					if (!TextUtils.isEmpty(imgUrl)) {
						imageLoader
								.id(marketSurface
										.findViewById(R.id.iv_native_image))
								.image(imgUrl);
					}
					String title = response.getDesc();
					if (!TextUtils.isEmpty(title)) {
						TextView textView = marketSurface
								.findViewById(R.id.tv_title);
						textView.setText(title);
					}
					// expanded is inherited state: if the view is already expanded the exposure is
					// reported now; otherwise the callback below waits for it.
					if (expanded) {
						showExposure(viewGroup, info, response, imgUrl, listener);
					}
                    setListener(new AdShowCallback() {
						@Override
						public void onExpandChanged(boolean expanded) {
							if (expanded) {
								showExposure(viewGroup, info, response, imgUrl, listener);
							}
						}
					});
					marketSurface.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							response.onClick(v);
							if (listener != null) {
								listener.onClicked(info,
										"2",
										"ad_wang_mai", AdUtils.buildReportMap(imgUrl, info));
							}
						}
					});
				}
			}

			@Override
			public void onNativeFail(String message) {
				// The failure is logged and reported only when a listener is present.
				if (listener != null) {
					DexLog.logCaller(message);
					listener.onFailed(info, "4",
							"ad_wang_mai");
				}
			}
		};
	}

}
