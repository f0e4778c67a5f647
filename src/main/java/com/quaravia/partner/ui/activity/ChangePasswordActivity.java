/*
 * Lets a logged-in driver set a new password. The old-password row is hidden, but its field is
 * still read and sent. Done is enabled only while both the new and confirm fields hold at least 5
 * characters after trimming. A click hides the keyboard, validates the input, checks the network,
 * and calls resetPassword with the stored access token. When the server reports no error, a dialog
 * is shown, and its button clears the token and opens the login screen.
 */
package com.quaravia.partner.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.quaravia.partner.R;
import com.quaravia.partner.net.APIError;
import com.quaravia.partner.net.ResponseResolver;
import com.quaravia.partner.net.RestClient;
import com.quaravia.partner.net.TResponse;
import com.quaravia.partner.utils.AppUtil;
import com.quaravia.partner.utils.DialogUtil;
import com.quaravia.partner.utils.NetworkUtil;
import com.quaravia.partner.utils.Prefs;
import com.quaravia.partner.utils.TextChangeListener;

public class ChangePasswordActivity extends BaseActivity {
    private final String TAG = ChangePasswordActivity.class.getSimpleName();
    /**
     * Holds this activity; it is used for dialogs, toasts and preferences, including inside the
     * network callbacks.
     */
    private Context mContext = this;

    private TextInputEditText mEditTextOldPassword;
    private TextInputEditText mEditTextNewPassword;
    private TextInputEditText mEditTextConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        init();
    }

    private void init() {
        // Only the row is hidden. onDoneBtnClicked still reads mEditTextOldPassword and passes its
        // text to the server.
        findViewById(R.id.linear_old_password).setVisibility(View.GONE);
        mEditTextOldPassword = findViewById(R.id.editText_old_password);
        mEditTextNewPassword = findViewById(R.id.editText_new_password);
        mEditTextConfirmPassword = findViewById(R.id.editText_cofirm_password);
        findViewById(R.id.linear_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDoneBtnClicked(view);
            }
        });
        // Sets the button state before any typing. After that, each change to the new or confirm
        // field re-runs the same check.
        setDoneBtnEnabled();
        mEditTextNewPassword.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                setDoneBtnEnabled();
            }
        });
        mEditTextConfirmPassword.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                setDoneBtnEnabled();
            }
        });
    }

    /**
     * Both trimmed lengths must be at least 5. For example, "abcd " trims to 4 and keeps Done
     * disabled. The parent layout and each of its direct children are enabled or disabled
     * together, so the children also look inactive.
     */
    private void setDoneBtnEnabled() {
        boolean en = false;
        String newPassword = mEditTextNewPassword.getText().toString().trim();
        String confirmPassword = mEditTextConfirmPassword.getText().toString().trim();
        if (newPassword.length() >= 5 && confirmPassword.length() >= 5) {
            en = true;
        }
        ViewGroup layout = findViewById(R.id.linear_send);
        layout.setEnabled(en);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            child.setEnabled(en);
        }
    }

    /**
     * Checks run in order: empty new password, then empty confirm, then mismatch. The first
     * failure shows a toast and moves focus to the relevant field, and the method returns false.
     */
    private boolean validateFormData(String oldPassword, String newPassword, String confirmPassword) {
        boolean valid = false;


        if (newPassword.equalsIgnoreCase("")) {
            AppUtil.showShortToast(mContext, getString(R.string.error_new_password_required), Color.parseColor("#505050"));
            mEditTextNewPassword.requestFocus();
        } else if (confirmPassword.equalsIgnoreCase("")) {
            AppUtil.showShortToast(mContext, getString(R.string.error_confirm_password_required), Color.parseColor("#505050"));
            mEditTextConfirmPassword.requestFocus();
        } else if (!newPassword.equals(confirmPassword)) {
            AppUtil.showShortToast(mContext, getString(R.string.error_new_and_confirm_password_not_matching), Color.parseColor("#505050"));
            mEditTextConfirmPassword.requestFocus();
        } else {
            valid = true;
        }

        return valid;
    }

    private void onDoneBtnClicked(View view) {

        // hide keyboard input.
        AppUtil.hideKeybord(mContext, view);

        // All three values are trimmed, so leading and trailing spaces are never sent to the
        // server.
        String oldPassword = mEditTextOldPassword.getText().toString().trim();
        String newPassword = mEditTextNewPassword.getText().toString().trim();
        String confirmPassword = mEditTextConfirmPassword.getText().toString().trim();

        if (validateFormData(oldPassword, newPassword, confirmPassword)) {
            if (!NetworkUtil.isNetworkConnected(mContext)) {
                // Offline is reported in a dialog with no click handler, and the form stays as
                // entered.
                DialogUtil.showMessageDialog(mContext, "Internet Issue", getString(R.string.msg_no_internet), null);
            } else {
                String accessToken = Prefs.with(mContext).getString("tp_access_token", "");
                // The token, the old and new passwords and the literal "1" are passed in that
                // order. The confirm value is used only for local validation.
                RestClient.getApiService().resetPassword(accessToken, oldPassword, newPassword, "1").enqueue(new ResponseResolver<TResponse>(this, true) {
                    @Override
                    public void onSuccess(TResponse response) {
                        Log.e(TAG, "forgotPasswordMobile:: onSuccess: " + response);

                        // A null error means success. Only dismissing the success dialog leads to
                        // gotoLoginScreen. A server error is shown and the user stays on this
                        // screen.
                        if (response.getError() == null) {
                            DialogUtil.showMessageDialog(mContext, "Password Reset", response.getMessage(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    gotoLoginScreen();
                                }
                            });
                        } else {
                            DialogUtil.showMessageDialog(mContext, "Password Reset", response.getError(), null);
                        }
                    }

                    @Override
                    public void onFailure(APIError error) {
                        Log.e(TAG, "forgotPasswordMobile:: onFailure: " + error);
                        // A network or API failure shows the error message in a dialog and leaves
                        // the form unchanged.
                        DialogUtil.showMessageDialog(mContext, "Forgot Password", error.getErrorMsg(), null);
                    }
                });
            }
        }
    }

    /**
     * The token is removed before the login screen starts, so the app has no session afterwards.
     * finish() takes this screen off the back stack before the fade transition is applied.
     */
    private void gotoLoginScreen() {
        Prefs.with(mContext).remove("tp_access_token");
        Intent intent = new Intent(mContext, LoginActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
