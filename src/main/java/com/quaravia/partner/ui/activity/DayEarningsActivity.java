/*
 * Shows one day's earnings summary and that day's trips, read from the shared
 * DataHolder.gEarningData, which must be set before this screen starts. onCreate builds the views
 * in initView, tints the status bar, then fills the views in setDataToUI. Tapping a trip stores it
 * in DataHolder.gTripHistory and opens TripDetailsActivity. The header's left button goes back,
 * and the right one restarts the task at HomeActivity.
 */
package com.quaravia.partner.ui.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quaravia.partner.R;
import com.quaravia.partner.model.DataHolder;
import com.quaravia.partner.model.EarningData;
import com.quaravia.partner.model.TripHistory;
import com.quaravia.partner.ui.adapter.TripHistoryAdapterLite;
import com.quaravia.partner.utils.AppUtil;
import com.quaravia.partner.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DayEarningsActivity extends BaseActivity implements View.OnClickListener, TripHistoryAdapterLite.TripItemClickListener{

    private final String TAG = DayEarningsActivity.class.getSimpleName();

    private Context mContext = this;

    private TextView mTextViewOnlineHours;
    private TextView mTextViewTotalTrips;
    private TextView mTextViewDate;
    private TextView mTextViewCurrencySymbol;
    private TextView mTextViewDayEarnings;
    private TextView tvTaxes, tvRounded, tvTotal;

    private RecyclerView mRecyclerView;
    private TripHistoryAdapterLite mTripHistoryAdapter;
    /**
     * Owned by this screen and handed to the adapter in initView; setDataToUI refills this same
     * object instead of replacing it.
     */
    private List<TripHistory> mListTripHistory = new ArrayList<TripHistory>();

    private TextView tv_rideFare;

    /**
     * NewApi is suppressed for setStatusBarColor, which only runs behind the Lollipop check below.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_daily_earnings);

        // The views must exist before setDataToUI writes to them, so this comes first.
        initView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            // The status bar colour only shows once translucency is cleared and the window draws
            // the bar background.
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.parseColor("#0079b7"));
        }

        setDataToUI();
    }

    private void initView() {
        initHeader();

        mTextViewOnlineHours = findViewById(R.id.textView_online_hours);
        tvTaxes = findViewById(R.id.tvTaxes);
        tvRounded = findViewById(R.id.tvRounded);
        tvTotal = findViewById(R.id.tvTotal);
        mTextViewTotalTrips = findViewById(R.id.textView_total_trips);
        tv_rideFare = findViewById(R.id.tv_rideFare);
        mTextViewDate = findViewById(R.id.textView_date);
        mTextViewCurrencySymbol = findViewById(R.id.textView_currency_symbol);
        mTextViewDayEarnings = findViewById(R.id.textView_day_earnings);

        mRecyclerView = findViewById(R.id.recyclerView_trip_history);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        mTripHistoryAdapter = new TripHistoryAdapterLite(mContext, mListTripHistory);
        mRecyclerView.setAdapter(mTripHistoryAdapter);

        mTripHistoryAdapter.setTripItemClickListener(this);
    }

    private void initHeader(){
        View toolbar = findViewById(R.id.layout_toolbar);

        TextView tvTitle = toolbar.findViewById(R.id.header_title);
        tvTitle.setText(getString(R.string.title_daily_earnings));

        toolbar.findViewById(R.id.header_menu_left).setOnClickListener(this);
        toolbar.findViewById(R.id.header_menu_right).setOnClickListener(this);
        toolbar.findViewById(R.id.header_menu_right).setVisibility(View.VISIBLE);
    }

    /**
     * Reads everything from the earning object in DataHolder; nothing is fetched here.
     */
    private void setDataToUI() {
        EarningData earningData = DataHolder.gEarningData;

        // toHours truncates, so 5,400,000 ms (1.5 h) shows as "1 Hrs." and anything under an hour
        // shows as "0 Hrs.".
        mTextViewOnlineHours.setText(String.valueOf(TimeUnit.MILLISECONDS.toHours(earningData.getTotalTripTime())) + " Hrs.");
        mTextViewTotalTrips.setText(String.valueOf(earningData.getTotalTripCount()));
        mTextViewDate.setText(DateTimeUtil.utcToLocal(earningData.getDate(), "MMM dd, yyyy"));

        Locale currentLocale = AppUtil.getCurrentLocale(mContext);
        // The symbol follows the locale from AppUtil, not a currency carried by the earning data.
        String currencySign = Currency.getInstance(currentLocale).getSymbol();
        mTextViewCurrencySymbol.setText(currencySign);
        // Formatted to two decimals with the locale's separator, so 12.5 becomes "12.50", or
        // "12,50" in a locale that uses a decimal comma.
        mTextViewDayEarnings.setText(String.format(currentLocale, "%.2f", earningData.getPayToDriver()));
        // These two use plain string joining, so they show the value's own string form without the
        // two-decimal formatting above.
        tv_rideFare.setText(currencySign+ earningData.getPayToDriver());
        tvTotal.setText(currencySign+ earningData.getPayToDriver());

        // With a null or empty trip list the shown list is left as it was, which is empty on a
        // fresh screen.
        if (earningData.getListTripHistory() != null && earningData.getListTripHistory().size() > 0) {
            mListTripHistory.clear();
            mListTripHistory.addAll(earningData.getListTripHistory());
            mTripHistoryAdapter.refreshAdapter();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_menu_left:
                onBackPressed();
                break;

            case R.id.header_menu_right:
                // Only the component of this intent is used; makeRestartActivityTask builds a
                // fresh intent from it, and finish removes this screen.
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                // Restart the task with HomeActivity as its root
                ComponentName cn = intent.getComponent();
                Intent mainIntent = Intent.makeRestartActivityTask(cn);

                startActivity(mainIntent);
                finish();
                break;
        }
    }

    @Override
    public void onTripItemClick(View v, int position) {
        // The chosen trip is passed through the static DataHolder field, not as an intent extra,
        // so TripDetailsActivity reads it from there; only a false flag goes in the intent.
        DataHolder.gTripHistory = mTripHistoryAdapter.getItem(position);

        Intent intent = new Intent(mContext, TripDetailsActivity.class);
        intent.putExtra("has_trip_history_details", false);
        startActivity(intent);
    }
}
