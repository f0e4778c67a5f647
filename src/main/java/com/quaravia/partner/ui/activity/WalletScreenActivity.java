/*
 * Shows the wallet screen by inflating fragment_wallet as the content of a BaseActivity.
 */
package com.quaravia.partner.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.quaravia.partner.R;

public class WalletScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_wallet);
    }
}
