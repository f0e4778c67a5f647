/*
 * Shows the compliments list page by page in a RecyclerView. The rating screen passes a total
 * count through newInstance; init requests the first page and attaches a PaginationScrollListener
 * that asks for more pages, gated by isLoading and isLastPage. Each non-empty page advances offset
 * by its size, is appended to RiderComplimentsAdapter, and leaves a loading footer until offset
 * reaches the total, when isLastPage is set. isLoading is set before a scroll-triggered request
 * and cleared on success, on failure or when there is no connection.
 */
package com.quaravia.partner.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.quaravia.partner.R;
import com.quaravia.partner.model.RatingData;
import com.quaravia.partner.net.APIError;
import com.quaravia.partner.net.ResponseResolver;
import com.quaravia.partner.net.RestClient;
import com.quaravia.partner.net.response.RatingsResponse;
import com.quaravia.partner.ui.activity.HomeActivity;
import com.quaravia.partner.ui.adapter.RiderComplimentsAdapter;
import com.quaravia.partner.utils.CommonUtils;
import com.quaravia.partner.utils.DialogUtil;
import com.quaravia.partner.utils.NetworkUtil;
import com.quaravia.partner.utils.PaginationScrollListener;
import com.quaravia.partner.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

public class RiderComplimentFragment extends Fragment {
    private final String TAG = RiderComplimentFragment.class.getSimpleName();
    private HomeActivity mActivity;
    private RecyclerView mRecyclerView;
    private RiderComplimentsAdapter mComplimentAdapter;
    private List<RatingData> mListComplimentRating = new ArrayList<>();
    /**
     * Number of compliments received so far; it is sent as the next request's offset and compared
     * with totalCount.
     */
    private int offset = 0;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private LinearLayoutManager linearLayoutManager;
    private int TRIP_COUNT_PER_PAGE = 10;
    private int totalItemCount;
    private ProgressBar progressBar;
    /**
     * Total number of compliments supplied by the rating screen; paging stops once offset reaches
     * it.
     */
    private int totalCount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (HomeActivity) getActivity();

    }

    public static RiderComplimentFragment newInstance(ArrayList<RatingData> mListComplimentRating, int totalCount) {
        RiderComplimentFragment f = new RiderComplimentFragment();
        // Supply the compliment list and total count as arguments.
        Bundle bundle = new Bundle();
        // putParcelableArrayList requires RatingData to be Parcelable.
        bundle.putParcelableArrayList("DATA", mListComplimentRating);
        bundle.putInt("count", totalCount);
        f.setArguments(bundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rider_feedback_compliment, container, false);
        init(rootView);
        return rootView;
    }

    private void init(View rootView) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mListComplimentRating = bundle.getParcelableArrayList("DATA");
            // Without arguments totalCount stays 0, so the first non-empty page sets isLastPage
            // and adds no footer.
            totalCount = bundle.getInt("count");
        }
        boolean networkConnected = NetworkUtil.isNetworkConnected(getContext());
        if (!networkConnected) {
            CommonUtils.ShowSnack(getActivity(), "Internet not connect.", Color.RED, Color.WHITE);
        } else {
            // The request is only enqueued here; its callback uses mComplimentAdapter and
            // progressBar, which are assigned below.
            fetchRatingsDataAsync();
        }
        mRecyclerView = rootView.findViewById(R.id.main_recycler);
        progressBar = rootView.findViewById(R.id.main_progress);
        mComplimentAdapter = new RiderComplimentsAdapter(mActivity);
        linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mComplimentAdapter);
        mRecyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Set before requesting, so the listener sees a load in progress until a callback
                // or the offline path clears it.
                isLoading = true;
                fetchRatingsDataAsync();
            }

            @Override
            public int getTotalPageCount() {
                // Returns the total number of compliments, not a number of pages.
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

    public void fetchRatingsDataAsync() {

        if (!NetworkUtil.isNetworkConnected(mActivity)) {
            // No request is made, so a later scroll may try again.
            isLoading = false;
            DialogUtil.showMessageDialog(mActivity, "Internet Issue", getString(R.string.msg_no_internet), null);
        } else {
            String accessToken = Prefs.with(mActivity).getString("tp_access_token", "");
            // Fire Request
            RestClient.getApiService().getRatingsData(accessToken, offset, TRIP_COUNT_PER_PAGE, 1).enqueue(new ResponseResolver<RatingsResponse>(mActivity, false) {
                @Override
                public void onSuccess(final RatingsResponse response) {
                    Log.e(TAG, "getRatingsData:: onSuccess: " + response);
                    // The page has arrived, so a later scroll may ask for the next one.
                    isLoading = false;
                    if (response.getError() == null && response.getData() != null) {
                        // An empty page changes nothing, so offset, the footer and isLastPage keep
                        // their values.
                        if (response.getData().listCompliment.size() > 0) {
                            if (offset > 0) {
                                // The previous page left the loading footer; it goes before this
                                // page is appended.
                                mComplimentAdapter.removeLoadingFooter();
                            }
                            // With totalCount 23, pages of 10, 10 and 3 move offset to 10, 20 and
                            // 23; the first two leave a footer and the third sets isLastPage.
                            offset = offset + response.getData().listCompliment.size();
                            List<RatingData> mList = response.getData().listCompliment;
                            progressBar.setVisibility(View.GONE);
                            mComplimentAdapter.addAll(mList);
                            if (offset < totalCount) {
                                mComplimentAdapter.addLoadingFooter();
                            } else {
                                isLastPage = true;
                            }
                        }

                    } else {
                        // On an error response the spinner is hidden and HomeActivity handles the
                        // error, while offset stays put so a later scroll can request the same
                        // page.
                        progressBar.setVisibility(View.GONE);
                        mActivity.handleErrorResponse(response, "Ratings");
                    }
                }

                @Override
                public void onFailure(APIError error) {
                    isLoading = false;
                    Log.e(TAG, "getTripHistory:: onFailure: " + error);
                    progressBar.setVisibility(View.GONE);
                    DialogUtil.showMessageDialog(mActivity, "Ratings", error.getErrorMsg(), null);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
