/*
 * Holds the access token and user type that LocationSenderSocket emits to authenticate, and turns
 * them into JSON with Gson under the keys access_token and user_type.
 */
package com.quaravia.partner.utils.socket;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class AuthMsg {
    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("user_type")
    public String userType = "driver";

    public AuthMsg(String _accessToken) {
        accessToken = _accessToken;
    }
    public AuthMsg(String _accessToken, String _userType) {
        accessToken = _accessToken;
        userType = _userType;
    }

    public String getJsonString() {
        Gson gson = new Gson();
        String json = gson.toJson(this);

        return json;
    }
}
