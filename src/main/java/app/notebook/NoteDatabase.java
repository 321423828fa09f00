/*
 * Manages the per-book note tables inside a single SQLite database. The file name, the table
 * schema and the default table all depend on whether the app runs as the pro package. open() must
 * come before any other call, because every other method reads the database or helper fields it
 * sets, and close() releases both. Most note operations use the table whose name is stored under
 * sp_current_book_name in the default shared preferences. createTable, dropTable and
 * removeReminderColumns manage whole tables, and Companion supplies the date and time column names
 * that match the schema in use.
 */
package app.notebook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.preference.PreferenceManager;

import kotlin.jvm.internal.Intrinsics;

import resources.StringRes;

import kotlin.text.StringsKt;

public final class NoteDatabase {
    /**
     * Shared helper whose column-name lookups are used by the insert methods for both schemas.
     */
    public static final Companion Companion = new Companion(null);
    private final Context appContext;
    private SQLiteDatabase database;
    /**
     * Fixed when the object is built. It selects the database file, the schema, the default table
     * and whether the modified and reminder columns are written.
     */
    private final boolean isPro;
    /**
     * Replaced on every open(), which builds a new helper each time.
     */
    private NoteOpenHelper openHelper;

    private final class NoteOpenHelper extends SQLiteOpenHelper {
        public NoteOpenHelper(Context context, String databaseName) {
            // Schema version 2. An existing file at a lower version goes through onUpgrade, which
            // drops the default table.
            super(context, databaseName, null, 2);
            Intrinsics.checkNotNullParameter(NoteDatabase.this, "this$0");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Intrinsics.checkNotNullParameter(db, "db");
            try {
                // The pro schema adds modifiedDate, modifiedTime and reminderStatus, and names its
                // creation columns date and time. The other schema uses crDate and crTime. A
                // failed create is only logged, which leaves the file without a default table.
                db.execSQL(NoteDatabase.this.isPro ? "create table notebookPro (_id integer primary key autoincrement, titlename text not null, note text not null, date text not null, time text not null, modifiedDate text not null, modifiedTime text not null, reminderStatus text not null, image BLOB);" : "create table notebook (_id integer primary key autoincrement, titlename text not null, note text not null, crDate text not null, crTime text not null, image BLOB);");
            } catch (SQLException e) {
                Log.w("error", Intrinsics.stringPlus("ERROR ", e.getMessage()));
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Intrinsics.checkNotNullParameter(db, "db");
            Log.w("DatabaseNotes", "Upgrading database from version " + oldVersion + " to " + newVersion);
            // Only the default table is dropped and rebuilt empty. Tables added through
            // createTable are not touched here.
            db.execSQL(NoteDatabase.this.isPro ? "DROP TABLE IF EXISTS notebookPro" : "DROP TABLE IF EXISTS notebook");
            onCreate(db);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final String getDateColumn(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // Returns "date" for the pro package and "crDate" otherwise, the same names onCreate
            // and createTable declare. It uses the same package test as isPro.
            return Intrinsics.areEqual(context.getPackageName(), "com.example.notebook.pro") ? "date" : "crDate";
        }

        public final String getTimeColumn(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            return Intrinsics.areEqual(context.getPackageName(), "com.example.notebook.pro") ? "time" : "crTime";
        }
    }

    public NoteDatabase(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.appContext = context;
        this.isPro = Intrinsics.areEqual(context.getPackageName(), "com.example.notebook.pro");
    }

    // Database file name, depending on whether this is the pro package.
    private final String getDatabaseFileName(Context context) {
        // The pro and non-pro builds keep their notes in separate database files.
        return Intrinsics.areEqual(context.getPackageName(), "com.example.notebook.pro") ? "notebookDBpro" : "notebookdb";
    }

    private static String quoteIdentifier(String name) {
        // Wraps the name in double quotes and doubles any quote inside it, so my"book becomes
        // "my""book".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private final String currentTableName() {
        // The current book's table, quoted as createTable quotes it. With the preference unset it
        // is the table built in onCreate.
        return quoteIdentifier(PreferenceManager.getDefaultSharedPreferences(this.appContext).getString("sp_current_book_name", this.isPro ? "notebookPro" : "notebook"));
    }

    /**
     * Closes the helper first, then the database if it is still open. Called before open(), the
     * null checks throw.
     */
    public final void close() {
        NoteOpenHelper noteOpenHelper = this.openHelper;
        Intrinsics.checkNotNull(noteOpenHelper);
        noteOpenHelper.close();
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        if (db.isOpen()) {
            SQLiteDatabase openDb = this.database;
            Intrinsics.checkNotNull(openDb);
            openDb.close();
        }
    }

    public final void createTable(String _tableName) {
        Intrinsics.checkNotNullParameter(_tableName, "_tableName");
        // Spaces become underscores before quoting, so "My Book" creates "My_Book".
        // currentTableName, dropTable and queryNotesByTable quote their name unchanged, so they
        // need the underscored form to reach this table.
        String tableName = quoteIdentifier(StringsKt.contains(_tableName, " ", false) ? StringsKt.replace(_tableName, " ", "_", false) : _tableName);
        // Same column lists as onCreate, so every note method works the same on this table.
        String query = this.isPro ? "create table " + tableName + " (_id integer primary key autoincrement, titlename text not null, note text not null, date text not null, time text not null, modifiedDate text not null, modifiedTime text not null, reminderStatus text not null, image BLOB);" : "create table " + tableName + " (_id integer primary key autoincrement, titlename text not null, note text not null, crDate text not null, crTime text not null, image BLOB);";
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        db.execSQL(query);
    }

    /**
     * Inserts into the current book's table. Pro rows must also fill modifiedDate, modifiedTime
     * and reminderStatus, because those columns are declared not null.
     */
    public final void insertNoteWithImage(byte[] image, String titlename, String date, String time, String note) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("image", image);
        initialValues.put("titlename", titlename);
        initialValues.put(Companion.getDateColumn(this.appContext), date);
        initialValues.put(Companion.getTimeColumn(this.appContext), time);
        initialValues.put("note", note);
        if (this.isPro) {
            // The not-yet-modified marker is the localized placeholder text wrapped in angle
            // brackets, "<" + text + ">".
            initialValues.put("modifiedDate", "<" + this.appContext.getResources().getString(StringRes.modifiedPlaceholder) + ">");
            initialValues.put("modifiedTime", "<" + this.appContext.getResources().getString(StringRes.modifiedPlaceholder) + ">");
            initialValues.put("reminderStatus", "");
        }
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        // The row id that insert returns, or -1 on failure, is not passed back to the caller.
        db.insert(currentTableName(), null, initialValues);
    }

    /**
     * Same as insertNoteWithImage except that the image column is left null.
     */
    public final void insertNote(String titlename, String note, String date, String time) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("titlename", titlename);
        initialValues.put("note", note);
        initialValues.put(Companion.getDateColumn(this.appContext), date);
        initialValues.put(Companion.getTimeColumn(this.appContext), time);
        if (this.isPro) {
            initialValues.put("modifiedDate", "<" + this.appContext.getResources().getString(StringRes.modifiedPlaceholder) + ">");
            initialValues.put("modifiedTime", "<" + this.appContext.getResources().getString(StringRes.modifiedPlaceholder) + ">");
            initialValues.put("reminderStatus", "");
        }
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        db.insert(currentTableName(), null, initialValues);
    }

    public final void deleteNote(long rowId) {
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        // The row id is a long, so the where clause is built as plain text, for example "_id=5".
        db.delete(currentTableName(), Intrinsics.stringPlus("_id=", Long.valueOf(rowId)), null);
    }

    /**
     * Rebuilds a pro-schema table inside one transaction. The rows are copied to a _backup table,
     * the original is dropped and recreated with the column list below, the rows are copied back
     * and the backup is dropped. The copy must come before the drop, or the rows would be lost.
     */
    public final void removeReminderColumns(String tableName) {
        Intrinsics.checkNotNullParameter(tableName, "tableName");
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        db.beginTransaction();
        try {
            String table = quoteIdentifier(tableName);
            String backupTable = quoteIdentifier(tableName + "_backup");
            // The backup declares _id without a type. The recreated table gives it back its
            // integer autoincrement primary key, and the copied _id values are kept.
            String createBackup = "create table " + backupTable + " (_id, titlename text not null, note text not null, date text not null, time text not null, modifiedDate text not null, modifiedTime text not null, reminderStatus text not null, image BLOB);";
            String createTable = "create table " + table + " (_id integer primary key autoincrement, titlename text not null, note text not null, date text not null, time text not null, modifiedDate text not null, modifiedTime text not null, reminderStatus text not null, image BLOB);";
            // Selects the nine pro columns by name, so the source table must have all of them or
            // execSQL throws.
            String copyTable = "INSERT INTO " + backupTable + " SELECT _id, titlename, note, date, time, modifiedDate, modifiedTime, reminderStatus, image FROM " + table + ";";
            String dropTable = "DROP TABLE " + table + ";";
            String restoreTable = "INSERT INTO " + table + " SELECT _id, titlename, note, date, time, modifiedDate, modifiedTime, reminderStatus, image FROM " + backupTable + ";";
            String dropBackup = "DROP TABLE " + backupTable + ";";
            SQLiteDatabase backupDb = this.database;
            Intrinsics.checkNotNull(backupDb);
            backupDb.execSQL(createBackup);
            SQLiteDatabase copyDb = this.database;
            Intrinsics.checkNotNull(copyDb);
            copyDb.execSQL(copyTable);
            SQLiteDatabase dropDb = this.database;
            Intrinsics.checkNotNull(dropDb);
            dropDb.execSQL(dropTable);
            SQLiteDatabase createDb = this.database;
            Intrinsics.checkNotNull(createDb);
            createDb.execSQL(createTable);
            SQLiteDatabase restoreDb = this.database;
            Intrinsics.checkNotNull(restoreDb);
            restoreDb.execSQL(restoreTable);
            SQLiteDatabase dropBackupDb = this.database;
            Intrinsics.checkNotNull(dropBackupDb);
            dropBackupDb.execSQL(dropBackup);
            SQLiteDatabase commitDb = this.database;
            Intrinsics.checkNotNull(commitDb);
            // Only reached if every statement succeeded. An exception skips it, so endTransaction
            // rolls back and leaves the original table as it was.
            commitDb.setTransactionSuccessful();
        } finally {
            Log.i("DatabaseNotes", "deleteReminderColumns: end transaction");
            SQLiteDatabase endDb = this.database;
            Intrinsics.checkNotNull(endDb);
            endDb.endTransaction();
        }
    }

    public final void dropTable(String tableName) {
        Intrinsics.checkNotNullParameter(tableName, "tableName");
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        // IF EXISTS means a missing table is not an error.
        db.execSQL(Intrinsics.stringPlus("DROP TABLE IF EXISTS ", quoteIdentifier(tableName)));
    }

    public final Cursor queryNotesSorted() {
        // The XOR with true negates the flag: false, the default, gives ASC and true gives DESC.
        String value = PreferenceManager.getDefaultSharedPreferences(this.appContext).getBoolean("key_sort_order", false) ^ true ? "ASC" : "DESC";
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        // Sorting on the autoincrement _id returns the notes in insertion order, or the reverse.
        Cursor query = db.query(currentTableName(), null, null, null, null, null, "_id " + value);
        Intrinsics.checkNotNullExpressionValue(query, "db!!.query(setDatabaseNa…ll, \"$columnName $order\")");
        return query;
    }

    /**
     * Reads any book's table directly, without changing the current-book preference.
     */
    public final Cursor queryNotesByTable(String bookId) {
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        // bookId is the table name, quoted as createTable quotes it.
        Cursor query = db.query(quoteIdentifier(bookId), null, null, null, null, null, null);
        Intrinsics.checkNotNullExpressionValue(query, "db!!.query(bookId, null,…, null, null, null, null)");
        return query;
    }

    public final void open() {
        NoteOpenHelper noteOpenHelper = new NoteOpenHelper(this.appContext, getDatabaseFileName(this.appContext));
        this.openHelper = noteOpenHelper;
        Intrinsics.checkNotNull(noteOpenHelper);
        // getWritableDatabase creates or upgrades the file as needed, running onCreate or
        // onUpgrade.
        this.database = noteOpenHelper.getWritableDatabase();
    }

    public final void clearReminderStatus(long rowId) {
        ContentValues args = new ContentValues();
        // Cleared to the empty string rather than null, because reminderStatus is declared not
        // null.
        args.put("reminderStatus", "");
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        db.update(currentTableName(), args, Intrinsics.stringPlus("_id=", Long.valueOf(rowId)), null);
    }

    /**
     * Always writes to the default pro table, whatever book is current. The modified fields come
     * from the caller instead of the placeholder.
     */
    public final void insertProNote(String titlename, String note, String date, String time, String modifiedDate, String modifiedTime) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("titlename", titlename);
        initialValues.put("note", note);
        initialValues.put(Companion.getDateColumn(this.appContext), date);
        initialValues.put(Companion.getTimeColumn(this.appContext), time);
        initialValues.put("modifiedDate", modifiedDate);
        initialValues.put("modifiedTime", modifiedTime);
        initialValues.put("reminderStatus", "");
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        db.insert("notebookPro", null, initialValues);
    }

    public final Cursor searchNotes(String searchableString) {
        Intrinsics.checkNotNullParameter(searchableString, "searchableString");
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        // The search text is bound as an argument so quotes in it cannot break the query.
        String pattern = "%" + searchableString + "%";
        // In SQL, AND binds tighter than OR, so the title test and the note test are separate
        // alternatives. A title is skipped when it looks like a .png path under the app's external
        // files folder.
        Cursor query = db.query(currentTableName(), null, "titlename LIKE ? AND titlename NOT LIKE '" + this.appContext.getExternalFilesDir(null) + "%.png' OR note LIKE ? AND note NOT LIKE '!@#$%^&*()_+d&%' OR '!@#$%^&*()_+p&%'", new String[]{pattern, pattern}, null, null, null);
        Intrinsics.checkNotNullExpressionValue(query, "db!!.query(setDatabaseNa…, null, null, null, null)");
        return query;
    }

    /**
     * Replaces the reminderStatus text of one row in the current book's table.
     */
    public final void setReminderStatus(long rowId, String reminderStatus) {
        ContentValues args = new ContentValues();
        args.put("reminderStatus", reminderStatus);
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        db.update(currentTableName(), args, Intrinsics.stringPlus("_id=", Long.valueOf(rowId)), null);
    }

    /**
     * Writes the pro-only modified columns. These exist only in pro-schema tables.
     */
    public final void setModifiedDate(long rowId, String modifiedDate, String modifiedTime) {
        ContentValues args = new ContentValues();
        args.put("modifiedDate", modifiedDate);
        args.put("modifiedTime", modifiedTime);
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        db.update(currentTableName(), args, Intrinsics.stringPlus("_id=", Long.valueOf(rowId)), null);
    }

    /**
     * Non-pro tables have no modified columns, so only the title and note change there. The
     * creation date and time are never updated.
     */
    public final void updateNote(long rowId, String titlename, String note, String modifiedDate, String modifiedTime) {
        ContentValues args = new ContentValues();
        args.put("titlename", titlename);
        args.put("note", note);
        if (this.isPro) {
            args.put("modifiedDate", modifiedDate);
            args.put("modifiedTime", modifiedTime);
        }
        SQLiteDatabase db = this.database;
        Intrinsics.checkNotNull(db);
        db.update(currentTableName(), args, Intrinsics.stringPlus("_id=", Long.valueOf(rowId)), null);
    }
}
