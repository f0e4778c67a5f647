package com.quaravia.partner.testing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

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

    /** Types into its text field. */
    public static void type(String text) {
        views(showing().getWindow().getDecorView(), EditText.class).get(0).setText(text);
    }

    /** The views of a type under a root (a dialog's or a screen's), in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Taps its positive (OK / Yes) button. */
    public static void yes() {
        showing().findViewById(android.R.id.button1).performClick();
        // The dialog hands the tap to its listener through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
