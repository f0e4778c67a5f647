package com.quaravia.partner.db;

import android.app.Application;

/**
 * Cache of the last weekly earnings response from the server.
 */
public class EarningData extends JsonCacheTable {

    public static final String TABLE_NAME = "earning_data";

    public static final String CREATE_TABLE = createTable(TABLE_NAME);

    public EarningData(Application application) {
        super(application, TABLE_NAME);
    }

    /**
     * The cached JSON, or null when nothing has been cached yet.
     */
    public String getEarningData() {
        return getJson();
    }
}
