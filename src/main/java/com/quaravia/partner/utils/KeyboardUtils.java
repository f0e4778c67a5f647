package com.quaravia.partner.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a screen when the soft keyboard opens or closes.
 */
public class KeyboardUtils {

    /**
     * The keyboard counts as open when it covers more than this share of the root view.
     */
    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    /**
     * Compares the visible window frame with the root view's height on every layout pass and
     * calls the listener only when the keyboard state changes (it starts as closed).
     */
    public static void addKeyboardToggleListener(Activity activity, final SoftKeyboardToggleListener listener) {
        final View contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean mVisible = false;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                contentView.getWindowVisibleDisplayFrame(frame);
                int rootHeight = contentView.getRootView().getHeight();
                int hiddenHeight = rootHeight - frame.height();
                boolean visible = rootHeight > 0 && hiddenHeight > rootHeight * KEYBOARD_MIN_HEIGHT_RATIO;
                if (visible != mVisible) {
                    mVisible = visible;
                    listener.onToggleSoftKeyboard(visible);
                }
            }
        });
    }
}
