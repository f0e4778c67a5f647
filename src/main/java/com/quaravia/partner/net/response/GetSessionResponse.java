/*
 * Models a session reply whose data object carries a session token string, read from the key
 * session_token into sessionToken.
 */
package com.quaravia.partner.net.response;

import com.quaravia.partner.net.TResponse;
import com.google.gson.annotations.SerializedName;

public class GetSessionResponse extends TResponse {

    @SerializedName("data")
    private GetSessionData data;

    public GetSessionData getData() {
        return data;
    }

    public void setData(GetSessionData data) {
        this.data = data;
    }

    public class GetSessionData{

        @SerializedName("session_token")
        public String sessionToken;
    }
}
