/*
 * Gson model of one driver document, with its JSON keys mapped by SerializedName. Equality and the
 * hash code depend only on typeId, so documents of the same type count as equal whatever their id,
 * URL, flags or dates. A HashSet therefore keeps one document per type, and List.contains or
 * indexOf finds an entry by its type alone. The typeId constructor makes an instance that is
 * enough for such lookups.
 */
package com.quaravia.partner.model;

import com.google.gson.annotations.SerializedName;

public class DriverDocument {
    @SerializedName("doc_id")
    private int id;
    @SerializedName("document_name")
    private String name;
    @SerializedName("driver_id")
    private int driverId;
    @SerializedName("document_type_id")
    private int typeId;
    @SerializedName("expiry_date")
    private String expiryDate;
    @SerializedName("document_url")
    private String docUrl;
    @SerializedName("is_verified")
    private int isVerified;
    @SerializedName("is_valid")
    private int isValid;
    @SerializedName("date_added")
    private String dateAdded;
    @SerializedName("date_verified")
    private String dateVerified;
    /**
     * This field has no annotation, so Gson uses the field name as its JSON key. Because the class
     * has a no-argument constructor, the initializer runs, and 1 stays when the key is absent.
     */
    public int uploadStatus = 1;

    public DriverDocument() {
    }

    /**
     * Only typeId is set, which is all that equals and hashCode read.
     */
    public DriverDocument(int typeId) {
        this.typeId = typeId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getDocUrl() {
        return docUrl;
    }

    public void setDocUrl(String docUrl) {
        this.docUrl = docUrl;
    }

    public int getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(int isVerified) {
        this.isVerified = isVerified;
    }

    public int getIsValid() {
        return isValid;
    }

    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getDateVerified() {
        return dateVerified;
    }

    public void setDateVerified(String dateVerified) {
        this.dateVerified = dateVerified;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so an instance of a subclass never equals a
        // plain DriverDocument.
        if (o == null || getClass() != o.getClass()) return false;

        DriverDocument that = (DriverDocument) o;

        return typeId == that.typeId;

    }

    @Override
    public int hashCode() {
        // Returning typeId keeps the hash consistent with equals; for example, two documents with
        // typeId 3 both hash to 3.
        return typeId;
    }

}
