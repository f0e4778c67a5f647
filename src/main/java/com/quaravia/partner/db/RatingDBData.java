package com.quaravia.partner.db;

import android.app.Application;

/**
 * Cache of the last ratings response from the server.
 */
public class RatingDBData extends JsonCacheTable {

    public static final String TABLE_NAME = "rating_data";

    public static final String CREATE_TABLE = createTable(TABLE_NAME);

    public RatingDBData(Application application) {
        super(application, TABLE_NAME);
    }

    /**
     * The cached JSON, or null when nothing has been cached yet.
     */
    public String getRatingData() {
        return getJson();
    }
}
