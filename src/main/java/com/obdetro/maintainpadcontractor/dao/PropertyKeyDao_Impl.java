/*
 * Runs each PropertyKeyDao call on the given database through the Room runtime. filterKeys returns
 * a LiveData that reruns its query whenever propertyKeys changes; the other reads and all writes
 * run at once on the calling thread. Rows become Key objects in readKey, and entities are bound
 * through bindKey, which insert and update share, so both depend on one order of 27 columns. The
 * isUpdated flag is held in the table as the integer 1 or 0 and in Key as a boolean, converted in
 * bindKey and readKey. Each write commits in its own transaction.
 */
package com.obdetro.maintainpadcontractor.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obdetro.maintainpadcontractor.model.Key;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * PropertyKeyDao implementation, written by hand on the Room 2.2.5 runtime the way Room's annotation
 * processor generates it. The column order in the statements is the one AppDB_Impl creates.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PropertyKeyDao_Impl implements PropertyKeyDao {
  // Database whose connection, transactions and query helpers every method uses.
  private final RoomDatabase __db;

  // Compiles the 27-column INSERT on first use and reuses it.
  private final EntityInsertionAdapter<Key> __insertionAdapterOfKey;

  private final EntityDeletionOrUpdateAdapter<Key> __updateAdapterOfKey;

  // Reused DELETE for deleteSyncKeys; it is acquired and released around each run.
  private final SharedSQLiteStatement __preparedStmtOfDeleteSyncKeys;

  // Builds the adapters only; each compiles its SQL on first use.
  public PropertyKeyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfKey = new EntityInsertionAdapter<Key>(__db) {
      @Override
      public String createQuery() {
        // nullif makes id 0 (a new row) NULL, so SQLite picks the next id.
        return "INSERT OR ABORT INTO `propertyKeys` (`id`,`keyid`,`userName`,`propertyAddress`,`propertyID`,`keyLocation`,`numberofKeys`,`alarmnumber`,`submittedBy`,`assignedTo`,`returnByDate`,`assignedBy`,`keyStatus`,`notes`,`date`,`baord`,`keyColor`,`checkedOutDate`,`checkedOutTo`,`checkOutToId`,`checkedInDate`,`checkedInOutBy`,`propertyName`,`created_on`,`contact_type`,`keyReturnDate`,`isUpdated`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // INSERT OR ABORT: a constraint violation throws out of insert, and the transaction is not
      // committed.
      @Override
      public void bind(SupportSQLiteStatement stmt, Key value) {
        bindKey(stmt, value);
      }
    };
    // Rewrites all 27 columns, isUpdated included, of the row whose id matches; a missing row
    // means no change and no error. The flag is taken from the entity, so updating from a Key
    // whose flag is false leaves the row marked as synced.
    this.__updateAdapterOfKey = new EntityDeletionOrUpdateAdapter<Key>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `propertyKeys` SET `id` = ?,`keyid` = ?,`userName` = ?,`propertyAddress` = ?,`propertyID` = ?,`keyLocation` = ?,`numberofKeys` = ?,`alarmnumber` = ?,`submittedBy` = ?,`assignedTo` = ?,`returnByDate` = ?,`assignedBy` = ?,`keyStatus` = ?,`notes` = ?,`date` = ?,`baord` = ?,`keyColor` = ?,`checkedOutDate` = ?,`checkedOutTo` = ?,`checkOutToId` = ?,`checkedInDate` = ?,`checkedInOutBy` = ?,`propertyName` = ?,`created_on` = ?,`contact_type` = ?,`keyReturnDate` = ?,`isUpdated` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Key value) {
        bindKey(stmt, value);
        // Slot 28 is the WHERE id after the 27 SET values: a key with id 40 updates row 40.
        stmt.bindLong(28, value.getId());
      }
    };
    // Only rows with isUpdated 0 go; rows holding 1 or NULL stay.
    this.__preparedStmtOfDeleteSyncKeys = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM propertyKeys WHERE isUpdated = 0";
      }
    };
  }

  @Override
  public LiveData<List<Key>> filterKeys(final String status) {
    // The query is acquired once and kept for the life of the LiveData, since call reruns it on
    // every table change.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM propertyKeys WHERE keyStatus = ?", 1);
    // A null status binds NULL, and keyStatus = NULL is never true, so the list is then empty.
    bindString(_statement, 1, status);
    // The query runs again on every change to the propertyKeys table while the LiveData is observed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"propertyKeys"}, false, new Callable<List<Key>>() {
      @Override
      public List<Key> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Key> _result = new ArrayList<Key>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(readKey(_cursor));
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement stays bound for the next run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is returned only when the Callable is garbage collected.
        _statement.release();
      }
    });
  }

  @Override
  public void update(final Key key) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfKey.handle(key);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final Key key) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The id SQLite assigns is not written back, so a Key inserted with id 0 still holds 0.
      __insertionAdapterOfKey.insert(key);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Key> toSyncKeys() {
    // Compares isUpdated with the integer 1, the value bindKey stores for a true flag.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM propertyKeys WHERE isUpdated = 1", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sized from the row count; no pending keys gives an empty list, not null.
      final List<Key> _result = new ArrayList<Key>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readKey(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Each call runs the query again and returns its own new list.
  @Override
  public List<Key> getAlltoSync() {
    // Same query as toSyncKeys.
    return toSyncKeys();
  }

  @Override
  public void deleteSyncKeys() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction opens and released after it ends, so later calls reuse the
    // compiled DELETE.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSyncKeys.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSyncKeys.release(_stmt);
    }
  }

  @Override
  public Key getKey(final String keyid) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM propertyKeys WHERE keyid = ?", 1);
    // A null keyid binds NULL and matches nothing, giving null; when several rows match, only the
    // first is read.
    bindString(_statement, 1, keyid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? readKey(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Slots 1 to 27 follow the column list shared by the INSERT and the UPDATE, so adding a column
  // means changing both queries and this method.
  private static void bindKey(SupportSQLiteStatement stmt, Key value) {
    stmt.bindLong(1, value.getId());
    bindString(stmt, 2, value.getKeyid());
    bindString(stmt, 3, value.getUserName());
    bindString(stmt, 4, value.getPropertyAddress());
    bindString(stmt, 5, value.getPropertyID());
    bindString(stmt, 6, value.getKeyLocation());
    bindString(stmt, 7, value.getNumberofKeys());
    bindString(stmt, 8, value.getAlarmnumber());
    bindString(stmt, 9, value.getSubmittedBy());
    bindString(stmt, 10, value.getAssignedTo());
    bindString(stmt, 11, value.getReturnByDate());
    bindString(stmt, 12, value.getAssignedBy());
    bindString(stmt, 13, value.getKeyStatus());
    bindString(stmt, 14, value.getNotes());
    bindString(stmt, 15, value.getDate());
    bindString(stmt, 16, value.getBaord());
    bindString(stmt, 17, value.getKeyColor());
    bindString(stmt, 18, value.getCheckedOutDate());
    bindString(stmt, 19, value.getCheckedOutTo());
    bindString(stmt, 20, value.getCheckOutToId());
    bindString(stmt, 21, value.getCheckedInDate());
    bindString(stmt, 22, value.getCheckedInOutBy());
    bindString(stmt, 23, value.getPropertyName());
    bindString(stmt, 24, value.getCreated_on());
    bindString(stmt, 25, value.getContact_type());
    bindString(stmt, 26, value.getKeyReturnDate());
    // The boolean flag is stored as 1 or 0, the values toSyncKeys and deleteSyncKeys test.
    stmt.bindLong(27, value.isUpdated() ? 1 : 0);
  }

  // Columns are found by name, so the SELECT * order does not matter; a missing column throws
  // IllegalArgumentException.
  private static Key readKey(Cursor cursor) {
    final Key _item = new Key();
    _item.setId(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "id")));
    _item.setKeyid(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "keyid")));
    _item.setUserName(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "userName")));
    _item.setPropertyAddress(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "propertyAddress")));
    _item.setPropertyID(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "propertyID")));
    _item.setKeyLocation(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "keyLocation")));
    _item.setNumberofKeys(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "numberofKeys")));
    _item.setAlarmnumber(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "alarmnumber")));
    _item.setSubmittedBy(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "submittedBy")));
    _item.setAssignedTo(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "assignedTo")));
    _item.setReturnByDate(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "returnByDate")));
    _item.setAssignedBy(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "assignedBy")));
    _item.setKeyStatus(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "keyStatus")));
    _item.setNotes(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "notes")));
    _item.setDate(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "date")));
    _item.setBaord(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "baord")));
    _item.setKeyColor(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "keyColor")));
    _item.setCheckedOutDate(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "checkedOutDate")));
    _item.setCheckedOutTo(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "checkedOutTo")));
    _item.setCheckOutToId(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "checkOutToId")));
    _item.setCheckedInDate(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "checkedInDate")));
    _item.setCheckedInOutBy(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "checkedInOutBy")));
    _item.setPropertyName(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "propertyName")));
    _item.setCreated_on(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "created_on")));
    _item.setContact_type(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "contact_type")));
    _item.setKeyReturnDate(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "keyReturnDate")));
    // Any non-zero value reads as true: 1 and 2 both give true, and 0 gives false.
    _item.setUpdated(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isUpdated")) != 0);
    return _item;
  }

  // The string binder does not accept null, so null fields are bound as SQL NULL.
  private static void bindString(SupportSQLiteProgram program, int index, String value) {
    if (value == null) {
      program.bindNull(index);
    } else {
      program.bindString(index, value);
    }
  }
}
