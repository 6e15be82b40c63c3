/*
 * Wraps a WebView that loads a fixed HTML shell once: the shell holds one full-size iframe and a
 * refreshIframe script. Each ad's HTML is then pushed into that iframe by loading a javascript:
 * URL. The shell's script catches clicks inside the iframe, finds the nearest link and sends its
 * href and extra attribute as JSON to the JsActionBridge registered on this view. The bridge, the
 * handler it posts to and the focus choice all come from the AdView passed to the constructor.
 * loadAd depends on the shell having finished loading, because refreshIframe is defined there.
 */
package splash;

import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import ad.util.AdLogger;
import com.fenvezo.union.AdView;

final class AdWebView extends WebView
{
	/**
	 * Set true on the first layout pass, or earlier on attach when an ancestor is GONE.
	 */
	private boolean loaded = false;
	ShowTimeRecord currentRecord = null;
	AdView adView = null;
	private final JsActionBridge jsBridge;

	/**
	 * The script writes ad markup into the iframe's document. Its click listener climbs from the
	 * clicked node to the nearest a element, bounded by the element count so the loop always ends,
	 * then sends {url, extra} to the bridge; extra falls back to "{}".
	 */
	private String htmlTemplate = "<!doctype html> <html style='width:100%;height:100%;padding:0;margin:0;overflow:hidden'> <head>" +
			"    <meta charset='utf-8'>" +
			"    <meta name='viewport' content='initial-scale=1.0, user-scalable=no,target-densitydpi=device-dpi' />" +
			"    <title></title>" +
			"    <script type='text/javascript'>" +
			"      function refreshIframe(data){" +
			"           var s = document.getElementById('ad_frame').contentDocument;" +
			"           s.write(data);" +
			"       	s.close();" +
			"       	" +
			"       	s.addEventListener('click',function(evt){" +
			"				evt.preventDefault();" +
			"				var target = evt.target;" +
			"				var maxDepth = s.getElementsByTagName('*').length;" +
			"				while(maxDepth && target.nodeType !== 9 && target.tagName.toLowerCase() !== 'a'){" +
			"					target = target.parentNode;" +
			"					maxDepth--;" +
			"				}" +
			"				" +
			"				if(window.FENVEZO && window.FENVEZO.doAction){" +
			"		      		var actionParams = {};" +
			"		      		actionParams.url = target.getAttribute(\"href\") || target.href;" +
			"		      		actionParams.extra = target.getAttribute(\"extra\") || \"{}\";" +
			"		      		window.FENVEZO.doAction(JSON.stringify(actionParams));" +
			"           	}" +
			"			});			      " +
			"       	" +		
			"   		if (s.attachEvent){   " +
			"       		s.attachEvent('onload', function(){   " +
			"       			alert('Local iframe is now loaded.');});  " +
			"   		} else {" +
			"   			s.onload = function(){  " +
			"   				alert('Local iframe is now loaded.');   " +
			"   			};   " +
			"   		}" +
			"    }" +
			"  </script>" +
			"</head>" +
			"<body style='width:100%;height:100%;margin: auto;overflow:hidden'>" +
			"		<iframe id='ad_frame' frameborder='no' border='0' style='width:100%;height:100%;display:block' ></iframe>" +
			"</body></html>";
	
	/**
	 * The %s sits inside double quotes, so the inserted HTML must go through escapeJsString first.
	 */
	private String refreshJsFormat = "javascript:refreshIframe(\"%s\")";
	private String imageJsFormat = "javascript:setImg(\"%s\")";
	
	public AdWebView(AdView view)
	{
		super(view.getContext());
		this.adView = view;
		setBackgroundColor(Color.TRANSPARENT);
		// An adSize of 1 keeps the view unfocusable; any other value makes it focusable and
		// requests focus.
		if(adView.adSize != 1){
			setFocusable(true);
			requestFocus(View.FOCUS_DOWN);
		}else{
			setFocusable(false);
		}
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setNeedInitialFocus(false);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setAllowFileAccess(true);
		// One private app directory named database is used as the path for the database, the app
		// cache and geolocation storage.
		String appCacheDbPath = adView.getContext().getApplicationContext().getDir("database", android.content.Context.MODE_PRIVATE).getPath();
		settings.setDomStorageEnabled(true);
		settings.setDatabasePath(appCacheDbPath);
		settings.setDatabaseEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setAppCachePath(appCacheDbPath);
		settings.setAppCacheMaxSize(5 * 1024 * 1024);
		settings.setGeolocationEnabled(true);
		settings.setGeolocationDatabasePath(appCacheDbPath);
		setVerticalScrollBarEnabled(false);

		setWebChromeClient(new WebChromeClient());
		AdLogger.log("AdContainer.type=" + adView.adSize);

		// JavaScript interface methods run off the main thread, so the bridge gets the AdView's
		// uiHandler to post its work back.
		jsBridge = new JsActionBridge(this, adView.uiHandler, adView);
		addJavascriptInterface(jsBridge, "FENVEZO");
	
		AdLogger.log("AdContainer.constructor threadid:"+Thread.currentThread().getId());
		
		setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				AdLogger.logArgs(new Object[] { "onLoadResource:", url });
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				AdLogger.log("zzb::WebViewClient::onPageFinished");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				AdLogger.logArgs(new Object[] { "AdContainer shouldOverrideUrlLoading", url });
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				AdLogger.logArgs(new Object[] { "AdContainer onReceivedError", errorCode + description + failingUrl });
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书无效时不继续加载
				handler.cancel();
				AdLogger.log("AdContainer ssl error & cancel!");
			}

		});
		
		// Loading the shell here is what defines refreshIframe for later loadAd calls.
		loadHtml(this, htmlTemplate);
		
		if (Build.VERSION.SDK_INT >= 19) {
		}

	}
	/**
	 * A null record or empty HTML is ignored. The show time is stamped only while it is still 0,
	 * so a record loaded again keeps its first time.
	 */
	public void loadAd( ShowTimeRecord record) {
		if(record!=null && record.getHtml()!=null && !record.getHtml().equals("")){
			if(record.getLastShowTime()==0){
				record.setLastShowTime(System.currentTimeMillis());
			}

			AdLogger.log("AdContainer,refresh html: "+ record.getHtml());
			loadUrl(String.format(refreshJsFormat, escapeJsString(record.getHtml())));
		}
	}

	private static String escapeJsString(String value) {
		// Holds 16 extra chars up front, since each escaped char grows from one to six.
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>'
					|| c == '%' || c == '&' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	
	/**
	 * Walks ancestors toward the root and returns true at the first GONE one. The topmost parent
	 * of an attached view is not a View, so the cast throws there unless a GONE ancestor came
	 * first; the catch then returns false.
	 */
	private boolean isParentGone(){
		boolean flag = false;
		try{
			ViewParent parent = this.getParent();
			while (parent != null) {
				View parentView = (View)parent;
				if (parentView.getVisibility() == View.GONE) {
					return true;
				}else {
					parent = parentView.getParent();
				}
			}
		}catch(Exception ex){
			AdLogger.logArgs(new Object[] { "hasParentGoneSetting","AdContainer没有设置为Gone的父控件"});
		}
		return flag;
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A GONE ancestor means no layout pass will set the flag, so it is set here instead; this
		// check runs only until the flag is set.
		if (!loaded){
			boolean res = isParentGone();
			AdLogger.log("AdContainer.onAttachedToWindow:" + res);
			if( res ){
				loaded = true;
				AdLogger.logArgs(new Object[] { "AdContainer.Constructor.onAttachedToWindow Load from", htmlTemplate });
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		AdLogger.log(" AdContainer.Constructor.onLayout" + changed +  l +  t + r + b + loaded);
		// Only the first layout changes the flag; later layouts leave it set.
		if (!loaded){		 
			 loaded = true;
		}		
	}
	
	/**
	 * A null view is ignored, and a failed load is only logged, leaving the page blank.
	 */
	private void loadHtml(WebView webView, String content) {
		if (webView != null)
		try{
			AdLogger.logArgs(new Object[] { "AdContainer.Constructor Load data:", content });
			webView.loadData(content, "text/html", "UTF-8");
		}catch(Exception ex){
			AdLogger.log("AdContainer:error in loadUrl");
		}
	}
	
}
