/*
 * Carries one position fix, with its device token and session id, to be emitted over the socket.
 * getJsonString uses Gson and the annotations to write it as JSON with snake_case keys, and
 * LocationSenderSocket parses that text into a JSONObject before emitting it.
 */
package com.quaravia.partner.utils.socket;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class LocationMsg {
    @SerializedName("device_token")
    public String deviceToken;

    @SerializedName("session_id")
    public int sessionId;

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;

    @SerializedName("bearing")
    public float bearing;

    @SerializedName("altitude")
    public double altitude;

    @SerializedName("speed")
    public float speed;

    public LocationMsg(String _deviceToken, int _sessionId, double _latitude, double _longitude, float _bearing, double _altitude, float _speed) {

        deviceToken = _deviceToken;
        sessionId = _sessionId;
        latitude = _latitude;
        longitude = _longitude;
        bearing = _bearing;
        altitude = _altitude;
        speed = _speed;
    }

    /**
     * The primitive fields are always written, zeros included; deviceToken is left out when null,
     * because a default Gson does not write nulls.
     */
    public String getJsonString() {
        Gson gson = new Gson();
        String json = gson.toJson(this);

        return json;
    }
}
