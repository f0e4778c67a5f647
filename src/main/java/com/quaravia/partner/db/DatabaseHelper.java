package com.quaravia.partner.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one local database. It creates every table; the BaseTable classes read and write
 * them.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "partner.db";
    private static final int DATABASE_VERSION = 1;

    private static final String[] TABLES = {
            RideHistory.TABLE_NAME,
            VisitorTable.TABLE_NAME,
            ProfileTable.TABLE_NAME,
            RatingDBData.TABLE_NAME,
            EarningData.TABLE_NAME
    };

    private static DatabaseHelper sInstance;
    private static Context sAppContext;

    /**
     * One helper per process, bound to the application. When the application instance changes
     * (each test run gets a new one) a new helper is made for it.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sAppContext != appContext) {
            sInstance = new DatabaseHelper(appContext);
            sAppContext = appContext;
        }
        return sInstance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(RideHistory.CREATE_TABLE);
        db.execSQL(VisitorTable.CREATE_TABLE);
        db.execSQL(ProfileTable.CREATE_TABLE);
        db.execSQL(RatingDBData.CREATE_TABLE);
        db.execSQL(EarningData.CREATE_TABLE);
    }

    /**
     * Every table is a cache of server data, so an upgrade simply starts them afresh.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
