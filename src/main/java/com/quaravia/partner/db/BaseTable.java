package com.quaravia.partner.db;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the table classes: gives them the shared database and a lookup by condition.
 */
public class BaseTable {

    protected final String mTableName;
    protected final String mPkColumnName;
    protected SQLiteDatabase mReadableDatabase;
    protected SQLiteDatabase mWritableDatabase;

    public BaseTable(Application application, String tableName, String pkColumnName) {
        mTableName = tableName;
        mPkColumnName = pkColumnName;
        DatabaseHelper helper = DatabaseHelper.getInstance(application);
        mWritableDatabase = helper.getWritableDatabase();
        mReadableDatabase = helper.getReadableDatabase();
    }

    /**
     * The primary key of the first row matching where (with ? bound to args), or -1 when no
     * row matches.
     */
    public int isExists(String where, String[] args) {
        Cursor cursor = mReadableDatabase.query(mTableName, new String[]{mPkColumnName},
                where, args, null, null, null, "1");
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return -1;
        } finally {
            cursor.close();
        }
    }
}
