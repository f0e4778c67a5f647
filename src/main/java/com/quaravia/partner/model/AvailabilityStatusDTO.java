package com.quaravia.partner.model;

import com.quaravia.partner.net.TResponse;

public class AvailabilityStatusDTO extends TResponse {
    /**
     * The payload is a nested object of this same type.
     */
    private AvailabilityStatusDTO data;

    public AvailabilityStatusDTO getData() {
        return data;
    }

    public void setData(AvailabilityStatusDTO data) {
        this.data = data;
    }
}
