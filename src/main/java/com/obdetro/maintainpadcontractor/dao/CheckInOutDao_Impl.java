/*
 * Carries out each CheckInOutDao call with the Room runtime on the given database. Reads turn
 * cursor rows into CheckInOut objects through readCheckInOut, and inserts and updates bind the
 * same fifteen fields through bindCheckInOut, so both statements depend on one column order. Each
 * write runs in its own transaction, which commits only when setTransactionSuccessful is reached
 * before endTransaction, so a throwing statement leaves the table unchanged. Pooled queries and
 * shared statements are released in finally blocks, on success or failure.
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

import com.obdetro.maintainpadcontractor.model.CheckInOut;

import java.util.ArrayList;
import java.util.List;

/**
 * CheckInOutDao implementation, written by hand on the Room 2.2.5 runtime the way Room's annotation
 * processor generates it. The column order in the statements is the one AppDB_Impl creates.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CheckInOutDao_Impl implements CheckInOutDao {
  // Database whose connection, transactions and query helpers every method uses.
  private final RoomDatabase __db;

  // Compiles its INSERT on first use and reuses it across insert calls.
  private final EntityInsertionAdapter<CheckInOut> __insertionAdapterOfCheckInOut;

  private final EntityDeletionOrUpdateAdapter<CheckInOut> __updateAdapterOfCheckInOut;

  // Reused DELETE statement for deleteSync; it is acquired and released around each run.
  private final SharedSQLiteStatement __preparedStmtOfDeleteSync;

  public CheckInOutDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCheckInOut = new EntityInsertionAdapter<CheckInOut>(__db) {
      @Override
      public String createQuery() {
        // nullif makes id 0 (a new row) NULL, so SQLite picks the next id.
        return "INSERT OR ABORT INTO `CheckInOut` (`id`,`keyid`,`checkedOutTo`,`checkedInDate`,`checkedInOutBy`,`checkedOutDate`,`checkout_sign`,`returner_sign`,`collector_sign`,`status`,`userId`,`userName`,`isUpdated`,`contact_type`,`return_by_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // INSERT OR ABORT: a row that breaks a table constraint throws out of insert, and the
      // transaction rolls back.
      @Override
      public void bind(SupportSQLiteStatement stmt, CheckInOut value) {
        bindCheckInOut(stmt, value);
      }
    };
    // Writes every column, id included, to the row whose id matches; a missing row changes nothing
    // and raises no error.
    this.__updateAdapterOfCheckInOut = new EntityDeletionOrUpdateAdapter<CheckInOut>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `CheckInOut` SET `id` = ?,`keyid` = ?,`checkedOutTo` = ?,`checkedInDate` = ?,`checkedInOutBy` = ?,`checkedOutDate` = ?,`checkout_sign` = ?,`returner_sign` = ?,`collector_sign` = ?,`status` = ?,`userId` = ?,`userName` = ?,`isUpdated` = ?,`contact_type` = ?,`return_by_date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CheckInOut value) {
        bindCheckInOut(stmt, value);
        // Slot 16 is the WHERE id after the fifteen SET values: an entity with id 12 rewrites row
        // 12 and sets its id to 12 again.
        stmt.bindLong(16, value.getId());
      }
    };
    this.__preparedStmtOfDeleteSync = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM CheckInOut WHERE isUpdated = '0'";
      }
    };
  }

  // Returns the first row with that id, or null when there is none.
  @Override
  public CheckInOut getCheckIn(final int id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM CheckInOut WHERE id = ?", 1);
    _statement.bindLong(1, id);
    // Throws IllegalStateException if this thread is inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    // false keeps the cursor as SQLite returns it, without copying it into memory; null means no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? readCheckInOut(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CheckInOut> toSyncCheckIn() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM CheckInOut WHERE isUpdated = '1'", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sized from the row count; with no pending rows the method returns an empty list, not null.
      final List<CheckInOut> _result = new ArrayList<CheckInOut>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readCheckInOut(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same adapter and transaction as update; both write all columns of the row matching the
  // entity's id.
  @Override
  public void updateCheckIn(final CheckInOut checkInOut) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfCheckInOut.handle(checkInOut);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSync() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction opens and given back after it ends, so later
    // calls reuse the compiled DELETE.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSync.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSync.release(_stmt);
    }
  }

  // The id SQLite assigns is neither returned nor written back, so an entity passed with id 0
  // still holds 0 afterwards.
  @Override
  public void insert(final CheckInOut checkInOut) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCheckInOut.insert(checkInOut);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final CheckInOut checkInOut) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfCheckInOut.handle(checkInOut);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Slots 1 to 15 follow the column list shared by the INSERT and the UPDATE, so a new column
  // needs both queries and this method changed together.
  private static void bindCheckInOut(SupportSQLiteStatement stmt, CheckInOut value) {
    stmt.bindLong(1, value.getId());
    bindString(stmt, 2, value.getKeyid());
    bindString(stmt, 3, value.getCheckedOutTo());
    bindString(stmt, 4, value.getCheckedInDate());
    bindString(stmt, 5, value.getCheckedInOutBy());
    bindString(stmt, 6, value.getCheckedOutDate());
    bindString(stmt, 7, value.getCheckout_sign());
    bindString(stmt, 8, value.getReturner_sign());
    bindString(stmt, 9, value.getCollector_sign());
    bindString(stmt, 10, value.getStatus());
    bindString(stmt, 11, value.getUserId());
    bindString(stmt, 12, value.getUserName());
    bindString(stmt, 13, value.getIsUpdated());
    bindString(stmt, 14, value.getContact_type());
    bindString(stmt, 15, value.getReturn_by_date());
  }

  // Finds each column by name, so the column order of SELECT * does not matter; a column the table
  // lacks throws IllegalArgumentException.
  private static CheckInOut readCheckInOut(Cursor cursor) {
    final CheckInOut _item = new CheckInOut();
    _item.setId(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "id")));
    _item.setKeyid(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "keyid")));
    _item.setCheckedOutTo(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "checkedOutTo")));
    _item.setCheckedInDate(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "checkedInDate")));
    _item.setCheckedInOutBy(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "checkedInOutBy")));
    _item.setCheckedOutDate(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "checkedOutDate")));
    _item.setCheckout_sign(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "checkout_sign")));
    _item.setReturner_sign(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "returner_sign")));
    _item.setCollector_sign(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "collector_sign")));
    _item.setStatus(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "status")));
    _item.setUserId(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "userId")));
    _item.setUserName(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "userName")));
    _item.setIsUpdated(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "isUpdated")));
    _item.setContact_type(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "contact_type")));
    _item.setReturn_by_date(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "return_by_date")));
    return _item;
  }

  // The underlying string binder rejects null, so a null field is bound as SQL NULL instead.
  private static void bindString(SupportSQLiteProgram program, int index, String value) {
    if (value == null) {
      program.bindNull(index);
    } else {
      program.bindString(index, value);
    }
  }
}
