/*
 * Shows a full-screen splash, asks for location, SMS and phone-state permissions, takes a one-off
 * location fix and tries to log back in with a stored access token, then opens the login or home
 * screen. Navigation waits on two flags: isSplashDone, set by a 3-second timer, and
 * isAccessTokenLoginDone, set when the token login ends or no token is stored. moveToNextScreen
 * acts only once both are true, so whichever finishes second starts the move. init is re-run after
 * each permission, Play Services, location-settings or FCM event. Its GPS settings callback starts
 * the login only when permissions, network, Play Services and FCM registration all hold. The
 * location fix lands in mCurrentLocation and is sent with the login request.
 */
package com.quaravia.partner.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.quaravia.partner.R;
import com.quaravia.partner.db.ProfileTable;
import com.quaravia.partner.fcm.XFcmRegistrationCallback;
import com.quaravia.partner.fcm.XFcmRegistrationManager;
import com.quaravia.partner.model.AppInfo;
import com.quaravia.partner.model.DeviceInfo;
import com.quaravia.partner.model.ProfileData;
import com.quaravia.partner.net.APIError;
import com.quaravia.partner.net.ParamMap;
import com.quaravia.partner.net.ResponseResolver;
import com.quaravia.partner.net.RestClient;
import com.quaravia.partner.net.response.LoginResponse;
import com.quaravia.partner.utils.AppUtil;
import com.quaravia.partner.utils.DialogUtil;
import com.quaravia.partner.utils.NetworkUtil;
import com.quaravia.partner.utils.Prefs;
import com.quaravia.partner.utils.location.GpsController;
import com.google.gson.Gson;

import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

public class SplashActivity extends BaseActivity implements XFcmRegistrationCallback, View.OnClickListener {

    private final String TAG = SplashActivity.this.getClass().getSimpleName();
    private Context mContext = this;

    /**
     * Name of a separate shared-preferences file and the key in it under which the last location
     * fix is kept as JSON.
     */
    private static String LOCATION_SP = "location_sp";
    private static String PREF_KEY_LOCATION = "cached_location";

    private AppInfo mAppInfo;
    private DeviceInfo mDeviceInfo;

    /**
     * Created in onCreate before init runs, because init's location-settings callback reads
     * isFcmRegistered from it.
     */
    private XFcmRegistrationManager mFcmManager;

    /**
     * Request codes that tell apart the permission and activity-result callbacks below.
     */
    private final int REQUEST_BASIC_PERMISSION = 512;
    private final int REQUEST_PLAY_SERVICES_RESOLUTION = 513;
    private static final int LOCATION_PERMISSION_ID = 1001;

    /**
     * Together with isSplashDone, gates moveToNextScreen; both must be true before any navigation
     * happens.
     */
    private boolean isAccessTokenLoginDone = false;
    private boolean isSplashDone = false;

    private String mAccessToken;
    /**
     * Set by the check in init, or to true by a successful resolution in onActivityResult.
     */
    private boolean isPlayServiceAvailable = false;
    /**
     * Stays null unless a token login succeeds; gotoHomeScreen then falls back to the login
     * screen.
     */
    private LoginResponse.LoginResponseData mLoginResponseData;

    private Location mCurrentLocation;
    private LocationGooglePlayServicesProvider provider;

    private ImageView iv_bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        mFcmManager = new XFcmRegistrationManager(mContext, this);
        Prefs.with(mContext).save("tp_show_signin_signup_options", false);  // disabled
        // Starts the splash timer; after 3000 ms onSplashDone marks the splash part done, whatever
        // the login step is doing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onSplashDone();
            }
        }, 3000);

        init();
    }


    /**
     * The result of this request (LOCATION_PERMISSION_ID) has no case in
     * onRequestPermissionsResult. startLocation runs only when a later call finds the permission
     * already granted (init after the basic grant), or from onResume.
     */
    private void locationFetch(){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat
                    .requestPermissions(
                            this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                             LOCATION_PERMISSION_ID);
        } else {
            startLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs from onCreate and again after a basic-permission grant, a Play Services resolution,
     * the location settings screen and FCM registration. Each run re-attaches the click listeners
     * and calls locationFetch again.
     */
    private void init() {
        findViewById(R.id.textView_signin).setOnClickListener(this);
        findViewById(R.id.textView_get_started).setOnClickListener(this);
        iv_bg = findViewById(R.id.iv_bg);

        // True only if all three permissions are already held; otherwise a request is shown and
        // init runs again from onRequestPermissionsResult after a grant.
        final boolean granted = tryToGetRequiredUsesPermissionIfNotAvailable();
        if (granted) {
            locationFetch();

            final boolean networkConnected = NetworkUtil.isNetworkConnected(mContext);
            isPlayServiceAvailable = AppUtil.checkPlayServices((Activity) mContext, REQUEST_PLAY_SERVICES_RESOLUTION);
            new GpsController(this) {
                @Override
                public void onLocationSettingsSuccess() {
                    // Online with FCM registered: try the stored-token login. Offline with FCM
                    // registered: route by the stored token alone. In any other case nothing
                    // happens here, and a later init run must retry.
                    if (granted && networkConnected && isPlayServiceAvailable && mFcmManager.isFcmRegistered()) {
                        accessTokenLoginApiCall();
                    } else if (granted && !networkConnected && isPlayServiceAvailable && mFcmManager.isFcmRegistered()) {
                        mAccessToken = Prefs.with(mContext).getString("tp_access_token", "");
                        if ("".equals(mAccessToken)) {
                            gotoLoginScreen();
                        } else {
                            // No login response exists on this path, so gotoHomeScreen opens
                            // LoginActivity here too.
                            gotoHomeScreen();
                        }
                    }
                }
            }.manageGPSAvailability();
            AppUtil.printScreenInfo(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume, so the FCM receiver and a pending location fix are active only
        // while the screen is in the foreground.
        mFcmManager.unregisterFCMReceiver();
        SmartLocation.with(this).location().stop();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mFcmManager.registerFCMReceiver();
        // Restarts the fix that onPause stops; the permission is asked for by init only, so a
        // denial does not bring the prompt back on each resume.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful Play Services resolution reruns init. The location settings screen reruns it
        // whatever the result code.
        switch (requestCode) {
            case REQUEST_PLAY_SERVICES_RESOLUTION:
                if (resultCode == RESULT_OK) {
                    isPlayServiceAvailable = true;
                    init();
                }
                break;
            case GpsController.REQUEST_LOCATION_SETTINGS:
                init();
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_BASIC_PERMISSION:
                // Only the first result decides; it belongs to ACCESS_FINE_LOCATION, the first
                // entry of the requested array.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init();
                } else {
                    Toast.makeText(this, "This App Requires Location Permissions", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Errors are only logged, not rethrown; mAppInfo and mDeviceInfo keep whatever values they had
     * before.
     */
    private void fetchDeviceAppInfo() {
        try {
            mAppInfo = new AppInfo().fatchInfoFrom(getPackageManager(), getPackageName());
            mDeviceInfo = new DeviceInfo().fatchInfoFrom(this);
        } catch (Exception e) {
            Log.e(TAG, "error in fetching appversion and gcm key..." + e.toString());
        }
    }

    private void accessTokenLoginApiCall() {
        // An empty stored token means there is nothing to log in with. The step is marked done at
        // once, and moveToNextScreen later picks the login screen because mAccessToken is "".
        mAccessToken = Prefs.with(mContext).getString("tp_access_token", "");
        if ("".equals(mAccessToken)) {
            isAccessTokenLoginDone = true;
            moveToNextScreen();
            return;
        }
        fetchDeviceAppInfo();
        String deviceType = mDeviceInfo.getDeviceType();
        String uniqueDeviceId = mDeviceInfo.getUniqueDeviceId();
        String fcmDeviceToken = mFcmManager.getFcmDeviceToken();
        Location currentLocation = mCurrentLocation;
        String latitude, longitude;
        // Without a fix yet, both coordinates are sent as "0.0"; with a fix at 12.97, 77.59 they
        // go as "12.97" and "77.59".
        if (currentLocation == null) {
            latitude = "0.0";
        } else {
            latitude = String.valueOf(currentLocation.getLatitude());
        }
        longitude = (currentLocation == null) ? "0.0" : String.valueOf(currentLocation.getLongitude());
        String country = mDeviceInfo.getCountry();
        String deviceName = mDeviceInfo.getDeviceName();
        String appVersion = String.valueOf(mAppInfo.getAppVersion());
        String osVersion = mDeviceInfo.getOsVersion();
        ParamMap paramMap = prepareAccessTokenLoginRequestParams(mAccessToken, deviceType, uniqueDeviceId,
                fcmDeviceToken, latitude, longitude, country, deviceName, appVersion, osVersion);
        RestClient.getApiService().accessTokenLogin(paramMap.getMap()).enqueue(new ResponseResolver<LoginResponse>(this, false) {
            @Override
            public void onSuccess(final LoginResponse response) {
                Log.i(TAG, "@DEV TOKENS::accessToken received");
                // Only a response with no error and with data counts as a login. On an error answer
                // only a dialog is shown and isAccessTokenLoginDone stays false, so this screen does
                // not navigate.
                if (response.getError() == null && response.getData() != null) {
                    LoginResponse.LoginResponseData responseData = response.getData();
                    if (responseData != null) {
                        onLoginSuccess(responseData);
                    }
                } else {
                    SplashActivity.this.handleErrorResponse(response, "Login Error");
                }
            }

            @Override
            public void onFailure(APIError error) {
                Log.e(TAG, "sendLoginValues:: onFailure: " + error);
                // The request itself failed (no answer, or an HTTP error): closing the dialog counts
                // the step as done, so the splash moves on and the user can sign in again.
                DialogUtil.showMessageDialog(mContext, "Login Error", error.getErrorMsg(), (dialog, which) -> {
                    // mAccessToken is still non-empty here, so moveToNextScreen calls
                    // gotoHomeScreen. With no login response data, that opens LoginActivity.
                    isAccessTokenLoginDone = true;
                    moveToNextScreen();
                });
            }
        });
    }

    /**
     * Stores the profile and replaces the stored access token with the one in the response.
     * mAccessToken keeps the old non-empty value, so moveToNextScreen chooses the home screen.
     */
    private void onLoginSuccess(LoginResponse.LoginResponseData responseData) {
        ProfileData profileData = responseData.driverData;
        new ProfileTable(getApplication()).insertOrUpdate(profileData);
        Prefs.with(mContext).save("tp_access_token", profileData.getAccessToken());
        Prefs.with(mContext).save("driver_destination_data", String.valueOf(responseData.getDriverData().getDestination_status()));
        Prefs.with(mContext).save("driver_destination_name", responseData.getDriverData().getFilter_location_address());
        Prefs.with(mContext).save("tp_trip_request_timeout", profileData.getTripRequestTimeout());
        isAccessTokenLoginDone = true;
        mLoginResponseData = responseData;
        moveToNextScreen();
    }

    /**
     * Packs the values into a ParamMap under the request field names the login call sends.
     */
    private ParamMap prepareAccessTokenLoginRequestParams(String access_token, String deviceType,
                                                          String uniqueDeviceId, String fcmDeviceToken, String latitude, String longitude, String country, String deviceName, String appVersion, String osVersion) {
        ParamMap.Builder builder = new ParamMap.Builder();
        builder
                .add("access_token", access_token)
                .add("device_type", deviceType)
                .add("unique_device_id", uniqueDeviceId)
                .add("device_token", fcmDeviceToken)
                .add("latitude", latitude)
                .add("longitude", longitude)
                .add("country", country)
                .add("device_name", deviceName)
                .add("app_version", appVersion)
                .add("os_version", osVersion);
        return builder.build();
    }

    /**
     * Removing the token means the next launch skips the token login and goes straight to sign-in.
     */
    private void gotoLoginScreen() {
        Prefs.with(mContext).remove("tp_access_token");
        Intent intent = new Intent(mContext, LoginActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(com.quaravia.partner.R.anim.fade_in, com.quaravia.partner.R.anim.fade_out);
    }

    private void gotoSignupScreen() {
        Prefs.with(mContext).remove("tp_access_token");
        startActivity(new Intent(SplashActivity.this,
                SignupWebviewActivity.class));
        finish();
        overridePendingTransition(com.quaravia.partner.R.anim.fade_in, com.quaravia.partner.R.anim.fade_out);
    }

    private void gotoHomeScreen() {
        if (mLoginResponseData != null) {
            // The trip data from the login response travels to HomeActivity as the
            // "running_trip_data" extra.
            startActivity(new Intent(mContext, HomeActivity.class).putExtra("running_trip_data", mLoginResponseData.tripData));
            finish();
            overridePendingTransition(com.quaravia.partner.R.anim.fade_in, com.quaravia.partner.R.anim.fade_out);
        } else {
            startActivity(new Intent(mContext, LoginActivity.class));
            finish();
            overridePendingTransition(com.quaravia.partner.R.anim.fade_in, com.quaravia.partner.R.anim.fade_out );
        }
    }

    private boolean tryToGetRequiredUsesPermissionIfNotAvailable() {
        boolean granted = true;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                ) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.RECEIVE_SMS,
                    Manifest.permission.READ_PHONE_STATE
            }, REQUEST_BASIC_PERMISSION);
            granted = false;
        }
        return granted;
    }

    private void onSplashDone() {
        // The default of true would show the sign-in/sign-up panel. With the false that onCreate
        // saves, the splash instead marks itself done and tries to move on.
        if(Prefs.with(mContext).getBoolean("tp_show_signin_signup_options", true)) {
            popupSigninSignupLayout();
        } else {
            isSplashDone = true;
            moveToNextScreen();
        }
    }

    private void moveToNextScreen() {
        if(isAccessTokenLoginDone && isSplashDone){
            // "" means no stored token was found in accessTokenLoginApiCall; any other value leads
            // to gotoHomeScreen, which itself needs login data to reach home.
            if("".equals(mAccessToken)){
                gotoLoginScreen();
            }else{
                gotoHomeScreen();
            }
        }
    }

    /**
     * Shows the sign-in/sign-up panel by sliding it in with the bottom_up animation. The
     * background image is swapped as the animation starts, and the drawable is looked up by name
     * at run time.
     */
    private void popupSigninSignupLayout() {
        Animation bottomUp = AnimationUtils.loadAnimation(mContext,
                com.quaravia.partner.R.anim.bottom_up);
        final ViewGroup layout = findViewById(com.quaravia.partner.R.id.layout_signin_signup);
        layout.setVisibility(View.VISIBLE);
        bottomUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                int imageResource = getResources().getIdentifier("@drawable/started_one_bg", null, getPackageName());
                Drawable res = getResources().getDrawable(imageResource);
                iv_bg.setImageDrawable(res);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layout.clearAnimation();
            }
        });
        layout.startAnimation(bottomUp);

    }

    @Override
    public void onFcmRegistrationComplete(String fcmDeviceToken) {
        init();
    }

    @Override
    public void onClick(View v) {
        // Both buttons lead to the same login screen, which also clears the stored token.
        switch (v.getId()) {
            case R.id.textView_get_started:
                gotoLoginScreen();
                break;
            case R.id.textView_signin:
                gotoLoginScreen();
                break;
        }
    }

    private void startLocation(){
        provider = new LocationGooglePlayServicesProvider();
        provider.setCheckLocationSettings(true);

        // one-off location fix, cached in shared preferences
        new SmartLocation.Builder(this).logging(true).build();
        // oneFix delivers a single update; the callback keeps it for the login request and writes
        // it to preferences. onPause stops a fix still pending.
        SmartLocation.with(this).location().oneFix().start(location -> {
            mCurrentLocation = location;
            saveLocationToPref(this, location);
        });
    }

    /**
     * putString with null removes the key, so a null location clears the cached one. apply writes
     * asynchronously.
     */
    private synchronized void saveLocationToPref(Context context, Location location) {
        String bean = null;
        if (location != null) {
            bean = new Gson().toJson(location);
        }
        context.getSharedPreferences(LOCATION_SP, Context.MODE_PRIVATE).edit().putString(PREF_KEY_LOCATION, bean).apply();
    }

}
