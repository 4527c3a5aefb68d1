/*
 * Models one property key that is used in three ways: Room stores it in propertyKeys, Gson fills
 * it by field name from the key listing reply, and Parcelable lets it pass between Android
 * components. Each private field therefore names a column and a JSON key at once, so a rename
 * changes both the table and what the reply fills. writeToParcel and the Parcel constructor must
 * list the fields in the same order, because a Parcel keeps no field names, only a sequence of
 * values.
 */
package com.obdetro.maintainpadcontractor.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * A property key (table propertyKeys). isUpdated is true while the row still has to be uploaded.
 */
@Entity(tableName = "propertyKeys")
public class Key implements Parcelable {

    /**
     * Local row number that Room assigns on insert while it is 0. Gson sets it only if the reply
     * carries an "id" key, and it is distinct from the String keyid.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String keyid;
    private String userName;
    private String propertyAddress;
    private String propertyID;
    private String keyLocation;
    /**
     * Counts and dates are Strings, like every value except id and isUpdated, so no arithmetic or
     * date checks happen in this class.
     */
    private String numberofKeys;
    private String alarmnumber;
    private String submittedBy;
    private String assignedTo;
    private String returnByDate;
    private String assignedBy;
    private String keyStatus;
    private String notes;
    private String date;
    private String baord;
    private String keyColor;
    private String checkedOutDate;
    private String checkedOutTo;
    private String checkOutToId;
    private String checkedInDate;
    private String checkedInOutBy;
    private String propertyName;
    private String created_on;
    private String contact_type;
    private String keyReturnDate;
    /**
     * Room stores this boolean as an integer 0 or 1, while CheckInOut and Contact use "1"/"0"
     * String flags.
     */
    private boolean isUpdated;

    /**
     * Room and Gson build instances through this empty constructor, then fill the fields through
     * setters or by reflection.
     */
    public Key() {
    }

    @Ignore
    protected Key(Parcel in) {
        // The reads must follow writeToParcel exactly. If a String were written after keyid but
        // not read here, userName would take that value and every later field would shift by one,
        // ending with isUpdated being read from the slot meant for keyReturnDate.
        id = in.readInt();
        keyid = in.readString();
        userName = in.readString();
        propertyAddress = in.readString();
        propertyID = in.readString();
        keyLocation = in.readString();
        numberofKeys = in.readString();
        alarmnumber = in.readString();
        submittedBy = in.readString();
        assignedTo = in.readString();
        returnByDate = in.readString();
        assignedBy = in.readString();
        keyStatus = in.readString();
        notes = in.readString();
        date = in.readString();
        // Spelled as it stands because it is both a column name and a JSON key, so it must keep
        // matching the stored table and the reply.
        baord = in.readString();
        keyColor = in.readString();
        checkedOutDate = in.readString();
        checkedOutTo = in.readString();
        checkOutToId = in.readString();
        checkedInDate = in.readString();
        checkedInOutBy = in.readString();
        propertyName = in.readString();
        created_on = in.readString();
        contact_type = in.readString();
        keyReturnDate = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        isUpdated = in.readByte() != 0;
    }

    /**
     * Android looks this field up by the exact name CREATOR to rebuild Key objects from a Parcel.
     */
    public static final Creator<Key> CREATOR = new Creator<Key>() {
        @Override
        public Key createFromParcel(Parcel in) {
            return new Key(in);
        }

        @Override
        public Key[] newArray(int size) {
            // Returns an array of nulls, which the caller fills.
            return new Key[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is ignored. A null String is written as null and read back as null by readString.
        dest.writeInt(id);
        dest.writeString(keyid);
        dest.writeString(userName);
        dest.writeString(propertyAddress);
        dest.writeString(propertyID);
        dest.writeString(keyLocation);
        dest.writeString(numberofKeys);
        dest.writeString(alarmnumber);
        dest.writeString(submittedBy);
        dest.writeString(assignedTo);
        dest.writeString(returnByDate);
        dest.writeString(assignedBy);
        dest.writeString(keyStatus);
        dest.writeString(notes);
        dest.writeString(date);
        dest.writeString(baord);
        dest.writeString(keyColor);
        dest.writeString(checkedOutDate);
        dest.writeString(checkedOutTo);
        dest.writeString(checkOutToId);
        dest.writeString(checkedInDate);
        dest.writeString(checkedInOutBy);
        dest.writeString(propertyName);
        dest.writeString(created_on);
        dest.writeString(contact_type);
        dest.writeString(keyReturnDate);
        // Written last to match the final readByte in the constructor.
        dest.writeByte((byte) (isUpdated ? 1 : 0));
    }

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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPropertyAddress() {
        return propertyAddress;
    }

    public void setPropertyAddress(String propertyAddress) {
        this.propertyAddress = propertyAddress;
    }

    public String getPropertyID() {
        return propertyID;
    }

    public void setPropertyID(String propertyID) {
        this.propertyID = propertyID;
    }

    public String getKeyLocation() {
        return keyLocation;
    }

    public void setKeyLocation(String keyLocation) {
        this.keyLocation = keyLocation;
    }

    public String getNumberofKeys() {
        return numberofKeys;
    }

    public void setNumberofKeys(String numberofKeys) {
        this.numberofKeys = numberofKeys;
    }

    public String getAlarmnumber() {
        return alarmnumber;
    }

    public void setAlarmnumber(String alarmnumber) {
        this.alarmnumber = alarmnumber;
    }

    public String getSubmittedBy() {
        return submittedBy;
    }

    public void setSubmittedBy(String submittedBy) {
        this.submittedBy = submittedBy;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public String getReturnByDate() {
        return returnByDate;
    }

    public void setReturnByDate(String returnByDate) {
        this.returnByDate = returnByDate;
    }

    public String getAssignedBy() {
        return assignedBy;
    }

    public void setAssignedBy(String assignedBy) {
        this.assignedBy = assignedBy;
    }

    public String getKeyStatus() {
        return keyStatus;
    }

    public void setKeyStatus(String keyStatus) {
        this.keyStatus = keyStatus;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBaord() {
        return baord;
    }

    public void setBaord(String baord) {
        this.baord = baord;
    }

    public String getKeyColor() {
        return keyColor;
    }

    public void setKeyColor(String keyColor) {
        this.keyColor = keyColor;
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

    public String getCheckOutToId() {
        return checkOutToId;
    }

    public void setCheckOutToId(String checkOutToId) {
        this.checkOutToId = checkOutToId;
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

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public String getContact_type() {
        return contact_type;
    }

    public void setContact_type(String contact_type) {
        this.contact_type = contact_type;
    }

    public String getKeyReturnDate() {
        return keyReturnDate;
    }

    public void setKeyReturnDate(String keyReturnDate) {
        this.keyReturnDate = keyReturnDate;
    }

    /**
     * The accessor pair drops the field's is prefix. Gson ignores accessors and uses the field
     * name isUpdated as the JSON key.
     */
    public boolean isUpdated() {
        return isUpdated;
    }

    public void setUpdated(boolean updated) {
        isUpdated = updated;
    }
}
