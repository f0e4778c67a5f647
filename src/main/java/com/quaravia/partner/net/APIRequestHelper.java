/*
 * Builds the form parameters for the driver's availability and trip actions, each as a ParamMap
 * assembled through ParamMap.Builder. Every method reads the stored access token with Prefs under
 * the key tp_access_token and falls back to an empty string when none is stored. Every method
 * except the availability one adds the session id from the given TripData. Methods that take a
 * Location turn its coordinates into strings and send "0.0" for both when the location is null.
 * Each call creates a fresh builder, so no state is shared between requests.
 */
package com.quaravia.partner.net;

import android.content.Context;
import android.location.Location;

import com.quaravia.partner.model.TripData;
import com.quaravia.partner.utils.Prefs;

public class APIRequestHelper {

    /**
     * Sends the driver's availability under availability_flag, with the current position under the
     * plain latitude and longitude keys.
     */
    public static ParamMap prepareDriverStatusSyncParams(Context context, Location location, int status) {

        final String accessToken = Prefs.with(context).getString("tp_access_token", "");
        // With a null location, latitude and longitude both become the string 0.0, so the request
        // still carries both keys instead of omitting them; a reading of 12.5 goes out as 12.5
        // through String.valueOf.
        final String latitude = location == null ? "0.0" : String.valueOf(location.getLatitude());
        final String longitude = location == null ? "0.0" : String.valueOf(location.getLongitude());

        ParamMap.Builder builder = new ParamMap.Builder();
        ParamMap map = builder.add("access_token", accessToken)
                .add("latitude", latitude)
                .add("longitude", longitude)
                .add("availability_flag", status).build();
        return map;
    }

    /**
     * Reads tripData.userInfo for the customer id, so tripData and its userInfo must both be
     * non-null or this throws NullPointerException; the position goes out as accept_latitude and
     * accept_longitude.
     */
    public static ParamMap prepareAcceptTripParams(Context context, Location location, TripData tripData) {
        final String accessToken = Prefs.with(context).getString("tp_access_token", "");
        final String latitude = location == null ? "0.0" : String.valueOf(location.getLatitude());
        final String longitude = location == null ? "0.0" : String.valueOf(location.getLongitude());

        ParamMap.Builder builder = new ParamMap.Builder();
        ParamMap map = builder.add("access_token", accessToken)
                .add("customer_id", tripData.userInfo.getUserId())
                .add("session_id", tripData.sessionId)
                .add("accept_latitude", latitude)
                .add("accept_longitude", longitude)
                .build();
        return map;
    }

    /**
     * Sends no coordinates, only the token, customer id and session id, and shares the accept
     * builder's need for a non-null userInfo.
     */
    public static ParamMap prepareCancelTripParams(Context context, TripData tripData) {
        final String accessToken = Prefs.with(context).getString("tp_access_token", "");
        ParamMap.Builder builder = new ParamMap.Builder();
        ParamMap cancelMap = builder.add("access_token", accessToken)
                .add("customer_id", tripData.userInfo.getUserId())
                .add("session_id", tripData.sessionId)
                .build();
        return cancelMap;
    }

    /**
     * Unlike the accept, start and end builders, this omits customer_id and sends the position as
     * arrival_latitude and arrival_longitude.
     */
    public static ParamMap prepareArrivedToCustomerParams(Context context, Location location, TripData tripData) {
        final String accessToken = Prefs.with(context).getString("tp_access_token", "");
        final String latitude = location == null ? "0.0" : String.valueOf(location.getLatitude());
        final String longitude = location == null ? "0.0" : String.valueOf(location.getLongitude());
        ParamMap.Builder builder = new ParamMap.Builder();
        ParamMap arrivedMap = builder.add("access_token", accessToken)
                .add("session_id", tripData.sessionId)
                .add("arrival_latitude", latitude)
                .add("arrival_longitude", longitude)
                .build();
        return arrivedMap;
    }

    /**
     * The position at call time is sent as pickup_latitude and pickup_longitude next to the
     * customer id.
     */
    public static ParamMap prepareStartTripParams(Context context, Location location, TripData tripData) {
        final String accessToken = Prefs.with(context).getString("tp_access_token", "");
        final String latitude = location == null ? "0.0" : String.valueOf(location.getLatitude());
        final String longitude = location == null ? "0.0" : String.valueOf(location.getLongitude());
        ParamMap.Builder builder = new ParamMap.Builder();
        ParamMap startRideMap = builder.add("access_token", accessToken)
                .add("session_id", tripData.sessionId)
                .add("customer_id", tripData.userInfo.getUserId())
                .add("pickup_latitude", latitude)
                .add("pickup_longitude", longitude)
                .build();
        return startRideMap;
    }

    /**
     * Same shape as the start builder, with the position under drop_latitude and drop_longitude
     * instead.
     */
    public static ParamMap prepareEndTripParams(Context context, Location location, TripData tripData) {
        final String accessToken = Prefs.with(context).getString("tp_access_token", "");
        final String latitude = location == null ? "0.0" : String.valueOf(location.getLatitude());
        final String longitude = location == null ? "0.0" : String.valueOf(location.getLongitude());

        ParamMap.Builder builder = new ParamMap.Builder();
        ParamMap endTripMap = builder.add("access_token", accessToken)
                .add("session_id", tripData.sessionId)
                .add("customer_id", tripData.userInfo.getUserId())
                .add("drop_latitude", latitude)
                .add("drop_longitude", longitude)
                .build();
        return endTripMap;
    }

    /**
     * Needs only tripData.sessionId, so unlike the builders that send customer_id it never touches
     * tripData.userInfo.
     */
    public static ParamMap prepareCallCustomerParams(Context context, TripData tripData) {
        final String accessToken = Prefs.with(context).getString("tp_access_token", "");
        ParamMap.Builder builder = new ParamMap.Builder();
        ParamMap map = builder.add("access_token", accessToken)
                .add("session_id", tripData.sessionId)
                .build();
        return map;
    }
}
