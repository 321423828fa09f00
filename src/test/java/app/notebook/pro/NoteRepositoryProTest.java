/*
 * Robolectric test of the pro build's note repository. It checks that a note keeps its created
 * date, shows a placeholder modified date and stores a reminder label that splits into day, month,
 * year, hour, minute and AM/PM fields. It also checks that getNotesWithReminders finds reminders
 * in any book table and returns them in Note objects with their fields reused.
 */
package app.notebook.pro;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.preference.PreferenceManager;

import app.backup.Note;
import app.notebook.NoteDatabase;
import app.notebook.NoteRepository;
import app.notebook.NotebookStore;
import app.reminder.AlarmLabelFormatter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoteRepositoryProTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void proNotesKeepModifiedFieldsAndReminders() {
        // Guards that the test runs under the pro build's package name, whose notes carry the
        // extra fields checked below.
        assertEquals("com.example.notebook.pro", context.getPackageName());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("sp_current_book_name", "notebookPro").commit();
        NoteRepository repository = new NoteRepository(context);
        repository.insertNote("Call", "the bank", "2026-12-16", "10:01");
        // The label built from requestCode 7, year 2027, month 3, day 14, hour 9 and minute 5
        // reads back below as 14, 3, 2027, 9, 5, and the last argument 1 reads back as PM.
        String label = new AlarmLabelFormatter().format(7, 0, 2027, 3, 14, 9, 5, 1);
        // Id 2 is the inserted note, because the first sorted entry is the empty one.
        repository.setReminderStatus(2, label);

        Note note = repository.getSortedNotes().get(1);
        assertEquals("2026-12-16", note.getCreatedDate());
        // A note never edited reports the modifiedPlaceholder string wrapped in angle brackets
        // rather than a date.
        assertEquals("<" + context.getString(com.evnedor.notebook.R.string.modifiedPlaceholder) + ">", note.getModifiedDate());
        assertEquals(label, note.getReminder());
        assertEquals(List.of("14", "3", "2027", "9", "5", "PM"), List.of(note.getReminderDay(), note.getReminderMonth(),
                note.getReminderYear(), note.getReminderHour(), note.getReminderMinute(), note.getReminderAmPm()));
        AlarmLabelFormatter parsed = new AlarmLabelFormatter();
        parsed.parse(label);
        // Parsing the same label gives back the request code passed to format.
        assertEquals(7, parsed.requestCode);

        // a reminder in a book table is found across books, named by its table, even an SQL word
        NotebookStore store = new NotebookStore(context);
        NoteDatabase notes = new NoteDatabase(context);
        store.open();
        notes.open();
        store.insertNotebook("Work", "order", "d", "t", new byte[]{1});
        notes.createTable("order");
        store.close();
        notes.close();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("sp_current_book_name", "order").commit();
        repository.insertNote("Meet", "at nine", "d", "t");
        repository.setReminderStatus(1, label);
        // Reminders across books come back as Note objects with other meanings: getKey holds the
        // table name, getPath the note title and getHour the reminder hour, 9 here.
        Note reminder = repository.getNotesWithReminders().get(0);
        assertEquals("order", reminder.getKey());
        assertEquals("Meet", reminder.getPath());
        assertEquals("9", reminder.getHour());
    }
}
