/*
 * Starts password recovery by email or by phone number. initView pre-fills the phone from the
 * "phone_number" extra and picks a dial code from the SIM, then the locale, with a country picker
 * to change it. Send goes to onSendBtnClicked, which prefers a non-empty email over the phone and
 * calls the matching API. A phone result opens OTPConfirmActivity with flow origin
 * "FORGOT_PASSWORD", while an email result shows the server message and logs the user out once the
 * dialog is dismissed.
 */
package com.quaravia.partner.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravia.partner.R;
import com.quaravia.partner.net.APIError;
import com.quaravia.partner.net.ResponseResolver;
import com.quaravia.partner.net.RestClient;
import com.quaravia.partner.net.response.ForgotPasswordResponse;
import com.quaravia.partner.utils.AppUtil;
import com.quaravia.partner.utils.DialogUtil;
import com.quaravia.partner.utils.NetworkUtil;
import com.quaravia.partner.utils.Prefs;
import com.quaravia.partner.utils.ValidationUtil;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = ForgotPasswordActivity.class.getSimpleName();
    private Context mContext = this;
    private EditText mEditTextPhoneNumber;
    private ImageView mImageViewFlag;
    private EditText mEditTextEmail;
    /**
     * Dial code from the SIM or locale at start, replaced by any picker choice; it is joined to
     * the typed number with a hyphen before the phone request.
     */
    private String countryCode;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(Color.parseColor("#0f2c46"));
        }
    }

    private void initView() {
        initToolbar(findViewById(R.id.layout_toolbar));
        findViewById(R.id.linear_send).setOnClickListener(this);
        mEditTextPhoneNumber = findViewById(R.id.editText_phone);
        mEditTextEmail = findViewById(R.id.editText_email);
        mImageViewFlag = findViewById(R.id.imageView_flag);

        // A missing extra gives null, which leaves the phone field empty.
        String mobileNumber = getIntent().getStringExtra("phone_number");
        mEditTextPhoneNumber.setText(mobileNumber);
        CountryPicker.newInstance("Select Country");

        // If neither the SIM nor the locale yields a country, the flag and countryCode stay unset
        // until the user picks one from the picker.
        Country country = Country.getCountryFromSIM(getApplicationContext());
        if (country == null) {
            country = Country.getCountryByLocale(AppUtil.getCurrentLocale(mContext));
        }
        if (country != null) {
            Drawable img = ActivityCompat.getDrawable(mContext, country.getFlag());
            mImageViewFlag.setImageDrawable(img);
            countryCode = country.getDialCode();
        }
        // Each tap shows a new picker; choosing a country updates countryCode and the flag, then
        // closes it.
        mImageViewFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CountryPicker picker = CountryPicker.newInstance("Select Country");
                picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                picker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                        countryCode = dialCode;
                        Drawable img = ActivityCompat.getDrawable(mContext, flagDrawableResID);
                        mImageViewFlag.setImageDrawable(img);
                        picker.dismiss();
                    }
                });
            }
        });
    }

    private void initToolbar(View toolbar) {
        ((TextView) toolbar.findViewById(R.id.header_title)).setText(getString(R.string.forgot_password));
        toolbar.findViewById(R.id.header_menu_left).setOnClickListener(this);

        // The right header button, which goes to HomeActivity, is wired and shown only when a
        // non-empty normal access token is already stored.
        String accessToken = Prefs.with(mContext).getString("tp_access_token", "");
        if (accessToken != null && accessToken.length() > 0) {
            toolbar.findViewById(R.id.header_menu_right).setOnClickListener(this);
            toolbar.findViewById(R.id.header_menu_right).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_send:
                onSendBtnClicked(view);
                break;
            case R.id.header_menu_left:
                onBackPressed();
                break;
            case R.id.header_menu_right:
                gotoHomeActivity(mContext,HomeActivity.class);
                break;
        }
    }

    /**
     * With both fields empty, or with an email that ValidationUtil rejects, nothing happens and no
     * message is shown.
     */
    private void onSendBtnClicked(View view) {
        AppUtil.hideKeybord(mContext, view);
        String phone = mEditTextPhoneNumber.getText().toString().trim();
        String email = mEditTextEmail.getText().toString().trim();
        if (phone.equalsIgnoreCase("") && email.equalsIgnoreCase("")) {
            return;
        } else if (!email.equalsIgnoreCase("")) {
            if (!ValidationUtil.isValidEmail(email)) {
                return;
            } else
                forgotPasswordEmail(email);
        } else if (!phone.equalsIgnoreCase("")) {
            // For example a dial code c and input 5551234 send "c-5551234".
            forgotPasswordMobile(countryCode + "-" + phone);
        }
    }

    private void forgotPasswordMobile(String mobile) {
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            DialogUtil.showMessageDialog(mContext, "Internet Issue", getString(R.string.msg_no_internet), null);
        } else {
            RestClient.getApiService().forgotPasswordMobile(mobile).enqueue(new ResponseResolver<ForgotPasswordResponse>(this, true) {
                @Override
                public void onSuccess(ForgotPasswordResponse forgotPasswordResponse) {
                    Log.e(TAG, "forgotPasswordMobile:: onSuccess: " + forgotPasswordResponse);
                    // A missing data payload is treated as an error even when no error object is
                    // present, so only a response with data reaches the OTP step.
                    if (forgotPasswordResponse.getError() != null || forgotPasswordResponse.getData() == null) {
                        handleErrorResponse(forgotPasswordResponse, "Forgot Password");
                    } else {
                        ForgotPasswordResponse.ForgotPasswordData responseData = forgotPasswordResponse.getData();
                        if (responseData != null) {
                            onForgotPasswordMobileSuccess(responseData);
                        }
                    }
                }

                @Override
                public void onFailure(APIError error) {
                    Log.e(TAG, "forgotPasswordMobile:: onFailure: " + error);
                    DialogUtil.showMessageDialog(mContext, "Forgot Password", error.getErrorMsg(), null);
                }
            });
        }
    }

    private void forgotPasswordEmail(String email) {
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            DialogUtil.showMessageDialog(mContext, "Internet Issue", getString(R.string.msg_no_internet), null);
        } else {
            RestClient.getApiService().forgotPasswordEmail(email).enqueue(new ResponseResolver<ForgotPasswordResponse>(this, true) {
                @Override
                public void onSuccess(ForgotPasswordResponse forgotPasswordResponse) {
                    Log.e(TAG, "forgotPasswordEmail:: onSuccess: " + forgotPasswordResponse);
                    // For email, success needs only a null error; the data payload is not read.
                    if (forgotPasswordResponse.getError() == null) {
                        onForgotPasswordEmailSuccess(forgotPasswordResponse);
                    } else {
                        handleErrorResponse(forgotPasswordResponse, "Forgot Password");
                    }
                }

                @Override
                public void onFailure(APIError error) {
                    Log.e(TAG, "forgotPasswordEmail:: onFailure: " + error);
                    DialogUtil.showMessageDialog(mContext, "Forgot Password", error.getErrorMsg(), null);
                }
            });
        }
    }

    /**
     * Forwards the phone number returned by the server, not the typed one, and leaves this
     * activity on the back stack.
     */
    private void onForgotPasswordMobileSuccess(ForgotPasswordResponse.ForgotPasswordData forgotPasswordData) {
        Intent intent = new Intent(mContext, OTPConfirmActivity.class);
        intent.putExtra("phone_number", forgotPasswordData.driverMobile);
        intent.putExtra("flow_origin", "FORGOT_PASSWORD");
        startActivity(intent);
    }

    private void onForgotPasswordEmailSuccess(ForgotPasswordResponse forgotPasswordResponse) {
        // The server's message is shown, and pressing the dialog button logs the user out.
        DialogUtil.showMessageDialog(mContext, "Forgot Password", forgotPasswordResponse.getMessage(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        doLogoutUser(mContext);
                    }
                });
    }
}
