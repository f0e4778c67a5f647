/*
 * Shows the alerts for the signed-in partner as a list inside HomeActivity. onCreate keeps the
 * host activity, then onCreateView inflates the layout and init sets up the toolbar and list and
 * starts the fetch straight away. The fetch checks the connection, shows a progress overlay and
 * sends the saved access token. A non-empty result replaces the list's adapter, an empty one shows
 * a toast, and an error goes to HomeActivity. init relies on the host captured in onCreate, so
 * that call must come first.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravia.partner.R;
import com.quaravia.partner.model.AlertDto;
import com.quaravia.partner.net.APIError;
import com.quaravia.partner.net.ResponseResolver;
import com.quaravia.partner.net.RestClient;
import com.quaravia.partner.ui.activity.HomeActivity;
import com.quaravia.partner.ui.adapter.AlertAdapter;
import com.quaravia.partner.utils.CommonUtils;
import com.quaravia.partner.utils.NetworkUtil;
import com.quaravia.partner.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

public class AlertFragment extends Fragment implements View.OnClickListener {

    /**
     * AlertFragment  contains all the data and function related to Alert
     */

    private final String TAG = AlertFragment.class.getSimpleName();
    /**
     * Host captured in onCreate; init reads its toolbar and expands its fragment container through
     * it.
     */
    private HomeActivity mActivity;
    private AlertAdapter mAdapter;
    private RecyclerView recyclerView;
    private RelativeLayout pBarLayout;

    public AlertFragment() {
    }

    /**
     * The no-argument constructor stays for the framework to recreate the fragment; callers pass
     * their index here, and it is stored under "index" in the arguments.
     */
    public static AlertFragment newInstance(int index) {
        AlertFragment f = new AlertFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires a HomeActivity host; any other host makes this throw a
        // ClassCastException.
        mActivity = ((HomeActivity) getActivity());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alert, container, false);
        init(rootView);
        return rootView;
    }

    //This method is used to  initialize the views
    private void init(View rootView) {
        initToolbar(mActivity.getToolbar());
        recyclerView = rootView.findViewById(R.id.rv_alert);
        pBarLayout = rootView.findViewById(R.id.pBarLayout);
        mActivity.expandFragmentsContainer(true);
        // An empty adapter is attached so the list has one before the network answer; setAdapter
        // later swaps in a new adapter rather than filling this one.
        mAdapter = new AlertAdapter(new ArrayList<AlertDto.AlertsBean>(), getActivity());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // The fetch runs on each view creation, so a view rebuilt from the back stack loads the
        // alerts again.
        fetchAlertDataAsnycData();
    }

    //init toolbar views here.
    private void initToolbar(View toolbar) {
        ((TextView) toolbar.findViewById(R.id.header_title)).setText(getString(R.string.title_alerts));
        toolbar.setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.header_menu_right).setVisibility(View.GONE);

    }

    @Override
    public void onClick(View view) {


    }

    //Method for fetch data
    public void fetchAlertDataAsnycData() {
        // Offline, only a snackbar appears: the overlay stays hidden and the list keeps its
        // current adapter.
        if (!NetworkUtil.isNetworkConnected(getActivity())) {
            CommonUtils.ShowSnack(getActivity(), "Internet not connect.", Color.RED, Color.WHITE);
        } else {
            pBarLayout.setVisibility(View.VISIBLE);
            // Reads the token saved under "tp_access_token"; when none is saved the empty default
            // is sent as is.
            String accessToken = Prefs.with(getActivity()).getString("tp_access_token", "");
            RestClient.getApiService().getAlertDto(accessToken).enqueue(new ResponseResolver<AlertDto>(getActivity(), false) {
                @Override
                public void onSuccess(final AlertDto response) {
                    // The overlay is hidden before the isAdded check, so it goes away even when
                    // the answer is then ignored.
                    pBarLayout.setVisibility(View.GONE);
                    Log.e("getDriverPaymentInfo", "getDriverPaymentInfo:: onSuccess: " + response);
                    // The screen may have been left before the answer came; it has no host then.
                    if (!isAdded()) return;
                    // Three outcomes: no error with one or more alerts fills the list, no error
                    // with zero alerts shows a toast, and any error is passed to HomeActivity
                    // under the label "Alerts".
                    if (response.getError() == null && response.getAlerts().size() > 0) {
                        setAdapter(response.getAlerts());
                    } else if (response.getError() == null && response.getAlerts().size() == 0) {
                        Toast.makeText(getContext(), "No Alert Found", Toast.LENGTH_LONG).show();
                    } else {
                        ((HomeActivity) getActivity()).handleErrorResponse(response, "Alerts");
                    }
                }

                @Override
                public void onFailure(APIError error) {
                    // The overlay is hidden and the server's message is shown in a red snackbar
                    // with white text.
                    pBarLayout.setVisibility(View.GONE);
                    Log.e("getDriverPaymentInfo", "getTripHistory:: onFailure: " + error);
                    CommonUtils.ShowSnack(getActivity(), error.getErrorMsg(), Color.RED, Color.WHITE);
                }
            });
        }
    }

    private void setAdapter(List<AlertDto.AlertsBean> mData) {
        // A new vertical LinearLayoutManager replaces the one from init before the adapter holding
        // the fetched alerts is attached.
        recyclerView.setHasFixedSize(true);
        //using linear layout here
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new AlertAdapter(mData, getActivity());
        recyclerView.setAdapter(mAdapter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pBarLayout.setVisibility(View.GONE);
    }

}
