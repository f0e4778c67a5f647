/*
 * Shows a week of earnings as either a bar chart or a list, switched by an icon toggle, with the
 * week's total, the last trip's pay and a wallet balance field. onCreateView first shows whatever
 * week was last cached as JSON in the local store, then asks the REST service for the week in
 * weekNo; a successful reply is written back to that cache and passed to setDataToUI. setDataToUI
 * refills the one list shared with the adapter and rebuilds the chart from it. The arrows shift
 * weekNo and fetch again. Tapping a bar or a row puts that day in DataHolder.gEarningData before
 * opening DayEarningsActivity.
 */
package com.quaravia.partner.ui.fragment;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaravia.partner.R;
import com.quaravia.partner.model.DataHolder;
import com.quaravia.partner.model.EarningData;
import com.quaravia.partner.net.APIError;
import com.quaravia.partner.net.ResponseResolver;
import com.quaravia.partner.net.RestClient;
import com.quaravia.partner.net.response.EarningsResponse;
import com.quaravia.partner.ui.activity.DayEarningsActivity;
import com.quaravia.partner.ui.activity.HomeActivity;
import com.quaravia.partner.ui.activity.NewRideHistoryActivity;
import com.quaravia.partner.ui.activity.TripHistoryActivity;
import com.quaravia.partner.ui.adapter.EarningsAdapter;
import com.quaravia.partner.utils.AppUtil;
import com.quaravia.partner.utils.CommonUtils;
import com.quaravia.partner.utils.DateTimeUtil;
import com.quaravia.partner.utils.DialogUtil;
import com.quaravia.partner.utils.NetworkUtil;
import com.quaravia.partner.utils.Prefs;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.polyak.iconswitch.IconSwitch;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class EarningsFragment extends Fragment implements View.OnClickListener, OnChartValueSelectedListener, EarningsAdapter.EarningsItemClickListener, IconSwitch.CheckedChangeListener, ValueAnimator.AnimatorUpdateListener {
    private final String TAG = EarningsFragment.class.getSimpleName();
    /**
     * Set in onCreate, which runs before onCreateView, so init and the fetch callbacks can use it;
     * the cast fails with ClassCastException if another activity hosts this fragment.
     */
    private HomeActivity mActivity;
    private BarChart mBarChart;
    private RecyclerView mRecyclerView;
    private EarningsAdapter mEarningsAdapter;
    private TextView mTextViewCurrencySymbol, mTextViewTotalWeeklyEarnings, mTextViewLastTripEaringing, mTextViewWeek, textView_wallet_balance;
    private IconSwitch iconSwitch;
    private View mArrowPrevious, mArrowNext;
    /**
     * Week offset sent to the server: 0 is the current week and each previous-arrow tap subtracts
     * one. The next arrow is hidden once it is back at 0, so taps keep it at 0 or below.
     */
    private int weekNo = 0;
    /**
     * The adapter holds this same instance, so setDataToUI clears and refills it in place and then
     * refreshes rather than swapping in a new list.
     */
    private List<EarningData> mListEarnings = new ArrayList<>();
    /**
     * Sampled once in onCreateView; onValueSelected reads this value, not the live network state.
     */
    boolean networkConnected;

    public EarningsFragment() {
    }

    /**
     * The "index" argument is stored, but nothing in this class reads it.
     */
    public static EarningsFragment newInstance(int index) {
        EarningsFragment fragment = new EarningsFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (HomeActivity) getActivity();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_earnings, container, false);
        init(rootView);


        networkConnected = NetworkUtil.isNetworkConnected(getContext());

        // This EarningData is the local storage class, written out in full because the model class
        // of the same simple name is imported; it returns the JSON of the last stored response.
        final String mStringRedData = new com.quaravia.partner.db.EarningData(getActivity().getApplication()).getEarningData();
        // Gson yields null for a null string, so having nothing cached goes to one of the later
        // branches.
        EarningsResponse earningsResponseData = new Gson().fromJson(mStringRedData, EarningsResponse.class);

        // Show cached data first, then refresh from the server in the background
        if (earningsResponseData != null) {
            // Cached data is drawn at once, then refreshed with showLoading false so the refresh
            // happens behind the cached screen.
            setDataToUI(earningsResponseData.getData());
            fetchEarningsDataAsync(false);
        } else if (earningsResponseData == null && networkConnected == true) {
            // With nothing cached the first fetch passes showLoading true, since the screen has
            // nothing to show yet.
            fetchEarningsDataAsync(true);
        } else {
            CommonUtils.ShowSnack(getActivity(), "Internet not connect.", Color.RED, Color.WHITE);
        }


        return rootView;
    }

    private void init(View rootView) {
        // Depends on mActivity, which onCreate has already set.
        initToolbar(mActivity.getToolbar());
        mActivity.expandFragmentsContainer(false);
        mTextViewCurrencySymbol = rootView.findViewById(R.id.textView_currency_symbol);
        textView_wallet_balance = rootView.findViewById(R.id.textView_wallet_balance);
        mTextViewTotalWeeklyEarnings = rootView.findViewById(R.id.tvTotalWeeklyEarning);
        mTextViewLastTripEaringing = rootView.findViewById(R.id.textView_last_trip_earnings);
        mTextViewWeek = rootView.findViewById(R.id.textView_week);
        mArrowPrevious = rootView.findViewById(R.id.arrowPrevious);
        mArrowNext = rootView.findViewById(R.id.arrowNext);
        mBarChart = rootView.findViewById(R.id.barchart);
        mRecyclerView = rootView.findViewById(R.id.recyclerView_earnings);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mEarningsAdapter = new EarningsAdapter(mActivity, mListEarnings);
        mRecyclerView.setAdapter(mEarningsAdapter);
        mEarningsAdapter.setEarningsItemClickListener(this);
        iconSwitch = rootView.findViewById(R.id.icon_switch);
        iconSwitch.setCheckedChangeListener(this);
        mArrowPrevious.setOnClickListener(this);
        mArrowNext.setOnClickListener(this);
        // Starts hidden because weekNo starts at 0, the current week, and there is no later week
        // to move to.
        mArrowNext.setVisibility(View.INVISIBLE);
        mBarChart.setOnChartValueSelectedListener(this);
        mBarChart.setHighlightPerDragEnabled(false);
        rootView.findViewById(R.id.layout_add_money_wallet).setOnClickListener(this);


        rootView.findViewById(R.id.layout_trip_history).setOnClickListener(this);
        rootView.findViewById(R.id.layout_invite).setOnClickListener(this);

    }


    private void initToolbar(View toolbar) {
        ((TextView) toolbar.findViewById(R.id.header_title)).setText(getString(R.string.title_earnings));
        toolbar.setVisibility(View.VISIBLE);
        (toolbar.findViewById(R.id.header_menu_right)).setVisibility(View.GONE);

    }


    /**
     * The network is checked again on each call, so an arrow tap while offline only shows the
     * snackbar and leaves weekNo changed but unfetched. The reply arrives on the callback; only a
     * response whose getError() is null is cached and shown.
     */
    private void fetchEarningsDataAsync(final boolean showLoading) {
        if (!NetworkUtil.isNetworkConnected(mActivity)) {
            CommonUtils.ShowSnack(getActivity(), "Internet not connect.", Color.RED, Color.WHITE);
        } else {
            // The stored access token is sent with the week offset, or an empty string if none is
            // stored.
            String accessToken = Prefs.with(mActivity).getString("tp_access_token", "");
            RestClient.getApiService().getWeeklyEarnings(accessToken, weekNo).enqueue(new ResponseResolver<EarningsResponse>(mActivity, showLoading) {
                @Override
                public void onSuccess(EarningsResponse response) {
                    Log.e(TAG, "getWeeklyEarnings:: onSuccess: " + response);
                    if (response.getError() == null) {
                        try {
                            // The whole response is cached, whatever week it is for; any exception
                            // from storing or drawing is only printed, so the screen keeps what it
                            // showed before.
                            new com.quaravia.partner.db.EarningData(getActivity().getApplication()).insertOrUpdate(new Gson().toJson(response));
                            setDataToUI(response.getData());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(APIError error) {
                    Log.e(TAG, "getWeeklyEarnings:: onFailure: " + error);
                    // Failures show a dialog titled "Earnings" with the server's message and leave
                    // the current data on screen.
                    DialogUtil.showMessageDialog(mActivity, "Earnings", error.getErrorMsg(), null);
                }
            });
        }
    }

    /**
     * A null or empty list (a week with no entries) empties the list and chart, shows a total of
     * zero and names no dates, so nothing of the week shown before stays.
     */
    private void setDataToUI(EarningsResponse.EarningsResponseData data) {
        if (data.earningList == null || data.earningList.size() == 0) {
            mListEarnings.clear();
            mEarningsAdapter.refreshAdapter();
            setBarGraph(mListEarnings, "");
            // With no entries there are no dates for a range, so only the current week gets a
            // label and past weeks show a blank one.
            mTextViewWeek.setText(weekNo == 0 ? mActivity.getString(R.string.lbl_this_week) : "");
            mTextViewTotalWeeklyEarnings.setText(String.format(AppUtil.getCurrentLocale(mActivity), "%.2f", 0f));
            return;
        }
        String currencySign;
        Locale currentLocale = AppUtil.getCurrentLocale(mActivity);
        // The currency follows the current locale's country; Currency.getInstance throws
        // IllegalArgumentException for a locale with no supported country.
        Currency currency = Currency.getInstance(currentLocale);
        currencySign = currency.getSymbol();

        mListEarnings.clear();
        mListEarnings.addAll(data.earningList);

        // The range comes from the first and last entries, so it is only right when the server
        // sends the days in date order.
        String dateFirst = DateTimeUtil.utcToLocal(mListEarnings.get(0).getDate(), "MMM dd, yyyy");
        String dateLast = DateTimeUtil.utcToLocal(mListEarnings.get(mListEarnings.size() - 1).getDate(), "MMM dd, yyyy");
        if (weekNo < 0) {
            mTextViewWeek.setText(dateFirst + "  to  " + dateLast);
        } else if (weekNo == 0) {
            mTextViewWeek.setText(mActivity.getString(R.string.lbl_this_week));
        }
        setBarGraph(mListEarnings, currencySign);
        mEarningsAdapter.refreshAdapter();
        mTextViewCurrencySymbol.setText(currencySign);
        // The total comes from overallEarnings, not from summing the list, and shows two decimals;
        // for example 1234.5 becomes "1234.50" in a locale that uses a point.
        mTextViewTotalWeeklyEarnings.setText(String.format(currentLocale, "%.2f", data.overallEarnings.payToDriver));
        // A missing last trip, or one with no pay, shows the symbol followed by "0.00".
        mTextViewLastTripEaringing.setText(currencySign +
                (data.lastTrip != null && data.lastTrip.getPayToDriver() != null
                        ? String.format(currentLocale, "%.2f", data.lastTrip.getPayToDriver())
                        : "0.00")
        );
    }

    /**
     * Draws one bar per entry, using its list position as the x index. The labels are fixed Mon to
     * Sun, so seven Monday-first entries line up one to one. It runs on the main thread, which owns
     * the chart view and the shared list.
     */
    private void setBarGraph(List<EarningData> earningList, String currencySign) {
        // Runs at once when already on the main thread; when called from the network callback it
        // is posted there.
        mActivity.runOnUiThread(() -> {
            List<BarEntry> barEntries = new ArrayList<>(earningList.size());
            for (int i = 0; i < earningList.size(); i++) {
                EarningData data = earningList.get(i);
                // The second argument is the x index, so the first entry sits under "Mon" whatever
                // its date.
                BarEntry entry = new BarEntry(data.getPayToDriver(), i);
                // Keeps the day's record on the bar so onValueSelected can cast it back from the
                // tapped entry.
                entry.setData(data);
                barEntries.add(entry);
            }
            BarDataSet set = new BarDataSet(barEntries, "Value in " + currencySign);
            set.setHighlightEnabled(false);
            set.setColor(mActivity.getResources().getColor(R.color.bar_chart_color));
            set.setValueTextColor(mActivity.getResources().getColor(R.color.white));
            List<String> labels = new ArrayList<>();
            labels.add("Mon");
            labels.add("Tue");
            labels.add("Wed");
            labels.add("Thu");
            labels.add("Fri");
            labels.add("Sat");
            labels.add("Sun");
            YAxis yAxis = mBarChart.getAxisLeft();
            yAxis.setTextColor(mActivity.getResources().getColor(R.color.bar_chart_axis_text_color));
            yAxis.setAxisMinValue(0);
            yAxis.setDrawZeroLine(false);
            yAxis.setEnabled(true);
            YAxis yAxis2 = mBarChart.getAxisRight();
            yAxis2.setEnabled(false);
            XAxis xAxis = mBarChart.getXAxis();
            xAxis.setTextColor(mActivity.getResources().getColor(R.color.bar_chart_axis_text_color));
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            // Pairs the seven fixed labels with the data set; fewer entries leave the later labels
            // without bars.
            BarData data = new BarData(labels, set);
            data.setValueTextColor(mActivity.getResources().getColor(R.color.bar_chart_value_text_color));
            data.setValueTextSize(10f);
            data.setDrawValues(false);
            mBarChart.setScaleEnabled(false);
            mBarChart.setDrawBarShadow(false);
            mBarChart.setDrawValueAboveBar(true);
            mBarChart.setDescription("");
            mBarChart.setClickable(false);
            mBarChart.setPinchZoom(false);

            mBarChart.setData(data);
            mBarChart.getLegend().setEnabled(false);
            Legend l = mBarChart.getLegend();
            l.setTextColor(mActivity.getResources().getColor(R.color.bar_chart_legend_text_color));
            l.setTextSize(12f);
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrowNext:
                onNextWeekBtnClicked();
                break;
            case R.id.arrowPrevious:
                onPreviousWeekBtnClicked();
                break;

            case R.id.layout_trip_history:

                // Trip history opens NewRideHistoryActivity from this handler.
                Intent intent = new Intent(getContext(), NewRideHistoryActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void onTripHistoryBtnClicked() {
        Intent intent = new Intent(mActivity, TripHistoryActivity.class);
        startActivity(intent);
    }

    /**
     * Moving forward from -1 reaches 0, which hides the next arrow again before the fetch.
     */
    private void onNextWeekBtnClicked() {
        weekNo++;
        if (weekNo == 0) {
            mArrowNext.setVisibility(View.INVISIBLE);
        }
        // No spinner is shown, so the old week stays visible until the reply replaces it.
        fetchEarningsDataAsync(false);
    }

    /**
     * Any earlier week has a later one, so the next arrow is shown; for example 0 becomes -1.
     */
    private void onPreviousWeekBtnClicked() {
        weekNo--;
        mArrowNext.setVisibility(View.VISIBLE);
        fetchEarningsDataAsync(false);
    }

    @Override
    public void onValueSelected(Entry entry, int dataSetIndex, Highlight h) {
        if (networkConnected == true) {
            EarningData data = (EarningData) entry.getData();
            DataHolder.gEarningData = data;
            Intent intent = new Intent(mActivity, DayEarningsActivity.class);
            startActivity(intent);
        } else {
            CommonUtils.ShowSnack(getActivity(), "Internet not connect.", Color.RED, Color.WHITE);
        }

    }

    @Override
    public void onNothingSelected() {
        Log.i(TAG, "@BARCHART onNothingSelected");
    }


    @Override
    public void onEarningsItemClick(View item, int position) {
        // The row position indexes the adapter, which holds the same list the chart was drawn
        // from.
        DataHolder.gEarningData = mEarningsAdapter.getItem(position);
        Intent intent = new Intent(mActivity, DayEarningsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

    }

    @Override
    public void onCheckChanged(IconSwitch.Checked current) {
        // The new state is read back from the switch itself rather than from the current argument.
        changeContentVisibility();
    }

    private void changeContentVisibility() {
        // LEFT shows the chart and RIGHT the list; until the first toggle, the layout decides
        // which is visible.
        switch (iconSwitch.getChecked()) {
            case LEFT:
                mRecyclerView.setVisibility(View.GONE);
                mBarChart.setVisibility(View.VISIBLE);
                break;
            case RIGHT:
                mRecyclerView.setVisibility(View.VISIBLE);
                mBarChart.setVisibility(View.GONE);
                break;
        }
    }
}
