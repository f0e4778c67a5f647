/*
 * Runs the driver's home screen through a trip: a map, a set of bottom panels, and the server
 * calls that move a trip from accepted to arrived, started, ended and rated. The host activity
 * feeds location fixes in through onLocationChanged and trip events through onTripRequestCancel
 * and onTripRequestUpdated. Button clicks confirm in a dialog, call the REST API, and on success
 * call switchDriverScreen, which shows the panels for the new mode, draws routes, and starts or
 * stops the location socket and the wait timer. screenMode, mTripData, mCurrentLocation and mMap
 * are shared by all these paths. A mode switch needs both a fix and a ready map, and is retried
 * every 500 ms until it has them.
 */
package com.quaravia.partner.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ahmadrosid.lib.drawroutemap.DrawMarker;
import com.ahmadrosid.lib.drawroutemap.DrawRouteMaps;
import com.quaravia.partner.BaseApplication;
import com.quaravia.partner.R;
import com.quaravia.partner.db.ProfileTable;
import com.quaravia.partner.model.DriverScreenMode;
import com.quaravia.partner.model.ProfileData;
import com.quaravia.partner.model.TripData;
import com.quaravia.partner.net.APIError;
import com.quaravia.partner.net.APIRequestHelper;
import com.quaravia.partner.net.ParamMap;
import com.quaravia.partner.net.ResponseResolver;
import com.quaravia.partner.net.RestClient;
import com.quaravia.partner.net.TResponse;
import com.quaravia.partner.net.response.EndTripResponse;
import com.quaravia.partner.ui.activity.HomeActivity;
import com.quaravia.partner.ui.activity.WalletScreenActivity;
import com.quaravia.partner.utils.AppUtil;
import com.quaravia.partner.utils.CommonUtils;
import com.quaravia.partner.utils.Constants;
import com.quaravia.partner.utils.DialogUtil;
import com.quaravia.partner.utils.MapUtil;
import com.quaravia.partner.utils.NetworkUtil;
import com.quaravia.partner.utils.Prefs;
import com.quaravia.partner.utils.socket.AuthMsg;
import com.quaravia.partner.utils.socket.LocationMsg;
import com.quaravia.partner.utils.socket.LocationSenderSocket;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.gson.Gson;
import com.squareup.leakcanary.RefWatcher;

import java.util.Currency;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class HomeFragment extends Fragment implements View.OnClickListener,
        RatingBar.OnRatingBarChangeListener, OnMapReadyCallback {

    private final String TAG = HomeFragment.class.getSimpleName();

    private HomeActivity mActivity;
    private View rootView;
    private RelativeLayout mainLayout,wallet_layout,navigation_layout;
    private LinearLayout mapLayout;
    /**
     * The mode whose panels are shown; onLocationChanged reads it to decide whether fixes go out
     * over the socket, and onNavigateTripBtnClicked reads it to choose pickup or dropoff.
     */
    private DriverScreenMode screenMode = DriverScreenMode.D_INITIAL;
    private GoogleMap mMap;
    private View mLayoutPanelArrived, mLayoutFareSummary, mLayoutPanelStartTrip, mLayoutPanelEndTrip, mLayoutPanelRatings, mLayoutCancelNavigation;
    private RatingBar mRatingBar;
    private Location mCurrentLocation;
    /**
     * The trip being served, or null when idle; its tripStatus is rewritten on every applied mode
     * switch, and its payment and ratings are filled in when the trip ends.
     */
    private TripData mTripData;
    /**
     * Open only between D_REQUEST_ACCEPTED and D_TRIP_ENDED or D_INITIAL; null means no fixes are
     * streamed.
     */
    private LocationSenderSocket mLocationSender;
    private boolean mDriverOnlineStatus = false;
    /**
     * Fires once a second while the driver waits at the pickup; null whenever no timer is running.
     */
    private Timer mTimerCustomerWait;
    /**
     * Set once the wait passes 70 s and cleared on each entry to D_DRIVER_ARRIVED, so the cancel
     * link is revealed once per arrival.
     */
    private boolean driverWaitedEnough = false;
    private static String PREF_KEY_LOCATION = "cached_location";
    private static String LOCATION_SP = "location_sp";
    /**
     * True until the first fix that arrives while the map is ready, which centres the camera once;
     * later fixes leave the camera to the driver.
     */
    private boolean focusToCurrentLocation=true;
    /**
     * Created on first deferral and reused; it is built on the thread that first defers, so
     * deferred switches run there.
     */
    private Handler mHandlerLocationChecker = null;
    /**
     * Built once and reposted; it reads deferredScreenMode when it runs, not when it was posted.
     */
    private Runnable locationCheckTask = null;
    private DriverScreenMode deferredScreenMode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a HomeActivity, or this cast throws; every later call on mActivity
        // relies on it.
        mActivity = ((HomeActivity) getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // A trip already handed to the fragment by a callback is kept when the view is rebuilt;
        // only when none is held is the activity's copy taken.
        if (mTripData == null) {
            mTripData = mActivity.getTripData();
        }
        init(rootView);
        return rootView;
    }

    private void loadMapOnBackground() {
        // Looks up the child map fragment off the main thread, then posts getMapAsync back to the
        // UI thread, where the map API must be called; onMapReady follows once the map exists.
        new Thread(() -> {
            try {
                SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                getActivity().runOnUiThread(() -> mapFragment.getMapAsync(this));
            } catch (Exception ex) {

            }
        }).start();
    }

    private void loadMapStyleOnBackground() {
        try {
            // The style is applied on the UI thread; any failure, such as no host activity, is
            // swallowed and the map keeps its default look.
            getActivity().runOnUiThread(() -> mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.style_json)));
        } catch (Exception ex) {

        }
    }

    @Override
    public void onDestroy() {
        // A trip's socket and a deferred switch end with the fragment.
        if (mLocationSender != null) {
            mLocationSender.stop();
            mLocationSender = null;
        }
        if (mHandlerLocationChecker != null) {
            mHandlerLocationChecker.removeCallbacks(locationCheckTask);
        }
        super.onDestroy();
        // After super.onDestroy the fragment should become unreachable; the LeakCanary watcher
        // reports it if it is still held later.
        RefWatcher refWatcher = BaseApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        if (mTripData != null) {
            // tripStatus serves as an index into DriverScreenMode in declaration order, so
            // resuming with a trip re-enters its mode; in D_DRIVER_ARRIVED this restarts the wait
            // timer that onPause stopped, from the stored start time.
            switchDriverScreen(DriverScreenMode.values()[mTripData.tripStatus]);
        }
    }

    @Override
    public void onPause() {
        // The timer's task touches views and the activity, so it is stopped before the fragment
        // leaves the foreground.
        stopCustomerWaitTimer();
        super.onPause();
    }

    private void init(View rootView) {
        // Views are looked up and listeners bound before the map is requested, so every panel
        // exists by the time onMapReady or a mode switch touches it.
        mActivity.expandFragmentsContainer(true);

        ProfileData profile = new ProfileTable(mActivity.getApplication()).getProfile();
        // An availability of 1 in the stored profile counts as online; any other value counts as
        // offline.
        mDriverOnlineStatus = profile.getAvailable() == 1;
        wallet_layout = rootView.findViewById(R.id.wallet_layout);
        mainLayout = rootView.findViewById(R.id.mainLayout);
        mapLayout = rootView.findViewById(R.id.mapLayout);
        wallet_layout.setOnClickListener(this);

        navigation_layout = rootView.findViewById(R.id.navigation_layout);
        navigation_layout.setOnClickListener(this);

        mLayoutCancelNavigation = rootView.findViewById(R.id.layout_address_navigation);
        mLayoutCancelNavigation.findViewById(R.id.textView_cancel_trip).setOnClickListener(this);
        mLayoutCancelNavigation.findViewById(R.id.layout_navigate).setOnClickListener(this);

        mLayoutPanelArrived = rootView.findViewById(R.id.layout_panel_arrived);
        // The three call buttons share one id in different panels, so the single button_call case
        // in onClick serves them all.
        mLayoutPanelArrived.findViewById(R.id.button_call).setOnClickListener(this);
        mLayoutPanelArrived.findViewById(R.id.button_arrived).setOnClickListener(this);

        mLayoutPanelStartTrip = rootView.findViewById(R.id.layout_panel_start_trip);
        mLayoutPanelStartTrip.findViewById(R.id.button_call).setOnClickListener(this);
        mLayoutPanelStartTrip.findViewById(R.id.button_start_trip).setOnClickListener(this);

        mLayoutPanelEndTrip = rootView.findViewById(R.id.layout_panel_end_trip);
        mLayoutPanelEndTrip.findViewById(R.id.button_call).setOnClickListener(this);
        mLayoutPanelEndTrip.findViewById(R.id.button_end_trip).setOnClickListener(this);

        mLayoutPanelRatings = rootView.findViewById(R.id.layout_panel_ratings);
        mLayoutPanelRatings.findViewById(R.id.button_submit_rating).setOnClickListener(this);

        mLayoutFareSummary = rootView.findViewById(R.id.layout_fare_summary);
        // The stars shown with the fare summary, whose submit button sends them.
        mRatingBar = mLayoutFareSummary.findViewById(R.id.ratingBar);
        mRatingBar.setOnRatingBarChangeListener(this);

        mActivity.setToolbarVisibility(View.GONE);
        mActivity.clearMenuSelection();

        // Called last: mMap stays null until the map is ready, and until then every
        // switchDriverScreen call is deferred.
        loadMapOnBackground();
    }

    public void onLocationChanged(Location pLocation, int pPriority) {
        try{
            Log.w(TAG, "onLocationChanged:: location: " + pLocation + ", priority: " + pPriority);
            mCurrentLocation = pLocation;

            // Each fix is also published in a static field so code outside this fragment can read
            // the latest position.
            Constants.globalLocation = pLocation;

            // Fixes are streamed only while a trip is active and the socket exists: from request
            // accepted until the trip has started. In D_INITIAL or D_TRIP_ENDED nothing is sent.
            if ((mTripData != null) && (mLocationSender != null) &&
                    (screenMode == DriverScreenMode.D_REQUEST_ACCEPTED || screenMode == DriverScreenMode.D_DRIVER_ARRIVED || screenMode == DriverScreenMode.D_TRIP_STARTED)) {
                try {
                    String fcmDeviceToken = mActivity.getFcmDeviceToken();
                    // Each message carries the device token and the trip session id along with
                    // position, bearing, altitude and speed; a JSON build failure drops only this
                    // one fix.
                    mLocationSender.sendLocation(new LocationMsg(fcmDeviceToken, mTripData.sessionId, mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(),
                            mCurrentLocation.getBearing(), mCurrentLocation.getAltitude(), mCurrentLocation.getSpeed()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // If the map is not ready yet the flag stays set, so the first fix that arrives after
            // onMapReady does the centring.
            if (focusToCurrentLocation && mMap != null) {
                focusToCurrentLocation = false;
                moveCameraToMyLocation(mCurrentLocation, true, 12);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Keeps the rating at one star or more: dragging to zero is reset to 1, which calls this
        // listener again with 1 and stops there.
        if (rating < 1) {
            ratingBar.setRating(1);
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves every clickable view; the id alone chooses the action.
        switch (v.getId()) {
            case R.id.button_call:
                onCallBtnClicked();
                break;

            case R.id.button_arrived:
                onArrivedToCustomerBtnClicked();
                break;

            case R.id.button_start_trip:
                onStartTripBtnClicked();
                break;

            case R.id.button_end_trip:
                onEndTripBtnClicked();
                break;

            case R.id.button_submit_rating:
                onSubmitRatingBtnClicked();
                break;
            case R.id.wallet_layout:
                walletActivityOpen();
                break;

            case R.id.textView_cancel_trip:
                onCancelTripBtnClicked();
                break;
            case R.id.layout_navigate:
                onNavigateTripBtnClicked();
                break;

            case R.id.navigation_layout:
                moveOnCurrentLocation();
                break;
        }
    }

    private void moveOnCurrentLocation() {
        if (mMap != null) {
            try {
                // With no fix yet, the null location throws inside the try and is only logged, so
                // the camera stays where it is.
                CameraUpdate camUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), 12);
                mMap.animateCamera(camUpdate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void walletActivityOpen() {
        Intent intent = new Intent(getActivity(), WalletScreenActivity.class);
        // Opened with no extras; the wallet screen does not depend on the trip.
        getContext().startActivity(intent);
    }

    private void onSubmitRatingBtnClicked() {
        // Sends the stars on mRatingBar for the current trip; the button in the fare summary is
        // bound to this both in init and in showFareSummaryPage.
        submitRatingApiCall(mTripData);
    }

    private void onEndTripBtnClicked() {
        // Nothing is sent until the driver confirms; the dialog callback then runs the end-trip
        // request with the trip as it is at that moment.
        DialogUtil.showConfirmationDialog(mActivity, getString(R.string.dialog_title_end_trip_confirmation),
                getString(R.string.dialog_msg_end_trip_confirmation), (dialogInterface, which) -> driverEndTrip(mTripData));
    }

    private void onStartTripBtnClicked() {
        // Straight-line distance from the latest fix to the pickup. For example, at 550 m the trip
        // may start (550 is at most 600) while arrival would be refused (550 is over 500).
        double distanceInMeter = MapUtil.calculateDistanceInMeter(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), mTripData.pickupLat, mTripData.pickupLong);

        if (distanceInMeter > 600) {   // must be within 600 meters of the pickup to start a trip
            DialogUtil.showMessageDialog(mActivity, "Start Tr1pp", getString(R.string.dialog_msg_not_near_to_customer_pickup_location), null);
        } else {
            DialogUtil.showConfirmationDialog(mActivity, getString(R.string.dialog_title_start_trip_confirmation),
                    getString(R.string.dialog_msg_start_trip_confirmation), (dialogInterface, which) -> driverStartTrip(mTripData));
        }
    }

    private void onArrivedToCustomerBtnClicked() {
        double distanceInMeter = MapUtil.calculateDistanceInMeter(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), mTripData.pickupLat, mTripData.pickupLong);

        if (distanceInMeter > 500) {   // must be within 500 meters of the pickup to say you arrived
            DialogUtil.showMessageDialog(mActivity, "Arrived", getString(R.string.dialog_msg_not_near_to_customer_pickup_location), null);
        } else {
            DialogUtil.showConfirmationDialog(mActivity, getString(R.string.dialog_title_arrived_confirmation),
                    getString(R.string.dialog_msg_arrived_confirmation), (dialogInterface, which) -> driverArrivedToCustomer(mTripData));
        }
    }

    private void onCallBtnClicked() {
        // The dialog title carries the customer's name and the message is empty.
        DialogUtil.showConfirmationDialog(mActivity, getString(R.string.dialog_title_call_customer_confirmation, mTripData.userInfo.getUserName()),
                "", (dialogInterface, which) -> callCustomerAsync(mTripData));
    }

    private void onNavigateTripBtnClicked() {
        double lat;
        // Only while heading to the pickup is the pickup the target; in every other mode the
        // dropoff coordinates are used.
        if (screenMode == DriverScreenMode.D_REQUEST_ACCEPTED) {
            lat = mTripData.pickupLat;
        } else {
            lat = mTripData.dropoffLat;
        }

        double lng;
        if (screenMode == DriverScreenMode.D_REQUEST_ACCEPTED) {
            lng = mTripData.pickupLong;
        } else {
            lng = mTripData.dropoffLong;
        }

        int mIndexNavigationApp = Prefs.with(getContext()).getInt("tp_navigation_app", 0);
        if (mIndexNavigationApp == 0) {
            try {
                Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + lat + "," + lng));
                // With the package pinned, only the Maps app may handle the link; if it is
                // missing, the exception is logged and nothing opens.
                navigation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                navigation.setPackage("com.google.android.apps.maps");
                startActivity(navigation);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                Intent navigation = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("waze://?ll=" + lat + "," + lng + "&navigate=yes"));
                startActivity(navigation);
            } catch (ActivityNotFoundException ex) {
                Intent navigation = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.waze"));
                startActivity(navigation);
            }
        }
    }

    private void onCancelTripBtnClicked() {
        // Confirmation first; the cancel request runs from the dialog callback.
        DialogUtil.showConfirmationDialog(mActivity, getString(R.string.dialog_title_cancel_trip_confirmation),
                getString(R.string.dialog_msg_cancel_trip_confirmation), (dialogInterface, which) -> driverCancelTripAsync(mTripData));
    }

    private void startCustomerWaitTimer(final TextView waitTimeTextView) {
        long startTimestamp;
        // The wait start is stored, so leaving and coming back keeps counting from the first
        // arrival instead of restarting at zero; it is removed when a new request is accepted and
        // when the trip starts.
        long prefWaitTime = Prefs.with(mActivity).getLong("tp_customer_waite_timstamp", 0);
        if (prefWaitTime > 1) {
            startTimestamp = prefWaitTime;
        } else {
            startTimestamp = System.currentTimeMillis();
            Prefs.with(mActivity).save("tp_customer_waite_timstamp", startTimestamp);
        }

        mTimerCustomerWait = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The run method is called on the Timer thread, so text changes are posted to the
                // UI thread. For example, 125,400 ms elapsed gives 125 s and "02:05".
                long elapsedTime = System.currentTimeMillis() - startTimestamp;
                int elapsedSeconds = (int) (elapsedTime / 1000);
                String timeText = String.format("%02d:%02d", elapsedSeconds / 60, elapsedSeconds % 60);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        waitTimeTextView.setText(timeText);
                    }
                });

                // After 70 s of waiting, the cancel link is shown once each time the driver arrives
                // or comes back. The flag stops the timer from posting the visibility change again
                // every second.
                if (!driverWaitedEnough && (elapsedTime >= 70*1000)) {
                    Log.e(TAG, "startCustomerWaitTimer:: waited long enough, now driver can cancel the Tr1pp");
                    driverWaitedEnough = true;
                    mActivity.runOnUiThread(() -> mLayoutCancelNavigation.findViewById(R.id.textView_cancel_trip).setVisibility(View.VISIBLE));
                }
            }
        };

        // First tick after 100 ms, then one every second.
        mTimerCustomerWait.scheduleAtFixedRate(timerTask, 100, 1000);
    }

    private void stopCustomerWaitTimer() {
        if (mTimerCustomerWait != null) {
            // Cancel stops future runs and purge drops the cancelled task; the field is nulled so
            // a later call does nothing and a fresh timer can be started.
            mTimerCustomerWait.cancel();
            mTimerCustomerWait.purge();
            mTimerCustomerWait = null;
        }
    }

    public void onTripRequestCancel(TripData pTripData) {
        if (mMap != null) {
            // The old route and markers are cleared before the idle screen is shown.
            mMap.clear();
        }
        mTripData = pTripData;
        switchDriverScreen(DriverScreenMode.D_INITIAL);
    }

    public void onTripRequestUpdated(TripData tripData) {
        mTripData = tripData;
        Toast.makeText(mActivity, "Address Updated by Customer\n" + tripData.getDropoffAddress(), Toast.LENGTH_LONG).show();
        // The trip is re-entered in D_TRIP_STARTED, which redraws the route to the new dropoff
        // carried by the updated trip.
        switchDriverScreen(DriverScreenMode.D_TRIP_STARTED);
    }

    private void showFareSummaryPage() {
        mLayoutPanelArrived.setVisibility(View.GONE);
        mLayoutPanelStartTrip.setVisibility(View.GONE);
        mLayoutPanelEndTrip.setVisibility(View.GONE);
        mLayoutPanelRatings.setVisibility(View.GONE);
        // Every trip panel and the bottom bar are hidden so the fare summary stands alone.
        mActivity.setBottomBarVisibility(View.GONE);
        mLayoutCancelNavigation.setVisibility(View.GONE);

        mLayoutFareSummary.setVisibility(View.VISIBLE);
        TextView totalFare = mLayoutFareSummary.findViewById(R.id.tvTotalFare);
        Locale currentLocale = AppUtil.getCurrentLocale(mActivity);
        // The symbol comes from the device locale's currency, and the total is formatted in that
        // locale with two decimals; for example, 12.5 in a US English locale shows "$12.50".
        Currency currency = Currency.getInstance(currentLocale);
        String currencySymbol = currency.getSymbol();
        totalFare.setText(currencySymbol + String.format(currentLocale, "%.2f", mTripData.payment.getTotalWithTax()));
        // The submit button is bound again here to the same handler that init set.
        mLayoutFareSummary.findViewById(R.id.button_submit_rating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitRatingBtnClicked();
            }
        });
    }

    public void switchDriverScreen(DriverScreenMode screenMode) {
        // Every mode needs the current position and the map for the camera and the route. With no
        // fix or no map yet, the switch is postponed and retried rather than dropped.
        if (mCurrentLocation == null || mMap == null) {
            // The postponed mode is retried from deferSwitchDriverScreen, which calls back into
            // this method.
            deferSwitchDriverScreen(screenMode);
        } else {
            this.screenMode = screenMode;
            // Kept in the trip too, so onResume comes back to this mode.
            if (mTripData != null) {
                mTripData.tripStatus = screenMode.getValue();
            }
            if (!NetworkUtil.isNetworkConnected(getContext())) {
                // Only a warning is shown; the mode still changes without a connection.
                CommonUtils.ShowSnack(getActivity(), "Internet not connect.", Color.RED, Color.WHITE);
            }

            LatLng currentLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            switch (screenMode) {
                case D_INITIAL:
                    mLayoutPanelArrived.setVisibility(View.GONE);
                    mLayoutPanelStartTrip.setVisibility(View.GONE);
                    mLayoutPanelEndTrip.setVisibility(View.GONE);
                    mLayoutPanelRatings.setVisibility(View.GONE);
                    mActivity.setBottomBarVisibility(View.VISIBLE);
                    mLayoutCancelNavigation.setVisibility(View.GONE);

                    if (mLocationSender != null) {
                        mLocationSender.stop();
                        mLocationSender = null;
                    }
                    // The bottom padding keeps the map's centre and controls clear of what covers
                    // the map: 230 px above the bottom bar here, 450 px above the trip panels in
                    // the trip modes.
                    mMap.setPadding(0, 0, 0, 230);
                    stopCustomerWaitTimer();
                    break;

                case D_REQUEST_ACCEPTED:
                    mLayoutPanelArrived.setVisibility(View.VISIBLE);
                    mLayoutPanelStartTrip.setVisibility(View.GONE);
                    mLayoutPanelEndTrip.setVisibility(View.GONE);
                    mLayoutPanelRatings.setVisibility(View.GONE);
                    mActivity.setBottomBarVisibility(View.GONE);
                    mLayoutCancelNavigation.setVisibility(View.VISIBLE);
                    // The cancel link is visible from the start while heading to the pickup; in
                    // D_DRIVER_ARRIVED it is hidden until 70 s of waiting.
                    mLayoutCancelNavigation.findViewById(R.id.textView_cancel_trip).setVisibility(View.VISIBLE);
                    TextView address = mLayoutCancelNavigation.findViewById(R.id.textView_pickup_address);
                    address.setText(mTripData.pickupAddress);

                    TextView customerName = mLayoutPanelArrived.findViewById(R.id.textView_customer_name);
                    customerName.setText(mTripData.userInfo.getUserName());

                    mMap.setPadding(0, 0, 0, 450);

                    // The route to the pickup is drawn and fitted first; the moveCamera below then
                    // recentres on the driver at zoom 13, so that is the view left on screen.
                    drawRouteOnMap(mMap, mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), mTripData.pickupLat, mTripData.pickupLong, R.drawable.ic_car_map, R.drawable.icon_map_marker);
                    // A new request starts with no stored wait time, so the next arrival begins
                    // counting at zero.
                    Prefs.with(mActivity).remove("tp_customer_waite_timstamp");

                    // A new location socket is opened for each accepted request and authenticated
                    // with the stored access token. It is stopped again in D_INITIAL and
                    // D_TRIP_ENDED, and one still open from an earlier entry to this mode is stopped
                    // before the next starts.
                    String accessToken = Prefs.with(mActivity).getString("tp_access_token", "");
                    if (mLocationSender != null) {
                        mLocationSender.stop();
                    }
                    mLocationSender = new LocationSenderSocket(mActivity, new AuthMsg(accessToken));
                    mLocationSender.start();

                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 13f));
                    break;

                case D_DRIVER_ARRIVED:
                    mLayoutPanelArrived.setVisibility(View.GONE);
                    mLayoutPanelStartTrip.setVisibility(View.VISIBLE);
                    mLayoutPanelEndTrip.setVisibility(View.GONE);
                    mLayoutPanelRatings.setVisibility(View.GONE);
                    mActivity.setBottomBarVisibility(View.GONE);
                    mLayoutCancelNavigation.setVisibility(View.VISIBLE);
                    mMap.setPadding(0, 0, 0, 450);
                    mLayoutCancelNavigation.findViewById(R.id.textView_cancel_trip).setVisibility(View.GONE);
                    // Cleared so the wait timer reveals the cancel link again after 70 s of this
                    // arrival.
                    driverWaitedEnough = false;

                    address = mLayoutCancelNavigation.findViewById(R.id.textView_pickup_address);
                    address.setText(mTripData.pickupAddress);

                    TextView waitTime = mLayoutPanelStartTrip.findViewById(R.id.textView_customer_wait_counter);
                    // Restarts counting from any stored start time; each entry to this mode
                    // creates a new Timer assigned to mTimerCustomerWait.
                    startCustomerWaitTimer(waitTime);

                    customerName = mLayoutPanelStartTrip.findViewById(R.id.textView_customer_name);
                    customerName.setText(mTripData.userInfo.getUserName());

                    LayoutInflater inflater = (LayoutInflater) getActivity()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    inflater.inflate(R.layout.map_marker, null);

                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 13f));
                    break;

                case D_TRIP_STARTED:
                    mLayoutPanelArrived.setVisibility(View.GONE);
                    mLayoutPanelStartTrip.setVisibility(View.GONE);
                    mLayoutPanelEndTrip.setVisibility(View.VISIBLE);
                    mLayoutPanelRatings.setVisibility(View.GONE);
                    mActivity.setBottomBarVisibility(View.GONE);
                    mLayoutCancelNavigation.setVisibility(View.VISIBLE);
                    mLayoutCancelNavigation.findViewById(R.id.textView_cancel_trip).setVisibility(View.GONE);

                    mMap.setPadding(0, 0, 0, 450);
                    address = mLayoutCancelNavigation.findViewById(R.id.textView_pickup_address);
                    address.setText(mTripData.pickupAddress);

                    customerName = mLayoutPanelEndTrip.findViewById(R.id.textView_customer_name);
                    customerName.setText(mTripData.userInfo.getUserName());

                    // Here the order is the reverse of D_REQUEST_ACCEPTED: the camera centres
                    // first and drawRouteOnMap then fits the route to the dropoff, so the whole
                    // route is what stays on screen.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 13f));
                    drawRouteOnMap(mMap, mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), mTripData.dropoffLat, mTripData.dropoffLong, R.drawable.ic_car_map, R.drawable.icon_map_marker);
                    // The wait ends once the trip starts; the stored start is removed so a later
                    // trip starts fresh.
                    stopCustomerWaitTimer();
                    Prefs.with(getContext()).remove("tp_customer_waite_timstamp");
                    break;

                case D_TRIP_ENDED:
                    if (mTripData.userRating == -1) {

                    }

                    mLayoutPanelArrived.setVisibility(View.GONE);
                    mLayoutPanelStartTrip.setVisibility(View.GONE);
                    mLayoutPanelEndTrip.setVisibility(View.GONE);

                    mActivity.setBottomBarVisibility(View.GONE);
                    mLayoutCancelNavigation.setVisibility(View.GONE);
                    mLayoutFareSummary.setVisibility(View.GONE);

                    // The fare summary reads mTripData.payment, which driverEndTrip fills in
                    // before switching here.
                    showFareSummaryPage();

                    if (mLocationSender != null) {
                        mLocationSender.stop();
                        mLocationSender = null;
                    }
                    // The route and markers go; the map keeps its padding until the next mode sets
                    // a new one.
                    mMap.clear();
                    break;
            }
        }
    }

    private void deferSwitchDriverScreen(final DriverScreenMode screenMode) {
        // The newest postponed mode is the one applied.
        deferredScreenMode = screenMode;
        if (mHandlerLocationChecker == null) {
            // new Handler() binds to the calling thread's looper; all mode switches here come from
            // the main thread.
            mHandlerLocationChecker = new Handler();
        }

        if (locationCheckTask == null) {
            locationCheckTask = new Runnable() {
                @Override
                public void run() {
                    // With no live fix, a location saved in shared preferences is used instead, so
                    // a screen can be restored before GPS reports.
                    Location location = mCurrentLocation != null ? mCurrentLocation : HomeFragment.getSavedLocation(mActivity);
                    if (location != null) {
                        // Any other pending copies of the task are removed, since each deferral
                        // posts one; if the map is still missing, switchDriverScreen defers again
                        // and posts a fresh one.
                        mHandlerLocationChecker.removeCallbacks(locationCheckTask);
                        mCurrentLocation = location;
                        switchDriverScreen(deferredScreenMode);
                    } else {
                        // Polls again in 500 ms until a location exists; there is no limit on the
                        // number of retries.
                        mHandlerLocationChecker.postDelayed(locationCheckTask, 500);
                    }
                }
            };
        }
        // The first check runs 500 ms after the deferral.
        mHandlerLocationChecker.postDelayed(locationCheckTask, 500);
    }

    private void driverCancelTripAsync(TripData pTripData) {
        if (!NetworkUtil.isNetworkConnected(mActivity)) {
            DialogUtil.showMessageDialog(mActivity, "Internet Issue", getString(R.string.msg_no_internet), null);
        } else {
            ParamMap paramMap = APIRequestHelper.prepareCancelTripParams(mActivity, pTripData);
            // Request parameters come from the trip via APIRequestHelper; the response arrives
            // through ResponseResolver callbacks on the host activity.
            RestClient.getApiService().cancelTripRequest(paramMap.getMap())
                    .enqueue(new ResponseResolver<TResponse>(mActivity, true) {
                        @Override
                        public void onSuccess(final TResponse response) {
                            if (response.getError() == null) {
                                if (mMap != null) {
                                    mMap.clear();
                                    mTripData = null;
                                }
                                // After a successful cancel, the whole home activity is restarted
                                // rather than switched to D_INITIAL.
                                openHomeActivity();
                            } else {
                                mActivity.handleErrorResponse(response, "Cancel Tr1pp");
                            }
                        }

                        @Override
                        public void onFailure(APIError error) {
                            DialogUtil.showMessageDialog(mActivity, "Cancel Tr1pp", error.getErrorMsg(), null);
                        }
                    });
        }
    }

    private void openHomeActivity() {
        Intent mainIntent = new Intent(getActivity(), HomeActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        ComponentName componentName = mainIntent.getComponent();
        // makeRestartActivityTask builds a new intent from the component alone, with new-task and
        // clear-task flags, so HomeActivity starts as the root of a fresh task; this activity then
        // finishes with a fade.
        mainIntent = Intent.makeRestartActivityTask(componentName);
        startActivity(mainIntent);
        getActivity().finish();
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void driverArrivedToCustomer(final TripData pTripData) {
        if (!NetworkUtil.isNetworkConnected(mActivity)) {
            DialogUtil.showMessageDialog(mActivity, "Internet Issue", getString(R.string.msg_no_internet), null);
        } else {
            // The arrival report carries the current fix, so the server gets the driver's position
            // at the moment of arrival.
            ParamMap paramMap = APIRequestHelper.prepareArrivedToCustomerParams(mActivity, mCurrentLocation, pTripData);
            RestClient.getApiService().arrivedToCustomer(paramMap.getMap())
                    .enqueue(new ResponseResolver<TResponse>(mActivity, true) {
                        @Override
                        public void onSuccess(final TResponse response) {
                            if (response.getError() == null) {
                                // The screen advances only when the response has no error;
                                // server-side errors go to the activity's handler, and transport
                                // failures show the error message in a dialog.
                                switchDriverScreen(DriverScreenMode.D_DRIVER_ARRIVED);
                            } else {
                                mActivity.handleErrorResponse(response, "Arrived");
                            }
                        }

                        @Override
                        public void onFailure(APIError error) {
                            DialogUtil.showMessageDialog(mActivity, "Arrived", error.getErrorMsg(), null);
                        }
                    });
        }
    }

    private void driverStartTrip(final TripData pTripData) {
        if (!NetworkUtil.isNetworkConnected(mActivity)) {
            DialogUtil.showMessageDialog(mActivity, "Internet Issue", getString(R.string.msg_no_internet), null);
        } else {
            // Sends the current fix with the trip; the 600 m check on the button has already
            // passed.
            ParamMap paramMap = APIRequestHelper.prepareStartTripParams(mActivity, mCurrentLocation, pTripData);
            RestClient.getApiService().startTrip(paramMap.getMap())
                    .enqueue(new ResponseResolver<TResponse>(mActivity, true) {
                        @Override
                        public void onSuccess(final TResponse response) {
                            if (response.getError() == null) {
                                switchDriverScreen(DriverScreenMode.D_TRIP_STARTED);
                            } else {
                                mActivity.handleErrorResponse(response, "Start Tr1pp");
                            }
                        }

                        @Override
                        public void onFailure(APIError error) {
                            DialogUtil.showMessageDialog(mActivity, "Start Tr1pp", error.getErrorMsg(), null);
                        }
                    });
        }
    }

    private void driverEndTrip(final TripData pTripData) {
        if (!NetworkUtil.isNetworkConnected(mActivity)) {
            DialogUtil.showMessageDialog(mActivity, "Internet Issue", getString(R.string.msg_no_internet), null);
        } else {
            // The end request also carries the current fix; the fare is computed on the server and
            // returned in the response.
            ParamMap paramMap = APIRequestHelper.prepareEndTripParams(mActivity, mCurrentLocation, pTripData);
            RestClient.getApiService().endTrip(paramMap.getMap())
                    .enqueue(new ResponseResolver<EndTripResponse>(mActivity, true) {
                        @Override
                        public void onSuccess(final EndTripResponse response) {
                            if (response.getError() == null) {
                                // Payment and both ratings are copied into the trip before the
                                // switch, because showFareSummaryPage reads payment from
                                // mTripData.
                                mTripData.payment = response.getData().payment;
                                mTripData.userRating = response.getData().userRating;
                                mTripData.driverRating = response.getData().driverRating;

                                switchDriverScreen(DriverScreenMode.D_TRIP_ENDED);
                            } else {
                                mActivity.handleErrorResponse(response, "End Tr1pp");
                            }
                        }

                        @Override
                        public void onFailure(APIError error) {
                            DialogUtil.showMessageDialog(mActivity, "End Tr1pp", error.getErrorMsg(), null);
                        }
                    });
        }
    }

    private void submitRatingApiCall(final TripData pTripData) {
        if (!NetworkUtil.isNetworkConnected(mActivity)) {
            DialogUtil.showMessageDialog(mActivity, "Internet Issue", getString(R.string.msg_no_internet), null);
        } else {
            String accessToken = Prefs.with(mActivity).getString("tp_access_token", "");
            // The star count is cast to int, so 4.5 stars is sent as 4; the two text fields are
            // fixed strings, and the access token comes from preferences.
            RestClient.getApiService().submitCustomerRating(accessToken, pTripData.sessionId, (int) mRatingBar.getRating(), "Very Good", "Very Good")
                    .enqueue(new ResponseResolver<EndTripResponse>(mActivity, true) {
                        @Override
                        public void onSuccess(final EndTripResponse response) {
                            if (response.getError() == null) {
                                // The trip is cleared in both the fragment and the activity, so a
                                // later onResume or view rebuild does not bring it back.
                                mTripData = null;
                                mActivity.setTripData(null);
                                mLayoutFareSummary.setVisibility(View.GONE);
                                switchDriverScreen(DriverScreenMode.D_INITIAL);
                            } else {
                                mActivity.handleErrorResponse(response, "Submit Rating");
                            }
                        }

                        @Override
                        public void onFailure(APIError error) {
                            DialogUtil.showMessageDialog(mActivity, "Submit Rating", error.getErrorMsg(), null);
                        }
                    });
        }
    }

    private void callCustomerAsync(TripData pTripData) {
        if (!NetworkUtil.isNetworkConnected(mActivity)) {
            DialogUtil.showMessageDialog(mActivity, "Internet Issue", getString(R.string.msg_no_internet), null);
        } else {
            ParamMap paramMap = APIRequestHelper.prepareCallCustomerParams(mActivity, pTripData);
            RestClient.getApiService().callCustomerAsync(paramMap.getMap())
                    .enqueue(new ResponseResolver<TResponse>(mActivity, true) {
                        @Override
                        public void onSuccess(final TResponse response) {
                            // A successful response changes nothing on screen; this code opens no
                            // dialer and only reports errors.
                            if (response.getError() != null) {
                                mActivity.handleErrorResponse(response, "Call Customer");
                            }
                        }

                        @Override
                        public void onFailure(APIError error) {
                            DialogUtil.showMessageDialog(mActivity, "Call Customer", error.getErrorMsg(), null);
                        }
                    });
        }
    }

    private void drawRouteOnMap(GoogleMap mMap, double startlat, double startlng, double endlat, double endlng, int marker_first, int marker_second) {
        try {

            // Clearing first removes any earlier route and markers, so each call leaves exactly
            // one route on the map.
            mMap.clear();

            final LatLng origin = new LatLng(startlat, startlng);
            final LatLng destination = new LatLng(endlat, endlng);

            DrawRouteMaps.getInstance(getContext())
                    .draw(origin, destination, mMap);

            // Only the destination gets a marker here; the driver's own position is shown by the
            // map's my-location layer when permission allows.
            DrawMarker.getInstance(getContext()).draw(mMap, destination, marker_second, "Destination Location");

            // The bounds span just the two end points, so parts of the road route that bend
            // outside them may fall off screen.
            LatLngBounds bounds = new LatLngBounds.Builder()
                    .include(origin)
                    .include(destination).build();
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 120));// offset from edges of the map 120 px
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try{
            // Setting mMap is what lets deferred mode switches and the first-fix camera move
            // proceed.
            mMap = googleMap;
            loadMapStyleOnBackground();
            // Either fine or coarse permission is enough to show the my-location dot; without
            // either, the map keeps its defaults and no zoom limits are set.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                mMap.getUiSettings().setCompassEnabled(false);
                mMap.setPadding(0, 0, 0, 220);

                // Zoom is held between 5 and 15, so the zoom levels of 12 and 13 used elsewhere
                // fall inside the range.
                mMap.setMinZoomPreference(5);
                mMap.setMaxZoomPreference(15);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void moveCameraToMyLocation(Location location, boolean animate, float zoomLevel) {
        try{
            // With no fix, the driver sees a waiting message and the camera stays put.
            if (location == null) {
                Toast.makeText(mActivity, getString(R.string.waiting_for_location), Toast.LENGTH_LONG).show();
            } else {
                // A zoom of 0 means keep the current zoom, raised to at least 12: a current zoom
                // of 10 becomes 12, while 14 stays 14.
                if (zoomLevel == 0) {
                    if (mMap.getCameraPosition().zoom < 12)
                        zoomLevel = 12;
                    else if (mMap.getCameraPosition().zoom < 12) {
                        zoomLevel = 12;
                    } else
                        zoomLevel = mMap.getCameraPosition().zoom;
                }
                if (animate) {
                    // The animated move lasts 200 ms with no completion callback.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), zoomLevel), 200, null);
                } else {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), zoomLevel));
                }
            }
        }catch (Exception ex){
        }
    }

    public static Location getSavedLocation(Context context) {
        String locationJson = context.getSharedPreferences(LOCATION_SP, Context.MODE_PRIVATE)
        .getString(PREF_KEY_LOCATION, null);
        // Gson rebuilds the Location from JSON stored under cached_location in the location_sp
        // preferences; when nothing is stored the result is null, and deferSwitchDriverScreen
        // keeps polling.
        return (locationJson != null) ? new Gson().fromJson(locationJson, Location.class) : null;
    }
}
