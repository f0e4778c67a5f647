package com.quaravia.partner.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaravia.partner.net.RestClient;

/**
 * The driver sign-up form, served by the back-end as a web page ("signup" under the server
 * address) and shown inside the app.
 */
public class SignupWebviewActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Keeps links and form posts inside this view instead of opening a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(RestClient.getBaseUrl(this) + "signup");
    }

    /**
     * Back steps through the form's pages first, then leaves the screen.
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
