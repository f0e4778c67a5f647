package com.quaravia.partner.testing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/**
 * What a user reads and taps on the dialog the app shows on top (the loading dialog aside).
 */
public final class Dialogs {

    /** The newest dialog still on screen, or null. */
    public static Dialog showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    /** Its message text, or null when no dialog shows. */
    public static String message() {
        Dialog dialog = showing();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Taps its positive (OK / Yes) button. */
    public static void yes() {
        showing().findViewById(android.R.id.button1).performClick();
    }
}
