/*
 * Builds its only view, a WebView, in onCreate and loads the URL from the launching intent's "url"
 * extra into it.
 */
package com.fenvezo.union;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import splash.JsActionBridge2;

/**
 * The SDK's landing page: shows the "url" extra in a WebView whose FENVEZO bridge handles clicks
 * inside the page. The app declares it in its manifest to keep landing pages in the app.
 */
public class AdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // JavaScript must be on for the page to call the FENVEZO bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsActionBridge2(webView, new Handler(Looper.getMainLooper())), "FENVEZO");
        // With a WebViewClient set, links the page follows load in this WebView instead of leaving
        // for another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
