package com.quaravia.partner.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the "read more" page of an alert: the address in the "URL" extra.
 */
public class AlertWebViewActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Keeps links inside this view instead of opening a browser.
        mWebView.setWebViewClient(new WebViewClient());
        String url = pageUrl();
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * The page to show: the "URL" extra.
     */
    protected String pageUrl() {
        return getIntent().getStringExtra("URL");
    }

    /**
     * Back steps through the visited pages first, then leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
