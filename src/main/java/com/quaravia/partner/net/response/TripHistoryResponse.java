/*
 * Models a trip-history reply that holds the ride_history list alongside a separate total_length
 * count.
 */
package com.quaravia.partner.net.response;

import com.quaravia.partner.model.TripHistory;
import com.quaravia.partner.net.TResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TripHistoryResponse extends TResponse {

    /**
     * Read independently of the list, so nothing here keeps it equal to tripHistoryList.size(),
     * and the key total_length maps to the field totalLenght as spelled.
     */
    @SerializedName("total_length")
    private int totalLenght;

    @SerializedName("ride_history")
    private List<TripHistory> tripHistoryList;

    public List<TripHistory> getTripHistoryList() {
        return tripHistoryList;
    }

    public void setTripHistoryList(List<TripHistory> tripHistoryList) {
        this.tripHistoryList = tripHistoryList;
    }

    public int getTotalLenght() {
        return totalLenght;
    }

    public void setTotalLenght(int totalLenght) {
        this.totalLenght = totalLenght;
    }
}
