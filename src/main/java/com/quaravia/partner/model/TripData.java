package com.quaravia.partner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One trip as the app follows it: Gson-mapped (the "data" of a new-trip push, the accept and end
 * trip answers, login's trip_data) and Parcelable (intent extras, TripRequestModel,
 * PaymentModel). writeToParcel and the Parcel constructor must keep the same field order.
 * Fields without SerializedName bind to JSON keys equal to their names.
 */
public class TripData implements Parcelable {

    /**
     * Ordinal of DriverScreenMode (0 new or none, 1 accepted, 2 arrived, 3 started, 4 ended). The
     * home screen indexes DriverScreenMode.values() with it.
     */
    @SerializedName("trip_status")
    public int tripStatus;
    @SerializedName("session_id")
    public int sessionId;
    @SerializedName("pickup_latitude")
    public double pickupLat;
    @SerializedName("pickup_longitude")
    public double pickupLong;
    @SerializedName("drop_latitude")
    public double dropoffLat;
    @SerializedName("drop_longitude")
    public double dropoffLong;
    @SerializedName("pickup_location_address")
    public String pickupAddress;
    @SerializedName("drop_address")
    private String dropoffAddress;
    /**
     * The customer who asked for the trip. Accept, cancel, start and end send its user id.
     */
    @SerializedName("user_info")
    public UserInfo userInfo;
    /**
     * Null until the trip ends; the end-trip answer fills it for the fare summary.
     */
    @SerializedName("payment")
    public PaymentModel payment;
    /**
     * The customer's rating, shown on the request screen; the end-trip answer sends it again.
     */
    @SerializedName("user_rating")
    public float userRating;
    @SerializedName("driver_rating")
    public float driverRating;
    @SerializedName("car_name")
    private String carName;
    /**
     * Metres from pickup to drop-off as estimated when the trip was asked for.
     */
    private int estimated_ride_distance;
    /**
     * Seconds, as text (the request screen parses it).
     */
    private String estimated_ride_time;
    /**
     * Seconds the driver has to accept the request.
     */
    private int countdown_time;
    /**
     * The next three are set by the app when a push arrives: newTripTimestamp is the time it was
     * received, and a status push without trip data gets its flag and message here.
     */
    public long newTripTimestamp;
    public int flag;
    public String message;

    public TripData() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected TripData(Parcel in) {
        tripStatus = in.readInt();
        sessionId = in.readInt();
        pickupLat = in.readDouble();
        pickupLong = in.readDouble();
        dropoffLat = in.readDouble();
        dropoffLong = in.readDouble();
        pickupAddress = in.readString();
        dropoffAddress = in.readString();
        userInfo = in.readParcelable(UserInfo.class.getClassLoader());
        payment = in.readParcelable(PaymentModel.class.getClassLoader());
        userRating = in.readFloat();
        driverRating = in.readFloat();
        carName = in.readString();
        estimated_ride_distance = in.readInt();
        estimated_ride_time = in.readString();
        countdown_time = in.readInt();
        newTripTimestamp = in.readLong();
        flag = in.readInt();
        message = in.readString();
    }

    public static final Creator<TripData> CREATOR = new Creator<TripData>() {
        @Override
        public TripData createFromParcel(Parcel in) {
            return new TripData(in);
        }

        @Override
        public TripData[] newArray(int size) {
            return new TripData[size];
        }
    };

    public void setTripStatus(int tripStatus) {
        this.tripStatus = tripStatus;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getDropoffAddress() {
        return dropoffAddress;
    }

    public String getCarName() {
        return carName;
    }

    public float getUserRating() {
        return userRating;
    }

    public int getEstimated_ride_distance() {
        return estimated_ride_distance;
    }

    public String getEstimated_ride_time() {
        return estimated_ride_time;
    }

    public int getCountdown_time() {
        return countdown_time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tripStatus);
        dest.writeInt(sessionId);
        dest.writeDouble(pickupLat);
        dest.writeDouble(pickupLong);
        dest.writeDouble(dropoffLat);
        dest.writeDouble(dropoffLong);
        dest.writeString(pickupAddress);
        dest.writeString(dropoffAddress);
        dest.writeParcelable(userInfo, flags);
        dest.writeParcelable(payment, flags);
        dest.writeFloat(userRating);
        dest.writeFloat(driverRating);
        dest.writeString(carName);
        dest.writeInt(estimated_ride_distance);
        dest.writeString(estimated_ride_time);
        dest.writeInt(countdown_time);
        dest.writeLong(newTripTimestamp);
        dest.writeInt(flag);
        dest.writeString(message);
    }

    /**
     * The customer of the trip, under "user_info".
     */
    public static class UserInfo implements Parcelable {

        @SerializedName("user_id")
        private int userId;
        @SerializedName("user_name")
        private String userName;

        protected UserInfo(Parcel in) {
            userId = in.readInt();
            userName = in.readString();
        }

        public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
            @Override
            public UserInfo createFromParcel(Parcel in) {
                return new UserInfo(in);
            }

            @Override
            public UserInfo[] newArray(int size) {
                return new UserInfo[size];
            }
        };

        public int getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(userId);
            dest.writeString(userName);
        }
    }
}
