/*
 * Keeps the list of notebooks in a database file of its own, one row per book with its title,
 * name, creation date and time, and cover image bytes. Callers call open(), then query or change
 * rows, then close(). BookLoader reads the columns by the names created here.
 */
package app.notebook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

public final class NotebookStore {
    /**
     * A file separate from NoteDatabase's, so the book list and the notes keep their own versions
     * and upgrades.
     */
    private static final String DATABASE_NAME = "notebooksDB";
    private static final String DATABASE_TABLE = "notebooks";
    private static final String TAG = "DatabaseBooks";
    private final Context appContext;
    private SQLiteDatabase database;
    private NotebookOpenHelper openHelper;

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    private static final class NotebookOpenHelper extends SQLiteOpenHelper {
        public NotebookOpenHelper(Context context) {
            // Schema version 2. A file at a lower version goes through onUpgrade.
            super(context, NotebookStore.DATABASE_NAME, null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Intrinsics.checkNotNullParameter(db, "db");
            try {
                // BookLoader reads these column names exactly, including the capital N in
                // titleName and bookName.
                db.execSQL("create table notebooks (_id integer primary key autoincrement, titleName text not null, bookName text not null, crDate text not null, crTime text not null, coverImage BLOB );");
            } catch (SQLException e) {
                Log.w(NotebookStore.TAG, Intrinsics.stringPlus("ERROR ", e.getMessage()));
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Intrinsics.checkNotNullParameter(db, "db");
            Log.w(NotebookStore.TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
            // An upgrade drops every notebook row and builds an empty table.
            db.execSQL("DROP TABLE IF EXISTS notebooks");
            onCreate(db);
        }
    }

    static {
        new Companion(null);
    }

    public NotebookStore(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.appContext = context;
    }

    /**
     * Closes the helper, then the database if it is still open. Called before open(), the null
     * checks throw.
     */
    public final void close() {
        NotebookOpenHelper notebookOpenHelper = this.openHelper;
        Intrinsics.checkNotNull(notebookOpenHelper);
        notebookOpenHelper.close();
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        if (db.isOpen()) {
            SQLiteDatabase openDb = this.database;
            Intrinsics.checkNotNull(openDb);
            openDb.close();
        }
    }

    public final void insertNotebook(String titleName, String bookName, String crDate, String crTime, byte[] coverImage) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("titleName", titleName);
        initialValues.put("bookName", bookName);
        initialValues.put("crDate", crDate);
        initialValues.put("crTime", crTime);
        // Raw image bytes. BookLoader later decodes them with BitmapFactory.
        initialValues.put("coverImage", coverImage);
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        db.insert(DATABASE_TABLE, null, initialValues);
    }

    public final void deleteNotebook(long rowId) {
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        db.delete(DATABASE_TABLE, Intrinsics.stringPlus("_id = ", Long.valueOf(rowId)), null);
    }

    public final Cursor queryAll() {
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        // No ORDER BY is given, so the row order is whatever SQLite returns. BookLoader takes the
        // last row as the highest id.
        Cursor query = db.query(DATABASE_TABLE, null, null, null, null, null, null);
        Intrinsics.checkNotNullExpressionValue(query, "db!!.query(DATABASE_TABL…, null, null, null, null)");
        return query;
    }

    public final Cursor queryById(long rowId) {
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        // Runs a distinct query on one _id, then moveToFirst puts the cursor on the matching row.
        // With no match the cursor is empty.
        Cursor cursor = db.query(true, DATABASE_TABLE, null, Intrinsics.stringPlus("_id=", Long.valueOf(rowId)), null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public final void open() {
        NotebookOpenHelper notebookOpenHelper = new NotebookOpenHelper(this.appContext);
        this.openHelper = notebookOpenHelper;
        Intrinsics.checkNotNull(notebookOpenHelper);
        // Creates or upgrades the file on first use. Every other method needs this handle.
        this.database = notebookOpenHelper.getWritableDatabase();
    }

    /**
     * Changes only the title and the cover. bookName and the creation date and time stay as they
     * were inserted.
     */
    public final void updateNotebook(long rowId, String titleName, byte[] coverImage) {
        ContentValues args = new ContentValues();
        args.put("titleName", titleName);
        args.put("coverImage", coverImage);
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        db.update(DATABASE_TABLE, args, Intrinsics.stringPlus("_id = ", Long.valueOf(rowId)), null);
    }
}
