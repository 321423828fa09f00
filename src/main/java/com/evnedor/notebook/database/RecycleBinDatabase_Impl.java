/*
 * Room's concrete database for the single RecycleBin table. createOpenHelper gives a
 * RoomOpenHelper a delegate that creates, drops, opens and validates the schema at version 2, then
 * passes that callback to the configured SQLite helper factory. The invalidation tracker observes
 * only RecycleBin, clearAllTables empties it, and the DAO is built lazily, once per database
 * object. The CREATE statement and the column map in onValidateSchema describe the same table, so
 * a change to one must be made in the other.
 */
package com.evnedor.notebook.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dao.RecycleBinDao;
import dao.RecycleBinDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RecycleBinDatabase_Impl extends RecycleBinDatabase {
  /**
   * Declared volatile so the unlocked first read in getRecycleBinDao sees a fully built DAO once
   * another thread has stored it.
   */
  private volatile RecycleBinDao _recycleBinDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 2 is the schema version. The two hash strings passed at the end are what RoomOpenHelper
    // compares with the hash stored in the database file, to catch schema changes made without a
    // version bump.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // uid is the only nullable column; as INTEGER PRIMARY KEY AUTOINCREMENT, SQLite assigns it
        // when a row is inserted with uid null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecycleBin` (`title` TEXT NOT NULL, `note` TEXT NOT NULL, `date` TEXT NOT NULL, `time` TEXT NOT NULL, `mdDate` TEXT NOT NULL, `mdTime` TEXT NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT)");
        // room_master_table keeps one row, id 42, holding the identity hash that Room checks on
        // later opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a3c37bb09e22013b25faf5b869f67134')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the table before the registered callbacks run; mCallbacks may be null when none are
        // registered.
        _db.execSQL("DROP TABLE IF EXISTS `RecycleBin`");
        if (RecycleBinDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = RecycleBinDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            RecycleBinDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (RecycleBinDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = RecycleBinDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            RecycleBinDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored before the tracker and the callbacks below run.
        RecycleBinDatabase_Impl.this.mDatabase = _db;
        // Needs the open database to set up change tracking, so it must come after mDatabase is
        // stored.
        RecycleBinDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (RecycleBinDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = RecycleBinDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            RecycleBinDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears full-text-search sync triggers before any migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column is (name, type, notNull, primaryKeyPosition, default, createdFrom). uid has
        // key position 1, and the other columns use 0, meaning they are not part of the key. The 7
        // is the initial capacity for the seven columns.
        final HashMap<String, TableInfo.Column> _columnsRecycleBin = new HashMap<String, TableInfo.Column>(7);
        _columnsRecycleBin.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsRecycleBin.put("note", new TableInfo.Column("note", "TEXT", true, 0, null, 1));
        _columnsRecycleBin.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, 1));
        _columnsRecycleBin.put("time", new TableInfo.Column("time", "TEXT", true, 0, null, 1));
        _columnsRecycleBin.put("mdDate", new TableInfo.Column("mdDate", "TEXT", true, 0, null, 1));
        _columnsRecycleBin.put("mdTime", new TableInfo.Column("mdTime", "TEXT", true, 0, null, 1));
        _columnsRecycleBin.put("uid", new TableInfo.Column("uid", "INTEGER", false, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecycleBin = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecycleBin = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecycleBin = new TableInfo("RecycleBin", _columnsRecycleBin, _foreignKeysRecycleBin, _indicesRecycleBin);
        final TableInfo _existingRecycleBin = TableInfo.read(_db, "RecycleBin");
        // A mismatch returns a failed result whose message shows the expected and found tables;
        // the open helper turns this into an exception, so the database does not open.
        if (! _infoRecycleBin.equals(_existingRecycleBin)) {
          return new RoomOpenHelper.ValidationResult(false, "RecycleBin(com.evnedor.notebook.entity.RecycleBin).\n"
                  + " Expected:\n" + _infoRecycleBin + "\n"
                  + " Found:\n" + _existingRecycleBin);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a3c37bb09e22013b25faf5b869f67134", "0e5042330f895dd3b64b454bf87fe00a");
    // The helper is built with the same name the Room builder was given and with the callback
    // above, so every create, open and upgrade goes through the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views are listed, so only changes to RecycleBin notify observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "RecycleBin");
  }

  @Override
  public void clearAllTables() {
    // DELETE removes every row but keeps the table. SQLite also keeps the AUTOINCREMENT counter,
    // so new uids continue from the highest one used.
    getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `RecycleBin`");
  }

  @Override
  public RecycleBinDao getRecycleBinDao() {
    if (_recycleBinDao != null) {
      return _recycleBinDao;
    } else {
      // Double-checked locking: the second null check inside the lock stops two threads that both
      // saw null from building separate DAOs.
      synchronized(this) {
        if(_recycleBinDao == null) {
          _recycleBinDao = new RecycleBinDao_Impl(this);
        }
        return _recycleBinDao;
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO class to the type converters it needs; Room checks that these are provided when
    // it builds the database.
    _typeConvertersMap.put(RecycleBinDao.class, RecycleBinDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
