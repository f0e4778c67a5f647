package com.quaravia.partner.model;

/**
 * <h1>DriverScreenMode</h1>
 *
 * Enum of the different modes of the driver screen
 */
public enum DriverScreenMode {
    /**
     * getValue currently equals ordinal(). Reordering the constants changes ordinal but not value.
     */
    D_INITIAL(0), D_REQUEST_ACCEPTED(1), D_DRIVER_ARRIVED(2), D_TRIP_STARTED(3), D_TRIP_ENDED(4);
    private int value;

    DriverScreenMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
