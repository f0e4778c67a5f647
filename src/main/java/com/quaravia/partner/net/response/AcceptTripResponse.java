/*
 * Holds the accept-trip reply: the shared TResponse fields plus the trip object read from the JSON
 * key data.
 */
package com.quaravia.partner.net.response;

import com.quaravia.partner.model.TripData;
import com.quaravia.partner.net.TResponse;
import com.google.gson.annotations.SerializedName;

public class AcceptTripResponse extends TResponse {

    @SerializedName("data")
    private TripData data;

    public TripData getData() {
        return data;
    }

    public void setData(TripData data) {
        this.data = data;
    }
}
