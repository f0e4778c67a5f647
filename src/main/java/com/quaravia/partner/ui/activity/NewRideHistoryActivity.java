/*
 * Shows the driver's trip history as a paged list. When online at launch, it asks the server for
 * pages of up to TRIP_COUNT_PER_PAGE trips starting at offset and saves each page to the local
 * RideHistory table; when offline, it shows what that table already holds. The scroll listener
 * calls loadMoreItems, which sets isLoading and fetches the next page. The callbacks clear
 * isLoading, advance offset by the number of trips received, and set isLastPage once offset
 * reaches the server total. Tapping a trip hands it to TripDetailsActivity through DataHolder.
 */
package com.quaravia.partner.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravia.partner.R;
import com.quaravia.partner.db.RideHistory;
import com.quaravia.partner.model.DataHolder;
import com.quaravia.partner.model.TripHistory;
import com.quaravia.partner.net.APIError;
import com.quaravia.partner.net.ResponseResolver;
import com.quaravia.partner.net.RestClient;
import com.quaravia.partner.net.response.TripHistoryResponse;
import com.quaravia.partner.ui.adapter.NewRideHistoryAdapter;
import com.quaravia.partner.ui.adapter.TripHistoryAdapter;
import com.quaravia.partner.utils.CommonUtils;
import com.quaravia.partner.utils.DialogUtil;
import com.quaravia.partner.utils.NetworkUtil;
import com.quaravia.partner.utils.PaginationScrollListener;
import com.quaravia.partner.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

public class NewRideHistoryActivity extends BaseActivity implements View.OnClickListener, TripHistoryAdapter.TripItemClickListener {
    private static final String TAG = "NewRideHistoryActivity";

    /**
     * Counts the trips received so far and is sent as the start position of the next page request.
     */
    private int offset = 0;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Holds the server's total trip count, or the stored count when offline, and is returned to
     * the scroll listener as getTotalPageCount.
     */
    private int totalCount;
    private int TRIP_COUNT_PER_PAGE = 10;
    private List<TripHistory> mListTripHistory = new ArrayList<>();

    RecyclerView rv;
    ProgressBar progressBar;
    LinearLayoutManager linearLayoutManager;
    NewRideHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_ride_history);
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen bounds, behind the
        // system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        initToolbar(findViewById(R.id.layout_toolbar));

        // Connectivity is checked once here to choose between the stored list and the first server
        // page.
        boolean isOnline = NetworkUtil.isNetworkConnected(this);

        rv = findViewById(R.id.main_recycler);
        progressBar = findViewById(R.id.main_progress);

        adapter = new NewRideHistoryAdapter(this);

        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(linearLayoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());

        rv.setAdapter(adapter);
        adapter.setTripItemClickListener(this);

        if (!isOnline) {
            // The offline path fills both the list and totalCount from the table; offset stays 0
            // and no loading footer is added.
            totalCount = new RideHistory(getApplication()).getAllTripHistory().size();
            mListTripHistory.addAll(new RideHistory(getApplication()).getAllTripHistory());
            adapter.setTripHistoryList(mListTripHistory);
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            CommonUtils.ShowSnack(NewRideHistoryActivity.this, "Internet not connect.", Color.RED, Color.WHITE);
        } else {
            fetchTripHistoryDataAsync();
        }
        // The listener is attached in both cases, so in the offline case a scroll can still reach
        // loadMoreItems.
        rv.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                fetchTripHistoryDataAsync();

            }

            @Override
            public int getTotalPageCount() {
                return totalCount;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
    }

    private void initToolbar(View rootView) {

        ((TextView) rootView.findViewById(R.id.header_title)).setText("Ride History");

        rootView.findViewById(R.id.header_menu_left).setOnClickListener(this);
    }


    private void fetchTripHistoryDataAsync() {

        if (!NetworkUtil.isNetworkConnected(this)) {
            // No request is made, so a later scroll may try again.
            isLoading = false;
            DialogUtil.showMessageDialog(this, "Internet Issue", getString(R.string.msg_no_internet), null);
            return;
        }

        String accessToken = Prefs.with(this).getString("tp_access_token", "");
        String tripType = String.valueOf(0);

        // Asks for TRIP_COUNT_PER_PAGE trips starting at offset, with trip type "0" and the stored
        // access token.
        RestClient.getApiService().getTripHistory(accessToken, offset, TRIP_COUNT_PER_PAGE, tripType).enqueue(new ResponseResolver<TripHistoryResponse>(this, false) {

            @Override
            public void onSuccess(TripHistoryResponse tripHistoryResponse) {
                Log.e(TAG, "getTripHistory:: onSuccess: " + tripHistoryResponse);

                isLoading = false;
                // The answer is in, whatever it holds, so the spinner goes.
                progressBar.setVisibility(View.GONE);
                // totalCount is taken from the response before the error check, so an error
                // response overwrites it too.
                totalCount = tripHistoryResponse.getTotalLenght();
                if (tripHistoryResponse.getError() == null) {
                    if (tripHistoryResponse.getTotalLenght() > 0) {
                        Log.d(TAG, "loadFirstPage: ");
                        if (offset > 0) {
                            // The previous page left the loading footer; it goes before this page
                            // is appended.
                            adapter.removeLoadingFooter();
                        }
                        // With a total of 23 and pages of 10, offset goes 0 to 10 and a footer is
                        // added, then 10 to 20 with the footer removed and re-added, then 20 to
                        // 23, where 23 is not below 23, so isLastPage is set.
                        offset = offset + tripHistoryResponse.getTripHistoryList().size();
                        List<TripHistory> tripHistoryList = tripHistoryResponse.getTripHistoryList();
                        // Each page is written to the local table, which is the source the offline
                        // path reads.
                        new RideHistory(getApplication()).addTripHistory(tripHistoryList);

                        adapter.addAll(tripHistoryList);
                        // More trips remain on the server: show the loading footer for the next page.
                        if (offset < totalCount) {
                            adapter.addLoadingFooter();
                        } else {
                            isLastPage = true;
                        }
                    } else {
                        // A total of 0 only shows a toast.
                        Toast.makeText(NewRideHistoryActivity.this, "No Data Found", Toast.LENGTH_LONG).show();
                    }

                } else {
                    // A server error goes to handleErrorResponse under the "Trip History" title;
                    // offset and the list stay unchanged.
                    handleErrorResponse(tripHistoryResponse, "Trip History");
                }

            }

            @Override
            public void onFailure(APIError errorResponse) {
                // Clearing isLoading on failure lets a later scroll request the same offset again.
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "getTripHistory:: onFailure: " + errorResponse);
                DialogUtil.showMessageDialog(NewRideHistoryActivity.this, "Trip History", errorResponse.getErrorMsg(), null);
            }
        });

    }

    @Override
    public void onTripItemClick(View item, int position) {
        // The chosen trip is passed through the static DataHolder field; it has all its details,
        // so it shows as is, offline too.
        DataHolder.gTripHistory = adapter.getItem(position);
        Intent intent = new Intent(this, TripDetailsActivity.class);
        // The extra tells TripDetailsActivity that the full trip is already in
        // DataHolder.gTripHistory.
        intent.putExtra("has_trip_history_details", true);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_menu_left:
                onBackPressed();
                break;

        }
    }
}
