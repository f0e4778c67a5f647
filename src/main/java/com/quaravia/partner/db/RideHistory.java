/*
 * Stores a driver's trip records in a local SQLite table and reads them back as TripHistory
 * objects. addTripHistory turns each TripHistory into ContentValues through getContentValueData
 * and inserts the whole batch in one transaction. getAllTripHistory walks a full-table cursor and
 * rebuilds each row through cursorToObject. Both use the database handle inherited from BaseTable.
 * Most columns are declared TEXT, so numbers written as Java ints or doubles come back as strings
 * and are parsed on the way out, which means the put calls and the read calls must stay paired
 * column by column.
 */
package com.quaravia.partner.db;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.quaravia.partner.model.TripHistory;

import java.util.ArrayList;
import java.util.List;

public class RideHistory extends BaseTable {

    /**
     * Used by every query in this class and passed to BaseTable by the one-argument constructor.
     * CREATE_TABLE spells the same name literally, so a rename must change both places.
     */
    public static final String TABLE_NAME = "rideHistory";
    /**
     * Declared INTEGER PRIMARY KEY in the schema, so SQLite makes it the rowid and each session
     * value can be stored only once.
     */
    public static final String SESSION_ID = "session_id";
    public static final String USER_ID = "user_id";
    public static final String DRIVER_ID = "driver_id";
    public static final String REGION_ID = "region_id";
    public static final String IS_ARRIVED = "is_arrived";
    public static final String RIDE_TIME = "ride_time";
    public static final String RIDE_DISTANCE = "ride_distance";
    public static final String RIDE_STATUS = "ride_status";
    public static final String ACCEPT_TIME = "accept_time";
    public static final String START_TIME = "start_time";
    public static final String CAR_TYPE = "car_type";
    public static final String MANUAL_DESTINATION_LATITUDE = "manual_destination_latitude";
    public static final String MANUAL_DESTINATION_LONGITUDE = "manual_destination_longitude";
    public static final String MANUAL_DESTINATION_ADDRESS = "manual_destination_address";
    public static final String PICKUP_LONGITUDE = "pickup_longitude";
    public static final String PICKUP_LATITUDE = "pickup_latitude";
    public static final String PICKUP_LOCATION_ADDRESS = "pickup_location_address";
    public static final String DROP_TIME = "drop_time";
    public static final String IS_ACCEPTED = "is_accepted";
    public static final String USER_RATING = "user_rating";
    public static final String PATH_STRING = "path_string";
    public static final String IS_PAYMENT_SUCCESSFUL = "is_payment_successful";
    public static final String IS_FREE_RIDE = "is_free_ride";
    public static final String DISCOUNT = "discount";
    public static final String FARE_FIXED = "fare_fixed";
    public static final String FARE_PER_MIN = "fare_per_min";
    public static final String FARE_PER_KM = "fare_per_km";
    public static final String FARE_FACTOR = "fare_factor";
    public static final String SPLIT_FARE_KEY = "split_fare_key";
    public static final String CANCELLATION_TIME = "cancellation_time";
    public static final String CANCELLATION_FEE = "cancellation_fee";
    public static final String PAYMENT_DATE = "payment_date";
    public static final String FARE_CALCULATED = "fare_calculated";
    public static final String DISTANCE_FARE = "distance_fare";
    public static final String TIME_FARE = "time_fare";
    public static final String BLACK_CAR_FUND = "black_car_fund";
    public static final String TOTAL_WITH_TAX = "total_with_tax";
    public static final String SALES_TAX = "sales_tax";
    public static final String PAY_TO_DRIVER = "pay_to_driver";
    public static final String USER_NAME = "user_name";
    public static final String USER_IMAGE = "user_image";
    public static final String USER_PROFILE_RATING = "user_profile_rating";
    public static final String USER_MOBILE = "user_mobile";
    public static final String CAR_NAME = "car_name";




    /**
     * Only the id columns and is_arrived are INTEGER and all the rest are TEXT. SQLite's text
     * affinity therefore stores written numbers in their text form: an int 5 becomes "5" and a
     * double 12.5 becomes "12.5", and cursorToObject parses them back. Adding a column means
     * adding a constant, a term here, a put in getContentValueData and a read in cursorToObject.
     */
    public static final String CREATE_TABLE = "CREATE TABLE rideHistory ( "
            + SESSION_ID + " INTEGER PRIMARY KEY, "
            + USER_ID + " INTEGER, "
            + DRIVER_ID + " INTEGER, "
            + REGION_ID + " INTEGER, "
            + IS_ARRIVED + " INTEGER, "
            + RIDE_TIME + " TEXT, "
            + RIDE_DISTANCE + " TEXT, "
            + RIDE_STATUS + " TEXT, "
            + ACCEPT_TIME + " TEXT, "
            + START_TIME + " TEXT, "
            + CAR_TYPE + " TEXT,"
            + MANUAL_DESTINATION_LATITUDE + " TEXT, "
            + MANUAL_DESTINATION_LONGITUDE + " TEXT, "
            + MANUAL_DESTINATION_ADDRESS + " TEXT, "
            + PICKUP_LONGITUDE + " TEXT, "
            + PICKUP_LATITUDE + " TEXT, "
            + PICKUP_LOCATION_ADDRESS + " TEXT, "
            + DROP_TIME + " TEXT, "
            + IS_ACCEPTED + " TEXT, "
            + USER_RATING + " TEXT, "
            + PATH_STRING + " TEXT, "
            + IS_PAYMENT_SUCCESSFUL + " TEXT, "
            + IS_FREE_RIDE + " TEXT, "
            + DISCOUNT + " TEXT, "
            + FARE_FIXED + " TEXT, "
            + FARE_PER_MIN + " TEXT, "
            + FARE_PER_KM + " TEXT, "
            + FARE_FACTOR + " TEXT, "
            + SPLIT_FARE_KEY + " TEXT, "
            + CANCELLATION_TIME + " TEXT,"
            + CANCELLATION_FEE + " TEXT, "
            + PAYMENT_DATE + " TEXT, "
            + FARE_CALCULATED + " TEXT, "
            + DISTANCE_FARE + " TEXT, "
            + TIME_FARE + " TEXT, "
            + BLACK_CAR_FUND + " TEXT, "
            + TOTAL_WITH_TAX + " TEXT, "
            + SALES_TAX + " TEXT, "
            + PAY_TO_DRIVER + " TEXT, "
            + USER_NAME + " TEXT, "
            + USER_IMAGE + " TEXT, "
            + USER_PROFILE_RATING + " TEXT, "
            + USER_MOBILE + " TEXT, "
            + CAR_NAME + " TEXT );";


    /**
     * Lets a caller pass BaseTable another table name and key column. The query and insert methods
     * here still name TABLE_NAME directly.
     */
    public RideHistory(Application pApplication, String pTableName,
                       String pkColumnName) {
        super(pApplication, pTableName, pkColumnName);
    }

    /**
     * Binds this object to the rideHistory table with session_id as its key column.
     */
    public RideHistory(Application application) {
        super(application, TABLE_NAME, SESSION_ID);
    }

    /**
     * Returns every stored trip in whatever order SQLite yields them, since the query has no WHERE
     * or ORDER BY. An empty table gives an empty list, never null.
     */
    public ArrayList<TripHistory> getAllTripHistory() {
        ArrayList<TripHistory> tripHistoryList = new ArrayList<TripHistory>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;

        Cursor cursor = mReadableDatabase.rawQuery(selectQuery, null);

        // moveToFirst returns false on an empty result, which skips the do-while entirely. Without
        // this check, the body would read from a cursor that has no current row.
        if (cursor.moveToFirst()) {
            do {
                TripHistory tripHistory = cursorToObject(cursor);
                tripHistoryList.add(tripHistory);
            } while (cursor.moveToNext());
        }
        // The TripHistory objects hold values already copied out of the cursor, so the cursor can
        // be closed before the list is returned.
        cursor.close();
        return tripHistoryList;
    }

    /**
     * Copies the cursor's current row into a new TripHistory, so the caller must position the
     * cursor first. Columns are looked up by name with getColumnIndex, so the column order in
     * CREATE_TABLE does not matter here.
     */
    private TripHistory cursorToObject(Cursor cursor) {
        // Cursor should be moved to the appropriate row before asking it for
        // the data
        TripHistory tripHistory = new TripHistory();

        // These INTEGER columns are read directly with getInt, with no string parsing.
        tripHistory.setSessionId(cursor.getInt(cursor
                .getColumnIndex(RideHistory.SESSION_ID)));
        tripHistory.setUserId(cursor.getInt(cursor
                .getColumnIndex(RideHistory.USER_ID)));
        tripHistory.setDriverId(cursor.getInt(cursor
                .getColumnIndex(RideHistory.DRIVER_ID)));
        tripHistory.setRegionId(cursor.getInt(cursor
                .getColumnIndex(RideHistory.REGION_ID)));
        tripHistory.setIsArrived(cursor.getInt(cursor
                .getColumnIndex(RideHistory.IS_ARRIVED)));
        // TEXT columns that hold numbers are read as strings and then parsed. For example, a
        // stored "42" becomes 42. A null or non-numeric value makes Integer.parseInt throw
        // NumberFormatException, which propagates out of getAllTripHistory.
        tripHistory.setTripTime(Integer.parseInt(cursor.getString(cursor
                .getColumnIndex(RideHistory.RIDE_TIME))));
        tripHistory.setTripDistance(Integer.parseInt(cursor.getString(cursor
                .getColumnIndex(RideHistory.RIDE_DISTANCE))));
        tripHistory.setRideStatus(Integer.parseInt(cursor.getString(cursor
                .getColumnIndex(RideHistory.RIDE_STATUS))));
        tripHistory.setAcceptTime(cursor.getString(cursor
                .getColumnIndex(RideHistory.ACCEPT_TIME)));
        tripHistory.setStartTime(cursor.getString(cursor
                .getColumnIndex(RideHistory.START_TIME)));
        tripHistory.setCarType(Integer.parseInt(cursor.getString(cursor
                .getColumnIndex(RideHistory.CAR_TYPE))));
        // Coordinates and fare amounts go through Double.parseDouble. A stored "40.7128" comes
        // back as 40.7128, the value getContentValueData wrote.
        tripHistory.setManualDestinationLatitude(Double.parseDouble(cursor.getString(cursor
                .getColumnIndex(RideHistory.MANUAL_DESTINATION_LATITUDE))));
        tripHistory.setManualDestinationLongitude(Double.parseDouble(cursor.getString(cursor
                .getColumnIndex(RideHistory.MANUAL_DESTINATION_LONGITUDE))));
        tripHistory.setManualDestinationAddress(cursor.getString(cursor
                .getColumnIndex(RideHistory.MANUAL_DESTINATION_ADDRESS)));
        tripHistory.setPickupLongitude(Double.parseDouble(cursor.getString(cursor
                .getColumnIndex(RideHistory.PICKUP_LONGITUDE))));
        tripHistory.setPickupLatitude(Double.parseDouble(cursor.getString(cursor
                .getColumnIndex(RideHistory.PICKUP_LATITUDE))));
        tripHistory.setPickupLocationAddress(cursor.getString(cursor
                .getColumnIndex(RideHistory.PICKUP_LOCATION_ADDRESS)));
        tripHistory.setDropTime(cursor.getString(cursor
                .getColumnIndex(RideHistory.DROP_TIME)));
        tripHistory.setIsAccepted(Integer.parseInt(cursor.getString(cursor
                .getColumnIndex(RideHistory.IS_ACCEPTED))));
        tripHistory.setUserRating(Integer.parseInt(cursor.getString(cursor
                .getColumnIndex(RideHistory.USER_RATING))));
        tripHistory.setPathString(cursor.getString(cursor
                .getColumnIndex(RideHistory.PATH_STRING)));
        tripHistory.setIsPaymentSuccessful(Integer.parseInt(cursor.getString(cursor
                .getColumnIndex(RideHistory.IS_PAYMENT_SUCCESSFUL))));
        tripHistory.setIsFreeRide(Integer.parseInt(cursor.getString(cursor
                .getColumnIndex(RideHistory.IS_FREE_RIDE))));
        tripHistory.setDiscount(Integer.parseInt(cursor.getString(cursor
                .getColumnIndex(RideHistory.DISCOUNT))));
        tripHistory.setFareFixed(Double.parseDouble(cursor.getString(cursor
                .getColumnIndex(RideHistory.FARE_FIXED))));
        tripHistory.setFarePerMin(Double.parseDouble(cursor.getString(cursor
                .getColumnIndex(RideHistory.FARE_PER_MIN))));
        tripHistory.setFarePerKm(Double.parseDouble(cursor.getString(cursor
                .getColumnIndex(RideHistory.FARE_PER_KM))));
        tripHistory.setFareFactor(Integer.parseInt(cursor.getString(cursor
                .getColumnIndex(RideHistory.FARE_FACTOR))));
        tripHistory.setSplitFareKey(cursor.getString(cursor
                .getColumnIndex(RideHistory.SPLIT_FARE_KEY)));
        tripHistory.setCancellationTime(Integer.parseInt(cursor.getString(cursor
                .getColumnIndex(RideHistory.CANCELLATION_TIME))));
        tripHistory.setCancellationFee(Integer.parseInt(cursor.getString(cursor
                .getColumnIndex(RideHistory.CANCELLATION_FEE))));
        tripHistory.setPaymentDate(cursor.getString(cursor
                .getColumnIndex(RideHistory.PAYMENT_DATE)));
        tripHistory.setFareCalculated(Double.parseDouble(cursor.getString(cursor
                .getColumnIndex(RideHistory.FARE_CALCULATED))));
        tripHistory.setDistanceFare(Double.parseDouble(cursor.getString(cursor
                .getColumnIndex(RideHistory.DISTANCE_FARE))));
        tripHistory.setTimeFare(Double.parseDouble(cursor.getString(cursor
                .getColumnIndex(RideHistory.TIME_FARE))));
        tripHistory.setBlackCarFund(Double.parseDouble(cursor.getString(cursor
                .getColumnIndex(RideHistory.BLACK_CAR_FUND))));
        tripHistory.setTotalWithTax(Double.parseDouble(cursor.getString(cursor
                .getColumnIndex(RideHistory.TOTAL_WITH_TAX))));
        tripHistory.setSalesTax(Double.parseDouble(cursor.getString(cursor
                .getColumnIndex(RideHistory.SALES_TAX))));
        tripHistory.setPayToDriver(Double.parseDouble(cursor.getString(cursor
                .getColumnIndex(RideHistory.PAY_TO_DRIVER))));
        tripHistory.setUserName(cursor.getString(cursor
                .getColumnIndex(RideHistory.USER_NAME)));
        tripHistory.setUserImage(cursor.getString(cursor
                .getColumnIndex(RideHistory.USER_IMAGE)));
        tripHistory.setUserRating(Integer.parseInt(cursor.getString(cursor
                .getColumnIndex(RideHistory.USER_PROFILE_RATING))));
        tripHistory.setUserMobile(cursor.getString(cursor
                .getColumnIndex(RideHistory.USER_MOBILE)));
        tripHistory.setCarName(cursor.getString(cursor
                .getColumnIndex(RideHistory.CAR_NAME)));

        return tripHistory;
    }



    /**
     * Inserts each trip in the list inside a single transaction, so all the rows commit together.
     * An empty list simply begins and commits an empty transaction.
     */
    public void addTripHistory(List<TripHistory> historyList)
    {
        mReadableDatabase.beginTransaction();
        try {

            // SQLiteDatabase.insert reports a rejected row, such as a session_id already present,
            // by returning -1 rather than throwing. That row is left out, the loop carries on, and
            // the remaining rows still commit.
            for (int i = 0; i < historyList.size(); i++) {

                ContentValues values = getContentValueData(historyList.get(i));
                mReadableDatabase.insert(TABLE_NAME, null, values);
            }

            // Reached only if no exception escaped the loop. If something throws, for example a
            // getter, the transaction is never marked successful, and endTransaction rolls back
            // every insert already made in this batch.
            mReadableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both paths, so the transaction always ends, either committed or rolled back.
            mReadableDatabase.endTransaction();
        }
    }

    /**
     * Maps one TripHistory to a column-to-value map for insert. Values keep their Java types here,
     * and SQLite converts them to text for the TEXT columns. Each put must match the read of the
     * same column in cursorToObject.
     */
    private ContentValues getContentValueData(TripHistory tripHistory) {
        ContentValues contentValues = new ContentValues();
        // The session id is written explicitly, so SQLite uses it as the rowid instead of
        // assigning one.
        contentValues.put(SESSION_ID, tripHistory.getSessionId());
        contentValues.put(USER_ID, tripHistory.getUserId());
        contentValues.put(DRIVER_ID, tripHistory.getDriverId());
        contentValues.put(REGION_ID, tripHistory.getRegionId());
        contentValues.put(IS_ARRIVED, tripHistory.getIsArrived());
        // getTripTime feeds the ride_time column, and cursorToObject returns it through
        // setTripTime, so the two sides line up despite the different names.
        contentValues.put(RIDE_TIME, tripHistory.getTripTime());
        contentValues.put(RIDE_DISTANCE, tripHistory.getTripDistance());
        contentValues.put(RIDE_STATUS, tripHistory.getRideStatus());
        contentValues.put(ACCEPT_TIME, tripHistory.getAcceptTime());
        contentValues.put(START_TIME, tripHistory.getStartTime());
        contentValues.put(CAR_TYPE, tripHistory.getCarType());
        contentValues.put(MANUAL_DESTINATION_LATITUDE, tripHistory.getManualDestinationLatitude());
        contentValues.put(MANUAL_DESTINATION_LONGITUDE, tripHistory.getManualDestinationLongitude());
        contentValues.put(MANUAL_DESTINATION_ADDRESS, tripHistory.getManualDestinationAddress());
        contentValues.put(PICKUP_LONGITUDE, tripHistory.getPickupLongitude());
        contentValues.put(PICKUP_LATITUDE, tripHistory.getPickupLatitude());
        contentValues.put(PICKUP_LOCATION_ADDRESS, tripHistory.getPickupLocationAddress());
        contentValues.put(DROP_TIME, tripHistory.getDropTime());
        contentValues.put(IS_ACCEPTED, tripHistory.getIsAccepted());
        contentValues.put(USER_RATING, tripHistory.getUserRating());
        contentValues.put(PATH_STRING, tripHistory.getPathString());
        contentValues.put(IS_PAYMENT_SUCCESSFUL, tripHistory.getIsPaymentSuccessful());
        contentValues.put(IS_FREE_RIDE, tripHistory.getIsFreeRide());
        contentValues.put(DISCOUNT, tripHistory.getDiscount());
        contentValues.put(FARE_FIXED, tripHistory.getFareFixed());
        contentValues.put(FARE_PER_MIN, tripHistory.getFarePerMin());
        contentValues.put(FARE_PER_KM, tripHistory.getFarePerKm());
        contentValues.put(FARE_FACTOR, tripHistory.getFareFactor());
        contentValues.put(SPLIT_FARE_KEY, tripHistory.getSplitFareKey());
        contentValues.put(CANCELLATION_TIME, tripHistory.getCancellationTime());
        contentValues.put(CANCELLATION_FEE, tripHistory.getCancellationFee());
        contentValues.put(PAYMENT_DATE, tripHistory.getPaymentDate());
        contentValues.put(FARE_CALCULATED, tripHistory.getFareCalculated());
        contentValues.put(DISTANCE_FARE, tripHistory.getDistanceFare());
        contentValues.put(TIME_FARE, tripHistory.getTimeFare());
        contentValues.put(BLACK_CAR_FUND, tripHistory.getBlackCarFund());
        contentValues.put(TOTAL_WITH_TAX, tripHistory.getTotalWithTax());
        contentValues.put(SALES_TAX, tripHistory.getSalesTax());
        contentValues.put(PAY_TO_DRIVER, tripHistory.getPayToDriver());
        contentValues.put(USER_NAME, tripHistory.getUserName());
        contentValues.put(USER_IMAGE, tripHistory.getUserImage());
        contentValues.put(USER_PROFILE_RATING, tripHistory.getUserRating());
        contentValues.put(USER_MOBILE, tripHistory.getUserMobile());
        contentValues.put(CAR_NAME, tripHistory.getCarName());

        return contentValues;
    }

}
