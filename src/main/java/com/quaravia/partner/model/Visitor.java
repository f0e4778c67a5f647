/*
 * Plain mutable holder with a getter and setter per field and no checks, so any value, including
 * null dates or a negative count, is kept exactly as given.
 */
package com.quaravia.partner.model;

/**
 * One row of the visitors table: an email address and how often it was seen.
 */
public class Visitor {

    private int id;
    private String email;
    /**
     * Nothing here increments it; whoever records a visit must set the new count.
     */
    private int visitCount;
    private String createdDate;
    private String updatedDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }
}
