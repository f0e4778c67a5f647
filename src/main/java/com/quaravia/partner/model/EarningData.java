/*
 * Gson model of an earnings summary for one date. It holds the weekday, trip count, total time and
 * distance, pay to driver, rating, and the trips themselves as TripHistory entries. Every value
 * comes from the JSON key in its SerializedName and has a plain getter and setter. DataHolder
 * keeps a static field of this type.
 */
package com.quaravia.partner.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EarningData {

    @SerializedName("date")
    private String date;
    @SerializedName("weekday")
    private String weekday;
    /**
     * The count is an int while time and distance are longs, so these JSON values must be whole
     * numbers; a fractional value makes Gson fail the parse.
     */
    @SerializedName("total_ride_count")
    private int totalTripCount;
    @SerializedName("total_ride_time")
    private long totalTripTime;
    @SerializedName("pay_to_driver")
    private float payToDriver;
    @SerializedName("total_ride_distance")
    private long totalTripDistance;
    @SerializedName("today_rating")
    private float todayRating;
    /**
     * Gson leaves the list null when "trips" is missing, so check for null before iterating.
     */
    @SerializedName("trips")
    private List<TripHistory> listTripHistory;


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }


    public float getPayToDriver() {
        return payToDriver;
    }

    public void setPayToDriver(float payToDriver) {
        this.payToDriver = payToDriver;
    }

    public int getTotalTripCount() {
        return totalTripCount;
    }

    public void setTotalTripCount(int totalTripCount) {
        this.totalTripCount = totalTripCount;
    }


    public long getTotalTripDistance() {
        return totalTripDistance;
    }

    public void setTotalTripDistance(long totalTripDistance) {
        this.totalTripDistance = totalTripDistance;
    }


    public long getTotalTripTime() {
        return totalTripTime;
    }

    public void setTotalTripTime(long totalTripTime) {
        this.totalTripTime = totalTripTime;
    }


    public float getTodayRating() {
        return todayRating;
    }

    public void setTodayRating(float todayRating) {
        this.todayRating = todayRating;
    }


    public List<TripHistory> getListTripHistory() {
        return listTripHistory;
    }

    public void setListTripHistory(List<TripHistory> listTripHistory) {
        this.listTripHistory = listTripHistory;
    }


}
