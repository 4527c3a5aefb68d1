/*
 * Declares the contact queries Room runs, including the read of rows pending upload and the
 * clearing of synced rows.
 */
package com.obdetro.maintainpadcontractor.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.obdetro.maintainpadcontractor.model.Contact;

import java.util.List;

/**
 * Queries on the contacts table. isUpdated '1' marks contacts still to be uploaded, '0' synced ones.
 */
@Dao
public interface ContactDao {

    @Query("SELECT * FROM contacts WHERE isUpdated = '1'")
    List<Contact> toSyncContacts();

    @Update
    void update(Contact contact);

    @Insert
    void insert(Contact contact);

    @Query("DELETE FROM contacts WHERE isUpdated = '0'")
    void deleteSyncedContacts();

    /**
     * Both values must match; a null argument matches no row, because SQL equality with NULL is
     * never true.
     */
    @Query("SELECT * FROM contacts WHERE contactId = :contactId AND contact_type = :contact_type")
    Contact getContactByIdAndType(String contactId, String contact_type);
}
