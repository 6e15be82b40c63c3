/*
 * Exposes doAction to page JavaScript, which calls it on a thread other than the UI thread. The
 * work is therefore posted to the supplied handler, where the JSON string is parsed and passed to
 * AdUtil.handleAdClick with the web view's context. Parse or handling errors are only logged.
 */
package splash;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import ad.util.AdLogger;
import ad.util.AdUtil;

public class JsActionBridge2 {
    WebView webView;
    Handler handler;

    public JsActionBridge2(WebView webView,Handler handler) {
        this.webView = webView;
        this.handler = handler;
    }

    @JavascriptInterface
    public void doAction(final String json) {
        AdLogger.info("JsInterface.doAction,"+json + " thread:" + Thread.currentThread());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AdUtil.handleAdClick(webView.getContext(), new JSONObject(json), "", "");
                } catch (Exception e) {
                    AdLogger.info(e);
                }
            }
        });
    }
}
