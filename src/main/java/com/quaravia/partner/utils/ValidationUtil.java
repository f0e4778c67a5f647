package com.quaravia.partner.utils;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Form field checks for the login and profile screens.
 */
public class ValidationUtil {

    /**
     * The number is entered without its dial code (the screens add it), so only digits are
     * accepted, 6 to 15 of them.
     */
    public static boolean isValidMobile(String mobile) {
        return mobile != null && mobile.matches("\\d{6,15}");
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
