package com.quaravia.partner.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One rating a rider gave the driver, from ratings_data: Gson-mapped (the field names are the
 * JSON keys) and Parcelable, as the rating lists travel to their fragments in a Bundle.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
public class RatingData implements Parcelable {

    private String feedback;
    private float rating;
    /**
     * UTC time as yyyy-MM-dd'T'HH:mm:ss.SSS'Z'.
     */
    private String date;
    /**
     * Comma separated, e.g. "Polite,Clean".
     */
    private String compliments;

    /**
     * The lists' adapters add an empty instance as their loading row.
     */
    public RatingData() {
    }

    protected RatingData(Parcel in) {
        feedback = in.readString();
        rating = in.readFloat();
        date = in.readString();
        compliments = in.readString();
    }

    public static final Creator<RatingData> CREATOR = new Creator<RatingData>() {
        @Override
        public RatingData createFromParcel(Parcel in) {
            return new RatingData(in);
        }

        @Override
        public RatingData[] newArray(int size) {
            return new RatingData[size];
        }
    };

    public String getFeedback() {
        return feedback;
    }

    public float getRating() {
        return rating;
    }

    public String getDate() {
        return date;
    }

    public String getCompliments() {
        return compliments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(feedback);
        dest.writeFloat(rating);
        dest.writeString(date);
        dest.writeString(compliments);
    }
}
