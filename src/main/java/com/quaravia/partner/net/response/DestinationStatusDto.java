package com.quaravia.partner.net.response;

import com.quaravia.partner.net.TResponse;

/**
 * Answer of set_destination_filter. data.status is the filter state the server now holds.
 */
public class DestinationStatusDto extends TResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * 1 when the destination filter is on, 0 when it is off. Callers store this value rather
         * than the one they asked for.
         */
        private int status;

        public int getStatus() {
            return status;
        }
    }
}
