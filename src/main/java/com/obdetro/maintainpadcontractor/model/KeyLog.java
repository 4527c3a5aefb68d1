/*
 * Holds one history entry that Gson fills by field name from the history reply and Room stores
 * with one column per field. All values except id are Strings kept exactly as received, and the
 * class has no logic beyond its accessors.
 */
package com.obdetro.maintainpadcontractor.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One entry of the key history downloaded from the server (table keyHistory).
 */
@Entity(tableName = "keyHistory")
public class KeyLog {

    /**
     * Assigned by Room on insert while it is 0. Gson overwrites it only when the reply has an "id"
     * key.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String keyid;
    private String collector;
    /**
     * This is a String, so compare it with equals; this class enforces no set of allowed values.
     */
    private String status;
    private String checkedOutDate;
    private String checkedOutTo;
    private String checkedInOutBy;
    /**
     * checkOut and checkedOutDate are separate fields, and neither is derived from the other.
     */
    private String checkOut;
    private String propertyAddress;
    private String checkedInDate;
    /**
     * The snake_case name is both the column and the JSON key, so it must keep matching the reply.
     */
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

    public String getCollector() {
        return collector;
    }

    public void setCollector(String collector) {
        this.collector = collector;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCheckedOutDate() {
        return checkedOutDate;
    }

    public void setCheckedOutDate(String checkedOutDate) {
        this.checkedOutDate = checkedOutDate;
    }

    public String getCheckedOutTo() {
        return checkedOutTo;
    }

    public void setCheckedOutTo(String checkedOutTo) {
        this.checkedOutTo = checkedOutTo;
    }

    public String getCheckedInOutBy() {
        return checkedInOutBy;
    }

    public void setCheckedInOutBy(String checkedInOutBy) {
        this.checkedInOutBy = checkedInOutBy;
    }

    public String getCheckOut() {
        return checkOut;
    }

    public void setCheckOut(String checkOut) {
        this.checkOut = checkOut;
    }

    public String getPropertyAddress() {
        return propertyAddress;
    }

    public void setPropertyAddress(String propertyAddress) {
        this.propertyAddress = propertyAddress;
    }

    public String getCheckedInDate() {
        return checkedInDate;
    }

    public void setCheckedInDate(String checkedInDate) {
        this.checkedInDate = checkedInDate;
    }

    public String getReturn_by_date() {
        return return_by_date;
    }

    public void setReturn_by_date(String return_by_date) {
        this.return_by_date = return_by_date;
    }
}
