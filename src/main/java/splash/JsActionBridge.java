/*
 * Receives click actions from the ad page's JavaScript and forwards them to the AdView's listener
 * on the handler's thread.
 */
package splash;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import ad.util.AdLogger;
import ad.util.AdUtil;
import com.fenvezo.union.AdView;

public class JsActionBridge {
	AdWebView webView = null;
	AdView adView;
	Handler handler;
	
	public JsActionBridge(AdWebView webView, Handler handler, AdView adView){
		this.webView = webView;
		this.handler = handler;
		this.adView = adView;
	}
	
	/**
	 * The JSON {url, extra} is parsed on the handler's thread and combined with the AdView's touch
	 * coordinates by AdUtil.handleAdClick before reaching onAdClick. Any failure, including
	 * malformed JSON, is only logged.
	 */
	@JavascriptInterface  
    public void doAction(final String actionUrl){
		AdLogger.log("banner invoke handleActionUrl!!!  " + actionUrl);
		handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                	JSONObject jsonObject = new JSONObject(actionUrl);
                    webView.adView.getListener().onAdClick(AdUtil.handleAdClick(webView.getContext(), jsonObject, adView.getAbsoluteCoord(), adView.getRelativeCoord()));
                } catch (Exception e) {
                    AdLogger.logError(e);
                }
            }
        });       
    }	
}
