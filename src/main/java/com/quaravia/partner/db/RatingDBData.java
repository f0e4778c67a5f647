package com.quaravia.partner.db;

import android.app.Application;

/**
 * Cache of the last ratings response from the server, kept as one JSON string so the screen
 * can show it before the network answers.
 */
public class RatingDBData extends BaseTable {

    public static final String TABLE_NAME = "rating_data";
    public static final String ID = "id";
    public static final String JSON_DATA = "json_data";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( "
            + ID + " INTEGER PRIMARY KEY, "
            + JSON_DATA + " TEXT );";

    /**
     * The cache is a single row with this key.
     */
    private static final int ROW_ID = 1;

    public RatingDBData(Application application) {
        super(application, TABLE_NAME, ID);
    }

    /**
     * The cached JSON, or null when nothing has been cached yet.
     */
    public String getRatingData() {
        return getText(JSON_DATA, ROW_ID);
    }

    public void insertOrUpdate(String json) {
        putText(JSON_DATA, ROW_ID, json);
    }
}
