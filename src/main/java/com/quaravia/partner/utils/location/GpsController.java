package com.quaravia.partner.utils.location;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/**
 * Makes sure location is switched on before the app goes on: calls onLocationSettingsSuccess()
 * at once when it is, else asks the user to turn it on in the system settings. The settings
 * screen returns to the activity's onActivityResult with REQUEST_LOCATION_SETTINGS.
 */
public abstract class GpsController {

    public static final int REQUEST_LOCATION_SETTINGS = 71;

    private final Activity mActivity;

    public GpsController(Activity activity) {
        mActivity = activity;
    }

    public void manageGPSAvailability() {
        LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        if (enabled) {
            onLocationSettingsSuccess();
            return;
        }
        // Not cancellable: the app cannot work without location, and the activity goes on only
        // when it comes back from the settings screen.
        new AlertDialog.Builder(mActivity)
                .setTitle("Location is off")
                .setMessage("Turn on location so that trip requests near you can reach you.")
                .setCancelable(false)
                .setPositiveButton("Turn on", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        mActivity.startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
                    }
                })
                .show();
    }

    public abstract void onLocationSettingsSuccess();
}
