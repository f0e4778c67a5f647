/*
 * Shows the partner's trip history as a paged list. init, called from onCreateView, builds the
 * RecyclerView, an adapter over mListTripHistory and a Paginate helper. onActivityCreated then
 * fills the list: from the local RideHistory store when offline, or from the first server page
 * otherwise. Near the end of the list, Paginate calls onLoadMore, which sets loading and fetches
 * the next page at the current offset; each page received is saved to RideHistory and appended,
 * and it moves offset forward. Tapping a row hands that trip to TripDetailsActivity through
 * DataHolder.
 */
package com.quaravia.partner.ui.fragment;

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
import android.widget.Toast;

import com.quaravia.partner.R;
import com.quaravia.partner.db.RideHistory;
import com.quaravia.partner.model.DataHolder;
import com.quaravia.partner.model.TripHistory;
import com.quaravia.partner.net.APIError;
import com.quaravia.partner.net.ResponseResolver;
import com.quaravia.partner.net.RestClient;
import com.quaravia.partner.net.response.TripHistoryResponse;
import com.quaravia.partner.ui.activity.TripDetailsActivity;
import com.quaravia.partner.ui.activity.TripHistoryActivity;
import com.quaravia.partner.ui.adapter.TripHistoryAdapter;
import com.quaravia.partner.utils.CommonUtils;
import com.quaravia.partner.utils.DialogUtil;
import com.quaravia.partner.utils.NetworkUtil;
import com.quaravia.partner.utils.Prefs;
import com.paginate.Paginate;

import java.util.ArrayList;
import java.util.List;

public class TripHistoryFragment extends Fragment implements TripHistoryAdapter.TripItemClickListener, Paginate.Callbacks {

    private final String TAG = TripHistoryFragment.class.getSimpleName();
    private TripHistoryActivity mActivity;
    private RecyclerView mRecyclerView;
    private TripHistoryAdapter mTripHistoryAdapter;

    /**
     * Index of the next trip to ask the server for. It grows by the size of each page received, so
     * after one full page of 10 it is 10.
     */
    private int offset = 0;
    /**
     * Total number of trips reported by the server, or by the cache when offline.
     * hasLoadedAllItems compares it with the list size.
     */
    private int totalCount;
    private int TRIP_COUNT_PER_PAGE = 10;


    /**
     * Passed to the adapter when it is created, and appended to by both load paths. Each append is
     * followed by refreshAdapter.
     */
    private List<TripHistory> mListTripHistory = new ArrayList<>();
    private Paginate paginate;
    /**
     * True while a page request is in flight. Paginate reads it through isLoading so it does not
     * ask for another page; the no-network, success and failure paths each set it back to false.
     */
    private boolean loading = false;
    protected boolean addLoadingRow = true;


    public static TripHistoryFragment newInstance(int index) {
        TripHistoryFragment f = new TripHistoryFragment();

        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a TripHistoryActivity, or it throws ClassCastException.
        // The field is used later for the error handler and the dialogs.
        mActivity = (TripHistoryActivity) getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        boolean networkConnected = NetworkUtil.isNetworkConnected(getContext());
        if (!networkConnected) {
            // Offline: show the locally cached trip history
            totalCount = new RideHistory(getActivity().getApplication()).getAllTripHistory().size();
            mListTripHistory.addAll(new RideHistory(getActivity().getApplication()).getAllTripHistory());
            mTripHistoryAdapter.refreshAdapter();
            CommonUtils.ShowSnack(getActivity(), "Internet not connect.", Color.RED, Color.WHITE);
        } else {
            fetchTripHistoryDataAsync();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trip_history, container, false);

        init(rootView);

        return rootView;
    }

    private void init(View rootView) {

        mRecyclerView = rootView.findViewById(R.id.recyclerView_trip_history);
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mTripHistoryAdapter = new TripHistoryAdapter(mActivity, mListTripHistory);
        mRecyclerView.setAdapter(mTripHistoryAdapter);

        mTripHistoryAdapter.setTripItemClickListener(this);

        loading = false;
        // Paginate asks for more when the last visible row is within 2 items of the end, unless
        // isLoading or hasLoadedAllItems rules it out. addLoadingRow adds a progress row at the
        // bottom.
        paginate = Paginate.with(mRecyclerView, this)
                .setLoadingTriggerThreshold(2)
                .addLoadingListItem(addLoadingRow)
                .build();
    }

    private void fetchTripHistoryDataAsync() {

        if (!NetworkUtil.isNetworkConnected(mActivity)) {
            // No request is made, so Paginate may ask again.
            loading = false;
            DialogUtil.showMessageDialog(mActivity, "Internet Issue", getString(R.string.msg_no_internet), null);
            return;
        }

        String accessToken = Prefs.with(mActivity).getString("tp_access_token", "");

        // Asks for TRIP_COUNT_PER_PAGE trips starting at offset, so with offset 20 the server is
        // asked for trips 20 to 29.
        RestClient.getApiService().getTripHistory(accessToken, offset, TRIP_COUNT_PER_PAGE, "0")
                .enqueue(new ResponseResolver<TripHistoryResponse>(mActivity, false) {
            @Override
            public void onSuccess(TripHistoryResponse response) {
                Log.e(TAG, "getTripHistory:: onSuccess: " + response);
                // Set before the error check, so an error response also changes the total that
                // hasLoadedAllItems uses.
                totalCount = response.getTotalLenght();

                if (response.getError() == null) {

                    if (response.getTotalLenght() > 0) {
                        // Each page is also written to the local RideHistory store, which feeds
                        // the offline branch of onActivityCreated.
                        new RideHistory(TripHistoryFragment.this.getActivity().getApplication()).addTripHistory(response.getTripHistoryList());
                        mListTripHistory.addAll(response.getTripHistoryList());
                        mTripHistoryAdapter.refreshAdapter();
                        // Advances by the number of trips actually returned, so a short last page
                        // of 4 after 20 leaves offset at 24.
                        offset = offset + response.getTripHistoryList().size();
                    } else {
                        Toast.makeText(TripHistoryFragment.this.getContext(), "No Data Found", Toast.LENGTH_LONG).show();
                    }
                } else {
                    mActivity.handleErrorResponse(response, "Trip History");
                }
                loading = false;

            }

            @Override
            public void onFailure(APIError error) {
                Log.e(TAG, "getTripHistory:: onFailure: " + error);
                // The page can be asked for again.
                loading = false;
                DialogUtil.showMessageDialog(mActivity, "Trip History", error.getErrorMsg(), null);
            }
        });
    }

    @Override
    public void onTripItemClick(View item, int position) {
        // The selected trip travels through the static DataHolder field rather than the intent.
        // The extra only marks that the details come from history.
        DataHolder.gTripHistory = mTripHistoryAdapter.getItem(position);
        Intent intent = new Intent(mActivity, TripDetailsActivity.class);
        intent.putExtra("has_trip_history_details",true);
        startActivity(intent);
    }

    @Override
    public synchronized void onLoadMore() {
        Log.d("Paginate", "onLoadMore");
        // Set before the request so that Paginate does not start a second load while this one
        // runs.
        loading = true;
        fetchTripHistoryDataAsync();
    }

    @Override
    public synchronized boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        // Before any total arrives both sides are 0, so this reports true. Once a nonzero total is
        // set, it stays false until the list holds that many trips.
        return totalCount == mListTripHistory.size();
    }
}
