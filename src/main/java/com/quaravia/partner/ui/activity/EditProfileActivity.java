/*
 * Lets the user change one profile field (email, phone number or password) on one screen, chosen
 * by the "edit_profile_element" extra. onCreate stores that element and the "flow_origin" extra,
 * then initView loads the stored profile, shows only the matching sub-layout and binds its inputs,
 * while initToolbar sets the title and Done text. Tapping Done goes through onDoneBtnClicked to
 * one validator and then one network call, each of which checks connectivity first and reads its
 * tokens from Prefs. Success ends differently per field: email updates the local profile table and
 * closes, password logs the user out, and phone hands off to OTPConfirmActivity.
 */
package com.quaravia.partner.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravia.partner.R;
import com.quaravia.partner.db.ProfileTable;
import com.quaravia.partner.model.ProfileData;
import com.quaravia.partner.net.APIError;
import com.quaravia.partner.net.ResponseResolver;
import com.quaravia.partner.net.RestClient;
import com.quaravia.partner.net.TResponse;
import com.quaravia.partner.utils.AppUtil;
import com.quaravia.partner.utils.DialogUtil;
import com.quaravia.partner.utils.NetworkUtil;
import com.quaravia.partner.utils.Prefs;
import com.quaravia.partner.utils.ValidationUtil;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;

public class EditProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values for the "edit_profile_element" extra; editElement holds one of them and selects which
     * sub-layout, toolbar text, validator and request are used.
     */
    public static final int EDIT_ELEMENT_EMAIL = 257;
    public static final int EDIT_ELEMENT_PHONE = 258;
    public static final int EDIT_ELEMENT_PASSWORD = 259;

    private final String TAG = EditProfileActivity.class.getSimpleName();
    private Context mContext = this;

    private TextView mTextViewDone;
    private ImageView mImageViewFlag;

    /**
     * Only the views of the selected element are looked up in initView, so fields for the other
     * elements stay null for the life of the screen.
     */
    private EditText mEditTextPhone;
    private EditText mEditTextEmail;

    private EditText mEditTextNewPassword;
    private EditText mEditTextConfirmPassword;

    private int editElement;
    private View parentView;
    /**
     * Dial code set from the SIM or locale country in initView and replaced by any country-picker
     * choice; it is prefixed to the phone number only when the request is built.
     */
    private String countryCode;
    /**
     * When this equals "FORGOT_PASSWORD", the toolbar shows the reset-password title and Done
     * calls the reset endpoint instead of the change-password one.
     */
    private String flowOrigin;

    /**
     * Stored profile loaded in initView; its id is what the local email update keys on after a
     * successful change.
     */
    private ProfileData profileData;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // A missing extra falls back to EDIT_ELEMENT_EMAIL. editElement must be set
        // before initView, because initToolbar reads the field rather than the argument.
        editElement = getIntent().getIntExtra("edit_profile_element", EDIT_ELEMENT_EMAIL);
        flowOrigin = getIntent().getStringExtra("flow_origin");
        initView(editElement);
        // On Lollipop and later the status bar stops being translucent and is drawn in a fixed
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0f2c46"));
        }
    }

    private void initView(int editElement) {
        // initToolbar runs before the switch below, so in phone mode the "Send OTP" label it sets
        // is on the same Done view that is fetched again and given its click listener at the end
        // of this method.
        initToolbar(findViewById(R.id.layout_toolbar));
        ProfileTable profileTable = new ProfileTable(getApplication());
        profileData = profileTable.getProfile();
        switch (editElement) {
            case EDIT_ELEMENT_EMAIL:
                parentView = findViewById(R.id.layout_edit_email);
                mEditTextEmail = parentView.findViewById(R.id.editText_email);
                break;
            case EDIT_ELEMENT_PHONE:
                parentView = findViewById(R.id.layout_edit_phone_number);
                mEditTextPhone = parentView.findViewById(R.id.editText_phone);
                mImageViewFlag = parentView.findViewById(R.id.imageView_flag);
                // The dial code comes from the SIM country first, then the current locale's
                // country; if both are null, the flag keeps its layout image and countryCode stays
                // unset until the user picks one.
                Country country = Country.getCountryFromSIM(getApplicationContext());
                if (country == null) {
                    country = Country.getCountryByLocale(AppUtil.getCurrentLocale(mContext));
                }
                if (country != null) {
                    Drawable img = getResources().getDrawable(country.getFlag());
                    mImageViewFlag.setImageDrawable(img);
                    countryCode = country.getDialCode();
                }
                mImageViewFlag.setOnClickListener(this);
                break;
            case EDIT_ELEMENT_PASSWORD:
                parentView = findViewById(R.id.layout_edit_password);
                mEditTextNewPassword = parentView.findViewById(R.id.editText_new_password);
                mEditTextConfirmPassword = parentView.findViewById(R.id.editText_confirm_password);
                // Only the new-password field reacts to this checkbox; the confirm field keeps its
                // input type.
                CheckBox passwordVisibility = findViewById(R.id.checkbox_password_visibility);
                passwordVisibility.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Changing the input type can reset the field's typeface, so it is saved
                        // and restored around the change, and the cursor is moved to the end of
                        // the text afterwards.
                        Typeface typeface = mEditTextNewPassword.getTypeface();
                        mEditTextNewPassword.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        mEditTextNewPassword.setTypeface(typeface);
                        mEditTextNewPassword.setSelection(mEditTextNewPassword.getText().length());
                    }
                });
                break;
        }

        // Only the sub-layout for the chosen element becomes visible; the others keep whatever
        // visibility the layout file gives them.
        parentView.setVisibility(View.VISIBLE);
        mTextViewDone = findViewById(R.id.textView_done);
        mTextViewDone.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    private void initToolbar(View toolbar) {
        toolbar.findViewById(R.id.header_menu_left).setOnClickListener(this);
        // The forgot-password origin is checked first, so it sets the title whatever editElement
        // is; only this branch and the email and phone branches swap the left icon for a cross.
        if ("FORGOT_PASSWORD".equals(flowOrigin)) {
            ((TextView) toolbar.findViewById(R.id.header_title)).setText(getString(R.string.lbl_reset_password));
            ((ImageView) toolbar.findViewById(R.id.header_menu_left)).setImageDrawable(getResources().getDrawable(R.drawable.ic_cross));
        } else if (EDIT_ELEMENT_EMAIL == editElement) {
            ((TextView) toolbar.findViewById(R.id.header_title)).setText("Change Email");
            ((ImageView) toolbar.findViewById(R.id.header_menu_left)).setImageDrawable(getResources().getDrawable(R.drawable.ic_cross));
        } else if (EDIT_ELEMENT_PHONE == editElement) {
            mTextViewDone = findViewById(R.id.textView_done);
            mTextViewDone.setText("Send OTP");
            ((TextView) toolbar.findViewById(R.id.header_title)).setText("Change Number");
            ((ImageView) toolbar.findViewById(R.id.header_menu_left)).setImageDrawable(getResources().getDrawable(R.drawable.ic_cross));
        } else {
            ((TextView) toolbar.findViewById(R.id.header_title)).setText("Change Password");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textView_done:
                onDoneBtnClicked();
                break;
            case R.id.header_menu_left:
                onBackPressed();
                break;
            case R.id.imageView_flag:
                // Each tap on the flag builds and shows a new picker; selecting a country
                // overwrites countryCode and the flag image, then closes the picker.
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
                break;
        }
    }

    /**
     * Each branch trims the input, validates it, hides the keyboard and only then sends the
     * request, so a failed validation leaves the keyboard up and sends nothing.
     */
    private void onDoneBtnClicked() {
        if (editElement == EDIT_ELEMENT_EMAIL) {
            String email = mEditTextEmail.getText().toString().trim();
            if (validateEditEmailFormData(email)) {
                AppUtil.hideKeybord(mContext, parentView);
                changeProfileEmail(email);
            }
        } else if (editElement == EDIT_ELEMENT_PHONE) {
            String phone = mEditTextPhone.getText().toString().trim();
            if (validateEditPhoneFormData(phone)) {
                AppUtil.hideKeybord(mContext, parentView);
                // The number is sent as dial code, a hyphen, then the typed digits; for example a
                // dial code c and input 5551234 give "c-5551234".
                phone = countryCode + "-" + phone;
                changeProfilePhone(phone);
            }
        } else if (editElement == EDIT_ELEMENT_PASSWORD) {
            String newPassword = mEditTextNewPassword.getText().toString().trim();
            String confirmPassword = mEditTextConfirmPassword.getText().toString().trim();
            if (validateEditPasswordFormData(newPassword, confirmPassword)) {
                AppUtil.hideKeybord(mContext, parentView);

                if ("FORGOT_PASSWORD".equals(flowOrigin)) {
                    resetForgottenPassword(newPassword);
                } else {
                    changeProfilePassword(newPassword);
                }
            }
        }
    }

    /**
     * An empty number only moves focus to the field with no message; a non-empty number that
     * ValidationUtil rejects also shows a toast.
     */
    private boolean validateEditPhoneFormData(String phone) {
        boolean valid = true;
        if ("".equalsIgnoreCase(phone)) {
            valid = false;
            mEditTextPhone.requestFocus();
        } else if (!ValidationUtil.isValidMobile(phone)) {
            AppUtil.showShortToast(mContext, getString(R.string.error_invalid_phone_number),
                    Color.parseColor("#505050"));
            mEditTextPhone.requestFocus();
            valid = false;
        }
        return valid;
    }

    /**
     * Empty input and a badly formed address both show the same "email not valid" toast and
     * refocus the field.
     */
    private boolean validateEditEmailFormData(String email) {
        boolean valid = true;
        if (email.length() <= 0) {
            AppUtil.showShortToast(mContext, getString(R.string.error_email_not_valid),
                    Color.parseColor("#505050"));
            mEditTextEmail.requestFocus();
            valid = false;
        } else if (!ValidationUtil.isValidEmail(email)) {
            AppUtil.showShortToast(mContext, getString(R.string.error_email_not_valid),
                    Color.parseColor("#505050"));
            mEditTextEmail.requestFocus();
            valid = false;
        }
        return valid;
    }

    /**
     * Checks run in order (new length, confirm length, then equality), and only the first failure
     * is reported. Lengths are of the trimmed text: "abc12" fails with 5 characters, while
     * "abcdef" against "abcdeg" passes both length checks and fails on the mismatch.
     */
    private boolean validateEditPasswordFormData(String newPassword, String confirmPassword) {
        boolean valid = true;
        if (newPassword.length() < 6) {
            AppUtil.showShortToast(mContext, getString(R.string.error_new_password_required),
                    Color.parseColor("#505050"));
            mEditTextNewPassword.requestFocus();
            valid = false;
        } else if (confirmPassword.length() < 6) {
            AppUtil.showShortToast(mContext, getString(R.string.error_confirm_password_required),
                    Color.parseColor("#505050"));
            mEditTextConfirmPassword.requestFocus();
            valid = false;
        } else if (!newPassword.equals(confirmPassword)) {
            AppUtil.showShortToast(mContext, getString(R.string.error_new_and_confirm_password_not_matching),
                    Color.parseColor("#505050"));
            mEditTextConfirmPassword.requestFocus();
            valid = false;
        }
        return valid;
    }

    private void resetForgottenPassword(String password) {
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            DialogUtil.showMessageDialog(mContext, "Internet Issue", getString(R.string.msg_no_internet), null);
        } else {
            // Uses the token stored under the forgot-password key rather than the normal session
            // tokens; a missing entry is sent as an empty string.
            final String accessToken = Prefs.with(mContext).getString("tp_forgot_password_access_token", "");
            RestClient.getApiService().resetPassword(accessToken, "", password, "1").enqueue(new ResponseResolver<TResponse>(this, true) {
                @Override
                public void onSuccess(TResponse tResponse) {
                    // A response with no error object counts as success; the user is logged out
                    // only when the confirmation dialog's button is pressed.
                    if (tResponse.getError() == null) {
                        DialogUtil.showMessageDialog(mContext, "Password Reset", tResponse.getMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                doLogoutUser(mContext);
                            }
                        });
                    } else {
                        // A response that arrives but carries an error is handed to
                        // handleErrorResponse, while transport-level failures go to onFailure
                        // below.
                        handleErrorResponse(tResponse, "Password Reset");
                    }
                }

                @Override
                public void onFailure(APIError error) {
                    DialogUtil.showMessageDialog(mContext, "Forgot Password", error.getErrorMsg(), null);
                }
            });
        }
    }

    private void changeProfilePassword(String password) {
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            DialogUtil.showMessageDialog(mContext, "Internet Issue", getString(R.string.msg_no_internet), null);
        } else {
            // Access and session tokens are read fresh from Prefs on each call, with an empty
            // string when absent.
            final String accessToken = Prefs.with(mContext).getString("tp_access_token", "");
            final String sessionToken = Prefs.with(mContext).getString("tp_session_token", "");
            RestClient.getApiService().changeProfilePassword(accessToken, sessionToken, password).enqueue(new ResponseResolver<TResponse>(this, true) {
                @Override
                public void onSuccess(TResponse tResponse) {
                    if (tResponse.getError() == null) {
                        DialogUtil.showMessageDialog(mContext, "Change Password", tResponse.getMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // After a successful password change the user is logged out
                                // instead of going back to the profile.
                                doLogoutUser(mContext);
                            }
                        });
                    } else {
                        handleErrorResponse(tResponse, "Change Password");
                    }
                }

                @Override
                public void onFailure(APIError error) {
                    DialogUtil.showMessageDialog(mContext, "Change Password", error.getErrorMsg(), null);
                }
            });
        }
    }

    private void changeProfileEmail(String email) {
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            DialogUtil.showMessageDialog(mContext, "Internet Issue", getString(R.string.msg_no_internet), null);
        } else {
            final String accessToken = Prefs.with(mContext).getString("tp_access_token", "");
            final String sessionToken = Prefs.with(mContext).getString("tp_session_token", "");
            // email is captured by the callback, so it is the value that passed validation, not
            // the field's later text.
            RestClient.getApiService().changeProfileEmail(accessToken, sessionToken, email).enqueue(new ResponseResolver<TResponse>(this, true) {
                @Override
                public void onSuccess(TResponse tResponse) {
                    if (tResponse.getError() == null) {
                        DialogUtil.showMessageDialog(mContext, "Change Email", tResponse.getMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The local profile table is updated only after the server accepts
                                // the change and the user closes the dialog, and then this screen
                                // finishes.
                                ProfileTable profileTable = new ProfileTable(getApplication());
                                profileTable.updateEmail(profileData.getId(), email);
                                finish();
                            }
                        });
                    } else {
                        handleErrorResponse(tResponse, "Change Email");
                    }
                }

                @Override
                public void onFailure(APIError error) {
                    DialogUtil.showMessageDialog(mContext, "Change Email", error.getErrorMsg(), null);
                }
            });
        }
    }

    private void changeProfilePhone(final String phone) {
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            DialogUtil.showMessageDialog(mContext, "Internet Issue", getString(R.string.msg_no_internet), null);
        } else {
            final String accessToken = Prefs.with(mContext).getString("tp_access_token", "");
            final String sessionToken = Prefs.with(mContext).getString("tp_session_token", "");
            // The full "dial code-number" string is sent; on success that same string is forwarded
            // to the OTP screen.
            RestClient.getApiService().changeProfilePhoneNumber(accessToken, sessionToken, phone, 0).enqueue(new ResponseResolver<TResponse>(this, true) {
                @Override
                public void onSuccess(TResponse tResponse) {
                    if (tResponse.getError() == null) {
                        onChangeProfilePhoneSuccess(phone);
                    } else {
                        handleErrorResponse(tResponse, "Change Phone");
                    }
                }

                @Override
                public void onFailure(APIError error) {
                    DialogUtil.showMessageDialog(mContext, "Change Phone", error.getErrorMsg(), null);
                }
            });
        }
    }

    /**
     * The OTP screen receives the phone and the "EDIT_PROFILE_PHONE" origin, and this activity
     * finishes, so going back from OTP skips the edit form.
     */
    private void onChangeProfilePhoneSuccess(String phone) {
        Intent intent = new Intent(mContext, OTPConfirmActivity.class);
        intent.putExtra("phone_number", phone);
        intent.putExtra("flow_origin", "EDIT_PROFILE_PHONE");
        startActivity(intent);
        finish();
    }
}
