package com.quaravia.partner.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers used across the screens: Play services, locale, keyboard, toasts, battery and
 * image files.
 */
public class AppUtil {

    private static final String TAG = "AppUtil";

    /**
     * True when Google Play services is ready. When the user can fix it (install, update,
     * enable), its dialog is shown and its result comes back to the activity with requestCode.
     */
    public static boolean checkPlayServices(Activity activity, int requestCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        if (apiAvailability.isUserResolvableError(resultCode)) {
            Dialog dialog = apiAvailability.getErrorDialog(activity, resultCode, requestCode);
            if (dialog != null) {
                dialog.show();
            }
        } else {
            Log.e(TAG, "checkPlayServices: this device is not supported, code " + resultCode);
        }
        return false;
    }

    public static void printScreenInfo(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        Log.d(TAG, "Screen: " + dm.widthPixels + "x" + dm.heightPixels + " px, density "
                + dm.density + " (" + dm.densityDpi + " dpi), scaled density " + dm.scaledDensity);
    }

    public static void hideKeybord(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The locale of the current configuration. Callers build a Currency from it, which needs a
     * country, so a language-only locale falls back to the default locale and then to en_US.
     */
    public static Locale getCurrentLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = configuration.getLocales().get(0);
        } else {
            locale = configuration.locale;
        }
        if (locale == null || locale.getCountry().isEmpty()) {
            locale = Locale.getDefault();
        }
        if (locale.getCountry().isEmpty()) {
            locale = Locale.US;
        }
        return locale;
    }

    /**
     * A short toast whose background is tinted with the given colour.
     */
    public static void showShortToast(Context context, String message, int backgroundColor) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Newer platforms give text toasts no view of their own; they keep the system look.
        View view = toast.getView();
        if (view != null && view.getBackground() != null) {
            view.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
        }
        toast.show();
    }

    /**
     * Battery charge in percent, read from the system's sticky battery broadcast; -1 when the
     * system has not told it.
     */
    public static float getBatteryPercentage(Context context) {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) {
            return -1f;
        }
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return level * 100f / scale;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * A new, uniquely named JPEG file in the app's pictures folder (or its internal files when
     * there is no external storage); both are shared by the app's FileProvider.
     */
    public static File createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) {
            storageDir = context.getFilesDir();
        }
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            throw new IOException("Cannot create " + storageDir);
        }
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }

    public static void copyFile(File source, File destination) throws IOException {
        copy(new FileInputStream(source), destination);
    }

    /**
     * Copies a stream into a file and closes the stream.
     */
    public static void copy(InputStream in, File destination) throws IOException {
        try {
            OutputStream out = new FileOutputStream(destination);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Scales the image down to fit maxWidth x maxHeight (never up) and rewrites the same file as
     * a JPEG of the given quality. Failures are logged and leave the file as it was.
     */
    public static void compressImageFile(String path, int quality, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            Log.e(TAG, "compressImageFile: not an image: " + path);
            return;
        }

        // Decode at a power-of-two reduction that still is at least the target size.
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= maxWidth
                && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            Log.e(TAG, "compressImageFile: cannot decode " + path);
            return;
        }

        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(),
                (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }

        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "compressImageFile: " + e.getMessage());
        } finally {
            bitmap.recycle();
        }
    }

    public static int lastDayOfMonth(Calendar calendar) {
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
