package com.quaravia.partner.model;

// static holders for shared trip and earning data
public class DataHolder {
    /**
     * Shared across the whole process. These are null until assigned and reset if the process
     * dies.
     */
    public static TripHistory gTripHistory;
    public static EarningData gEarningData;
}
