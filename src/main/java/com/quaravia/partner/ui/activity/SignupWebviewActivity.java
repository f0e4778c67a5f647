package com.quaravia.partner.ui.activity;

import com.quaravia.partner.net.RestClient;

/**
 * The driver sign-up form, served by the back-end as a web page ("signup" under the server
 * address) and shown inside the app like an alert's page.
 */
public class SignupWebviewActivity extends AlertWebViewActivity {

    @Override
    protected String pageUrl() {
        return RestClient.getBaseUrl(this) + "signup";
    }
}
