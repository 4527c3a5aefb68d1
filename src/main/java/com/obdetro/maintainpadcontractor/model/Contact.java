/*
 * Holds one contact row for Room and the app, storing only the Strings it is given. Room maps each
 * private field to a column of the same name through its getter and setter.
 */
package com.obdetro.maintainpadcontractor.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A contact keys are signed out to (table contacts). isUpdated is "1" while the row still has to be
 * uploaded and "0" once it is synced.
 */
@Entity(tableName = "contacts")
public class Contact {

    /**
     * Local row number that Room assigns on insert while it is 0. It is distinct from the String
     * contactId.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String contactId;
    private String contact_title;
    /**
     * This flag is a String, so a test for unsynced rows must compare it against the text "1"
     * rather than a number or boolean.
     */
    private String isUpdated;
    private String email;
    /**
     * Phone, email, address and post code are stored without any format check.
     */
    private String mobile_number;
    private String address2;
    private String postCode;
    /**
     * contact_type and app_contact_type are two independent Strings, and setting one never changes
     * the other.
     */
    private String contact_type;
    private String app_contact_type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContact_title() {
        return contact_title;
    }

    public void setContact_title(String contact_title) {
        this.contact_title = contact_title;
    }

    public String getIsUpdated() {
        return isUpdated;
    }

    public void setIsUpdated(String isUpdated) {
        this.isUpdated = isUpdated;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getContact_type() {
        return contact_type;
    }

    public void setContact_type(String contact_type) {
        this.contact_type = contact_type;
    }

    public String getApp_contact_type() {
        return app_contact_type;
    }

    public void setApp_contact_type(String app_contact_type) {
        this.app_contact_type = app_contact_type;
    }
}
