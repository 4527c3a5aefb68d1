/*
 * Runs each ContactDao call on the given database through the Room runtime. Rows become Contact
 * objects in readContact, and inserts and updates bind ten fields through bindContact, so both
 * statements share one column order. Each write commits inside its own transaction and rolls back
 * if the statement throws. Pooled queries and shared statements are returned in finally blocks.
 */
package com.obdetro.maintainpadcontractor.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obdetro.maintainpadcontractor.model.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * ContactDao implementation, written by hand on the Room 2.2.5 runtime the way Room's annotation
 * processor generates it. The column order in the statements is the one AppDB_Impl creates.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactDao_Impl implements ContactDao {
  private final RoomDatabase __db;

  // Insert statement, compiled on first use and reused by each insert.
  private final EntityInsertionAdapter<Contact> __insertionAdapterOfContact;

  private final EntityDeletionOrUpdateAdapter<Contact> __updateAdapterOfContact;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSyncedContacts;

  public ContactDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContact = new EntityInsertionAdapter<Contact>(__db) {
      @Override
      public String createQuery() {
        // nullif makes id 0 (a new row) NULL, so SQLite picks the next id.
        return "INSERT OR ABORT INTO `contacts` (`id`,`contactId`,`contact_title`,`isUpdated`,`email`,`mobile_number`,`address2`,`postCode`,`contact_type`,`app_contact_type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      // INSERT OR ABORT: a constraint violation throws out of insert, and the surrounding
      // transaction is not committed.
      @Override
      public void bind(SupportSQLiteStatement stmt, Contact value) {
        bindContact(stmt, value);
      }
    };
    // Rewrites all ten columns of the row whose id matches; when no row has that id, nothing
    // changes.
    this.__updateAdapterOfContact = new EntityDeletionOrUpdateAdapter<Contact>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `contacts` SET `id` = ?,`contactId` = ?,`contact_title` = ?,`isUpdated` = ?,`email` = ?,`mobile_number` = ?,`address2` = ?,`postCode` = ?,`contact_type` = ?,`app_contact_type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Contact value) {
        bindContact(stmt, value);
        // Slot 11 is the WHERE id: a contact with id 3 updates row 3.
        stmt.bindLong(11, value.getId());
      }
    };
    // Reused DELETE for deleteSyncedContacts; rows whose isUpdated is NULL or '1' remain.
    this.__preparedStmtOfDeleteSyncedContacts = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM contacts WHERE isUpdated = '0'";
      }
    };
  }

  @Override
  public List<Contact> toSyncContacts() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM contacts WHERE isUpdated = '1'", 0);
    // Throws IllegalStateException when the thread is inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // An empty pending set gives an empty list, never null.
      final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readContact(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void update(final Contact contact) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfContact.handle(contact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final Contact contact) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Generated ids are not copied back into the Contact, so a new contact keeps id 0 after the
      // insert.
      __insertionAdapterOfContact.insert(contact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSyncedContacts() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction opens and released after it ends, so the compiled DELETE is
    // reused next time.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSyncedContacts.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSyncedContacts.release(_stmt);
    }
  }

  @Override
  public Contact getContactByIdAndType(final String contactId, final String contact_type) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM contacts WHERE contactId = ? AND contact_type = ?", 2);
    // bindString binds a null id or type as NULL, and contactId = NULL is never true, so the
    // result is then null.
    bindString(_statement, 1, contactId);
    bindString(_statement, 2, contact_type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Only the first row is read when several share the id and type.
      return _cursor.moveToFirst() ? readContact(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Slots 1 to 10 match the INSERT and UPDATE column lists; adding a column means changing both
  // queries and this method.
  private static void bindContact(SupportSQLiteStatement stmt, Contact value) {
    stmt.bindLong(1, value.getId());
    bindString(stmt, 2, value.getContactId());
    bindString(stmt, 3, value.getContact_title());
    bindString(stmt, 4, value.getIsUpdated());
    bindString(stmt, 5, value.getEmail());
    bindString(stmt, 6, value.getMobile_number());
    bindString(stmt, 7, value.getAddress2());
    bindString(stmt, 8, value.getPostCode());
    bindString(stmt, 9, value.getContact_type());
    bindString(stmt, 10, value.getApp_contact_type());
  }

  // Columns are found by name, independent of the SELECT * order; a missing column throws
  // IllegalArgumentException.
  private static Contact readContact(Cursor cursor) {
    final Contact _item = new Contact();
    _item.setId(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "id")));
    _item.setContactId(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "contactId")));
    _item.setContact_title(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "contact_title")));
    _item.setIsUpdated(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "isUpdated")));
    _item.setEmail(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "email")));
    _item.setMobile_number(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "mobile_number")));
    _item.setAddress2(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "address2")));
    _item.setPostCode(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "postCode")));
    _item.setContact_type(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "contact_type")));
    _item.setApp_contact_type(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "app_contact_type")));
    return _item;
  }

  // Null strings cannot go to the string binder, so they are bound as SQL NULL.
  private static void bindString(SupportSQLiteProgram program, int index, String value) {
    if (value == null) {
      program.bindNull(index);
    } else {
      program.bindString(index, value);
    }
  }
}
