/*
 * Passes an HTML string from page JavaScript straight to the HtmlCallback, on the thread the
 * WebView uses for interface calls.
 */
package splash;

import android.webkit.JavascriptInterface;

public class JsHtmlBridge{
    private HtmlCallback callback;

    public JsHtmlBridge(HtmlCallback callback){
        this.callback = callback;
    }

    @JavascriptInterface
    public void getHtml(String html) {
        callback.onHtml(html);
    }

    public interface HtmlCallback {
        void onHtml(String html);
    }
}
