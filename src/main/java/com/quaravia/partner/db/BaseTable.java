package com.quaravia.partner.db;

import android.app.Application;
import android.content.ContentValues;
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

    /**
     * The text in a column of the row whose key is id, or null when there is no such row.
     */
    protected String getText(String column, int id) {
        Cursor cursor = mReadableDatabase.query(mTableName, new String[]{column},
                mPkColumnName + "=?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Writes text into a column of the row whose key is id, making the row if there is none.
     */
    protected void putText(String column, int id, String text) {
        ContentValues values = new ContentValues();
        values.put(mPkColumnName, id);
        values.put(column, text);
        mWritableDatabase.insertWithOnConflict(mTableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
