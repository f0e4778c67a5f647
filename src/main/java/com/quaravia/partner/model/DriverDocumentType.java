package com.quaravia.partner.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped kind of document a driver must upload (licence, insurance, ...). Its id is the
 * typeId a DriverDocument carries, which is how the documents screen pairs the two.
 */
public class DriverDocumentType {

    @SerializedName("document_type_id")
    private int id;
    @SerializedName("document_type_name")
    private String name;
    /**
     * 1 when a document of this type needs an expiry date, else 0.
     */
    private int has_expiry;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getHas_expiry() {
        return has_expiry;
    }
}
