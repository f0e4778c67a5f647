package com.quaravia.partner.model;

import com.quaravia.partner.net.TResponse;

public class AvailabilityStatusDTO extends TResponse {
    /**
     * The payload is a nested object of this same type.
     */
    private AvailabilityStatusDTO data;
    /**
     * Set on the nested "data" object: 1 when the server now has the driver online, else 0.
     */
    private int availability;

    public AvailabilityStatusDTO getData() {
        return data;
    }

    public void setData(AvailabilityStatusDTO data) {
        this.data = data;
    }

    public int getAvailability() {
        return availability;
    }
}
