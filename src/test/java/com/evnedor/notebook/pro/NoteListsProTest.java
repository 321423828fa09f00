/*
 * Exercises pro-only screens that are reached from the book view, the shelf drawer and the
 * settings. These are the list view's delete, the note sort and book sort screens, and the text
 * editor's file export. ListsFlow seeds books and notes straight into the app's storage, opens
 * screens from the intents each step records, and reads titles back from a book's table. So every
 * test checks both what the screen shows and what was written to storage, and the sort tests also
 * reopen the book or restart the shelf to check the saved order.
 */
package com.evnedor.notebook.pro;

import static com.evnedor.notebook.ListsFlow.back;
import static com.evnedor.notebook.ListsFlow.counter;
import static com.evnedor.notebook.ListsFlow.menu;
import static com.evnedor.notebook.ListsFlow.next;
import static com.evnedor.notebook.ListsFlow.row;
import static com.evnedor.notebook.ListsFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.evnedor.notebook.ActivityBookView;
import com.evnedor.notebook.ActivityListView;
import com.evnedor.notebook.ActivitySort;
import com.evnedor.notebook.ActivityTextEditor;
import com.evnedor.notebook.ListsFlow;
import com.evnedor.notebook.MainActivity;
import com.evnedor.notebook.R;
import com.evnedor.notebook.TestStart;
import com.evnedor.notebook.preference.SettingsActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.backup.BookItem;
import app.notebook.BookLoader;

import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Pro: deleting from the list view, saving the note and book orders, creating a text file. */
@RunWith(RobolectricTestRunner.class)
public class NoteListsProTest {

    @Before
    public void startWorkManager() {
        // The pro book view's view model asks WorkManager for its instance at start.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
    }

    /**
     * Notes are written into a new "Trip" book before the shelf starts, so the shelf lists that
     * book at position 0 and opens it with the notes already in place.
     */
    private ActivityBookView tripWith(String... titleAndText) {
        ListsFlow.notes(ListsFlow.addBook("Trip"), titleAndText);
        return ListsFlow.openBook(TestStart.startShelf(), 0);
    }

    @Test
    public void listViewDeletesTheTickedNotesAfterConfirming() {
        // Three notes are given as title and text pairs: Apples/red, Pears/green and Plums/blue.
        ActivityBookView book = tripWith("Apples", "red", "Pears", "green", "Plums", "blue");
        menu(book, R.id.menu_list_view);
        ActivityListView list = next(book, ActivityListView.class);
        menu(list, R.id.action_select_all);
        // Select-all must tick every row, and the third row, index 2, is checked as a sample.
        assertTrue(((CheckBox) row(list, R.id.relativeRecyclerView, 2).findViewById(R.id.cb_row_list_view)).isChecked());
        menu(list, R.id.action_deselect_all);
        menu(list, R.id.action_delete);
        // After everything is deselected, delete runs into the empty-selection path and shows a
        // snackbar instead of a dialog.
        assertEquals("No note selected", text(list.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));

        row(list, R.id.relativeRecyclerView, 0).findViewById(R.id.cb_row_list_view).performClick();
        // Ticks rows 0 and 2, Apples and Plums, so the confirmation below counts two notes.
        row(list, R.id.relativeRecyclerView, 2).findViewById(R.id.cb_row_list_view).performClick();
        menu(list, R.id.action_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notes: 2", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Flushes the work the confirmed delete posts, so the toast and the finishing state can be
        // checked.
        ListsFlow.idle();
        assertEquals("2 notes deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
        back(book, list);
        // Only Pears is left, so the counter reads "1/1" and the "a1" table holds just that title.
        assertEquals("1/1", counter(book));
        assertEquals(List.of("Pears"), ListsFlow.titles("a1"));
    }

    @Test
    public void savedNoteOrderIsTheOrderTheBookReopensIn() {
        ActivityBookView book = tripWith("Apples", "red", "Pears", "green", "Plums", "blue");
        menu(book, R.id.menu_sort);
        ActivitySort sort = next(book, ActivitySort.class);
        row(sort, R.id.listRecyclerView, 2).findViewById(R.id.btnSortUp).performClick();
        // Plums at index 2 moves up to give Apples, Plums, Pears, and then Apples at index 0 moves
        // down to give Plums, Apples, Pears.
        row(sort, R.id.listRecyclerView, 0).findViewById(R.id.btnSortDown).performClick();
        menu(sort, R.id.saveItemId);
        back(book, sort);
        // Saving the order leads the book view to start a fresh book view, which is the reopened
        // book checked here.
        ActivityBookView reopened = next(book, ActivityBookView.class);
        // Tag "t0" is the title view of the first page, which must now show Plums.
        assertEquals("Plums", ((TextView) reopened.findViewById(R.id.view_pager_notebook).findViewWithTag("t0")).getText().toString());
        assertEquals(List.of("Plums", "Apples", "Pears"), ListsFlow.titles("a1"));

        menu(reopened, R.id.menu_sort);
        menu(next(reopened, ActivitySort.class), R.id.resetItemId);
        // Reset puts the stored titles back in their order of insertion.
        assertEquals(List.of("Apples", "Pears", "Plums"), ListsFlow.titles("a1"));
    }

    @Test
    public void textEditorWritesItsTextToANewFile() throws Exception {
        ActivityTextEditor editor = ListsFlow.drawer(TestStart.startShelf(), R.id.nav_editor, ActivityTextEditor.class);
        ((TextView) editor.findViewById(R.id.noteEditor)).setText("Shopping: milk");
        menu(editor, R.id.createItemId);
        Intent create = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // The suggested file name must end in ".txt"; the rest of the name is not checked.
        assertTrue(create.getStringExtra(Intent.EXTRA_TITLE).endsWith(".txt"));
        File file = File.createTempFile("list", ".txt");
        // A temporary file stands in for the document the user picks, and its Uri comes back as
        // the create result, so the editor writes into that file.
        shadowOf(editor).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals("Shopping: milk", Files.readString(file.toPath()));
    }

    @Test
    public void savedBookOrderIsTheShelfOrder() {
        ListsFlow.addBook("Trip");
        ListsFlow.addBook("Recipes");
        MainActivity shelf = TestStart.startShelf();
        SettingsActivity settings = ListsFlow.drawer(shelf, R.id.nav_settings, SettingsActivity.class);
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0)).findPreference("key_sort_books").performClick();
        ActivitySort sort = next(settings, ActivitySort.class);
        // Trip, at row 0, moves below Recipes, so the saved preference lists table a2 before a1.
        row(sort, R.id.listRecyclerView, 0).findViewById(R.id.btnSortDown).performClick();
        menu(sort, R.id.saveItemId);
        assertEquals("a2,a1", PreferenceManager.getDefaultSharedPreferences(sort).getString("sp_sort_books", null));
        back(settings, sort);
        // Settings hands result code 108 back to the shelf once the sort screen returns.
        assertEquals(108, shadowOf(settings).getResultCode());
        back(shelf, settings);
        // After a restart, BookLoader must already return the books in the saved order before any
        // list is drawn.
        MainActivity again = TestStart.restarted(shelf);
        List<BookItem> books = new BookLoader(again).getAllBooks();
        assertEquals("Recipes", books.get(0).getBookTitle());
        // Idling lets the restarted shelf's list lay out, so its first child exists and shows
        // Recipes.
        ListsFlow.idle();
        View first = ((androidx.recyclerview.widget.RecyclerView) again.findViewById(R.id.recycle_view_books)).getChildAt(0);
        assertEquals("Recipes", text(first, R.id.tv_row_grid_book));
    }
}
