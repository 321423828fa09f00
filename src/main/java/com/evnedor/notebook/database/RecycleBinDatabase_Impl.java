package com.evnedor.notebook.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import dao.RecycleBinDao;
import dao.RecycleBinDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import y0.g_2;

public final class RecycleBinDatabase_Impl extends RecycleBinDatabase {
  private volatile RecycleBinDao _recycleBinDao;

  @Override
  protected z0.c_2 i(DatabaseConfiguration configuration) {
    // The 2 is the schema version Room opens this database at.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void a(z0.b_2 _db) {
        // Every text column is NOT NULL; only uid may be omitted and gets an autoincremented key.
        _db.l("CREATE TABLE IF NOT EXISTS `RecycleBin` (`title` TEXT NOT NULL, `note` TEXT NOT NULL, `date` TEXT NOT NULL, `time` TEXT NOT NULL, `mdDate` TEXT NOT NULL, `mdTime` TEXT NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT)");
        _db.l("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the schema identity hash. It must stay equal to the first hash passed at
        // the end of this helper, so change both together with the schema.
        _db.l("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a3c37bb09e22013b25faf5b869f67134')");
      }

      @Override
      public void b(z0.b_2 _db) {
        // Drops the table before the registered callbacks run; h may be null when none are
        // registered.
        _db.l("DROP TABLE IF EXISTS `RecycleBin`");
        if (RecycleBinDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = RecycleBinDatabase_Impl.this.h.size(); _i < _size; _i++) {
            RecycleBinDatabase_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(z0.b_2 _db) {
        if (RecycleBinDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = RecycleBinDatabase_Impl.this.h.size(); _i < _size; _i++) {
            RecycleBinDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(z0.b_2 _db) {
        // The open database is stored before u and the callbacks below run.
        RecycleBinDatabase_Impl.this.a = _db;
        RecycleBinDatabase_Impl.this.u(_db);
        if (RecycleBinDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = RecycleBinDatabase_Impl.this.h.size(); _i < _size; _i++) {
            RecycleBinDatabase_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(z0.b_2 _db) {
      }

      @Override
      public void f(z0.b_2 _db) {
        y0.c_2.a(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult g(z0.b_2 _db) {
        // Expected shape of RecycleBin, seven columns. It must match the CREATE statement above
        // column for column, or opening fails.
        final HashMap<String, g_2.a_2> _columnsRecycleBin = new HashMap<String, g_2.a_2>(7);
        _columnsRecycleBin.put("title", new g_2.a_2("title", "TEXT", true, 0, null, 1));
        _columnsRecycleBin.put("note", new g_2.a_2("note", "TEXT", true, 0, null, 1));
        _columnsRecycleBin.put("date", new g_2.a_2("date", "TEXT", true, 0, null, 1));
        _columnsRecycleBin.put("time", new g_2.a_2("time", "TEXT", true, 0, null, 1));
        _columnsRecycleBin.put("mdDate", new g_2.a_2("mdDate", "TEXT", true, 0, null, 1));
        _columnsRecycleBin.put("mdTime", new g_2.a_2("mdTime", "TEXT", true, 0, null, 1));
        // uid is the only primary key column (position 1) and is not flagged NOT NULL, as in its
        // declaration.
        _columnsRecycleBin.put("uid", new g_2.a_2("uid", "INTEGER", false, 1, null, 1));
        // No foreign keys or indices are expected, so an existing table that has any also fails
        // the check.
        final HashSet<g_2.b_2> _foreignKeysRecycleBin = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesRecycleBin = new HashSet<g_2.d_2>(0);
        final g_2 _infoRecycleBin = new g_2("RecycleBin", _columnsRecycleBin, _foreignKeysRecycleBin, _indicesRecycleBin);
        final g_2 _existingRecycleBin = g_2.a(_db, "RecycleBin");
        // On a mismatch the message lists both expected and found schemas to show which column
        // differs.
        if (! _infoRecycleBin.equals(_existingRecycleBin)) {
          return new RoomOpenHelper.ValidationResult(false, "RecycleBin(com.evnedor.notebook.entity.RecycleBin).\n"
                  + " Expected:\n" + _infoRecycleBin + "\n"
                  + " Found:\n" + _existingRecycleBin);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a3c37bb09e22013b25faf5b869f67134", "0e5042330f895dd3b64b454bf87fe00a");
    final z0.c_2.b_2 _sqliteConfig = z0.c_2.b_2.a(configuration.b).c(configuration.c).b(_openCallback).a();
    final z0.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker h() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only RecycleBin is watched for changes; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "RecycleBin");
  }

  @Override
  public RecycleBinDao getRecycleBinDao() {
    // Double-checked creation on the volatile field gives at most one DAO per database instance.
    if (_recycleBinDao != null) {
      return _recycleBinDao;
    } else {
      synchronized(this) {
        if(_recycleBinDao == null) {
          _recycleBinDao = new RecycleBinDao_Impl(this);
        }
        return _recycleBinDao;
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> o() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO's type converters are registered under its class.
    _typeConvertersMap.put(RecycleBinDao.class, RecycleBinDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
