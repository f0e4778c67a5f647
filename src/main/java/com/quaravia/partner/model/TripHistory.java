/*
 * Holds one trip record as Gson fills it from JSON, with each field bound to a snake_case key by
 * its @SerializedName annotation, so Java names can change without changing the wire format. The
 * class has no logic of its own. Every getter returns its field as stored, and every setter
 * overwrites it without checks. Boxed types such as Integer and Double stay null when a key is
 * absent or JSON null. The two primitive fields, tripTime and tripDistance, fall back to zero
 * instead, so callers must null-check the boxed values before unboxing them.
 */
package com.quaravia.partner.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson can build this through the implicit no-argument constructor, so any field initializer added
 * here would apply to every key missing from the JSON.
 */
public class TripHistory {

    /**
     * The field keeps the JSON key's snake_case form as its Java name, which is why its accessors
     * are getDrop_address and setDrop_address; the annotation still pins the key if the field is
     * ever renamed.
     */
    @SerializedName("drop_address")
    private String drop_address;

    /**
     * The session, user, driver and region ids are boxed Integers, so a missing key leaves null
     * and auto-unboxing that into an int throws NullPointerException.
     */
    @SerializedName("session_id")
    private Integer sessionId;

    @SerializedName("user_id")
    private Integer userId;

    @SerializedName("driver_id")
    private Integer driverId;

    @SerializedName("region_id")
    private Integer regionId;

    /**
     * The is_ flags keep the raw Integer from the JSON and nothing here maps them to booleans, so
     * callers compare the numbers themselves and must allow for null.
     */
    @SerializedName("is_arrived")
    private Integer isArrived;

    /**
     * This is a primitive long, so an absent ride_time leaves 0, which cannot be told apart from a
     * real zero; nothing here converts its unit.
     */
    @SerializedName("ride_time")
    private long tripTime;

    /**
     * This is a primitive int as well, so Gson rejects a fractional ride_distance such as 12.5
     * with a JsonSyntaxException rather than rounding it, and a value beyond Integer.MAX_VALUE
     * fails the same way.
     */
    @SerializedName("ride_distance")
    private int tripDistance;

    @SerializedName("ride_status")
    private Integer rideStatus;

    /**
     * accept_time, start_time, drop_time and payment_date are kept as the raw strings from the
     * JSON; no date parsing happens here, so formatting and comparison are left to the caller.
     */
    @SerializedName("accept_time")
    private String acceptTime;

    @SerializedName("start_time")
    private String startTime;

    @SerializedName("car_type")
    private Integer carType;

    /**
     * The manual destination and pickup coordinates are boxed Doubles, so a missing key stays null
     * instead of reading as a 0.0, 0.0 point.
     */
    @SerializedName("manual_destination_latitude")
    private Double manualDestinationLatitude;

    @SerializedName("manual_destination_longitude")
    private Double manualDestinationLongitude;

    @SerializedName("manual_destination_address")
    private String manualDestinationAddress;

    @SerializedName("pickup_longitude")
    private Double pickupLongitude;

    @SerializedName("pickup_latitude")
    private Double pickupLatitude;

    @SerializedName("pickup_location_address")
    private String pickupLocationAddress;

    @SerializedName("drop_time")
    private String dropTime;

    @SerializedName("is_accepted")
    private Integer isAccepted;

    @SerializedName("user_rating")
    private Integer userRating;

    /**
     * path_string is stored verbatim, and nothing in this class splits or decodes it.
     */
    @SerializedName("path_string")
    private String pathString;

    @SerializedName("is_payment_successful")
    private Integer isPaymentSuccessful;

    @SerializedName("is_free_ride")
    private Integer isFreeRide;

    /**
     * discount, fare_factor, cancellation_time and cancellation_fee are Integers while the other
     * money fields are Doubles, so a value such as 2.5 under one of these keys fails
     * deserialisation instead of being truncated.
     */
    @SerializedName("discount")
    private Integer discount;

    @SerializedName("fare_fixed")
    private Double fareFixed;

    @SerializedName("fare_per_min")
    private Double farePerMin;

    @SerializedName("fare_per_km")
    private Double farePerKm;

    @SerializedName("fare_factor")
    private Integer fareFactor;

    @SerializedName("split_fare_key")
    private String splitFareKey;

    @SerializedName("cancellation_time")
    private Integer cancellationTime;

    @SerializedName("cancellation_fee")
    private Integer cancellationFee;

    @SerializedName("payment_date")
    private String paymentDate;

    /**
     * The amounts from fare_calculated through pay_to_driver are taken as sent, and no total is
     * recomputed here, so totalWithTax is never checked against the sum of the other values.
     */
    @SerializedName("fare_calculated")
    private Double fareCalculated;

    @SerializedName("distance_fare")
    private Double distanceFare;

    @SerializedName("time_fare")
    private Double timeFare;

    @SerializedName("black_car_fund")
    private Double blackCarFund;

    @SerializedName("total_with_tax")
    private Double totalWithTax;

    @SerializedName("sales_tax")
    private Double salesTax;

    @SerializedName("pay_to_driver")
    private Double payToDriver;

    /**
     * The fields from user_name through car_name are display values copied from the JSON with no
     * validation, and userProfileRating, like userRating, is a boxed Integer that may be null.
     */
    @SerializedName("user_name")
    private String userName;

    @SerializedName("user_image")
    private String userImage;

    @SerializedName("user_profile_rating")
    private Integer userProfileRating;

    @SerializedName("user_mobile")
    private String userMobile;

    @SerializedName("car_name")
    private String carName;


    /**
     * The accessors below read and write the fields directly with no copying, defaulting or
     * checks, so a setter can store null in any boxed or String field and the matching getter
     * returns it unchanged.
     */
    public String getDrop_address() {
        return drop_address;
    }

    public void setDrop_address(String drop_address) {
        this.drop_address = drop_address;
    }

    public Integer getSessionId() {
        return sessionId;
    }

    public void setSessionId(Integer sessionId) {
        this.sessionId = sessionId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getDriverId() {
        return driverId;
    }

    public void setDriverId(Integer driverId) {
        this.driverId = driverId;
    }

    public Integer getRegionId() {
        return regionId;
    }

    public void setRegionId(Integer regionId) {
        this.regionId = regionId;
    }

    public Integer getIsArrived() {
        return isArrived;
    }

    public void setIsArrived(Integer isArrived) {
        this.isArrived = isArrived;
    }

    /**
     * Returns 0 when ride_time was absent, because the backing field is primitive.
     */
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

    public Integer getRideStatus() {
        return rideStatus;
    }

    public void setRideStatus(Integer rideStatus) {
        this.rideStatus = rideStatus;
    }

    public String getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(String acceptTime) {
        this.acceptTime = acceptTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public Integer getCarType() {
        return carType;
    }

    public void setCarType(Integer carType) {
        this.carType = carType;
    }

    public Double getManualDestinationLatitude() {
        return manualDestinationLatitude;
    }

    public void setManualDestinationLatitude(Double manualDestinationLatitude) {
        this.manualDestinationLatitude = manualDestinationLatitude;
    }

    public Double getManualDestinationLongitude() {
        return manualDestinationLongitude;
    }

    public void setManualDestinationLongitude(Double manualDestinationLongitude) {
        this.manualDestinationLongitude = manualDestinationLongitude;
    }

    public String getManualDestinationAddress() {
        return manualDestinationAddress;
    }

    public void setManualDestinationAddress(String manualDestinationAddress) {
        this.manualDestinationAddress = manualDestinationAddress;
    }

    public Double getPickupLongitude() {
        return pickupLongitude;
    }

    public void setPickupLongitude(Double pickupLongitude) {
        this.pickupLongitude = pickupLongitude;
    }

    public Double getPickupLatitude() {
        return pickupLatitude;
    }

    public void setPickupLatitude(Double pickupLatitude) {
        this.pickupLatitude = pickupLatitude;
    }

    public String getPickupLocationAddress() {
        return pickupLocationAddress;
    }

    public void setPickupLocationAddress(String pickupLocationAddress) {
        this.pickupLocationAddress = pickupLocationAddress;
    }

    public String getDropTime() {
        return dropTime;
    }

    public void setDropTime(String dropTime) {
        this.dropTime = dropTime;
    }

    public Integer getIsAccepted() {
        return isAccepted;
    }

    public void setIsAccepted(Integer isAccepted) {
        this.isAccepted = isAccepted;
    }

    public Integer getUserRating() {
        return userRating;
    }

    public void setUserRating(Integer userRating) {
        this.userRating = userRating;
    }

    public String getPathString() {
        return pathString;
    }

    public void setPathString(String pathString) {
        this.pathString = pathString;
    }

    public Integer getIsPaymentSuccessful() {
        return isPaymentSuccessful;
    }

    public void setIsPaymentSuccessful(Integer isPaymentSuccessful) {
        this.isPaymentSuccessful = isPaymentSuccessful;
    }

    public Integer getIsFreeRide() {
        return isFreeRide;
    }

    public void setIsFreeRide(Integer isFreeRide) {
        this.isFreeRide = isFreeRide;
    }

    public Integer getDiscount() {
        return discount;
    }

    public void setDiscount(Integer discount) {
        this.discount = discount;
    }

    public Double getFareFixed() {
        return fareFixed;
    }

    public void setFareFixed(Double fareFixed) {
        this.fareFixed = fareFixed;
    }

    public Double getFarePerMin() {
        return farePerMin;
    }

    public void setFarePerMin(Double farePerMin) {
        this.farePerMin = farePerMin;
    }

    public Double getFarePerKm() {
        return farePerKm;
    }

    public void setFarePerKm(Double farePerKm) {
        this.farePerKm = farePerKm;
    }

    public Integer getFareFactor() {
        return fareFactor;
    }

    public void setFareFactor(Integer fareFactor) {
        this.fareFactor = fareFactor;
    }

    public String getSplitFareKey() {
        return splitFareKey;
    }

    public void setSplitFareKey(String splitFareKey) {
        this.splitFareKey = splitFareKey;
    }

    public Integer getCancellationTime() {
        return cancellationTime;
    }

    public void setCancellationTime(Integer cancellationTime) {
        this.cancellationTime = cancellationTime;
    }

    public Integer getCancellationFee() {
        return cancellationFee;
    }

    public void setCancellationFee(Integer cancellationFee) {
        this.cancellationFee = cancellationFee;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public Double getFareCalculated() {
        return fareCalculated;
    }

    public void setFareCalculated(Double fareCalculated) {
        this.fareCalculated = fareCalculated;
    }

    public Double getDistanceFare() {
        return distanceFare;
    }

    public void setDistanceFare(Double distanceFare) {
        this.distanceFare = distanceFare;
    }

    public Double getTimeFare() {
        return timeFare;
    }

    public void setTimeFare(Double timeFare) {
        this.timeFare = timeFare;
    }

    public Double getBlackCarFund() {
        return blackCarFund;
    }

    public void setBlackCarFund(Double blackCarFund) {
        this.blackCarFund = blackCarFund;
    }

    public Double getTotalWithTax() {
        return totalWithTax;
    }

    public void setTotalWithTax(Double totalWithTax) {
        this.totalWithTax = totalWithTax;
    }

    public Double getSalesTax() {
        return salesTax;
    }

    public void setSalesTax(Double salesTax) {
        this.salesTax = salesTax;
    }

    public Double getPayToDriver() {
        return payToDriver;
    }

    public void setPayToDriver(Double payToDriver) {
        this.payToDriver = payToDriver;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public Integer getUserProfileRating() {
        return userProfileRating;
    }

    public void setUserProfileRating(Integer userProfileRating) {
        this.userProfileRating = userProfileRating;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }
}
