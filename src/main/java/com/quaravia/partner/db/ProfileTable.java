/*
 * Keeps the driver profile as Gson JSON in a row keyed by the driver id. insertOrUpdate clears the
 * table before inserting, so at most one row exists, and getProfile() can read it without knowing
 * the id. Each update method reads the row by id, changes one field and writes it back whole
 * through BaseTable.putText. Every update does nothing when no row has that id, so insertOrUpdate
 * must run first.
 */
package com.quaravia.partner.db;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.quaravia.partner.model.ProfileData;

/**
 * The signed-in driver's profile: one row holding the driver id and the profile as JSON.
 */
public class ProfileTable extends BaseTable {

    public static final String TABLE_NAME = "profile";
    public static final String ID = "id";
    public static final String PROFILE_JSON = "profile_json";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( "
            + ID + " INTEGER PRIMARY KEY, "
            + PROFILE_JSON + " TEXT );";

    private final Gson mGson = new Gson();

    public ProfileTable(Application application) {
        super(application, TABLE_NAME, ID);
    }

    /**
     * The stored profile, or null when no driver is signed in yet.
     */
    public ProfileData getProfile() {
        // With no condition and a limit of 1, this reads whichever row exists, which is the only
        // one while insertOrUpdate keeps the table to one row.
        Cursor cursor = mReadableDatabase.query(TABLE_NAME, new String[]{PROFILE_JSON},
                null, null, null, null, null, "1");
        try {
            if (cursor.moveToFirst()) {
                return mGson.fromJson(cursor.getString(0), ProfileData.class);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces whatever profile was stored, so only the last signed-in driver is kept.
     */
    public void insertOrUpdate(ProfileData profileData) {
        ContentValues values = new ContentValues();
        values.put(ID, profileData.getId());
        values.put(PROFILE_JSON, mGson.toJson(profileData));
        // The delete and insert commit together, so a failed insert rolls back the delete and the
        // old profile stays.
        mWritableDatabase.beginTransaction();
        try {
            mWritableDatabase.delete(TABLE_NAME, null, null);
            mWritableDatabase.insert(TABLE_NAME, null, values);
            mWritableDatabase.setTransactionSuccessful();
        } finally {
            mWritableDatabase.endTransaction();
        }
    }

    public void updateEmail(int id, String email) {
        // Looks the row up by id, so an id that differs from the stored driver's changes nothing.
        ProfileData profileData = getProfile(id);
        if (profileData != null) {
            profileData.setEmail(email);
            update(profileData);
        }
    }

    public void updateMobile(int id, String mobile) {
        ProfileData profileData = getProfile(id);
        if (profileData != null) {
            profileData.setMobile(mobile);
            update(profileData);
        }
    }

    /**
     * Stored as is_available 1 (online) or 0, as the server sends it.
     */
    public void updateAvailability(int id, boolean available) {
        ProfileData profileData = getProfile(id);
        if (profileData != null) {
            // For example, true becomes 1 and false becomes 0.
            profileData.setAvailable(available ? 1 : 0);
            update(profileData);
        }
    }

    private ProfileData getProfile(int id) {
        String json = getText(PROFILE_JSON, id);
        return json == null ? null : mGson.fromJson(json, ProfileData.class);
    }

    private void update(ProfileData profileData) {
        // Replaces the row keyed by the profile's own id, which came from that row, so the table
        // still holds one row.
        putText(PROFILE_JSON, profileData.getId(), mGson.toJson(profileData));
    }
}
