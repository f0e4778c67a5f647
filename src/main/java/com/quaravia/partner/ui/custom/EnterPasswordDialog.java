package com.quaravia.partner.ui.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Asks for the driver's password before the profile can be edited, with a way out to the
 * forgot-password flow.
 */
public class EnterPasswordDialog {

    public interface OnOptionsTapListener {
        void onPasswordSubmit(String password);

        void onForgotPassword();
    }

    private final Context mContext;

    public EnterPasswordDialog(Context context) {
        mContext = context;
    }

    /**
     * Builds the dialog; the caller shows it. A button tap runs its listener method and closes
     * the dialog. The password is passed trimmed.
     */
    public AlertDialog build(String title, final OnOptionsTapListener listener) {
        final EditText passwordInput = new EditText(mContext);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setHint("Password");
        passwordInput.setSingleLine(true);

        int padding = (int) (20 * mContext.getResources().getDisplayMetrics().density);
        FrameLayout container = new FrameLayout(mContext);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(passwordInput);

        return new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setView(container)
                .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPasswordSubmit(passwordInput.getText().toString().trim());
                    }
                })
                .setNegativeButton("Forgot password", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onForgotPassword();
                    }
                })
                .create();
    }
}
