/*
 * Carries one key movement as a Room row and as a plain holder for the screens. Every value except
 * the generated id is an unchecked String, and the class only stores and returns what it is given,
 * so the formats of dates, signatures and flags are set by the callers.
 */
package com.obdetro.maintainpadcontractor.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One key sign-out (status "1") or sign-in (status "0") record (table CheckInOut). isUpdated is
 * "1" while the record still has to be uploaded and "0" once it is synced.
 */
@Entity(tableName = "CheckInOut")
public class CheckInOut {

    /**
     * Local row number that Room assigns on insert while it is still 0, the value a new object
     * starts with. It is separate from the String keyid.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    /**
     * Room maps each private field to a column of the same name through its getter and setter, so
     * renaming a field or its accessor pair changes the table.
     */
    private String keyid;
    private String checkedOutTo;
    private String checkedInDate;
    private String checkedInOutBy;
    private String checkedOutDate;
    /**
     * The three signature fields are opaque Strings here, and nothing checks their content or size
     * before they are stored.
     */
    private String checkout_sign;
    private String returner_sign;
    private String collector_sign;
    /**
     * The "1"/"0" status is a String, not an int or enum, so compare it with equals.
     */
    private String status;
    private String userId;
    private String userName;
    /**
     * Key uses a boolean for this flag, but here it is a String, so code that picks out unsynced
     * rows must test for the text "1".
     */
    private String isUpdated;
    private String contact_type;
    private String return_by_date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKeyid() {
        return keyid;
    }

    public void setKeyid(String keyid) {
        this.keyid = keyid;
    }

    public String getCheckedOutTo() {
        return checkedOutTo;
    }

    public void setCheckedOutTo(String checkedOutTo) {
        this.checkedOutTo = checkedOutTo;
    }

    public String getCheckedInDate() {
        return checkedInDate;
    }

    public void setCheckedInDate(String checkedInDate) {
        this.checkedInDate = checkedInDate;
    }

    public String getCheckedInOutBy() {
        return checkedInOutBy;
    }

    public void setCheckedInOutBy(String checkedInOutBy) {
        this.checkedInOutBy = checkedInOutBy;
    }

    public String getCheckedOutDate() {
        return checkedOutDate;
    }

    public void setCheckedOutDate(String checkedOutDate) {
        this.checkedOutDate = checkedOutDate;
    }

    public String getCheckout_sign() {
        return checkout_sign;
    }

    public void setCheckout_sign(String checkout_sign) {
        this.checkout_sign = checkout_sign;
    }

    public String getReturner_sign() {
        return returner_sign;
    }

    public void setReturner_sign(String returner_sign) {
        this.returner_sign = returner_sign;
    }

    public String getCollector_sign() {
        return collector_sign;
    }

    public void setCollector_sign(String collector_sign) {
        this.collector_sign = collector_sign;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIsUpdated() {
        return isUpdated;
    }

    public void setIsUpdated(String isUpdated) {
        this.isUpdated = isUpdated;
    }

    public String getContact_type() {
        return contact_type;
    }

    public void setContact_type(String contact_type) {
        this.contact_type = contact_type;
    }

    public String getReturn_by_date() {
        return return_by_date;
    }

    public void setReturn_by_date(String return_by_date) {
        this.return_by_date = return_by_date;
    }
}
