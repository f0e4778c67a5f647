package com.quaravia.partner.net.response;

import com.quaravia.partner.net.TResponse;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of mobile_forgot_password, email_forgot_password and resend_otp. Only the mobile
 * variant carries data; the e-mail one and resend_otp are read for their message alone.
 */
public class ForgotPasswordResponse extends TResponse {

    @SerializedName("data")
    private ForgotPasswordData data;

    public ForgotPasswordData getData() {
        return data;
    }

    /**
     * driverMobile is the number the code was sent to, as the server stores it; the OTP screen
     * shows it and sends it back with the code.
     */
    public static class ForgotPasswordData {

        @SerializedName("driver_mobile")
        public String driverMobile;
    }
}
