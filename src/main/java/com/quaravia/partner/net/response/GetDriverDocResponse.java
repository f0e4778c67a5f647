/*
 * Models the driver-documents reply, which holds the driver_docs list and the document_types list
 * inside one data object.
 */
package com.quaravia.partner.net.response;

import com.quaravia.partner.model.DriverDocument;
import com.quaravia.partner.model.DriverDocumentType;
import com.quaravia.partner.net.TResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetDriverDocResponse extends TResponse {

    /**
     * This field has no annotation, so a name-based mapper reads it from the key data, which
     * matches the field name, and renaming the field changes the key.
     */
    private GetDriverDocResponseData data;

    public void setData(GetDriverDocResponseData data) {
        this.data = data;
    }

    public GetDriverDocResponseData getData() {
        return data;
    }

    public class GetDriverDocResponseData{

        @SerializedName("driver_docs")
        public List<DriverDocument> documentList;

        @SerializedName("document_types")
        public List<DriverDocumentType> documentTypeList;
    }
}
