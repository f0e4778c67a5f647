/*
 * Payment summary that Gson fills from JSON and that can be put in Intents and Bundles as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order. That order is tripTime as a long, then tripDistance and isFreeRide as ints, then
 * fareCalculated as a double and discount as an int. totalWithTax and payToDriver follow as
 * doubles, then isPaymentSuccessful as an int, and taxes last as a nested Parcelable. CREATOR
 * rebuilds instances through that constructor, and the public no-argument constructor serves Gson
 * and plain creation.
 */
package com.quaravia.partner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PaymentModel implements Parcelable {

    @SerializedName("ride_time")
    private long tripTime;
    @SerializedName("ride_distance")
    private int tripDistance;
    @SerializedName("is_free_ride")
    private int isFreeRide;
    @SerializedName("fare_calculated")
    private double fareCalculated;
    @SerializedName("discount")
    private int discount;
    /**
     * No SerializedName, so Gson reads this from a "taxes" key as a TripData; it is also the last
     * value written to the parcel.
     */
    public TripData taxes;
    @SerializedName("total_with_tax")
    private double totalWithTax;
    @SerializedName("pay_to_driver")
    private double payToDriver;
    @SerializedName("is_payment_successful")
    private int isPaymentSuccessful;

    /**
     * Reads must mirror writeToParcel exactly; a field added on one side only shifts every later
     * value, and the restored object gets wrong numbers.
     */
    protected PaymentModel(Parcel in) {
        tripTime = in.readLong();
        tripDistance = in.readInt();
        isFreeRide = in.readInt();
        fareCalculated = in.readDouble();
        discount = in.readInt();
        totalWithTax = in.readDouble();
        payToDriver = in.readDouble();
        isPaymentSuccessful = in.readInt();
        // TripData's class loader lets the nested Parcelable class be found. A null taxes written
        // by writeParcelable comes back as null.
        taxes = in.readParcelable(TripData.class.getClassLoader());
    }


    public TripData getTaxes() {
        return taxes;
    }

    public void setTaxes(TripData taxes) {
        this.taxes = taxes;
    }

    public PaymentModel() {
    }

    /**
     * Parcelable requires this static CREATOR; newArray only sizes an array and leaves every slot
     * null.
     */
    public static final Creator<PaymentModel> CREATOR = new Creator<PaymentModel>() {
        @Override
        public PaymentModel createFromParcel(Parcel in) {
            return new PaymentModel(in);
        }

        @Override
        public PaymentModel[] newArray(int size) {
            return new PaymentModel[size];
        }
    };

    public long getTripTime() {
        return tripTime;
    }

    public void setTripTime(long tripTime) {
        this.tripTime = tripTime;
    }

    public int getTripDistance() {
        return tripDistance;
    }

    public void setTripDistance(int tripDistance) {
        this.tripDistance = tripDistance;
    }

    public int getIsFreeRide() {
        return isFreeRide;
    }

    public void setIsFreeRide(int isFreeRide) {
        this.isFreeRide = isFreeRide;
    }

    public double getFareCalculated() {
        return fareCalculated;
    }

    public void setFareCalculated(double fareCalculated) {
        this.fareCalculated = fareCalculated;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }


    public double getTotalWithTax() {
        return totalWithTax;
    }

    public void setTotalWithTax(double totalWithTax) {
        this.totalWithTax = totalWithTax;
    }


    public double getPayToDriver() {
        return payToDriver;
    }

    public void setPayToDriver(double payToDriver) {
        this.payToDriver = payToDriver;
    }


    public int getIsPaymentSuccessful() {
        return isPaymentSuccessful;
    }

    public void setIsPaymentSuccessful(int isPaymentSuccessful) {
        this.isPaymentSuccessful = isPaymentSuccessful;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(tripTime);
        dest.writeInt(tripDistance);
        dest.writeInt(isFreeRide);
        dest.writeDouble(fareCalculated);
        dest.writeInt(discount);
        dest.writeDouble(totalWithTax);
        dest.writeDouble(payToDriver);
        dest.writeInt(isPaymentSuccessful);
        dest.writeParcelable(taxes, flags);
    }
}
