package com.quaravia.partner.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings, kept in the private preferences file "partner_prefs".
 * Every save is written with commit(), so the next screen reads the value at once.
 */
public class Prefs {

    private static final String PREFS_NAME = "partner_prefs";

    private final SharedPreferences mPreferences;

    private Prefs(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Uses the application context, so an activity or fragment passed in is not kept alive.
     */
    public static Prefs with(Context context) {
        return new Prefs(context.getApplicationContext());
    }

    public void save(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    public void save(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public void save(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    public void save(String key, long value) {
        mPreferences.edit().putLong(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).commit();
    }
}
