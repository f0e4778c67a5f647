/*
 * Pairs a numeric status code, passed in as errorCode, with an error message; neither can change
 * after construction.
 */
package com.quaravia.partner.net;

public class APIError {

    private int statusCode;
    private String errorMsg;

    public APIError(int errorCode, String errorMsg) {
        this.statusCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
