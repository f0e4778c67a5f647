package com.quaravia.partner.utils;

import android.location.Location;

/**
 * Distance helpers for the trip screens.
 */
public class MapUtil {

    /**
     * Straight-line (great-circle) distance between two points, in metres.
     */
    public static double calculateDistanceInMeter(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }
}
