/*
 * Signs a driver in with a dial code, phone number and password, sends them with device, app and
 * location details, and on success stores the session and opens the home screen. onCreate binds
 * the views and country picker through init, then starts a single location fix whose result lands
 * in mCurrentLocation, where the login request later reads it. Location updates stop in onPause
 * and restart in onResume while the permission is held. A tap on the login row runs
 * validateFormData, a connectivity check, fetchDeviceAppInfo and prepareLoginRequestParams in that
 * order before the request is queued. Its success callback saves the response to preferences and
 * hands off to onLoginSuccess.
 */
package com.quaravia.partner.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaravia.partner.R;
import com.quaravia.partner.db.ProfileTable;
import com.quaravia.partner.fcm.XFcmRegistrationManager;
import com.quaravia.partner.model.AppInfo;
import com.quaravia.partner.model.DeviceInfo;
import com.quaravia.partner.model.ProfileData;
import com.quaravia.partner.net.APIError;
import com.quaravia.partner.net.ResponseResolver;
import com.quaravia.partner.net.RestClient;
import com.quaravia.partner.net.response.LoginResponse;
import com.quaravia.partner.utils.AppUtil;
import com.quaravia.partner.utils.DialogUtil;
import com.quaravia.partner.utils.KeyboardUtils;
import com.quaravia.partner.utils.NetworkUtil;
import com.quaravia.partner.utils.Prefs;
import com.quaravia.partner.utils.ValidationUtil;
import com.quaravia.partner.utils.location.LocationFetcher;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.google.gson.Gson;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for the forgot-password, login and sign-up views registered in init,
 * and routes each tap through onClick.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Holds the activity itself, so every use of mContext below refers to this activity's context.
     */
    private Context mContext = this;

    private ImageView mImageViewFlag;

    private EditText mEditTextPhoneNumber, mEditTextPassword;

    private DeviceInfo mDeviceInfo;

    private AppInfo mAppInfo;

    private XFcmRegistrationManager mFcmManager;

    private RelativeLayout flagLayout;
    private TextView tvCCode;

    /**
     * Holds the dial code from the SIM or locale at startup, replaced by any picker choice, and
     * prefixed to the phone number in the login request.
     */
    private String countryCode;

    /**
     * Holds the latest fix from startLocation; while it is still null, the login request sends 0.0
     * for both coordinates.
     */
    private Location mCurrentLocation;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.re_activity_login);

        // Read only in onLoginBtnClicked, for the FCM device token sent with the login.
        mFcmManager = new XFcmRegistrationManager(mContext, null);

        init();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
            // translucent status cleared, so the two flag calls must come first; the API check
            // guards these Lollipop-level calls.
            w.setStatusBarColor(Color.parseColor("#FFFFFF"));
        }
        // Either asks for fine location permission or, if it is already granted, starts the fix at
        // once.
        locationFetch();
        Prefs.with(mContext).save("tp_show_signin_signup_options", false);

        // While the soft keyboard is shown, the main and bottom views are set GONE to leave room
        // for the input fields; they return when the keyboard hides.
        KeyboardUtils.addKeyboardToggleListener(this, visible -> {
            Log.d("keyboard", "keyboard visible: " + visible);
            if (visible) {
                findViewById(R.id.mainView).setVisibility(View.GONE);
                findViewById(R.id.bottomView).setVisibility(View.GONE);
            } else {
                findViewById(R.id.mainView).setVisibility(View.VISIBLE);
                findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the location
     * prompt.
     */
    private static final int LOCATION_PERMISSION_ID = 1001;
    /**
     * Replaced on every startLocation call; onActivityResult forwards results to it once it
     * exists.
     */
    private LocationGooglePlayServicesProvider provider;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The provider is null until the first startLocation, so results arriving earlier are not
        // forwarded.
        if (provider != null) {
            provider.onActivityResult(requestCode, resultCode, data);
        }
    }
    private LocationFetcher mLocationFetcher;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION_ID:
                // Only a grant starts the fix; an empty result array from a cancelled prompt, or a
                // denial, leaves mCurrentLocation null, so the login then sends 0.0 coordinates.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocation();
                }
                break;
        }
    }

    private void locationFetch() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_ID);
        } else {
            startLocation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again on every resume because onPause stops location updates. The permission is
        // asked for in onCreate only, so a denial does not bring the prompt back on each resume.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SmartLocation.with(this).location().stop();
    }

    /**
     * Must run after setContentView, as onCreate does, or findViewById returns null for every view
     * bound here.
     */
    private void init() {
        mImageViewFlag = findViewById(R.id.imageView_flag);
        flagLayout = findViewById(R.id.flagLayout);
        tvCCode = findViewById(R.id.tvCCode);
        findViewById(R.id.textView_forgot_password).setOnClickListener(this);
        findViewById(R.id.linear_login).setOnClickListener(this);
        findViewById(R.id.textView_signUp).setOnClickListener(this);
        mEditTextPhoneNumber = findViewById(R.id.editText_username);
        mEditTextPassword = findViewById(R.id.editText_password);

        mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Setting a password input type switches the field to a monospace typeface, so the phone
        // field's typeface is copied to keep the two fields alike.
        mEditTextPassword.setTypeface(mEditTextPhoneNumber.getTypeface());

        CountryPicker.newInstance("Select Country");
        // The SIM country is tried first and the current locale second; if both fail, the flag and
        // code text keep their layout defaults and countryCode stays unset until the user picks a
        // country.
        Country country = Country.getCountryFromSIM(getApplicationContext());
        if (country == null) {
            country = Country.getCountryByLocale(AppUtil.getCurrentLocale(mContext));
        }
        if (country != null) {
            Drawable img = ContextCompat.getDrawable(mContext, country.getFlag());
            mImageViewFlag.setImageDrawable(img);
            countryCode = country.getDialCode();
            // Concatenating with "" turns the dial code into a String for setText.
            tvCCode.setText("" + countryCode);
        }
        flagLayout.setOnClickListener(view -> {
            CountryPicker picker = CountryPicker.newInstance("Select Country");
            picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
            // On a choice, the new dial code replaces countryCode, the label and flag are updated,
            // and the dialog is dismissed.
            picker.setListener((name, code, dialCode, flagDrawableResID) -> {
                countryCode = dialCode;
                tvCCode.setText("" + countryCode);
                Drawable flagDrawable = ContextCompat.getDrawable(mContext, flagDrawableResID);
                mImageViewFlag.setImageDrawable(flagDrawable);
                picker.dismiss();
            });
        });

        CheckBox mCheckBoxPasswordVisibility = findViewById(R.id.checkbox_password_visibility);

        mCheckBoxPasswordVisibility.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mEditTextPassword.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Changing the input type resets the typeface again, so it is reapplied after
                // every toggle.
                mEditTextPassword.setTypeface(mEditTextPhoneNumber.getTypeface());
                mEditTextPassword.setSelection(mEditTextPassword.getText().length()); // Cursor always right to the typed text.
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_menu_left:
                onBackPressed();
                break;
            case R.id.linear_login:
                onLoginBtnClicked(view);
                break;
            case R.id.textView_forgot_password:
                onForgotPasswordBtnClicked(view);
                break;
            case R.id.textView_signUp:
                gotoSignupScreen();
                break;
        }
    }

    private void gotoSignupScreen() {
        // Drops any stored access token before the sign-up screen opens; onLoginSuccess is the
        // place that writes it.
        Prefs.with(mContext).remove("tp_access_token");
        Intent intent = new Intent(mContext, SignupWebviewActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Fills mAppInfo and mDeviceInfo, which onLoginBtnClicked reads straight after this call; an
     * exception is only logged, and any field not reached keeps its previous value.
     */
    private void fetchDeviceAppInfo() {

        try {
            mAppInfo = new AppInfo().fatchInfoFrom(this.getPackageManager(), this.getPackageName());

            mDeviceInfo = new DeviceInfo().fatchInfoFrom(this);

        } catch (Exception e) {
            Log.e(TAG, "error in fetching appversion and gcm key..." + e.toString());
        }
    }

    /**
     * Checks the trimmed fields in order and stops at the first problem: an empty number takes
     * focus, an invalid number gets an error message, and an empty password takes focus. Only when
     * every check passes is true returned, so a bad number means the password is never looked at.
     */
    private boolean validateFormData() {

        boolean isValidData = false;

        String mobile = mEditTextPhoneNumber.getText().toString().trim();
        String password = mEditTextPassword.getText().toString().trim();

        if ("".equalsIgnoreCase(mobile)) {
            mEditTextPhoneNumber.requestFocus();
        } else if (!ValidationUtil.isValidMobile(mobile)) {
            mEditTextPhoneNumber.setError(getString(R.string.error_invalid_phone_number));
        } else if ("".equalsIgnoreCase(password)) {
            mEditTextPassword.requestFocus();
        } else {
            isValidData = true;
        }

        return isValidData;
    }

    private void onLoginBtnClicked(View view) {

        if (validateFormData()) {

            AppUtil.hideKeybord(mContext, view);

            // Checked after validation, so an offline user first sees any form errors and then the
            // dialog; no request is sent.
            if (!NetworkUtil.isNetworkConnected(mContext)) {
                DialogUtil.showMessageDialog(mContext, "Internet Issue", getString(R.string.msg_no_internet), null);
                return;
            }

            fetchDeviceAppInfo();

            // Joins dial code, hyphen and trimmed number: a dial code of "+44" and a number of
            // "7700900123" give "+44-7700900123".
            final String enteredMobileNumber = countryCode + "-" + mEditTextPhoneNumber.getText().toString().trim();

            final String enteredPassword = mEditTextPassword.getText().toString().trim();

            String deviceType = mDeviceInfo.getDeviceType();
            String device_id = mDeviceInfo.getUniqueDeviceId();

            String device_token = mFcmManager.getFcmDeviceToken();
            String lat, longi;
            // Without a fix, both coordinates are sent as the string "0.0" rather than being left
            // out.
            if (mCurrentLocation == null) {
                lat = "0.0";
            } else {
                lat = String.valueOf(mCurrentLocation.getLatitude());
            }
            if (mCurrentLocation == null) {
                longi = "0.0";
            } else {
                longi = String.valueOf(mCurrentLocation.getLongitude());
            }
            String country = mDeviceInfo.getCountry();

            String device_name = mDeviceInfo.getDeviceName();
            String appVersionName = String.valueOf(mAppInfo.getAppVersion());
            String osVersion = mDeviceInfo.getOsVersion();
            Map<String, String> dataSet = prepareLoginRequestParams(enteredMobileNumber,
                    enteredPassword, deviceType, device_id, device_token, lat, longi, country, device_name, appVersionName, osVersion);
            RestClient.getApiService().sendLoginValues(dataSet).enqueue(new ResponseResolver<LoginResponse>(this, true) {

                @Override
                public void onSuccess(LoginResponse loginResponse) {
                    Log.e(TAG, "sendLoginValues:: onSuccess: " + loginResponse);
                    // The analytics login event is logged whenever data is present, before the
                    // error field is checked.
                    if (loginResponse.getData() != null) {
                        Answers.getInstance().logLogin(new LoginEvent().putMethod("Login")
                                .putSuccess(true).putCustomAttribute("User Name", loginResponse.getData().getDriverData().getName()));
                    }

                    // Success needs both a null error and non-null data; otherwise the server's
                    // error text is shown.
                    if (loginResponse.getError() == null && loginResponse.getData() != null) {
                        LoginResponse.LoginResponseData loginResponseData = null;
                        // A failure while saving preferences happens before loginResponseData is
                        // assigned, so the catch calls onLoginSuccess only when the exception came
                        // after that assignment.
                        try {
                            // Stores the whole response as JSON, along with the destination status
                            // and address taken from the driver data.
                            Prefs.with(mContext).save("driver_login_data", new Gson().toJson(loginResponse));
                            Prefs.with(mContext).save("driver_destination_data", String.valueOf(loginResponse.getData().getDriverData().getDestination_status()));
                            Prefs.with(mContext).save("driver_destination_name", loginResponse.getData().getDriverData().getFilter_location_address());

                            loginResponseData = loginResponse.getData();
                            if (loginResponseData != null)
                                onLoginSuccess(loginResponseData);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (loginResponseData != null)
                                onLoginSuccess(loginResponseData);
                        }
                    } else {
                        DialogUtil.showMessageDialog(mContext, "Login Error", loginResponse.getError(), null);
                    }

                }

                @Override
                public void onFailure(APIError error) {
                    Log.e(TAG, "sendLoginValues:: onFailure: " + error);
                    DialogUtil.showMessageDialog(mContext, "Login Error", error.getErrorMsg(), null);
                }
            });

        }
    }

    /**
     * Saves the profile to the local table, where any failure is swallowed, then stores the access
     * token and trip timeout and opens HomeActivity with the running trip data. The finish call
     * removes this screen, so Back from home does not return to login.
     */
    private void onLoginSuccess(LoginResponse.LoginResponseData loginResponseData) {
        ProfileData profileData = loginResponseData.driverData;
        try {
            final ProfileTable profileTable = new ProfileTable(getApplication());
            profileTable.insertOrUpdate(profileData);
        } catch (Exception e) {
        }

        Prefs.with(mContext).save("tp_access_token", profileData.getAccessToken());

        Prefs.with(mContext).save("tp_trip_request_timeout", profileData.getTripRequestTimeout());

        Intent intent = new Intent(mContext, HomeActivity.class)
                .putExtra("running_trip_data", loginResponseData.tripData);
        startActivity(intent);
        finish();
    }

    private void onForgotPasswordBtnClicked(View view) {
        // Opening forgot password screen.
        String enteredPhoneNumber = mEditTextPhoneNumber.getText().toString().trim();

        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        // Passes the number as typed, trimmed but without the dial code and unvalidated, so it may
        // be empty.
        intent.putExtra("phone_number", enteredPhoneNumber);
        startActivity(intent);
    }

    /**
     * Maps each value to the form field name used by the login call; a null argument, such as an
     * absent FCM token, is stored in the HashMap as null.
     */
    private Map<String, String> prepareLoginRequestParams(String driver_mobile, String password,
                                                          String deviceType, String uniqueDeviceId,
                                                          String fcmRegistrationToken, String lat,
                                                          String longi, String country, String device_name, String app_version, String os_version) {

        Map<String, String> params = new HashMap<>();
        params.put("driver_mobile", driver_mobile);
        params.put("password", password);
        params.put("device_type", deviceType);
        params.put("unique_device_id", uniqueDeviceId);
        params.put("device_token", fcmRegistrationToken);
        params.put("latitude", lat);
        params.put("longitude", longi);
        params.put("country", country);
        params.put("device_name", device_name);
        params.put("app_version", app_version);
        params.put("os_version", os_version);

        return params;
    }


    /**
     * Requests one fix, and its callback overwrites mCurrentLocation. On a launch with permission
     * already granted, it runs twice: once from locationFetch in onCreate and again from onResume.
     */
    private void startLocation() {
        provider = new LocationGooglePlayServicesProvider();
        provider.setCheckLocationSettings(true);
        new SmartLocation.Builder(this).logging(true).build();
        SmartLocation.with(this).location().oneFix().start(new OnLocationUpdatedListener() {
            @Override
            public void onLocationUpdated(Location location) {
                mCurrentLocation = location;
            }
        });

    }

}
