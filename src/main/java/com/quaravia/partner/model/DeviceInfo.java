package com.quaravia.partner.model;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.quaravia.partner.utils.AppUtil;
import com.quaravia.partner.utils.Prefs;

import java.util.UUID;

/**
 * Facts about this device sent with every login. No value is ever null: Retrofit rejects a null
 * value in a field map.
 */
public class DeviceInfo {

    private static final String DEVICE_TYPE = "android";
    private static final String PREF_FALLBACK_DEVICE_ID = "tp_fallback_device_id";

    private String deviceType;
    private String uniqueDeviceId;
    private String country;
    private String deviceName;
    private String osVersion;

    /**
     * Fills this object and returns it for chaining.
     */
    public DeviceInfo fatchInfoFrom(Context context) {
        deviceType = DEVICE_TYPE;
        uniqueDeviceId = readDeviceId(context);
        country = AppUtil.getCurrentLocale(context).getCountry();
        deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        osVersion = Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "";
        return this;
    }

    /**
     * ANDROID_ID, or when the platform gives none, a random id made once and kept in Prefs so it
     * stays the same for this installation.
     */
    private static String readDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty()) {
            return id;
        }
        Prefs prefs = Prefs.with(context);
        id = prefs.getString(PREF_FALLBACK_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.save(PREF_FALLBACK_DEVICE_ID, id);
        }
        return id;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getUniqueDeviceId() {
        return uniqueDeviceId;
    }

    public String getCountry() {
        return country;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getOsVersion() {
        return osVersion;
    }
}
