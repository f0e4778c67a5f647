/*
 * Carries a trip request, made of an int flag, a message and a TripData, between Android
 * components as a Parcelable, writing and reading the three fields in one fixed order.
 */
package com.quaravia.partner.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TripRequestModel implements Parcelable {

    private int flag;
    private String message;
    private TripData tripData;

    public TripRequestModel() {
        //NO OP
    }

    public TripRequestModel(int flag, String message, TripData tripData) {
        this.flag = flag;
        this.message = message;
        this.tripData = tripData;
    }

    /**
     * Must read in exactly the order writeToParcel writes, which is int, String, then the
     * Parcelable; reordering either side shifts every later value.
     */
    public TripRequestModel(Parcel in) {
        flag = in.readInt();
        message = in.readString();
        // TripData's class loader is passed so the nested Parcelable's class can be found when it
        // is recreated.
        tripData = in.readParcelable(TripData.class.getClassLoader());
    }

    public static final Creator<TripRequestModel> CREATOR = new Creator<TripRequestModel>() {
        @Override
        public TripRequestModel createFromParcel(Parcel in) {
            return new TripRequestModel(in);
        }

        @Override
        public TripRequestModel[] newArray(int size) {
            return new TripRequestModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(flag);
        parcel.writeString(message);
        // writeParcelable records the object's class name ahead of its data, and readParcelable
        // uses that name to rebuild it.
        parcel.writeParcelable(tripData, i);
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public TripData getTripData() {
        return tripData;
    }

    public void setTripData(TripData tripData) {
        this.tripData = tripData;
    }
}
