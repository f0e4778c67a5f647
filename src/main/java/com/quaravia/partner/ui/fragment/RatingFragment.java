/*
 * Shows a rating summary screen with average stars, acceptance and cancellation percentages, and
 * compliment and feedback counts. onCreateView first draws any ratings response cached as JSON in
 * RatingDBData, then requests a fresh one. Each successful response is written back to that cache,
 * copied into the compliment and feedback lists, and drawn through setDataToUI. setDataToUI also
 * records the two totals that onClick checks before opening the list fragments, which receive
 * those lists and totals. The toolbar belongs to the hosting HomeActivity, so each card switches
 * the header to home mode before replacing the fragment container.
 */
package com.quaravia.partner.ui.fragment;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quaravia.partner.R;
import com.quaravia.partner.db.RatingDBData;
import com.quaravia.partner.model.RatingData;
import com.quaravia.partner.net.APIError;
import com.quaravia.partner.net.ResponseResolver;
import com.quaravia.partner.net.RestClient;
import com.quaravia.partner.net.response.RatingsResponse;
import com.quaravia.partner.ui.activity.HomeActivity;
import com.quaravia.partner.utils.CommonUtils;
import com.quaravia.partner.utils.DialogUtil;
import com.quaravia.partner.utils.NetworkUtil;
import com.quaravia.partner.utils.Prefs;
import com.google.gson.Gson;

import java.util.ArrayList;

public class RatingFragment extends Fragment implements View.OnClickListener {
    private final String TAG = RatingFragment.class.getSimpleName();
    private HomeActivity mActivity;
    private Fragment fragment;
    private ImageView header_menu_right;
    // For Pagination
    private int TRIP_COUNT_PER_PAGE = 10;
    /**
     * Never advanced in this class, so every request from this screen asks for the first page of
     * TRIP_COUNT_PER_PAGE items.
     */
    private int offset = 0;
    /**
     * Filled only from a successful network response, never from the cache, so after a cache-only
     * display both lists stay empty while the counts may be above zero.
     */
    private ArrayList<RatingData> mListFeedbackRating = new ArrayList<>();
    private ArrayList<RatingData> mListComplimentRating = new ArrayList<>();
    /**
     * A snapshot taken once in onCreateView; onClick relies on it instead of checking the
     * connection again.
     */
    private boolean networkConnected;
    private RatingBar mRatingBar;
    private TextView tv_count_compliments;
    private TextView tv_count_feedback;
    private LinearLayout cv_feedback, cv_pro_tips, cv_r_compliments;
    private TextView mTextViewRatingHint;
    private TextView mTextViewAverageRating;
    private TextView mTextViewAcceptPercent;
    private TextView mTextViewCancelPercent;
    /**
     * Copied from whichever data was drawn last, cached or fresh; onClick opens a list only when
     * its total is above zero.
     */
    private int totalComplementCount;
    private int totalFeedbackCont;

    public static RatingFragment newInstance(int index) {
        RatingFragment f = new RatingFragment();
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a HomeActivity, which also supplies the toolbar, the
        // container expansion and error handling used below.
        mActivity = (HomeActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ratings, container, false);
        init(rootView);
        networkConnected = NetworkUtil.isNetworkConnected(getContext());
        RatingDBData ratingDBData = new RatingDBData(getActivity().getApplication());
        // A null result here means there is nothing to show before the network answers, which
        // selects one of the two branches below.
        RatingsResponse mRatingsResponse = new Gson().fromJson(ratingDBData.getRatingData(), RatingsResponse.class);
        if (mRatingsResponse != null) {
            setDataToUI(mRatingsResponse.getData());
            // With cached data already on screen, the refresh passes false as the resolver's
            // loading flag. The branch below passes true when there is nothing to show yet.
            fetchRatingsDataAsync(false);
        } else if (mRatingsResponse == null && networkConnected) {
            fetchRatingsDataAsync(true);
        } else {
            CommonUtils.ShowSnack(getActivity(), "Internet not connect.", Color.RED, Color.WHITE);
        }

        return rootView;
    }

    private void init(View rootView) {
        // Passing false leaves the right header icon and its tag as they were, but it is still
        // made visible and routed to onClick.
        initToolbar(mActivity.getToolbar(), false, "Rating");
        mActivity.expandFragmentsContainer(false);

        mRatingBar = rootView.findViewById(R.id.ratingBar);
        tv_count_compliments = rootView.findViewById(R.id.tv_count_compliments);
        tv_count_feedback = rootView.findViewById(R.id.tv_count_feedback);
        mTextViewRatingHint = rootView.findViewById(R.id.textView_ratings_hint);
        mTextViewAverageRating = rootView.findViewById(R.id.textView_average_rating);
        mTextViewAcceptPercent = rootView.findViewById(R.id.textView_accepted_percent);
        mTextViewCancelPercent = rootView.findViewById(R.id.textView_cancelled_percent);
        cv_pro_tips = rootView.findViewById(R.id.cv_pro_tips);
        cv_r_compliments = rootView.findViewById(R.id.cv_r_compliments);
        cv_feedback = rootView.findViewById(R.id.cv_feedback);
        cv_feedback.setOnClickListener(this);
        cv_pro_tips.setOnClickListener(this);
        cv_r_compliments.setOnClickListener(this);

        // The cast assumes the rating bar's progress drawable is a LayerDrawable; tinting its
        // layer at index 2 with SRC_ATOP recolours that layer in the gold shade while keeping the
        // star shapes.
        LayerDrawable stars = (LayerDrawable) mRatingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor("#dfc934"), PorterDuff.Mode.SRC_ATOP);

    }

    /**
     * initialize toolbar with text
     */
    private void initToolbar(final View toolbar, boolean isHomeEnable, String mTittle) {
        header_menu_right = toolbar.findViewById(R.id.header_menu_right);
        Resources res = getResources();
        TextView headerTitle = toolbar.findViewById(R.id.header_title);
        headerTitle.setText(mTittle);

        // Only the true case swaps in the home icon and tags it; nothing resets them on false, so
        // an earlier home setup stays in place.
        if (isHomeEnable) {
            header_menu_right.setImageDrawable(res.getDrawable(R.drawable.home_icon));
            header_menu_right.setTag(true);
        }
        toolbar.setVisibility(View.VISIBLE);
        header_menu_right.setVisibility(View.VISIBLE);
        header_menu_right.setOnClickListener(this);
    }

    private void setDataToUI(RatingsResponse.RatingsResponseData data) {
        RatingsResponse.RatingsAggregate ratingsAggregate = data.ratingsAggregate;
        mRatingBar.setRating(ratingsAggregate.averageRating);
        mTextViewRatingHint.setText(getString(R.string.lbl_n_star_tr1pps, ratingsAggregate.averageRating));
        // Rounds to two decimals, so an average of 4.567 shows as "4.57".
        mTextViewAverageRating.setText(String.format("%.2f", ratingsAggregate.averageRating));
        if (ratingsAggregate.totalRequests > 0) {
            // Casting to float before dividing avoids integer division, and the int cast
            // truncates: 45 accepted of 60 requests gives 75.0 and shows "75%", while 2 of 3 gives
            // 66.66 and shows "66%".
            mTextViewAcceptPercent.setText(String.format("%d%%", (int) ((float) ratingsAggregate.totalAccepted / ratingsAggregate.totalRequests * 100f)));
            mTextViewCancelPercent.setText(String.format("%d%%", (int) ((float) ratingsAggregate.cancelledTrips / ratingsAggregate.totalRequests * 100f)));
        } else {
            // Skipping the division here avoids dividing by zero; the plain "0" is shown without a
            // percent sign.
            mTextViewAcceptPercent.setText("0");
            mTextViewCancelPercent.setText("0");
        }
        tv_count_compliments.setText("" + data.complimentsCount);
        tv_count_feedback.setText("" + data.feedbackCount);
        // Kept for onClick, which opens a list fragment only when its total is above zero.
        totalComplementCount=data.complimentsCount;
        totalFeedbackCont=data.feedbackCount;

    }

    public void fetchRatingsDataAsync(boolean isLoading) {

        // Checked at call time; with no connection no request is sent and only a snackbar appears.
        if (!NetworkUtil.isNetworkConnected(mActivity)) {
            CommonUtils.ShowSnack(getActivity(), "Internet not connect.", Color.RED, Color.WHITE);
        } else {
            // An absent token is sent as an empty string.
            String accessToken = Prefs.with(mActivity).getString("tp_access_token", "");
            // Fire Request
            RestClient.getApiService().getRatingsData(accessToken, offset, TRIP_COUNT_PER_PAGE, 0).enqueue(new ResponseResolver<RatingsResponse>(mActivity, isLoading) {
                @Override
                public void onSuccess(final RatingsResponse response) {
                    Log.e(TAG, "getRatingsData:: onSuccess: " + response);
                    if (response.getError() == null && response.getData() != null) {
                        try {
                            RatingDBData ratingDBData = new RatingDBData(getActivity().getApplication());
                            String ratingsJson = new Gson().toJson(response);
                            // The whole response is stored as JSON, which is exactly what
                            // onCreateView parses on the next visit.
                            ratingDBData.insertOrUpdate(ratingsJson);
                            // An empty list in the response leaves the previous list in place; a
                            // non-empty one replaces it rather than appending, so repeated
                            // refreshes do not duplicate entries.
                            if (response.getData().listFeedback.size() > 0) {
                                mListFeedbackRating = new ArrayList<>();
                                mListFeedbackRating.addAll(response.getData().listFeedback);
                            }
                            if (response.getData().listCompliment.size() > 0) {
                                mListComplimentRating = new ArrayList<>();
                                mListComplimentRating.addAll(response.getData().listCompliment);
                            }
                            setDataToUI(response.getData());


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // An error field or a missing data block is handed to HomeActivity for its
                        // shared error handling, labelled "Ratings".
                        mActivity.handleErrorResponse(response, "Ratings");
                    }
                }

                @Override
                public void onFailure(APIError error) {
                    Log.e(TAG, "getTripHistory:: onFailure: " + error);
                    // Transport or parsing failures surface as a dialog showing the APIError
                    // message.
                    DialogUtil.showMessageDialog(mActivity, "Ratings", error.getErrorMsg(), null);
                }
            });
        }
    }

    /**
     * Replaces the contents of containerId with a right-slide animation; when addToBackstack is
     * true the transaction is recorded under backstackTag, so Back returns to this screen.
     */
    public void replaceFragment(int containerId, Fragment fragment, boolean addToBackstack, String backstackTag) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.right_in, R.anim.right_out).replace(containerId, fragment, backstackTag);
        if (addToBackstack) {
            transaction.addToBackStack(backstackTag);
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cv_feedback:
                // Uses the connection snapshot from onCreateView, not the current state.
                if (networkConnected) {
                    if (totalFeedbackCont > 0) {
                        initToolbar(mActivity.getToolbar(), true, "Feedback");
                        // The child fragment receives the list from the last fresh response and
                        // the total that bounds its paging.
                        fragment = RiderFeedbackFragment.newInstance(mListFeedbackRating, totalFeedbackCont);
                        replaceFragment(R.id.fragment_container, fragment, true, "TAG");
                    } else {
                        CommonUtils.ShowSnack(getActivity(), "No feedback Found", Color.RED, Color.WHITE);
                    }


                } else {
                    CommonUtils.ShowSnack(getActivity(), "Internet not connect.", Color.RED, Color.WHITE);
                }
                break;

            case R.id.cv_pro_tips:
                if (networkConnected) {
                    initToolbar(mActivity.getToolbar(), true, "Pro Tips");
                    // Unlike the two list cards, this card opens whenever the snapshot shows a
                    // connection, with no count check.
                    fragment = ProTipsFragment.newInstance();
                    replaceFragment(R.id.fragment_container, fragment, true, "TAG");
                } else {
                    CommonUtils.ShowSnack(getActivity(), "Internet not connect.", Color.RED, Color.WHITE);
                }
                break;

            case R.id.cv_r_compliments:
                if (networkConnected) {
                    if (totalComplementCount > 0) {
                        initToolbar(mActivity.getToolbar(), true, "Compliments");
                        // Receives the compliment list from the last fresh response and the total
                        // that tells it when to stop paging.
                        fragment = RiderComplimentFragment.newInstance(mListComplimentRating, totalComplementCount);
                        replaceFragment(R.id.fragment_container, fragment, true, "TAG");
                    } else {
                        CommonUtils.ShowSnack(getActivity(), "No Compliments Found", Color.RED, Color.WHITE);
                    }

                } else {
                    CommonUtils.ShowSnack(getActivity(), "Internet not connect.", Color.RED, Color.WHITE);
                }
                break;
            case R.id.header_menu_right:
                ((HomeActivity) getActivity()).onHomeFragmentCalled();
                break;
        }

    }

    @Override
    @SuppressLint("NewApi")
    public void onResume() {
        super.onResume();
    }

}
