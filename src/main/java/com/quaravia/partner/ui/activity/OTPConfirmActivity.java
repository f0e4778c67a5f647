/*
 * Checks a four-digit one-time code sent to the phone number passed in the intent. A 30-second
 * countdown has to finish before the resend link reacts to taps. Four single-character fields move
 * focus forward as digits are typed and back on delete in an empty field. The confirm button is
 * enabled only when all four fields hold text. Verification sends type 1 in the forgot-password
 * flow and 0 otherwise; success then either opens password editing or saves the new mobile number
 * to the stored profile and closes.
 */
package com.quaravia.partner.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaravia.partner.R;
import com.quaravia.partner.db.ProfileTable;
import com.quaravia.partner.model.ProfileData;
import com.quaravia.partner.net.APIError;
import com.quaravia.partner.net.ResponseResolver;
import com.quaravia.partner.net.RestClient;
import com.quaravia.partner.net.response.ForgotPasswordResponse;
import com.quaravia.partner.net.response.VerifyOtpResponse;
import com.quaravia.partner.utils.DialogUtil;
import com.quaravia.partner.utils.NetworkUtil;
import com.quaravia.partner.utils.Prefs;
import com.quaravia.partner.utils.TextChangeListener;

public class OTPConfirmActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener {

    private final String TAG = OTPConfirmActivity.class.getSimpleName();
    private EditText mOtpCodeOne, mOtpCodeTwo, mOtpCodeThree, mOtpCodeFour;
    private TextView mTextViewTimer, mTextViewResend, mTextViewOtpHelpText;
    /**
     * Both are read from the launching intent, as "phone_number" and "flow_origin".
     */
    private String driverMobile,flowOrigin;
    private Context mContext = this;
    /**
     * Loaded in onCreate and used after a successful check to find which stored profile gets the
     * new number.
     */
    private ProfileData profileData;
    /**
     * Built when the activity is constructed but started only after init, because onTick writes to
     * mTextViewTimer, which init assigns. Whole seconds under ten get a leading zero, e.g. 9500 ms
     * shows "00:09" and 15000 ms shows "00:15".
     */
    private CountDownTimer mTimer = new CountDownTimer(30000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if ((millisUntilFinished / 1000) < 10) {
                mTextViewTimer.setText("00:0" + (millisUntilFinished / 1000));
            } else {
                mTextViewTimer.setText("00:" + (millisUntilFinished / 1000));
            }
        }

        @Override
        public void onFinish() {
            mTextViewTimer.setText("00:00");
            // Resend gets its click listener only here, so taps on it do nothing until the first
            // countdown ends.
            mTextViewResend.setOnClickListener(OTPConfirmActivity.this);
            mTextViewResend.setTextColor(Color.parseColor("#0284fe"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_confirm);
        flowOrigin = getIntent().getStringExtra("flow_origin");
        profileData = new ProfileTable(getApplication()).getProfile();
        init();
        mTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from writing to the views of a destroyed screen.
        mTimer.cancel();
        super.onDestroy();
    }

    private void init() {
        initToolbar(findViewById(R.id.layout_toolbar));
        findViewById(R.id.linear_confirm).setOnClickListener(this);

        mTextViewTimer = findViewById(R.id.textView_timer);
        mTextViewResend = findViewById(R.id.textView_resend);

        mTextViewOtpHelpText = findViewById(R.id.textView_otp_help_text);
        mOtpCodeOne = findViewById(R.id.otp_code_one);
        mOtpCodeTwo = findViewById(R.id.otp_code_two);
        mOtpCodeThree = findViewById(R.id.otp_code_three);
        mOtpCodeFour = findViewById(R.id.otp_code_four);

        // The number is both the target of verify and resend and the help text shown to the
        // driver.
        driverMobile = getIntent().getStringExtra("phone_number");
        mTextViewOtpHelpText.setText(driverMobile);

        mOtpCodeOne.addTextChangedListener(codeOneTextChangeListener);
        mOtpCodeTwo.addTextChangedListener(codeTwoTextChangeListener);
        mOtpCodeThree.addTextChangedListener(codeThreeTextChangeListener);
        mOtpCodeFour.addTextChangedListener(codeFourTextChangeListener);
        mOtpCodeOne.setOnKeyListener(this);
        mOtpCodeTwo.setOnKeyListener(this);
        mOtpCodeThree.setOnKeyListener(this);
        mOtpCodeFour.setOnKeyListener(this);
        // Resend starts dark and turns blue in onFinish when it becomes tappable.
        mTextViewResend.setTextColor(Color.parseColor("#0f2c46"));
        mTextViewOtpHelpText.setOnClickListener(this);
    }

    private void initToolbar(View viewToolbar) {
        // textView title
        TextView toolbarTitle = viewToolbar.findViewById(R.id.header_title);
        toolbarTitle.setText(getString(R.string.confirm_otp));
        viewToolbar.findViewById(R.id.header_menu_left).setOnClickListener(this);
        // The right header button is shown and wired only when a non-empty access token is stored;
        // the "" default keeps it hidden.
        String token = Prefs.with(mContext).getString("tp_access_token", "");
        if (token != null && token.length() > 0) {
            viewToolbar.findViewById(R.id.header_menu_right).setOnClickListener(this);
            viewToolbar.findViewById(R.id.header_menu_right).setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_menu_left:
                onBackPressed();
                break;
            case R.id.header_menu_right:
                gotoHomeActivity(mContext, HomeActivity.class);
                break;
            case R.id.linear_confirm:
                onConfirmBtnClicked();
                break;
            case R.id.textView_resend:
                resendOtpApiCall(driverMobile);
                break;
            // Tapping the displayed number goes back, the same as the left header button.
            case R.id.textView_otp_help_text:
                onBackPressed();
                break;
        }
    }

    /**
     * Returns early with a dialog when offline, so no request is queued without a network.
     */
    private void onConfirmBtnClicked() {
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            DialogUtil.showMessageDialog(mContext, "Internet Issue", getString(R.string.msg_no_internet), null);
            return;
        }
        int otpType = 0; // 1 for forgot password, 0 otherwise
        if("FORGOT_PASSWORD".equals(flowOrigin)){
            otpType = 1;
        }
        // Fields join in screen order, e.g. "1","2","3","4" gives "1234"; each field adds its
        // whole text.
        String otp = mOtpCodeOne.getText().toString() +
                mOtpCodeTwo.getText().toString() +
                mOtpCodeThree.getText().toString() +
                mOtpCodeFour.getText().toString();
        RestClient.getApiService().verifyOTP(driverMobile, otp, otpType)
                .enqueue(new ResponseResolver<VerifyOtpResponse>(this, true) {
            @Override
            public void onSuccess(VerifyOtpResponse success) {
                Log.e(TAG, "verifyOTP:: onSuccess: " + success);
                // A null error in the body means the code was accepted; otherwise BaseActivity's
                // handleErrorResponse deals with it and the screen stays open.
                if (success.getError() == null) {
                   onOtpVerificationSuccess(success);
                } else {
                    handleErrorResponse(success, "Verify OTP");
                }
            }

            @Override
            public void onFailure(APIError failure) {
                Log.e(TAG, "verifyOTP:: onFailure: " + failure);
                DialogUtil.showMessageDialog(mContext, "Verify OTP", failure.getErrorMsg(), null);
            }
        });
    }

    private void onOtpVerificationSuccess(VerifyOtpResponse success) {
        // In the forgot-password flow, the returned token is stored under its own key and profile
        // editing opens with EDIT_ELEMENT_PASSWORD. This screen stays open underneath.
        if("FORGOT_PASSWORD".equals(flowOrigin)){
            Prefs.with(mContext).save("tp_forgot_password_access_token", success.getData().accessToken);
            Intent intent = new Intent(mContext, EditProfileActivity.class);
            intent.putExtra("flow_origin", flowOrigin);
            intent.putExtra("edit_profile_element", EditProfileActivity.EDIT_ELEMENT_PASSWORD);
            startActivity(intent);
        }else{
            // In any other flow the number is saved to the profile only after the driver dismisses
            // the server's message, and the screen then closes.
            DialogUtil.showMessageDialog(mContext, "Tr1pp", success.getMessage(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ProfileTable profileTable = new ProfileTable(getApplication());
                            profileTable.updateMobile(profileData.getId(),driverMobile);
                            OTPConfirmActivity.this.finish();
                        }
                    });
        }
    }

    /**
     * Each of the first three fields moves focus to the next one as soon as it holds text. All
     * four re-check the confirm button after every change.
     */
    private TextChangeListener codeOneTextChangeListener = new TextChangeListener(){
        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.toString().length() > 0) {
                mOtpCodeTwo.requestFocus();
            }
            enableConfirmButton();
        }
    };

    private TextChangeListener codeTwoTextChangeListener = new TextChangeListener(){
        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.toString().length() > 0) {
                mOtpCodeThree.requestFocus();
            }
            enableConfirmButton();
        }
    };

    private TextChangeListener codeThreeTextChangeListener = new TextChangeListener(){
        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.toString().length() > 0) {
                mOtpCodeFour.requestFocus();
            }
            enableConfirmButton();
        }
    };

    /**
     * The last field has no next field, so it only re-checks the button.
     */
    private TextChangeListener codeFourTextChangeListener = new TextChangeListener(){
        @Override
        public void afterTextChanged(Editable editable) {
            enableConfirmButton();
        }
    };

    /**
     * Wraps the whole string in normal style and the white colour resource.
     */
    private Spannable getSpannableString(String s) {
        SpannableString ss = new SpannableString(s);
        StyleSpan styleSpan = new StyleSpan(Typeface.NORMAL);
        ss.setSpan(styleSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(
                getResources().getColor(R.color.white)), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Same offline guard as confirm; on success the server's message is shown in a dialog.
     */
    private void resendOtpApiCall(String mDriverMobile) {
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            DialogUtil.showMessageDialog(mContext, "Internet Issue", getString(R.string.msg_no_internet), null);
            return;
        }
        RestClient.getApiService().resendOTP(mDriverMobile)
                .enqueue(new ResponseResolver<ForgotPasswordResponse>(this, true) {
            @Override
            public void onSuccess(ForgotPasswordResponse success) {
                Log.e(TAG, "resendOtpApiCall:: onSuccess: " + success);
                if (success.getError() == null) {
                    DialogUtil.showMessageDialog(mContext, "Resend OTP", success.getMessage(), null);
                } else {
                    handleErrorResponse(success, "Resend OTP");
                }
            }

            @Override
            public void onFailure(APIError failure) {
                Log.e(TAG, "resendOtpApiCall:: onFailure: " + failure);
                DialogUtil.showMessageDialog(mContext, "Resend OTP", failure.getErrorMsg(), null);
            }
        });
    }

    /**
     * Any empty field disables the button, e.g. "1","","3","4" gives the gray background and
     * disabled state; only four non-empty fields give blue and enabled.
     */
    public void enableConfirmButton() {
        boolean isValid = !(mOtpCodeOne.getText().toString().length() < 1 ||
                mOtpCodeTwo.getText().toString().length() < 1 ||
                mOtpCodeThree.getText().toString().length() < 1 ||
                mOtpCodeFour.getText().toString().length() < 1);

        View view = findViewById(R.id.linear_confirm);
        view.setBackgroundResource(isValid ?
                R.drawable.bg_blue_rounded_corner : R.drawable.bg_gray_rounded_corner);
        view.setEnabled(isValid);
    }

    /**
     * Delete in an empty field moves focus to the previous field and consumes the key, including
     * in the first field, which has no previous one. In a non-empty field it returns false, so the
     * EditText deletes the character as usual.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            String text = ((EditText) view).getText().toString();
            if (text.length() == 0) {
                switch (view.getId()) {
                    case R.id.otp_code_four:
                        mOtpCodeThree.requestFocus();
                        break;
                    case R.id.otp_code_three:
                        mOtpCodeTwo.requestFocus();
                        break;
                    case R.id.otp_code_two:
                        mOtpCodeOne.requestFocus();
                        break;
                }
                return true;
            }
        }
        return false;
    }
}
