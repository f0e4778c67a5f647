package com.quaravia.partner.db;

import android.app.Application;

/**
 * A one-row cache of a server answer, kept as its JSON string so a screen can show it before the
 * network answers (EarningData, RatingDBData).
 */
public class JsonCacheTable extends BaseTable {

    public static final String ID = "id";
    public static final String JSON_DATA = "json_data";

    /**
     * The cache is a single row with this key.
     */
    private static final int ROW_ID = 1;

    static String createTable(String tableName) {
        return "CREATE TABLE " + tableName + " ( " + ID + " INTEGER PRIMARY KEY, " + JSON_DATA + " TEXT );";
    }

    JsonCacheTable(Application application, String tableName) {
        super(application, tableName, ID);
    }

    /**
     * The cached JSON, or null when nothing has been cached yet.
     */
    protected String getJson() {
        return getText(JSON_DATA, ROW_ID);
    }

    public void insertOrUpdate(String json) {
        putText(JSON_DATA, ROW_ID, json);
    }
}
