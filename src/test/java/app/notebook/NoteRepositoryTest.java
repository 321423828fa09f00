/*
 * Robolectric tests of NoteRepository against real SQLite and SharedPreferences. Before each test,
 * a fresh book is stored as a notebook row with its own note table and made the current book
 * through the sp_current_book_name preference. Each test then inserts notes through the repository
 * and checks the titles that getSortedNotes returns. Every list starts with an entry whose title
 * is empty, ahead of the inserted notes.
 */
package app.notebook;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.preference.PreferenceManager;

import app.backup.Note;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoteRepositoryTest {
    /**
     * The Robolectric application context gives each test its own database files and preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private String table;

    @Before
    public void newBook() {
        com.evnedor.notebook.TestStart.acceptLicence();
        BookLoader books = new BookLoader(context);
        // The id is taken before the notebook row is inserted. A first book gets a1, and once it
        // is stored the next id offered is a2, as the asserts below check.
        table = books.nextBookId();
        NotebookStore store = new NotebookStore(context);
        NoteDatabase notes = new NoteDatabase(context);
        store.open();
        notes.open();
        store.insertNotebook("Trip", table, "2026-12-16", "10:00", new byte[]{1});
        notes.createTable(table);
        store.close();
        notes.close();
        // commit rather than apply, so NoteRepository reads the new current book at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("sp_current_book_name", table).commit();
        assertEquals("a1", table);
        assertEquals("a2", books.nextBookId());
        assertEquals(table, books.getAllBooks().get(0).getBookName());
    }

    /**
     * Collects titles in the order getSortedNotes returns them, so the asserts compare order as
     * well as content.
     */
    private List<String> titles(NoteRepository repository) {
        List<String> titles = new ArrayList<>();
        for (Note note : repository.getSortedNotes()) {
            titles.add(note.getTitle());
        }
        return titles;
    }

    @Test
    public void notesAreAddedReadInOrderAndRemoved() {
        NoteRepository repository = new NoteRepository(context);
        repository.insertNote("First", "one", "2026-12-16", "10:01");
        repository.insertNote("Second", "two", "2026-12-16", "10:02");
        List<Note> notes = repository.getSortedNotes();
        // The empty first title sits at index 0, which is why the inserted notes are read at
        // indexes 1 and 2.
        assertEquals(List.of("", "First", "Second"), titles(repository));
        assertEquals("one", notes.get(1).getNote());
        assertEquals("2026-12-16", notes.get(1).getDate());
        assertEquals("10:02", notes.get(2).getTime());

        // Deleting takes the Note object read back from the repository, and a fresh read no longer
        // holds it.
        repository.deleteNote(notes.get(1));
        assertEquals(List.of("", "Second"), titles(repository));
    }

    @Test
    public void aBookTableNamedLikeAnSqlWordOrNoBookChosenStillKeepsNotes() {
        NoteDatabase notes = new NoteDatabase(context);
        notes.open();
        // A table named after the SQL word order still stores notes, so the repository must quote
        // or otherwise escape table names in its SQL.
        notes.createTable("order");
        notes.close();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("sp_current_book_name", "order").commit();
        NoteRepository repository = new NoteRepository(context);
        repository.insertNote("First", "one", "d", "t");
        assertEquals(List.of("", "First"), titles(repository));

        // with no book chosen yet the notes go to the default book
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("sp_current_book_name").commit();
        // With the preference removed, a new repository uses the default book, which holds only
        // the empty entry.
        assertEquals(List.of(""), titles(new NoteRepository(context)));
    }

    @Test
    public void savedOrderComesFirstAndLosesDeletedIds() {
        NoteRepository repository = new NoteRepository(context);
        repository.insertNote("First", "one", "d", "t");
        repository.insertNote("Second", "two", "d", "t");
        // The saved order for this table is a comma-separated id list. Ids 3 and 1 come first in
        // that order, then the note not listed (id 2, First), giving Second, empty, First.
        context.getSharedPreferences("sortNotes", 0).edit().putString(table, "3,1").commit();
        assertEquals(List.of("Second", "", "First"), titles(repository));

        // Removing the first sorted note (id 3) rewrites the saved order to just "1", so deleted
        // ids do not stay in the list.
        repository.deleteNote(repository.getSortedNotes().get(0));
        assertEquals("1", context.getSharedPreferences("sortNotes", 0).getString(table, null));
        assertEquals(List.of("", "First"), titles(repository));
    }
}
