/*
 * Reads device facts: an identifier from telephony or ANDROID_ID, the screen size, a density
 * bucket label, and dp and pixel conversions. Every method is static and keeps no state.
 */
package com.quaravia.partner.utils;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class DeviceUtil {

    /**
     * Prefers the telephony device id, then ANDROID_ID, and returns null if both are empty. An
     * exception from the first lookup (no phone-state permission, no telephony) falls back to
     * ANDROID_ID.
     */
    public static String getUniqueId(Context context) {

        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = mTelephonyManager.getDeviceId();
            if (deviceId != null && !deviceId.isEmpty()) {
                return deviceId;
            } else {

                deviceId = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                if (deviceId != null && !deviceId.isEmpty()) {
                    return deviceId;
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the lookup above threw. The same rule turning empty into null applies
        // to ANDROID_ID.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId != null && !androidId.isEmpty() ? androidId : null;
    }

    /**
     * Returns the width at index 0 and the height at index 1, in pixels, from the given context's
     * display metrics.
     */
    public static int[] getDimensions(Context mContext) {

        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        int height = mContext.getResources().getDisplayMetrics().heightPixels;

        int[] dimensions = new int[2];
        dimensions[0] = width;
        dimensions[1] = height;

        return dimensions;
    }

    public static String getDeviceDensity(Context context) {

        String density = "Not found";
        // Only the six exact buckets match. Any other densityDpi, such as 420, returns "Not
        // found".
        switch (context.getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                density = "0.75 ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density = "1.0 mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                density = "1.5 hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                density = "2.0 xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                density = "3.0 xxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                density = "4.0 xxxhdpi";
                break;
        }
        return density;
    }

    /**
     * Uses the system resources' density rather than a context's, and truncates: at density 2.625,
     * 100 px gives 38 dp.
     */
    public static int pxToDp(int pixels) {
        return (int) (pixels / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Also truncates: 10 dp at density 2.625 is 26.25, which gives 26 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

}
