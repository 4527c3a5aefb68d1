/*
 * Implements AppDB as a Room database over four tables: propertyKeys, contacts, CheckInOut and
 * keyHistory. Room calls createOpenHelper and createInvalidationTracker while building the AppDB
 * instance. The open callback then runs one of three paths: createAllTables for a new file,
 * dropAllTables followed by createAllTables for a destructive fallback, or validateMigration after
 * migrating. Each DAO getter builds its DAO lazily and caches one instance per database. Table and
 * column names must match exactly across createAllTables, validateMigration, dropAllTables,
 * clearAllTables and the tracker list, or opening, validation or change tracking breaks.
 */
package com.obdetro.maintainpadcontractor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.obdetro.maintainpadcontractor.dao.CheckInOutDao;
import com.obdetro.maintainpadcontractor.dao.CheckInOutDao_Impl;
import com.obdetro.maintainpadcontractor.dao.ContactDao;
import com.obdetro.maintainpadcontractor.dao.ContactDao_Impl;
import com.obdetro.maintainpadcontractor.dao.KeyLogDao;
import com.obdetro.maintainpadcontractor.dao.KeyLogDao_Impl;
import com.obdetro.maintainpadcontractor.dao.PropertyKeyDao;
import com.obdetro.maintainpadcontractor.dao.PropertyKeyDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDB_Impl extends AppDB {
  // Each DAO field is volatile so that the unlocked first read in its getter sees a fully
  // constructed instance published by another thread. Each field stays null until its getter is
  // first called.
  private volatile PropertyKeyDao _propertyKeyDao;

  private volatile ContactDao _contactDao;

  private volatile CheckInOutDao _checkInOutDao;

  private volatile KeyLogDao _keyLogDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is given schema version 40. The first hash passed after the delegate must equal
    // the value that createAllTables writes into room_master_table, because Room compares the
    // stored hash with it when it opens the database.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(40) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column here except id and isUpdated is nullable TEXT, dates and numberofKeys
        // included. In this table isUpdated is INTEGER NOT NULL, whereas contacts and CheckInOut
        // store isUpdated as nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `propertyKeys` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `keyid` TEXT, `userName` TEXT, `propertyAddress` TEXT, `propertyID` TEXT, `keyLocation` TEXT, `numberofKeys` TEXT, `alarmnumber` TEXT, `submittedBy` TEXT, `assignedTo` TEXT, `returnByDate` TEXT, `assignedBy` TEXT, `keyStatus` TEXT, `notes` TEXT, `date` TEXT, `baord` TEXT, `keyColor` TEXT, `checkedOutDate` TEXT, `checkedOutTo` TEXT, `checkOutToId` TEXT, `checkedInDate` TEXT, `checkedInOutBy` TEXT, `propertyName` TEXT, `created_on` TEXT, `contact_type` TEXT, `keyReturnDate` TEXT, `isUpdated` INTEGER NOT NULL)");
        // The contacts table has 10 columns. Only id is NOT NULL, as the autoincrement primary
        // key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contacts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contactId` TEXT, `contact_title` TEXT, `isUpdated` TEXT, `email` TEXT, `mobile_number` TEXT, `address2` TEXT, `postCode` TEXT, `contact_type` TEXT, `app_contact_type` TEXT)");
        // The CheckInOut table has 15 columns. The three signature columns are plain nullable TEXT
        // like the rest.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CheckInOut` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `keyid` TEXT, `checkedOutTo` TEXT, `checkedInDate` TEXT, `checkedInOutBy` TEXT, `checkedOutDate` TEXT, `checkout_sign` TEXT, `returner_sign` TEXT, `collector_sign` TEXT, `status` TEXT, `userId` TEXT, `userName` TEXT, `isUpdated` TEXT, `contact_type` TEXT, `return_by_date` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `keyHistory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `keyid` TEXT, `collector` TEXT, `status` TEXT, `checkedOutDate` TEXT, `checkedOutTo` TEXT, `checkedInOutBy` TEXT, `checkOut` TEXT, `propertyAddress` TEXT, `checkedInDate` TEXT, `return_by_date` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash that Room reads back on each open. dropAllTables leaves
        // room_master_table in place, so INSERT OR REPLACE overwrites the old row rather than
        // adding a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d9feb9da22273b30c8f1eef18f84e68a\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Room calls this when it recreates the schema destructively, as AppDB's builder permits.
        // IF EXISTS lets it run on a file where some tables were never created. room_master_table
        // is kept because createAllTables replaces its row.
        _db.execSQL("DROP TABLE IF EXISTS `propertyKeys`");
        _db.execSQL("DROP TABLE IF EXISTS `contacts`");
        _db.execSQL("DROP TABLE IF EXISTS `CheckInOut`");
        _db.execSQL("DROP TABLE IF EXISTS `keyHistory`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs only after the tables are first created. mCallbacks may be null, so the loop that
        // forwards to builder callbacks is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the invalidation tracker is initialised, because the
        // tracker prepares its tracking on this connection. Builder callbacks run last so they
        // receive a database that is ready to use.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Runs after Room applies a migration. For each table it builds the expected shape and
        // compares it with the live one, and throws IllegalStateException showing both shapes on
        // any difference. Each Column takes a name, an SQL type, a NOT NULL flag and a primary-key
        // position, which is 1 for id and 0 for every other column. The map capacity matches the
        // column count, 27 for propertyKeys.
        final HashMap<String, TableInfo.Column> _columnsPropertyKeys = new HashMap<String, TableInfo.Column>(27);
        _columnsPropertyKeys.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPropertyKeys.put("keyid", new TableInfo.Column("keyid", "TEXT", false, 0));
        _columnsPropertyKeys.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
        _columnsPropertyKeys.put("propertyAddress", new TableInfo.Column("propertyAddress", "TEXT", false, 0));
        _columnsPropertyKeys.put("propertyID", new TableInfo.Column("propertyID", "TEXT", false, 0));
        _columnsPropertyKeys.put("keyLocation", new TableInfo.Column("keyLocation", "TEXT", false, 0));
        _columnsPropertyKeys.put("numberofKeys", new TableInfo.Column("numberofKeys", "TEXT", false, 0));
        _columnsPropertyKeys.put("alarmnumber", new TableInfo.Column("alarmnumber", "TEXT", false, 0));
        _columnsPropertyKeys.put("submittedBy", new TableInfo.Column("submittedBy", "TEXT", false, 0));
        _columnsPropertyKeys.put("assignedTo", new TableInfo.Column("assignedTo", "TEXT", false, 0));
        _columnsPropertyKeys.put("returnByDate", new TableInfo.Column("returnByDate", "TEXT", false, 0));
        _columnsPropertyKeys.put("assignedBy", new TableInfo.Column("assignedBy", "TEXT", false, 0));
        _columnsPropertyKeys.put("keyStatus", new TableInfo.Column("keyStatus", "TEXT", false, 0));
        _columnsPropertyKeys.put("notes", new TableInfo.Column("notes", "TEXT", false, 0));
        _columnsPropertyKeys.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsPropertyKeys.put("baord", new TableInfo.Column("baord", "TEXT", false, 0));
        _columnsPropertyKeys.put("keyColor", new TableInfo.Column("keyColor", "TEXT", false, 0));
        _columnsPropertyKeys.put("checkedOutDate", new TableInfo.Column("checkedOutDate", "TEXT", false, 0));
        _columnsPropertyKeys.put("checkedOutTo", new TableInfo.Column("checkedOutTo", "TEXT", false, 0));
        _columnsPropertyKeys.put("checkOutToId", new TableInfo.Column("checkOutToId", "TEXT", false, 0));
        _columnsPropertyKeys.put("checkedInDate", new TableInfo.Column("checkedInDate", "TEXT", false, 0));
        _columnsPropertyKeys.put("checkedInOutBy", new TableInfo.Column("checkedInOutBy", "TEXT", false, 0));
        _columnsPropertyKeys.put("propertyName", new TableInfo.Column("propertyName", "TEXT", false, 0));
        _columnsPropertyKeys.put("created_on", new TableInfo.Column("created_on", "TEXT", false, 0));
        _columnsPropertyKeys.put("contact_type", new TableInfo.Column("contact_type", "TEXT", false, 0));
        _columnsPropertyKeys.put("keyReturnDate", new TableInfo.Column("keyReturnDate", "TEXT", false, 0));
        // This must stay notNull=true to match INTEGER NOT NULL in createAllTables. Otherwise
        // every migrated database fails this check.
        _columnsPropertyKeys.put("isUpdated", new TableInfo.Column("isUpdated", "INTEGER", true, 0));
        // Both sets are empty because no foreign keys or indices are declared, so an index added
        // to the live table would also break the equality test.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPropertyKeys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPropertyKeys = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPropertyKeys = new TableInfo("propertyKeys", _columnsPropertyKeys, _foreignKeysPropertyKeys, _indicesPropertyKeys);
        // TableInfo.read returns the table's current columns, foreign keys and indices. A missing
        // table yields an empty shape, which fails the comparison below.
        final TableInfo _existingPropertyKeys = TableInfo.read(_db, "propertyKeys");
        if (! _infoPropertyKeys.equals(_existingPropertyKeys)) {
          throw new IllegalStateException("Migration didn't properly handle propertyKeys(com.obdetro.maintainpadcontractor.model.Key).\n"
                  + " Expected:\n" + _infoPropertyKeys + "\n"
                  + " Found:\n" + _existingPropertyKeys);
        }
        // The contacts table is checked with 10 columns. Here isUpdated is nullable TEXT, matching
        // its CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsContacts = new HashMap<String, TableInfo.Column>(10);
        _columnsContacts.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsContacts.put("contactId", new TableInfo.Column("contactId", "TEXT", false, 0));
        _columnsContacts.put("contact_title", new TableInfo.Column("contact_title", "TEXT", false, 0));
        _columnsContacts.put("isUpdated", new TableInfo.Column("isUpdated", "TEXT", false, 0));
        _columnsContacts.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columnsContacts.put("mobile_number", new TableInfo.Column("mobile_number", "TEXT", false, 0));
        _columnsContacts.put("address2", new TableInfo.Column("address2", "TEXT", false, 0));
        _columnsContacts.put("postCode", new TableInfo.Column("postCode", "TEXT", false, 0));
        _columnsContacts.put("contact_type", new TableInfo.Column("contact_type", "TEXT", false, 0));
        _columnsContacts.put("app_contact_type", new TableInfo.Column("app_contact_type", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContacts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContacts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContacts = new TableInfo("contacts", _columnsContacts, _foreignKeysContacts, _indicesContacts);
        final TableInfo _existingContacts = TableInfo.read(_db, "contacts");
        if (! _infoContacts.equals(_existingContacts)) {
          throw new IllegalStateException("Migration didn't properly handle contacts(com.obdetro.maintainpadcontractor.model.Contact).\n"
                  + " Expected:\n" + _infoContacts + "\n"
                  + " Found:\n" + _existingContacts);
        }
        // The CheckInOut table is checked with 15 columns, all nullable TEXT apart from id.
        final HashMap<String, TableInfo.Column> _columnsCheckInOut = new HashMap<String, TableInfo.Column>(15);
        _columnsCheckInOut.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCheckInOut.put("keyid", new TableInfo.Column("keyid", "TEXT", false, 0));
        _columnsCheckInOut.put("checkedOutTo", new TableInfo.Column("checkedOutTo", "TEXT", false, 0));
        _columnsCheckInOut.put("checkedInDate", new TableInfo.Column("checkedInDate", "TEXT", false, 0));
        _columnsCheckInOut.put("checkedInOutBy", new TableInfo.Column("checkedInOutBy", "TEXT", false, 0));
        _columnsCheckInOut.put("checkedOutDate", new TableInfo.Column("checkedOutDate", "TEXT", false, 0));
        _columnsCheckInOut.put("checkout_sign", new TableInfo.Column("checkout_sign", "TEXT", false, 0));
        _columnsCheckInOut.put("returner_sign", new TableInfo.Column("returner_sign", "TEXT", false, 0));
        _columnsCheckInOut.put("collector_sign", new TableInfo.Column("collector_sign", "TEXT", false, 0));
        _columnsCheckInOut.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsCheckInOut.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsCheckInOut.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
        _columnsCheckInOut.put("isUpdated", new TableInfo.Column("isUpdated", "TEXT", false, 0));
        _columnsCheckInOut.put("contact_type", new TableInfo.Column("contact_type", "TEXT", false, 0));
        _columnsCheckInOut.put("return_by_date", new TableInfo.Column("return_by_date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCheckInOut = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCheckInOut = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCheckInOut = new TableInfo("CheckInOut", _columnsCheckInOut, _foreignKeysCheckInOut, _indicesCheckInOut);
        final TableInfo _existingCheckInOut = TableInfo.read(_db, "CheckInOut");
        if (! _infoCheckInOut.equals(_existingCheckInOut)) {
          throw new IllegalStateException("Migration didn't properly handle CheckInOut(com.obdetro.maintainpadcontractor.model.CheckInOut).\n"
                  + " Expected:\n" + _infoCheckInOut + "\n"
                  + " Found:\n" + _existingCheckInOut);
        }
        // The keyHistory table is checked with 11 columns. The error message names the KeyLog
        // model for it.
        final HashMap<String, TableInfo.Column> _columnsKeyHistory = new HashMap<String, TableInfo.Column>(11);
        _columnsKeyHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsKeyHistory.put("keyid", new TableInfo.Column("keyid", "TEXT", false, 0));
        _columnsKeyHistory.put("collector", new TableInfo.Column("collector", "TEXT", false, 0));
        _columnsKeyHistory.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsKeyHistory.put("checkedOutDate", new TableInfo.Column("checkedOutDate", "TEXT", false, 0));
        _columnsKeyHistory.put("checkedOutTo", new TableInfo.Column("checkedOutTo", "TEXT", false, 0));
        _columnsKeyHistory.put("checkedInOutBy", new TableInfo.Column("checkedInOutBy", "TEXT", false, 0));
        _columnsKeyHistory.put("checkOut", new TableInfo.Column("checkOut", "TEXT", false, 0));
        _columnsKeyHistory.put("propertyAddress", new TableInfo.Column("propertyAddress", "TEXT", false, 0));
        _columnsKeyHistory.put("checkedInDate", new TableInfo.Column("checkedInDate", "TEXT", false, 0));
        _columnsKeyHistory.put("return_by_date", new TableInfo.Column("return_by_date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKeyHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKeyHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKeyHistory = new TableInfo("keyHistory", _columnsKeyHistory, _foreignKeysKeyHistory, _indicesKeyHistory);
        final TableInfo _existingKeyHistory = TableInfo.read(_db, "keyHistory");
        if (! _infoKeyHistory.equals(_existingKeyHistory)) {
          throw new IllegalStateException("Migration didn't properly handle keyHistory(com.obdetro.maintainpadcontractor.model.KeyLog).\n"
                  + " Expected:\n" + _infoKeyHistory + "\n"
                  + " Found:\n" + _existingKeyHistory);
        }
      }
    }, "d9feb9da22273b30c8f1eef18f84e68a", "1c6741b4dd066775eddb1c5bf11f3646");
    // Wraps the callback in a helper configuration that uses the file name passed down from
    // AppDB's builder.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper opens the file lazily. The callback above first runs on the first
    // getWritableDatabase or getReadableDatabase call.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the created tables exactly, because the tracker watches writes to
    // them so that queries observing these tables are notified. A renamed table left out of this
    // list would stop sending change notifications.
    return new InvalidationTracker(this, "propertyKeys","contacts","CheckInOut","keyHistory");
  }

  @Override
  public void clearAllTables() {
    // Room's main-thread guard applies here, and it honours the allowMainThreadQueries setting
    // made in AppDB's builder.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction, so a failure part-way leaves every table
      // unchanged. DELETE does not reset AUTOINCREMENT counters, so new rows continue from the old
      // ids.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `propertyKeys`");
      _db.execSQL("DELETE FROM `contacts`");
      _db.execSQL("DELETE FROM `CheckInOut`");
      _db.execSQL("DELETE FROM `keyHistory`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This sits in finally, so it runs even after a failed delete. A FULL checkpoint copies the
      // write-ahead log back into the main file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        // VACUUM cannot run inside a transaction. The check skips it when a caller has wrapped
        // clearAllTables in an outer transaction that is still open.
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CheckInOutDao checkInOutDao() {
    // Uses double-checked lazy creation. The fast path avoids the lock once the field is set.
    // Inside the lock, the second null test stops two racing threads from each building a DAO, so
    // every caller gets the same instance bound to this database.
    if (_checkInOutDao != null) {
      return _checkInOutDao;
    } else {
      synchronized(this) {
        if(_checkInOutDao == null) {
          _checkInOutDao = new CheckInOutDao_Impl(this);
        }
        return _checkInOutDao;
      }
    }
  }

  @Override
  public ContactDao contactDao() {
    // Same locking pattern as checkInOutDao, so contactDao returns a single ContactDao_Impl for
    // the database's lifetime.
    if (_contactDao != null) {
      return _contactDao;
    } else {
      synchronized(this) {
        if(_contactDao == null) {
          _contactDao = new ContactDao_Impl(this);
        }
        return _contactDao;
      }
    }
  }

  @Override
  public KeyLogDao keyHistoryDao() {
    // Returns the DAO for the keyHistory table. The getter is named keyHistoryDao while its type
    // and field use KeyLog.
    if (_keyLogDao != null) {
      return _keyLogDao;
    } else {
      synchronized(this) {
        if(_keyLogDao == null) {
          _keyLogDao = new KeyLogDao_Impl(this);
        }
        return _keyLogDao;
      }
    }
  }

  @Override
  public PropertyKeyDao propertyKeyDao() {
    // The PropertyKeyDao is created on first request only and is then shared by all callers.
    if (_propertyKeyDao != null) {
      return _propertyKeyDao;
    } else {
      synchronized(this) {
        if(_propertyKeyDao == null) {
          _propertyKeyDao = new PropertyKeyDao_Impl(this);
        }
        return _propertyKeyDao;
      }
    }
  }
}
