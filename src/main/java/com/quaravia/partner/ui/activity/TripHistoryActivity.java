/*
 * Shows the trip history screen: it tints the status bar on Lollipop and newer and wires a header
 * whose left button goes back and whose right button restarts the task with HomeActivity as its
 * root.
 */
package com.quaravia.partner.ui.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quaravia.partner.R;

public class TripHistoryActivity extends BaseActivity implements View.OnClickListener{

    private final String TAG = TripHistoryActivity.this.getClass().getSimpleName();
    private Context mContext = this;

    /**
     * The status-bar calls below are guarded by the SDK check, which is what makes this
     * suppression hold.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.parseColor("#0f2c46"));
        }
        initView();
    }

    private void initView() {
        initHeader();
    }

    private void initHeader() {
        View toolbar = findViewById(R.id.layout_toolbar);
        ((TextView) toolbar.findViewById(R.id.header_title)).setText(getString(R.string.title_trip_history));
        toolbar.findViewById(R.id.header_menu_left).setOnClickListener(this);
        // The right header button is made visible here, as this screen uses it to jump home.
        toolbar.findViewById(R.id.header_menu_right).setOnClickListener(this);
        toolbar.findViewById(R.id.header_menu_right).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_menu_left:
                onBackPressed();
                break;
            case R.id.header_menu_right:
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                ComponentName cn = intent.getComponent();
                // Only the HomeActivity component is taken from intent, so the flags set on it
                // above do not reach mainIntent; the restart intent clears the task instead.
                Intent mainIntent = Intent.makeRestartActivityTask(cn);
                startActivity(mainIntent);
                finish();
                break;
        }
    }
}
