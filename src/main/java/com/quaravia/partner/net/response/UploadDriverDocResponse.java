package com.quaravia.partner.net.response;

import com.quaravia.partner.net.TResponse;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of upload_driver_doc and session_route_capture: the envelope plus the URL the server
 * now serves the uploaded file from, under the same key DriverDocument reads it.
 */
public class UploadDriverDocResponse extends TResponse {

    @SerializedName("document_url")
    private String docUrl;

    public String getDocUrl() {
        return docUrl;
    }
}
