/*
 * Wraps a NoteDatabase so that most methods open the one shared handle, run a single query or
 * write, and close it again in a finally block. Rows are turned into Note objects, and any
 * reminder string is parsed through AlarmLabelFormatter into hour, minute, AM/PM, day, month and
 * year. A manual note order for each book is kept in the "sortNotes" preferences as a
 * comma-separated id list, keyed by the current book name. getSortedNotes applies that order and
 * deleteNote prunes it. Whether the package name matches a fixed pro package decides which Note
 * fields are filled and whether image files are deleted.
 */
package app.notebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import app.backup.BookItem;
import app.backup.Note;
import app.reminder.AlarmLabelFormatter;

import kotlin.Unit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.text.StringsKt;

import app.notes.model.FileUtils;

public final class NoteRepository {
    private static final String LOG_TAG = "LoaderNotes";
    private final Context context;
    /**
     * This one handle is shared by every method, and each call pairs open with close so the handle
     * is not left open between calls.
     */
    private final NoteDatabase database;
    private final SharedPreferences preferences;
    /**
     * Set once from the package name. It picks the fallback book name in deleteNote, skips
     * image-file deletion, and selects the full Note constructor in getSortedNotes.
     */
    private final boolean proVersion;
    /**
     * Supplies the book list for getNotesWithReminders, which uses each book name as a table name.
     */
    private final BookLoader bookStore;

    public NoteRepository(Context context) {
        this.context = context;
        this.database = new NoteDatabase(context);
        this.proVersion = Objects.equals(context.getPackageName(), "com.example.notebook.pro");
        this.bookStore = new BookLoader(context);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Seeds storage so that at least one note exists. On an empty sorted query, one blank note
        // is inserted, stamped with the current date and time.
        try {
            database.open();
            Cursor cursor = database.queryNotesSorted();
            FileUtils fileUtils = new FileUtils();
            if (cursor.getCount() == 0) {
                database.insertNote("", "", fileUtils.getCurrentDate(), fileUtils.getCurrentTime(context));
            }
            cursor.close();
        } finally {
            database.close();
        }
    }

    public void insertImageNote(byte[] imageBytes, String title, String note, String date, String time) {
        try {
            database.open();
            database.insertNoteWithImage(imageBytes, title, note, date, time);
        } finally {
            database.close();
        }
    }

    public void insertNote(String title, String content, String createdDate, String modifiedDate) {
        try {
            database.open();
            database.insertNote(title, content, createdDate, modifiedDate);
        } finally {
            database.close();
        }
    }

    public void deleteNote(Note note) {
        String defaultValue;
        try {
            // Mode 0 is Context.MODE_PRIVATE. This file maps a book name to its comma-separated id
            // order.
            SharedPreferences prefs = context.getSharedPreferences("sortNotes", 0);
            if (proVersion) {
                defaultValue = "notebookPro";
            } else {
                defaultValue = "notebook";
            }
            // The pro and non-pro builds fall back to different book names when none has been
            // chosen.
            String currentBook = preferences.getString("sp_current_book_name", defaultValue);

            if (prefs.contains(currentBook)) {
                String sortedIds = prefs.getString(currentBook, null);
                // With ignoreCase false and limit 0 the whole string is split. For example,
                // "3,7,9" becomes ["3","7","9"].
                List<String> idList = sortedIds == null ? null : StringsKt.split(sortedIds, new String[]{","}, false, 0);
                // Throws NullPointerException if the key holds no string. Because contains was
                // checked first, this only happens when the stored value is null.
                Objects.requireNonNull(idList != null ? idList.size() : null);
                // A list with a single entry has its whole key removed, whichever id that entry
                // holds.
                if (idList.size() == 1) {
                    prefs.edit().remove(currentBook).apply();
                } else {
                    // Rebuilds the list without this note's id. For example, stored "3,7,9" with
                    // note id 7 builds "3,9,".
                    String newIdList = "";
                    for (String idStr : idList) {
                        long id = Long.parseLong(idStr);
                        if (note.getId() != id) {
                            newIdList += idStr + ",";
                        }
                    }
                    // Drops the trailing comma, so "3,9," is stored as "3,9". An empty result
                    // stays "" and is stored as is.
                    if (newIdList.length() > 1) {
                        newIdList = newIdList.substring(0, newIdList.length() - 1);
                    }
                    prefs.edit().putString(currentBook, newIdList).apply();
                }
            }
        } catch (StringIndexOutOfBoundsException e) {
            Log.e(LOG_TAG, "deleteNote: try...1...");
        }

        try {
            database.open();
            // Only non-pro builds delete the image file, and only for notes whose type equals one
            // of the two marker strings.
            if (!proVersion && (Objects.equals(note.getType(), "!@#$%^&*()_+d") || Objects.equals(note.getType(), "!@#$%^&*()_+p"))) {
                File imageFile = new File(note.getImagePath());
                if (imageFile.exists()) {
                    imageFile.delete();
                }
            }
            // The stored order was pruned before the row is deleted, and the row is deleted even
            // if the file delete fails.
            database.deleteNote(note.getId());
        } finally {
            database.close();
        }
    }

    public List<Note> getNotesWithReminders() {
        List<BookItem> books = bookStore.getAllBooks();
        List<Note> result = new ArrayList<>();

        for (BookItem book : books) {
            try {
                // The database is opened and closed once per book. With no books it is never
                // opened and the method returns an empty list.
                database.open();
                Cursor cursor = database.queryNotesByTable(book.getBookName());
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    AlarmLabelFormatter formatter = new AlarmLabelFormatter();
                    int count = cursor.getCount();
                    int index = cursor.getPosition();

                    // After moveToFirst the index is 0, so the loop visits positions 0 through
                    // count-1 and stops once the next position reaches count.
                    if (index < count) {
                        int next = index;
                        while (true) {
                            int i = next + 1;
                            cursor.moveToPosition(next);
                            long id = cursor.getLong(cursor.getColumnIndex("_id"));
                            String title = cursor.getString(cursor.getColumnIndex("titlename"));
                            String body = cursor.getString(cursor.getColumnIndex("note"));
                            String status = cursor.getString(cursor.getColumnIndex("reminderStatus"));

                            // Only rows with a non-empty reminderStatus are returned. Each one
                            // carries its book name so the caller can tell which table it came
                            // from.
                            if (!TextUtils.isEmpty(status)) {
                                formatter.parse(status);

                                String hour = String.valueOf(formatter.hour);
                                String minute = String.valueOf(formatter.minute);
                                int amPm = formatter.amPm;
                                String day = String.valueOf(formatter.day);
                                String month = String.valueOf(formatter.month);
                                String year = String.valueOf(formatter.year);
                                // An amPm of 0 gives "AM" and any other value gives "PM".
                                String amPmStr = amPm == 0 ? "AM" : "PM";

                                Note noteObj = new Note(
                                        book.getBookName(),
                                        id,
                                        title,
                                        body,
                                        status,
                                        hour,
                                        minute,
                                        amPmStr,
                                        day,
                                        month,
                                        year
                                );
                                result.add(noteObj);
                            }

                            if (i >= count) break;
                            next = i;
                        }
                    }
                }
                cursor.close();
            } finally {
                database.close();
            }
        }
        return result;
    }

    /**
     * Returns the column count of the sorted query's cursor, which is a number of columns and not
     * a number of notes.
     */
    public long countColumns() {
        try {
            database.open();
            Cursor cursor = database.queryNotesSorted();
            cursor.close();
            return cursor.getColumnCount();
        } finally {
            database.close();
        }
    }

    /**
     * Gives the note's position in getSortedNotes order. Since every entry is checked, a later
     * match overwrites an earlier one. If nothing matches, or the list is empty, the result is 0.
     * For example, ids [5,2,9] with noteId 9 give 2.
     */
    public int indexOfNote(long noteId) {
        List<Note> notes = getSortedNotes();
        int foundIndex = 0;
        int count = notes.size();
        int i = 0;
        // Skips the loop when the list is empty, because count-1 is then -1.
        if (count - 1 >= 0) {
            while (true) {
                int next = i + 1;
                if (notes.get(i).getId() == noteId) {
                    foundIndex = i;
                }
                if (next > count - 1) {
                    break;
                }
                i = next;
            }
        }
        return foundIndex;
    }

    public List<Note> getSortedNotes() {
        List<Note> sortedNotes = new ArrayList<>();
        ArrayList<Note> allNotes = new ArrayList<>();

        try {
            database.open();
            Cursor cursor = database.queryNotesSorted();
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                AlarmLabelFormatter formatter = new AlarmLabelFormatter();
                int count = cursor.getCount();
                int index = cursor.getPosition();

                // Reads every row from position 0 to count-1 into allNotes in query order, before
                // any manual ordering is applied.
                if (index < count) {
                    while (true) {
                        int next = index + 1;
                        cursor.moveToPosition(index);
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        String title = cursor.getString(cursor.getColumnIndex("titlename"));
                        String body = cursor.getString(cursor.getColumnIndex("note"));

                        NoteDatabase.Companion companion = NoteDatabase.Companion;
                        // The names of the created date and time columns come from
                        // NoteDatabase.Companion, which is given the context.
                        String createdDate = cursor.getString(cursor.getColumnIndex(companion.getDateColumn(context)));
                        String createdTime = cursor.getString(cursor.getColumnIndex(companion.getTimeColumn(context)));

                        Note note;
                        // Pro builds also fill the modified stamp and the reminder fields. Non-pro
                        // builds keep only id, title, body and the created date and time.
                        if (proVersion) {
                            String modifyDate = cursor.getString(cursor.getColumnIndex("modifiedDate"));
                            String modifyTime = cursor.getString(cursor.getColumnIndex("modifiedTime"));
                            String status = cursor.getString(cursor.getColumnIndex("reminderStatus"));

                            String hour = "";
                            String minute = "";
                            String amPmStr = "";
                            String day = "";
                            String month = "";
                            String year = "";

                            // An empty or null status leaves all six reminder fields as "".
                            if (!TextUtils.isEmpty(status)) {
                                formatter.parse(status);

                                hour = String.valueOf(formatter.hour);
                                minute = String.valueOf(formatter.minute);
                                int amPm = formatter.amPm;
                                day = String.valueOf(formatter.day);
                                month = String.valueOf(formatter.month);
                                year = String.valueOf(formatter.year);
                                amPmStr = amPm == 0 ? "AM" : "PM";
                            }

                            note = new Note(id, title, body, createdDate, createdTime,
                                    modifyDate, modifyTime, status, hour, minute, amPmStr, day, month, year);
                        } else {
                            note = new Note(id, title, body, createdDate, createdTime);
                        }
                        allNotes.add(note);

                        if (next >= count) break;
                        index = next;
                    }
                }
            }
            cursor.close();
        } finally {
            database.close();
        }

        // Loads the manual order for the current book from the same "sortNotes" file that
        // deleteNote edits.
        String currentBook = String.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("sp_current_book_name", ""));
        SharedPreferences prefs = context.getSharedPreferences("sortNotes", 0);
        String sortedIdsStr = prefs.getString(currentBook, null);
        List<String> sortedIds = sortedIdsStr == null ? null : StringsKt.split(sortedIdsStr, new String[]{","}, false, 0);

        // With no stored order, notes keep the order the query returned them in.
        boolean sortListIsEmpty = sortedIds == null || sortedIds.isEmpty();
        if (sortListIsEmpty) {
            for (Note note : allNotes) {
                sortedNotes.add(note);
            }
        } else {
            try {
                // Never taken; keeps the IOException handler below reachable.
                if (false) {
                    throw (IOException) null;
                }
                // Places notes in stored id order first. Ids that match no note are skipped, and a
                // duplicated id adds its note twice. For example, stored "9,2" with notes [2,5,9]
                // places 9 and then 2.
                for (String idStr : sortedIds) {
                    for (Note note : allNotes) {
                        if (Long.parseLong(idStr) == note.getId()) {
                            sortedNotes.add(note);
                        }
                    }
                }
                // Appends any note the stored order did not mention, in query order, using Note's
                // equals. In the example this gives [9,2,5].
                for (Note note : allNotes) {
                    if (!sortedNotes.contains(note)) {
                        sortedNotes.add(note);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "Error in sorting notes: " + Unit.INSTANCE);
                // Falls back to plain query order, so the caller still gets every note.
                for (Note note : allNotes) {
                    sortedNotes.add(note);
                }
            }
        }
        return sortedNotes;
    }

    /**
     * Opens the database only for this one call and delegates the clearing of the note's reminder
     * status to the database.
     */
    public void clearReminderStatus(long noteId) {
        try {
            database.open();
            database.clearReminderStatus(noteId);
        } finally {
            database.close();
        }
    }

    /**
     * Forwards the modified date and time before the created ones, in the same argument order that
     * insertProNote on the database takes.
     */
    public void insertProNote(String title, String body, String modifyDate, String modifyTime, String createdDate, String createdTime) {
        try {
            database.open();
            database.insertProNote(title, body, modifyDate, modifyTime, createdDate, createdTime);
        } finally {
            database.close();
        }
    }

    /**
     * Returns the notes found by searchNotes for the given text. Rows whose body is one of the
     * image markers are left out.
     */
    public List<Note> searchNotes(String searchText) {
        List<Note> result = new ArrayList<>();
        try {
            database.open();
            // A null search text fails here after the database has been opened; the finally block
            // still closes it.
            Objects.requireNonNull(searchText);
            Cursor cursor = database.searchNotes(searchText);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // Converts the numeric id to a string because this Note constructor takes the
                    // id in that form.
                    String id = String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
                    String title = cursor.getString(cursor.getColumnIndex("titlename"));
                    String body = cursor.getString(cursor.getColumnIndex("note"));

                    if (Objects.equals(body, "!@#$%^&*()_+d") || Objects.equals(body, "!@#$%^&*()_+p")) {
                        Log.i("LoaderNotes", "Image note");
                    } else {
                        // This constructor takes title, body, the id string and null, so search
                        // results carry no dates or reminder fields.
                        Note note = new Note(title, body, id, null);
                        result.add(note);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } finally {
            database.close();
        }
        return result;
    }

    /**
     * Stores reminderStatus through setReminderStatus for the note whose id is noteId.
     */
    public void setReminderStatus(long noteId, String reminderStatus) {
        try {
            database.open();
            database.setReminderStatus(noteId, reminderStatus);
        } finally {
            database.close();
        }
    }

    /**
     * Updates only the modified date and time, leaving title and body as they are.
     */
    public void setModifiedDate(long noteId, String modifiedDate, String modifiedTime) {
        try {
            database.open();
            database.setModifiedDate(noteId, modifiedDate, modifiedTime);
        } finally {
            database.close();
        }
    }

    /**
     * Writes title, body and the modified stamp in one delegated update for the given id.
     */
    public void updateNoteFields(long noteId, String title, String body, String modifiedDate, String modifiedTime) {
        try {
            database.open();
            database.updateNote(noteId, title, body, modifiedDate, modifiedTime);
        } finally {
            database.close();
        }
    }

    /**
     * The private constructor stops instances from being made, and the class declares no members.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
