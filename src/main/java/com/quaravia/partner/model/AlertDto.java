package com.quaravia.partner.model;

import com.quaravia.partner.net.TResponse;

import java.util.List;

/**
 * Answer of alerts_list: the envelope plus the list under the top-level key "alerts". Field
 * names are the JSON keys.
 */
public class AlertDto extends TResponse {

    private List<AlertsBean> alerts;

    public List<AlertsBean> getAlerts() {
        return alerts;
    }

    /**
     * One message shown on the alerts tab.
     */
    public static class AlertsBean {

        /**
         * Layout of the row: 1 text only, 2 image only, 3 image and text.
         */
        private int flag;
        private String subject;
        private String message;
        /**
         * Where tapping leads: 0 the web page at redirect_url ("read more"), 1 settings,
         * 2 account, 3 home.
         */
        private int redirection_state;
        private String icon_url;
        private String redirect_url;
        private String image_url;

        public int getFlag() {
            return flag;
        }

        public String getSubject() {
            return subject;
        }

        public String getMessage() {
            return message;
        }

        public int getRedirection_state() {
            return redirection_state;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getRedirect_url() {
            return redirect_url;
        }

        public String getImage_url() {
            return image_url;
        }
    }
}
