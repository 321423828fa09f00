/*
 * Implements RecycleBinDao against a RoomDatabase. The two write statements are built once, in the
 * constructor, as adapters, and each write runs inside its own transaction. The two reads share
 * readRows to turn a cursor into PartRecord objects. Every method asserts it is not inside a
 * suspending transaction before it touches the database.
 */
package dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import entity.PartRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RecycleBinDao_Impl implements RecycleBinDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PartRecord> __insertionAdapterOfPartRecord;

  private final EntityDeletionOrUpdateAdapter<PartRecord> __deletionAdapterOfPartRecord;

  public RecycleBinDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPartRecord = new EntityInsertionAdapter<PartRecord>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes an insert with a uid that already exists fail and throw, leaving the
        // table unchanged.
        return "INSERT OR ABORT INTO `RecycleBin` (`title`,`note`,`date`,`time`,`mdDate`,`mdTime`,`uid`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final PartRecord entity) {
        // The seven values are bound in the column order of the SQL above. mdDate takes getColor
        // and mdTime takes getCategory, the getters that return those two fields.
        statement.bindString(1, entity.getTitle());
        statement.bindString(2, entity.getContent());
        statement.bindString(3, entity.getDate());
        statement.bindString(4, entity.getTime());
        statement.bindString(5, entity.getColor());
        statement.bindString(6, entity.getCategory());
        // A null id binds NULL to the integer primary key, so SQLite assigns the next key. A set
        // id is inserted exactly as given.
        if (entity.getId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getId());
        }
      }
    };
    this.__deletionAdapterOfPartRecord = new EntityDeletionOrUpdateAdapter<PartRecord>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Matches on uid only, so the other fields of the record passed in need not match the
        // stored row. A null id binds NULL, and NULL equals nothing, so no row is deleted.
        return "DELETE FROM `RecycleBin` WHERE `uid` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final PartRecord entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
      }
    };
  }

  @Override
  public void insert(final PartRecord record) {
    __db.assertNotSuspendingTransaction();
    // If the insert throws, endTransaction in the finally runs without the success mark and the
    // transaction is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPartRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteItem(final PartRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which this method drops, so deleting a missing
      // uid passes silently.
      __deletionAdapterOfPartRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public PartRecord getItem(final Long id) {
    final String _sql = "SELECT * FROM RecycleBin WHERE uid = ?";
    // Takes a pooled query with one bind slot. The finally closes the cursor and then releases the
    // query back to the pool on every path.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which matches no uid, so the method returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<PartRecord> _rows = readRows(_cursor);
      // uid is the primary key, so at most one row comes back. No row gives null, not an
      // exception.
      return _rows.isEmpty() ? null : _rows.get(0);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PartRecord> getAllItems() {
    final String _sql = "SELECT * FROM RecycleBin";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return readRows(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up each column index by name once, before the loop; a missing column throws. Each row
  // becomes a PartRecord through its six-string constructor, and the uid is then set separately
  // because the constructor does not take it.
  private static List<PartRecord> readRows(final Cursor _cursor) {
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
    final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
    final int _cursorIndexOfMdDate = CursorUtil.getColumnIndexOrThrow(_cursor, "mdDate");
    final int _cursorIndexOfMdTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mdTime");
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
    // getCount sizes the list up front. An empty table yields an empty list, not null.
    final List<PartRecord> _result = new ArrayList<PartRecord>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final PartRecord _item = new PartRecord(_cursor.getString(_cursorIndexOfTitle),
          _cursor.getString(_cursorIndexOfNote), _cursor.getString(_cursorIndexOfDate),
          _cursor.getString(_cursorIndexOfTime), _cursor.getString(_cursorIndexOfMdDate),
          _cursor.getString(_cursorIndexOfMdTime));
      // A NULL uid stays null instead of reading as 0 through getLong.
      _item.setId(_cursor.isNull(_cursorIndexOfId) ? null : _cursor.getLong(_cursorIndexOfId));
      _result.add(_item);
    }
    return _result;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every column is read as a String or a Long.
    return Collections.emptyList();
  }
}
