package com.quaravia.partner.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Message, confirmation and loading dialogs shared by all screens.
 */
public class DialogUtil {

    private static final String TAG = "DialogUtil";

    /**
     * The one loading dialog of the app: a new request replaces the one on screen, so at most
     * one is visible at a time.
     */
    private static ProgressDialog sLoadingDialog;

    /**
     * One OK button. A null listener just closes the dialog. When a listener is given the
     * dialog cannot be cancelled with back or an outside tap, so the OK action always runs.
     */
    public static void showMessageDialog(Context context, String title, String message,
                                         DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(okListener == null)
                .setPositiveButton(android.R.string.ok, okListener)
                .show();
    }

    /**
     * Yes runs the given action. No just closes the dialog.
     */
    public static void showConfirmationDialog(Context context, String title, String message,
                                              DialogInterface.OnClickListener yesListener) {
        showConfirmationDialog(context, title, message, yesListener, null);
    }

    /**
     * Yes and No each run their listener (a null one just closes the dialog).
     */
    public static void showConfirmationDialog(Context context, String title, String message,
                                              DialogInterface.OnClickListener yesListener,
                                              DialogInterface.OnClickListener noListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton("Yes", yesListener)
                .setNegativeButton("No", noListener);
        // An empty message would leave a blank gap under the title.
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        builder.show();
    }

    public static void showLoadingDialog(Activity activity, String message) {
        dismissLoadingDialog();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        sLoadingDialog = new ProgressDialog(activity);
        sLoadingDialog.setMessage(message);
        sLoadingDialog.setCancelable(false);
        sLoadingDialog.show();
    }

    /**
     * Safe to call when no dialog is showing, or when its activity is already gone.
     */
    public static void dismissLoadingDialog() {
        if (sLoadingDialog != null) {
            try {
                if (sLoadingDialog.isShowing()) {
                    sLoadingDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // The window was already detached with its activity.
                Log.w(TAG, "dismissLoadingDialog: " + e.getMessage());
            }
            sLoadingDialog = null;
        }
    }

    /**
     * Shows the message in the given popup view (a TextView, or a layout holding one) and hides
     * the popup again after durationMillis.
     */
    public static void showShortPopupMsg(final View popupView, String message, long durationMillis) {
        if (popupView == null) {
            return;
        }
        TextView textView = findTextView(popupView);
        if (textView != null) {
            textView.setText(message);
        }
        popupView.setVisibility(View.VISIBLE);
        popupView.postDelayed(new Runnable() {
            @Override
            public void run() {
                popupView.setVisibility(View.GONE);
            }
        }, durationMillis);
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
