/*
 * Runs each KeyLogDao call on the given database through the Room runtime. getKeyHistory returns a
 * LiveData that reruns its query when the table changes, while the other reads and all writes run
 * at once on the calling thread. Rows become KeyLog objects in readKeyLog, and inserts and updates
 * bind eleven fields through bindKeyLog, so both statements share one column order. Each write
 * commits in its own transaction.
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

import com.obdetro.maintainpadcontractor.model.KeyLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * KeyLogDao implementation, written by hand on the Room 2.2.5 runtime the way Room's annotation
 * processor generates it. The column order in the statements is the one AppDB_Impl creates.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class KeyLogDao_Impl implements KeyLogDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<KeyLog> __insertionAdapterOfKeyLog;

  private final EntityDeletionOrUpdateAdapter<KeyLog> __updateAdapterOfKeyLog;

  private final SharedSQLiteStatement __preparedStmtOfDeletekeyHistory;

  // No SQL is compiled here; each adapter and shared statement compiles on first use.
  public KeyLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfKeyLog = new EntityInsertionAdapter<KeyLog>(__db) {
      @Override
      public String createQuery() {
        // nullif makes id 0 (a new row) NULL, so SQLite picks the next id.
        return "INSERT OR ABORT INTO `keyHistory` (`id`,`keyid`,`collector`,`status`,`checkedOutDate`,`checkedOutTo`,`checkedInOutBy`,`checkOut`,`propertyAddress`,`checkedInDate`,`return_by_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KeyLog value) {
        bindKeyLog(stmt, value);
      }
    };
    // Rewrites all eleven columns of the row whose id matches; no matching row means no change and
    // no error.
    this.__updateAdapterOfKeyLog = new EntityDeletionOrUpdateAdapter<KeyLog>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `keyHistory` SET `id` = ?,`keyid` = ?,`collector` = ?,`status` = ?,`checkedOutDate` = ?,`checkedOutTo` = ?,`checkedInOutBy` = ?,`checkOut` = ?,`propertyAddress` = ?,`checkedInDate` = ?,`return_by_date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KeyLog value) {
        bindKeyLog(stmt, value);
        // Slot 12 is the WHERE id: a log with id 5 updates row 5.
        stmt.bindLong(12, value.getId());
      }
    };
    // Deletes every row in keyHistory; no column decides which rows stay.
    this.__preparedStmtOfDeletekeyHistory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM keyHistory";
      }
    };
  }

  @Override
  public LiveData<List<KeyLog>> getKeyHistory() {
    // The query is acquired once and kept for the whole life of the LiveData, because call runs
    // again on each table change.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM keyHistory", 0);
    // The query runs again on every change to the keyHistory table while the LiveData is observed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"keyHistory"}, false, new Callable<List<KeyLog>>() {
      @Override
      public List<KeyLog> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // An empty table yields an empty list.
          final List<KeyLog> _result = new ArrayList<KeyLog>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(readKeyLog(_cursor));
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement must stay bound for the next run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query goes back only when the Callable is garbage collected.
        _statement.release();
      }
    });
  }

  @Override
  public KeyLog getkeyHistory(final int id) {
    // Returns the first row with that id, or null when none exists.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM keyHistory WHERE id = ?", 1);
    _statement.bindLong(1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? readKeyLog(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deletekeyHistory() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after it ends, so the compiled DELETE is
    // reused.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletekeyHistory.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletekeyHistory.release(_stmt);
    }
  }

  @Override
  public void update(final KeyLog keyLog) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfKeyLog.handle(keyLog);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final KeyLog keyLog) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // INSERT OR ABORT: a constraint violation throws, and the generated id is not written back
      // into keyLog.
      __insertionAdapterOfKeyLog.insert(keyLog);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Slots 1 to 11 match the INSERT and UPDATE column lists, so a new column changes both queries
  // and this method.
  private static void bindKeyLog(SupportSQLiteStatement stmt, KeyLog value) {
    stmt.bindLong(1, value.getId());
    bindString(stmt, 2, value.getKeyid());
    bindString(stmt, 3, value.getCollector());
    bindString(stmt, 4, value.getStatus());
    bindString(stmt, 5, value.getCheckedOutDate());
    bindString(stmt, 6, value.getCheckedOutTo());
    bindString(stmt, 7, value.getCheckedInOutBy());
    bindString(stmt, 8, value.getCheckOut());
    bindString(stmt, 9, value.getPropertyAddress());
    bindString(stmt, 10, value.getCheckedInDate());
    bindString(stmt, 11, value.getReturn_by_date());
  }

  // Columns are found by name, so the SELECT * order does not matter; a missing column throws
  // IllegalArgumentException.
  private static KeyLog readKeyLog(Cursor cursor) {
    final KeyLog _item = new KeyLog();
    _item.setId(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "id")));
    _item.setKeyid(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "keyid")));
    _item.setCollector(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "collector")));
    _item.setStatus(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "status")));
    _item.setCheckedOutDate(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "checkedOutDate")));
    _item.setCheckedOutTo(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "checkedOutTo")));
    _item.setCheckedInOutBy(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "checkedInOutBy")));
    _item.setCheckOut(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "checkOut")));
    _item.setPropertyAddress(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "propertyAddress")));
    _item.setCheckedInDate(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "checkedInDate")));
    _item.setReturn_by_date(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "return_by_date")));
    return _item;
  }

  // Null strings are bound as SQL NULL because the string binder does not accept null.
  private static void bindString(SupportSQLiteProgram program, int index, String value) {
    if (value == null) {
      program.bindNull(index);
    } else {
      program.bindString(index, value);
    }
  }
}
