/*
 * Shows an incoming trip request for a limited time and lets the driver accept it before that time
 * runs out. onCreate fills the views from the parcelled request, starts ringing if enabled and
 * starts a countdown. The countdown drives the circular progress bar and the ripple animation and
 * also starts loading a map that marks the pickup point. On expiry the screen brings HomeActivity
 * to the front and closes. Accepting, if the battery is at 10% or more, sends the request with the
 * driver's location and hands the server's trip data to HomeActivity.
 */
package com.quaravia.partner.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravia.partner.R;
import com.quaravia.partner.model.DriverScreenMode;
import com.quaravia.partner.model.TripData;
import com.quaravia.partner.model.TripRequestModel;
import com.quaravia.partner.net.APIError;
import com.quaravia.partner.net.APIRequestHelper;
import com.quaravia.partner.net.ParamMap;
import com.quaravia.partner.net.ResponseResolver;
import com.quaravia.partner.net.RestClient;
import com.quaravia.partner.net.response.AcceptTripResponse;
import com.quaravia.partner.utils.AppUtil;
import com.quaravia.partner.utils.CommonUtils;
import com.quaravia.partner.utils.Constants;
import com.quaravia.partner.utils.DateTimeUtil;
import com.quaravia.partner.utils.DialogUtil;
import com.quaravia.partner.utils.MapRouteDrawer;
import com.quaravia.partner.utils.NotificationUtil;
import com.quaravia.partner.utils.Prefs;
import com.quaravia.partner.utils.RingingManager;
import com.quaravia.partner.utils.RoundedLayout;
import com.quaravia.partner.utils.location.OnLocationChangeListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.skyfishjy.library.RippleBackground;

public class NewRideRequestActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback,OnLocationChangeListener {

    /**
     * Parcelled request from the launching intent, read only once in initView.
     */
    private TripRequestModel model;
    /**
     * Starts as the request's trip data and is replaced by the server's copy once an accept
     * succeeds.
     */
    private TripData mTripData;
    private RippleBackground rippleBackground;
    /**
     * Set by startTripRequestTimeoutCounter and cancelled on accept, on expiry and in onDestroy.
     */
    private CountDownTimer requestTimer;
    private TextView tv_address,tv_distance, tv_car_type, tv_rating,tv_duration;
    private TextView button_accept;
    private ImageView imageView3;
    /**
     * Written only by onLocationChanged, which the accept path calls just before building its
     * parameters.
     */
    private Location mCurrentLocation;
    private CircularProgressBar circleProgressbar;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_trip_request_new);

        initView();
    }

    private void initView() {
        //keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        tv_address = findViewById(R.id.tv_address);
        tv_distance = findViewById(R.id.tv_distance);
        tv_duration = findViewById(R.id.tv_duration);
        button_accept = findViewById(R.id.button_accept);
        tv_car_type = findViewById(R.id.tv_car_type);
        tv_rating = findViewById(R.id.tv_rating);

        // The launching intent must carry this extra; if it is missing, the next line throws a
        // NullPointerException.
        model = getIntent().getParcelableExtra("new_trip_request_data");
        mTripData = model.getTripData();

        button_accept=findViewById(R.id.button_accept);
        button_accept.setOnClickListener(this);
        imageView3 = findViewById(R.id.imageView3);
        // The ripple view must be found before the countdown starts, because
        // startTripRequestTimeoutCounter starts its animation.
        rippleBackground=findViewById(R.id.content);
        circleProgressbar=findViewById(R.id.circle_progress_bar) ;

        startTripRequestTimeoutCounter(mTripData);
        tv_address.setText(mTripData.getPickupAddress());
        // Values under 1000 show as the raw number with a suffix, e.g. 850 gives "850Mtrs."; from
        // 1000 up, CommonUtils.getDistance formats the text.
        if(mTripData.getEstimated_ride_distance() < 1000){
           tv_distance.setText(mTripData.getEstimated_ride_distance() + "Mtrs.");
        }
        else{
            tv_distance.setText(CommonUtils.getDistance(mTripData.getEstimated_ride_distance()));

        }
        // The estimated time comes as a string, so a non-numeric value throws
        // NumberFormatException here and onCreate fails.
        tv_duration.setText(""+DateTimeUtil.getDurationString(Integer.parseInt(mTripData.getEstimated_ride_time())));
        tv_car_type.setText(mTripData.getCarName());
        tv_rating.setText(""+mTripData.getUserRating());

        //start ring tone
        if (Prefs.with(this).getBoolean("tp_ring_enable", true)) {
            RingingManager.startRing(this);
        }
    }


    /**
     * Ripple and ring stop even when the battery is too low, but the countdown keeps running, so
     * the request can still time out behind the dialog. Example: 9.5 shows the low-battery dialog
     * and 10.0 sends the accept.
     */
    private void onTripRequestAccepted() {
        rippleBackground.stopRippleAnimation();
        RingingManager.stopRing();  //stop ring tone
        Log.i("TAG", "onTripRequestAccepted:: Trip request accepted");
        float batt_level = AppUtil.getBatteryPercentage(this);
        if(batt_level >= 10.0f) {
            NotificationUtil.clearNotifications(this);
            driverAcceptTripRequestAsync(mTripData);
        }else{
            DialogUtil.showMessageDialog(this,"Low Battery",getString(R.string.low_battery_warning),null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_accept:
                onTripRequestAccepted();
                break;
            default:
                break;
        }
    }

    // Background task to load map Fragment
    private void loadMapOnBackground() {
        // The thread only looks up the fragment; getMapAsync is posted back to the UI thread, and
        // any exception during the lookup is swallowed, which leaves the map empty.
        new Thread(() -> {
            try {
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
                runOnUiThread(() -> {
                    mapFragment.getMapAsync(NewRideRequestActivity.this); //Waiting for Map to Get ready
                });
            } catch (Exception ignored) {
            }
        }).start();

    }


    private void startTripRequestTimeoutCounter(TripData tripData) {
        Log.e("TAG", "startTripRequestTimeoutCounter:: starting timeout counter");
        // Countdown seconds become milliseconds for the timer, e.g. 30 gives 30000 ms with one
        // tick per second.
        long timeout = (tripData.getCountdown_time() * 1000);
            // The map container is drawn as a circle with a 5-wide white border.
            RoundedLayout mapLayout = findViewById(R.id.maplayout);
            mapLayout.setShapeCircle(true);
            mapLayout.showBorder(true);
            mapLayout.setBorderWidth(5);
            mapLayout.setBorderColor(Color.parseColor("#FFFFFF"));
            rippleBackground.startRippleAnimation();
            requestTimer = new CountDownTimer(timeout, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Each tick passes the time still left so the progress bar can match it.
                    showProgress(millisUntilFinished);// set progres
                }

                @Override
                public void onFinish() {
                    Log.e("TAG", "startTripRequestTimeoutCounter:: Tr1pp request not accepted by driver, got timed out");
                    // onTripRequestTimeout already calls finish(), but finish() does not return
                    // early, so the lines below still run and bring HomeActivity to the front.
                    onTripRequestTimeout(tripData);
                    // stop ring tone
                    RingingManager.stopRing();
                    if (requestTimer != null) {
                        requestTimer.cancel();
                        Intent in = new Intent(NewRideRequestActivity.this,HomeActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity and drops the
                        // activities above it instead of stacking a new copy.
                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(in);
                        finish();

                    }
                }
            }.start();
            loadMapOnBackground();
    }

    /**
     * Shows the timeout both as a snack and as a 2.5-second popup before closing the screen.
     */
    public void onTripRequestTimeout(TripData tripData) {
        Log.i("TAG", "onTripRequestTimeout..." + tripData);
        CommonUtils.ShowSnack(NewRideRequestActivity.this,"Request Timed out",Color.RED,Color.WHITE);
        DialogUtil.showShortPopupMsg(findViewById(R.id.layout_popup_msg), "Request Timed out", 2500L);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Leaving the request before accepting it or its timing out, e.g. with back, ends its
        // countdown and ring too.
        if (requestTimer != null) {
            requestTimer.cancel();
        }
        RingingManager.stopRing();
        super.onDestroy();
    }

    public void showProgress(long millisUntilFinished){
        // Each tick restarts an animation toward -100 that lasts for the milliseconds still left.
        // With 25000 ms left it runs 25 s, so its motion ends about when the timer does.
        circleProgressbar.setProgressWithAnimation(-100, (int)millisUntilFinished);
        Log.e("tag","progres : " +circleProgressbar.getProgress() );

    }



    /**
     * Renders the inflated marker layout into a bitmap and places it at the pickup point. It then
     * centres the camera there at zoom 12 and applies the raw style; any exception while placing
     * the marker is ignored.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LatLng sourceLatLng = new LatLng(mTripData.pickupLat, mTripData.pickupLong);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View markerView =inflater.inflate(R.layout.map_marker, null);
                    googleMap.addMarker(new MarkerOptions().position(sourceLatLng).
                            icon(BitmapDescriptorFactory.fromBitmap(MapRouteDrawer.loadBitmapFromView(markerView))));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sourceLatLng, 12.0f));
                } catch (Exception ignored) {
                }
            }
        });
        loadMapStyleOnBackground(googleMap);
    }
    // Background task to set MapStyle in Background
    private void loadMapStyleOnBackground(final GoogleMap mMap) {
        // The thread only posts work, so reading and applying the style both happen on the UI
        // thread.
        new Thread(() -> {
            try {
                runOnUiThread(() -> mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(NewRideRequestActivity.this, R.raw.style_json)));
            } catch (Exception ignored) {
            }
        }).start();
    }



    /**
     * Builds the accept parameters from mCurrentLocation and the trip, then lets ResponseResolver
     * deliver either the parsed body or an APIError.
     */
    private void driverAcceptTripRequestAsync(final TripData tripData) {
        // The driver's newest fix, which the home screen keeps in Constants.globalLocation.
        onLocationChanged(Constants.globalLocation, 1);
        ParamMap map = APIRequestHelper.prepareAcceptTripParams(this, mCurrentLocation, tripData);
        RestClient.getApiService().acceptTripRequest(map.getMap())
                .enqueue(new ResponseResolver<AcceptTripResponse>(this, true) {
            @Override
            public void onSuccess(AcceptTripResponse success) {
                // A null error marks success; the body's own data then becomes the running trip
                // and is marked D_REQUEST_ACCEPTED before it is handed on.
                if (success.getError() == null) {
                    //  this is call for trip accepted
                    mTripData = success.getData();
                    mTripData.tripStatus = DriverScreenMode.D_REQUEST_ACCEPTED.getValue();
                    // Cancelling first means onFinish cannot later run the timeout path for a trip
                    // that was accepted.
                    if (requestTimer != null) {
                        requestTimer.cancel();
                    }
                    Intent in = new Intent(NewRideRequestActivity.this,HomeActivity.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    in.putExtra("running_trip_data", mTripData);
                    startActivity(in);
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    // On an error in the body the screen stays open and the countdown goes on.
                    handleErrorResponse(success, "Accept Tr1pp");
                }
            }

            @Override
            public void onFailure(APIError failure) {
                // On a failed call only a dialog is shown, so the driver can retry while the timer
                // runs.
                DialogUtil.showMessageDialog(NewRideRequestActivity.this, "Accept Tr1pp", failure.getErrorMsg(), null);
            }
        });
    }

    @Override
    public void onLocationChanged(Location location, int locationSourceCode) {
        mCurrentLocation = location;
    }
}
