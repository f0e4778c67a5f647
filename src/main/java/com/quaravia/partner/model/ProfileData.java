/*
 * Gson model of a driver's profile. It holds the id, access token, name, image URL, contact
 * details, car details, referral code, availability flag and trip request timeout, each read from
 * the snake_case key in its SerializedName. destination_status and the three filter_location
 * fields carry no annotation, so Gson matches them to JSON keys spelled exactly like the field
 * names. Every field has a plain getter and setter with no checks, so values are whatever the JSON
 * or callers put in. A key missing from the JSON leaves 0 for numbers and null for strings.
 */
package com.quaravia.partner.model;

import com.google.gson.annotations.SerializedName;

public class ProfileData {

    @SerializedName("driver_id")
    private int id;
    @SerializedName("access_token")
    private String accessToken;

    /**
     * Read from a JSON key with exactly this name, since it has no SerializedName.
     */
    private int destination_status;
    @SerializedName("driver_name")
    private String name;
    @SerializedName("driver_image")
    private String imageUrl;
    @SerializedName("driver_mobile")
    private String mobile;
    @SerializedName("driver_email")
    private String email;
    @SerializedName("car_name")
    private String carName;
    @SerializedName("car_no")
    private String canNumber;
    @SerializedName("referral_code")
    private String referralCode;
    /**
     * An int flag, not a boolean, so any integer from is_available is stored as it is.
     */
    @SerializedName("is_available")
    private int available;
    /**
     * The value= form means the same as the positional form; the unit of the timeout is whatever
     * the server sends.
     */
    @SerializedName(value = "ride_request_timeout")
    private long tripRequestTimeout;
    /**
     * Read from a filter_location_latitude key; it pairs with the longitude and address fields
     * declared further down.
     */
    private double filter_location_latitude;

    public int getDestination_status() {
        return destination_status;
    }

    public void setDestination_status(int destination_status) {
        this.destination_status = destination_status;
    }

    public double getFilter_location_latitude() {
        return filter_location_latitude;
    }

    public void setFilter_location_latitude(double filter_location_latitude) {
        this.filter_location_latitude = filter_location_latitude;
    }

    public double getFilter_location_longitude() {
        return filter_location_longitude;
    }

    public void setFilter_location_longitude(double filter_location_longitude) {
        this.filter_location_longitude = filter_location_longitude;
    }

    public String getFilter_location_address() {
        return filter_location_address;
    }

    public void setFilter_location_address(String filter_location_address) {
        this.filter_location_address = filter_location_address;
    }

    /**
     * These fields are declared after the accessors that use them, which changes nothing for Gson
     * or for the getters.
     */
    private double filter_location_longitude;
    private String filter_location_address;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getCanNumber() {
        return canNumber;
    }

    public void setCanNumber(String canNumber) {
        this.canNumber = canNumber;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public long getTripRequestTimeout() {
        return tripRequestTimeout;
    }

    public void setTripRequestTimeout(long tripRequestTimeout) {
        this.tripRequestTimeout = tripRequestTimeout;
    }
}
