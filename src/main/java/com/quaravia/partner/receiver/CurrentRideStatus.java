package com.quaravia.partner.receiver;

import com.quaravia.partner.model.DriverScreenMode;
import com.quaravia.partner.model.TripData;

/**
 * Callback interface for current ride status changes.
 */
public interface CurrentRideStatus {

    /**
     * Called when current ride status (trip data/driver screen mode) changes.
     *
     * @param tripData       trip data.
     * @param driverScreenMode Current driver screen mode.
     */
    void onStatusChanged(TripData tripData, DriverScreenMode driverScreenMode);
}
