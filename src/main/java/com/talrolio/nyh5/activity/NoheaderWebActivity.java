/*
 * Fills the screen with a WebView that has JavaScript on and loads the URL passed as the WEB_URL
 * intent extra, with no layout file.
 */
package com.talrolio.nyh5.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A full-screen WebView loading WEB_URL.
 */
public class NoheaderWebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A WebViewClient makes link taps load in this WebView instead of being handed to another
        // app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("WEB_URL"));
    }

}
