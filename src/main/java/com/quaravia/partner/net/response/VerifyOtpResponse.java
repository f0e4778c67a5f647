/*
 * Models an OTP verification reply whose data object carries the access token and the driver's
 * mobile number from the keys access_token and driver_mobile.
 */
package com.quaravia.partner.net.response;

import com.quaravia.partner.net.TResponse;
import com.google.gson.annotations.SerializedName;

public class VerifyOtpResponse extends TResponse {

    @SerializedName("data")
    private VerifyOtpData data;

    public VerifyOtpData getData() {
        return data;
    }

    public void setData(VerifyOtpData data) {
        this.data = data;
    }

    public class VerifyOtpData{
        @SerializedName("access_token")
        public String accessToken;

        @SerializedName("driver_mobile")
        public String driverMobile;
    }
}
