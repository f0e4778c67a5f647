/*
 * Models a trip-detail reply in which the JSON key data is read into the field tripHistory, so the
 * key and field names differ.
 */
package com.quaravia.partner.net.response;

import com.quaravia.partner.model.TripHistory;
import com.quaravia.partner.net.TResponse;
import com.google.gson.annotations.SerializedName;

public class TripDetailResponse extends TResponse {

    @SerializedName("data")
    private TripHistory tripHistory;

    public TripHistory getTripHistory() {
        return tripHistory;
    }

    public void setTripHistory(TripHistory tripHistory) {
        this.tripHistory = tripHistory;
    }
}
