/*
 * Keeps one row per visitor email in a local SQLite table and counts repeat visits. insertOrUpdate
 * asks BaseTable's isExists whether the email is present. It then either inserts a new row, whose
 * visit_count starts at the column default of 1, or raises the existing row's count and updated
 * date. getAllVisitors reads every row back into Visitor objects.
 */
package com.quaravia.partner.db;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.quaravia.partner.model.Visitor;

import java.util.ArrayList;
import java.util.List;

public class VisitorTable extends BaseTable {

    public static final String TABLE_NAME = "visitors";
    public static final String ID = "id";
    public static final String CREATED_DATE = "created_date";
    public static final String UPDATED_DATE = "updated_date";
    public static final String EMAIL = "email";
    public static final String VISIT_COUNT = "visit_count";

    public static final String CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME
            + " ( "
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + EMAIL + " TEXT, "
            + VISIT_COUNT + " INTEGER DEFAULT 1, "
            + CREATED_DATE + " TEXT, "
            + UPDATED_DATE + " TEXT"
            + ");";


    public VisitorTable(Application application) {
        super(application, TABLE_NAME, ID);
    }

    /**
     * Returns null rather than an empty list when the table has no rows, so callers must check for
     * null.
     */
    public List<Visitor> getAllVisitors() {
        List<Visitor> listVisitor = null;
        // Select All Query
        String selectQuery = "SELECT * FROM " + VisitorTable.TABLE_NAME;
        Cursor cursor = mReadableDatabase.rawQuery(selectQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            listVisitor = new ArrayList<>();

            while (cursor.moveToNext()) {
                listVisitor.add(cursorToObject(cursor));
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return listVisitor;
    }

    private Visitor cursorToObject(Cursor cursor) {
        Visitor visitor = new Visitor();

        visitor.setId(cursor.getInt(cursor
                .getColumnIndex(VisitorTable.ID)));
        visitor.setEmail(cursor.getString(cursor
                .getColumnIndex(VisitorTable.EMAIL)));
        visitor.setVisitCount(cursor.getInt(cursor
                .getColumnIndex(VisitorTable.VISIT_COUNT)));
        visitor.setCreatedDate(cursor.getString(cursor
                .getColumnIndex(VisitorTable.CREATED_DATE)));
        visitor.setUpdatedDate(cursor.getString(cursor
                .getColumnIndex(VisitorTable.UPDATED_DATE)));
        return visitor;
    }

    /**
     * If isExists returns a positive id, that row is updated. For example, an email stored with id
     * 7 and visit_count 3 becomes count 4 with the new updated date, and the method returns 1. An
     * unseen email is inserted instead, and the method returns the new row id, or -1 if SQLite
     * rejects the insert.
     */
    public int insertOrUpdate(Visitor visitor) {
        String where = VisitorTable.EMAIL + "=?";
        String[] args = new String[]{visitor.getEmail()};
        int id = isExists(where, args);
        if (id > 0) {
            return update(id, visitor);
        } else {
            return (int) insert(visitor);
        }
    }

    /**
     * visit_count is not put here, so the column default of 1 applies. The id comes from
     * AUTOINCREMENT.
     */
    private long insert(Visitor visitor) {
        ContentValues cv = new ContentValues();
        cv.put(EMAIL, visitor.getEmail());
        cv.put(CREATED_DATE, visitor.getCreatedDate());
        cv.put(UPDATED_DATE, visitor.getUpdatedDate());

        long rowId = mWritableDatabase.insert(TABLE_NAME, null, cv);
        return rowId;
    }

    private int update(int id, Visitor visitor) {
        // The count is raised inside SQL relative to the stored value, with no read-then-write
        // step in Java. The date is bound as a parameter, while the int id is concatenated into
        // the statement.
        mWritableDatabase.execSQL("UPDATE " + TABLE_NAME
                + " SET " + VISIT_COUNT + " = " + VISIT_COUNT + " + 1, " + UPDATED_DATE + " = ?"
                + " WHERE " + ID + " = " + id, new Object[]{visitor.getUpdatedDate()});
        return 1;
    }

}
