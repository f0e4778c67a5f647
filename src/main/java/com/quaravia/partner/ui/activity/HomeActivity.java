/*
 * Runs the driver's home screen: one fragment container switches between a home view and four tab
 * views chosen from a bottom bar, and a press-and-hold button changes the driver's availability on
 * the server. Trip-request events arrive either as intent extras (in onCreate and onNewIntent) or
 * through TripFlowAware callbacks, which are registered in onResume and unregistered in onPause.
 * These events update the shared mTripData and then either reach an attached HomeFragment or hand
 * control to NewRideRequestActivity. Location fixes from SmartLocation go into mCurrentLocation
 * and Constants.globalLocation and are passed to the HOME fragment; the availability request sends
 * mCurrentLocation, which stays null until the first fix.
 */
package com.quaravia.partner.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravia.partner.BaseApplication;
import com.quaravia.partner.R;
import com.quaravia.partner.db.ProfileTable;
import com.quaravia.partner.fcm.XFcmRegistrationManager;
import com.quaravia.partner.managers.TripFlowAware;
import com.quaravia.partner.model.AvailabilityStatusDTO;
import com.quaravia.partner.model.DriverScreenMode;
import com.quaravia.partner.model.ProfileData;
import com.quaravia.partner.model.TripData;
import com.quaravia.partner.model.TripRequestModel;
import com.quaravia.partner.net.APIError;
import com.quaravia.partner.net.APIRequestHelper;
import com.quaravia.partner.net.ParamMap;
import com.quaravia.partner.net.ResponseResolver;
import com.quaravia.partner.net.RestClient;
import com.quaravia.partner.ui.fragment.AccountFragment;
import com.quaravia.partner.ui.fragment.AlertFragment;
import com.quaravia.partner.ui.fragment.EarningsFragment;
import com.quaravia.partner.ui.fragment.HomeFragment;
import com.quaravia.partner.ui.fragment.RatingFragment;
import com.quaravia.partner.utils.CommonUtils;
import com.quaravia.partner.utils.Constants;
import com.quaravia.partner.utils.DialogUtil;
import com.quaravia.partner.utils.NetworkUtil;
import com.google.android.gms.location.DetectedActivity;
import com.squareup.leakcanary.RefWatcher;

import io.nlopez.smartlocation.OnActivityUpdatedListener;
import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

public class HomeActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        TripFlowAware.TripFlowAwareCallbacks, OnLocationUpdatedListener, OnActivityUpdatedListener {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * for any other code are ignored there.
     */
    private static final int LOCATION_PERMISSION_ID = 1001;
    private final String TAG = HomeActivity.class.getSimpleName();
    private ProfileData profileData;
    private TextView mBtnOnlineOffline;
    private TextView mTextViewCounter;
    View widgetOnlineOffline;
    private OnlineOfflineTimer mOnlineOfflineTimer;
    private CountDownTimer requestTimer;
    /**
     * Assigning this in a field initializer is valid because the instance already exists.
     * updateDriverAvailabilityStatus casts it back to HomeActivity for the ResponseResolver.
     */
    private Context mContext = this;
    /**
     * Seeded from the stored profile in initView and changed later only by a successful server
     * reply. onTouch reads it to choose between going online at once and starting the
     * hold-to-go-offline countdown.
     */
    private boolean mDriverOnlineStatus = false;
    /**
     * Set when a tab is opened, so that back with an empty back stack returns to home instead of
     * leaving the activity.
     */
    private boolean isBottomEnabled = false;
    /**
     * -1 while home is shown, otherwise the tab index 0 to 3 taken from the tab's tag; tapping the
     * tab that is already current does nothing.
     */
    private int mCurrentTabIndex = -1;
    private TripData mTripData;
    private XFcmRegistrationManager mFcmManager;
    private TripFlowAware tripFlowAware;
    private Location mCurrentLocation;
    private LinearLayout bottomActionBar;
    public TripData getTripData() {
        return mTripData;
    }

    public void setTripData(TripData tripData) {
        mTripData = tripData;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on. On KitKat and later the window is also laid out with no limits, so
        // content can draw behind the system bars.
        setContentView(R.layout.activity_home_new_2);
        Window w = getWindow();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            w.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        mFcmManager = new XFcmRegistrationManager(mContext, null);
        // Home goes into the container before initView wires the views. tripFlowAware is created
        // here so it exists before onResume calls register.
        onHomeFragmentCalled();
        locationFetch();
        tripFlowAware = new TripFlowAware(mContext, this);
        initView();
        // Handle the Intent
        Intent intent = getIntent();
        // handle trip running case...
        mTripData = intent.getParcelableExtra("running_trip_data");
        handleNewTripRequestNotification(intent);
    }

    private void locationFetch() {
        // Without the permission, the request's answer arrives in onRequestPermissionsResult,
        // which starts location on a grant.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_ID);
        } else {
            startLocation();
        }
    }

    private void initView() {
        View toolbar = getToolbar();
        toolbar.findViewById(R.id.header_menu_left).setOnClickListener(this);
        toolbar.findViewById(R.id.header_menu_right).setOnClickListener(this);
        bottomActionBar = findViewById(R.id.layout_bottom_actionbar);
        bottomActionBar.findViewById(R.id.action_menu_ratings).setOnClickListener(this);
        bottomActionBar.findViewById(R.id.action_menu_earnings).setOnClickListener(this);
        bottomActionBar.findViewById(R.id.action_menu_alert).setOnClickListener(this);
        bottomActionBar.findViewById(R.id.action_menu_account).setOnClickListener(this);
        // The driver counts as online only when the stored availability equals 1; any other value
        // shows the offline state.
        profileData = new ProfileTable(getApplication()).getProfile();
        mDriverOnlineStatus = (profileData.getAvailable() == 1);
        mTextViewCounter = findViewById(R.id.textView_online_offline_counter);
        widgetOnlineOffline = findViewById(R.id.widget_online_offline);
        mBtnOnlineOffline = widgetOnlineOffline.findViewById(R.id.textView_online_offline);
        // A touch listener is used instead of a click listener so both the press and the release
        // can be seen, which the hold countdown needs.
        mBtnOnlineOffline.setOnTouchListener(this);
        setOnlineOfflineBtnState(mDriverOnlineStatus);
    }

    /**
     * Acts only when the new_trip_request extra is true. Flag 105 opens the new-ride screen, flags
     * 103, 108 and 109 go to the cancel handler with acceptedByOtherDriver true, and any other
     * flag is ignored.
     */
    private void handleNewTripRequestNotification(final Intent intent) {
        boolean newTripRequest = intent.getBooleanExtra("new_trip_request", false);
        if (newTripRequest) {
            TripRequestModel tripRequestModel = intent.getParcelableExtra("new_trip_request_data");
            switch (tripRequestModel.getFlag()) {
                case 105:
                    onNewTripRequest(tripRequestModel);
                    break;
                case 103:
                    onTripRequestCancelled(tripRequestModel, true);
                    break;
                case 108:
                    onTripRequestCancelled(tripRequestModel, true);
                    break;
                case 109:
                    onTripRequestCancelled(tripRequestModel, true);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // provider is set by startLocation and has setCheckLocationSettings(true), so results of
        // any settings check it launches are forwarded to it here.
        if (provider != null) {
            provider.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending request countdown and hold-to-go-offline countdown before the
        // activity goes away; super.onDestroy runs even if that throws.
        try {
            if (requestTimer != null) {
                requestTimer.cancel();
            }
            if (mOnlineOfflineTimer != null) {
                mOnlineOfflineTimer.cancel();
            }
        } catch (Exception ex) {
        } finally {
            super.onDestroy();
            // Runs after super so LeakCanary can report this activity if it stays reachable after
            // being destroyed.
            final RefWatcher refWatcher = BaseApplication.getRefWatcher(this);
            refWatcher.watch(this);
        }
    }

    @Override
    protected void onResume() {
        // Callbacks and location run only while the activity is in the foreground; exceptions are
        // swallowed so super.onResume still runs.
        try {
            tripFlowAware.register();
            startLocation();
        } catch (Exception ex) {
        } finally {
            super.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Mirrors onResume: callbacks are unregistered and location is stopped, and super.onPause
        // runs even if either step throws.
        try {
            tripFlowAware.unregister();
            stopLocation();
        } catch (Exception ex) {
        } finally {
            super.onPause();
        }
    }

    private void startOnlineOfflineTimer() {
        // Each press makes a new timer, and only the latest one is kept for ACTION_UP or
        // ACTION_CANCEL to cancel.
        mOnlineOfflineTimer = new OnlineOfflineTimer(3000, 950);
        mOnlineOfflineTimer.start();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With no network a dialog is shown and the press is consumed without any change
                // in status.
                if (!NetworkUtil.isNetworkConnected(mContext)) {
                    // show no internet dialog
                    DialogUtil.showMessageDialog(mContext, "Internet Issue",
                            getString(R.string.msg_no_internet), null);
                    result = true;
                    break;
                }
                // Going online is sent on the press itself. Going offline needs the press held
                // until the countdown finishes, because a release first cancels the timer.
                if (!mDriverOnlineStatus) {
                    updateDriverAvailabilityStatus(1);
                } else {
                    mTextViewCounter.setVisibility(View.VISIBLE);
                    startOnlineOfflineTimer();
                }
                result = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Hides the counter and cancels the latest timer. A release before onFinish
                // therefore sends no request.
                mTextViewCounter.setVisibility(View.GONE);
                if (mOnlineOfflineTimer != null) {
                    mOnlineOfflineTimer.cancel();
                }
                result = true;
                break;
            default:
                break;
        }
        // Returning true for ACTION_DOWN is what makes Android deliver the later ACTION_UP or
        // ACTION_CANCEL to this listener.
        return result;
    }

    /**
     * Clears all four bottom-bar highlights; onTabChanged calls it before selecting one tab, and
     * onHomeFragmentCalled calls it when returning home.
     */
    public void clearMenuSelection() {
        findViewById(R.id.action_menu_ratings).setSelected(false);
        findViewById(R.id.action_menu_earnings).setSelected(false);
        findViewById(R.id.action_menu_alert).setSelected(false);
        findViewById(R.id.action_menu_account).setSelected(false);
    }

    @Override
    public void onClick(View v) {
        // Both header buttons behave like the system back key.
        switch (v.getId()) {
            case R.id.action_menu_ratings:
            case R.id.action_menu_earnings:
            case R.id.action_menu_alert:
            case R.id.action_menu_account:
                onTabChanged(v);
                break;
            case R.id.header_menu_left:
                onBackPressed();
                break;
            case R.id.header_menu_right:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Three cases apply in order. If a tab is open and the back stack is empty, home is shown
        // again. If entries are stacked, for example by openFragment, the top one is popped and
        // the tab index is reset. Otherwise the default back handling runs.
        if (isBottomEnabled && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            onHomeFragmentCalled();
            isBottomEnabled = false;
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            mCurrentTabIndex = -1;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent...");
        // If a tab is current and has stacked entries, one entry is popped before the pushed
        // request is handled.
        if (mCurrentTabIndex != -1 && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            mCurrentTabIndex = -1;
        }
        // New Trip Request from Push
        handleNewTripRequestNotification(intent);
    }

    /**
     * Resets the tab state and bottom-bar highlights. The fragment is tagged HOME so that
     * onLocationUpdated can find it by tag.
     */
    public void onHomeFragmentCalled() {
        mCurrentTabIndex = -1;
        clearMenuSelection();
        isBottomEnabled = false;
        HomeFragment fragment = new HomeFragment();
        replaceFragment(R.id.fragment_container, fragment, false, "HOME");
    }

    private void onTabChanged(final View tab) {
        // The tab's view tag must be an integer string, or parseInt throws. Tags 0 to 3 map to
        // ratings, earnings, alert and account.
        int tabIndex = Integer.parseInt(tab.getTag().toString());
        if (mCurrentTabIndex != tabIndex) {
            isBottomEnabled = true;
            mCurrentTabIndex = tabIndex;
            clearMenuSelection();
            tab.setSelected(true);
            Fragment fragment = null;
            String tag = null;
            switch (tabIndex) {
                case 0:
                    fragment = RatingFragment.newInstance(0);
                    tag = "RATINGS";
                    break;
                case 1:
                    fragment = EarningsFragment.newInstance(0);
                    tag = "EARNINGS";
                    break;
                case 2:
                    fragment = AlertFragment.newInstance(0);
                    tag = "ALERT";
                    break;
                case 3:
                    fragment = AccountFragment.newInstance(0);
                    tag = "ACCOUNT";
                    break;
            }
            // Tabs pass false like home, while openFragment passes true. Back handling depends on
            // the stack count those calls produce.
            replaceFragment(R.id.fragment_container, fragment, false, tag);
        }
    }

    public void openFragment(Fragment fragment) {
        replaceFragment(R.id.fragment_container, fragment, true, null);
    }

    public void expandFragmentsContainer(boolean expand) {
        FrameLayout contentFrame = findViewById(R.id.fragment_container);
        ViewGroup.MarginLayoutParams externalMargin = (ViewGroup.MarginLayoutParams) contentFrame.getLayoutParams();
        // With expand true the bottom margin is 0, so the container fills the area under the
        // bottom bar; with false the bottom_actionbar_area dimension is restored.
        externalMargin.bottomMargin = expand ? 0 : getResources().getDimensionPixelSize(R.dimen.bottom_actionbar_area);
        contentFrame.setLayoutParams(externalMargin);
    }

    public void setBottomBarVisibility(int visibility) {
        findViewById(R.id.layout_bottom_actionbar).setVisibility(visibility);
        // The bottom bar and the online/offline widget are always shown or hidden together.
        findViewById(R.id.widget_online_offline).setVisibility(visibility);
    }

    public void setToolbarVisibility(int visibility) {
        findViewById(R.id.layout_toolbar).setVisibility(visibility);
    }

    public View getToolbar() {
        return findViewById(R.id.layout_toolbar);
    }

    private void setOnlineOfflineBtnState(final boolean online) {
        mBtnOnlineOffline.setText(getString(online ? R.string.lbl_online_state_text : R.string.lbl_offline_state_text));
        mBtnOnlineOffline.setBackgroundResource(online ? R.drawable.bg_circle_online : R.drawable.bg_circle_offline);

    }

    @Override
    public void onNewTripRequest(TripRequestModel tripRequestModel) {
        Log.i(TAG, "onNewTripRequest..." + tripRequestModel);
        mTripData = tripRequestModel.getTripData();
        // The timer reference is dropped because this activity finishes in openNewRideActivity.
        requestTimer = null;
        openNewRideActivity(tripRequestModel);
    }

    @Override
    public void onTripRequestUpdated(TripRequestModel tripRequestModel) {
        mTripData = tripRequestModel.getTripData();
        // The UI is updated only when HomeFragment is the attached current fragment; otherwise
        // only mTripData changes.
        Fragment currentFragment = getCurrentFragment(R.id.fragment_container);
        if (currentFragment != null && currentFragment instanceof HomeFragment && currentFragment.isAdded()) {
            //show message which updated
            ((HomeFragment) currentFragment).onTripRequestUpdated(mTripData);
            CommonUtils.ShowSnack(this, tripRequestModel.getMessage(), Color.RED, Color.WHITE);
        }
    }

    @Override
    public void onTripRequestCancelled(TripRequestModel tripRequestModel, boolean acceptedByOtherDriver) {
        Log.i(TAG, "onTripRequestCancelled..." + tripRequestModel);
        // Only flag 109 resets the trip to D_INITIAL, tells an attached HomeFragment and cancels
        // requestTimer. Other cancellation flags show just a 2500 ms popup.
        if (tripRequestModel.getFlag() == 109) {
            // A fresh TripData carrying only the D_INITIAL status replaces the current trip data.
            TripData td = new TripData();
            td.setTripStatus(DriverScreenMode.D_INITIAL.getValue());
            setTripData(td);
            Fragment currentFragment = getCurrentFragment(R.id.fragment_container);
            if (currentFragment != null && currentFragment instanceof HomeFragment && currentFragment.isAdded()) {
                ((HomeFragment) currentFragment).onTripRequestCancel(mTripData);
                if (requestTimer != null) {
                    requestTimer.cancel();
                }
                CommonUtils.ShowSnack(this, tripRequestModel.getMessage(), Color.RED, Color.WHITE);
            }
        } else {
            DialogUtil.showShortPopupMsg(findViewById(R.id.layout_popup_msg), tripRequestModel.getMessage(), 2500);
        }
    }

    @Override
    public void showMessage(final String msg) {
    }

    public String getFcmDeviceToken() {
        return mFcmManager.getFcmDeviceToken();
    }

    @Override
    public void onActivityUpdated(DetectedActivity detectedActivity) {
    }

    @Override
    public void onLocationUpdated(android.location.Location location) {
        mCurrentLocation = location;
        // Also written to a static in Constants so code outside this activity can read the latest
        // fix.
        Constants.globalLocation = location;
        // Found by the HOME tag, so updates are skipped while a tab fragment has replaced the home
        // fragment.
        Fragment homeFragment = getFragmentByTag("HOME");
        if (homeFragment != null && homeFragment instanceof HomeFragment && homeFragment.isAdded()) {
            ((HomeFragment) homeFragment).onLocationChanged(location, 1);
        }
    }

    /**
     * Called only after a successful server reply. The result is written to the local profile
     * table so the next initView starts in the same state.
     */
    private void onDriverOnlineStatusChanged() {
        setOnlineOfflineBtnState(mDriverOnlineStatus);
        mTextViewCounter.setVisibility(View.GONE);
        new ProfileTable(getApplication()).updateAvailability(profileData.getId(), mDriverOnlineStatus);
    }

    /**
     * update online-offline status to server
     */
    private void updateDriverAvailabilityStatus(final int available) {
        // Params combine the requested value (1 for online, 0 for offline) with mCurrentLocation,
        // which is null before the first fix.
        ParamMap paramMap = APIRequestHelper.prepareDriverStatusSyncParams(mContext, mCurrentLocation, available);
        RestClient.getApiService().UpdatesyncCall("change_availability", paramMap.getMap()).enqueue(new ResponseResolver<AvailabilityStatusDTO>((HomeActivity)mContext, true) {
            @Override
            public void onSuccess(AvailabilityStatusDTO availabilityStatusDTO) {
                // Flag 801 is handled as success; anything else goes to handleErrorResponse and
                // the state is left unchanged.
                if (availabilityStatusDTO.getFlag() == 801) {
                    if (availabilityStatusDTO.getData().getAvailability() == 1){
                        // The driver is online only when both the requested and the reported
                        // values are 1. For example, requested 1 with reported 1 gives true,
                        // requested 0 with reported 1 gives false, and reported 0 gives false.
                        mDriverOnlineStatus = available == availabilityStatusDTO.getData().getAvailability();
                    }else {
                        mDriverOnlineStatus = false;
                    }
                    onDriverOnlineStatusChanged();
                }else {
                    handleErrorResponse(availabilityStatusDTO,"Change Online Status");
                }
            }

            @Override
            public void onFailure(APIError error) {
                // On a network or server failure only a dialog is shown; the button and the stored
                // status keep their old values.
                DialogUtil.showMessageDialog(mContext, "Change Online Status",
                        error.getErrorMsg(), null);
            }
        });
    }

    public void openNewRideActivity(final TripRequestModel tripRequestModel) {
        Intent i = new Intent(mContext, NewRideRequestActivity.class);
        // The intent uses the same extra keys that handleNewTripRequestNotification reads.
        // finish() then removes this activity, so back does not return to it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("new_trip_request_data", tripRequestModel);
        i.putExtra("new_trip_request", true);
        startActivity(i);
        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only a grant for the location request starts tracking here. A denial does nothing in
        // this method, though onResume calls startLocation again.
        if (requestCode == LOCATION_PERMISSION_ID && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocation();
            return;
        }
    }

    private LocationGooglePlayServicesProvider provider;

    private void startLocation() {
        // A new provider is created on every call, and onActivityResult forwards results to the
        // latest one.
        provider = new LocationGooglePlayServicesProvider();
        provider.setCheckLocationSettings(true);
        SmartLocation smartLocation = new SmartLocation.Builder(this).logging(true).build();
        smartLocation.location(provider).start(this);
        smartLocation.activity().start(this);

        // Continuous tracking uses high accuracy, a 20 m minimum distance and a 5000 ms interval.
        long mLocTrackingInterval = 5 * 1000; // 5 sec
        float trackingDistance = 20;
        LocationAccuracy trackingAccuracy = LocationAccuracy.HIGH;

        LocationParams.Builder builder = new LocationParams.Builder()
                .setAccuracy(trackingAccuracy)
                .setDistance(trackingDistance)
                .setInterval(mLocTrackingInterval);

        SmartLocation.with(this).location().continuous().config(builder.build()).start(this);
    }

    private void stopLocation() {
        // Stops both the location updates and the activity recognition started in startLocation.
        SmartLocation.with(this).location().stop();
        SmartLocation.with(this).activity().stop();
    }

    /**
     * Runs 3000 ms with 950 ms ticks, so the counter can show 3, 2 and 1 before onFinish shows
     * what remains and sends the toggle.
     */
    private class OnlineOfflineTimer extends CountDownTimer {
        /**
         * Held per instance, and each press builds a new timer, so every hold starts counting
         * again from 3.
         */
        private int count = 3;

        public OnlineOfflineTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The value is shown before it is decremented: the first tick shows 3 and leaves 2,
            // and so on. Once count reaches 0, further ticks change nothing.
            if (count > 0)
                mTextViewCounter.setText(String.valueOf(count--));
        }

        @Override
        public void onFinish() {
            mTextViewCounter.setText(String.valueOf(count));
            // The timer is started only while online, so the usual path sends 0 to go offline; the
            // else branch would send 1.
            if (mDriverOnlineStatus) {
                updateDriverAvailabilityStatus(0);
            } else {
                updateDriverAvailabilityStatus(1);
            }
        }
    }
}
