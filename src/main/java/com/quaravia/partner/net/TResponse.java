package com.quaravia.partner.net;

/**
 * Envelope every driver endpoint answers with: a numeric flag, a message and an error text.
 * A null error means the call succeeded. Subclasses declare their own payload (most under
 * "data"), so there is no data field here. The keys flag, message and error bind by name.
 */
public class TResponse {

    /**
     * Read by callers: 101 session expired, 801 availability changed, 811 bank details saved.
     */
    private int flag;
    private String message;
    /**
     * Null when the call succeeded; otherwise the text to show the user.
     */
    private String error;

    public int getFlag() {
        return flag;
    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }
}
