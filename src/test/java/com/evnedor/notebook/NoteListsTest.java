/*
 * Exercises free-variant flows on a book named Trip that is added through ListsFlow. It opens the
 * list view, search and sort screens from the book view's menu, moves a note between books, opens
 * a file in the drawer's text editor, and sorts books from settings. Each test builds the next
 * screen from the started intent with ListsFlow.next. When a screen returns a result, it hands
 * that result back with ListsFlow.back. It then checks the book's counter, toasts or stored
 * titles. Pro-only actions must lead to ActivityFreeVsPro and leave the stored order as it was.
 */
package com.evnedor.notebook;

import static com.evnedor.notebook.ListsFlow.back;
import static com.evnedor.notebook.ListsFlow.counter;
import static com.evnedor.notebook.ListsFlow.menu;
import static com.evnedor.notebook.ListsFlow.next;
import static com.evnedor.notebook.ListsFlow.row;
import static com.evnedor.notebook.ListsFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evnedor.notebook.preference.SettingsActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Free: the book's list view, search, sort and move, the text editor and sorting the shelf. */
@RunWith(RobolectricTestRunner.class)
public class NoteListsTest {

    /**
     * Adds Trip, fills it, then taps the first cover on the shelf, which these tests expect to be
     * Trip.
     */
    private ActivityBookView tripWith(String... titleAndText) {
        String trip = ListsFlow.addBook("Trip");
        ListsFlow.notes(trip, titleAndText);
        return ListsFlow.openBook(TestStart.acceptLicence(), 0);
    }

    @Test
    public void listViewShowsTheNotesAndATappedRowOpensItsPage() {
        // The middle note has an empty title and text, so its row shows the untitled and
        // empty-note placeholders.
        ActivityBookView book = tripWith("Apples", "red", "", "", "Pears", "green");
        menu(book, R.id.menu_list_view);
        ActivityListView list = next(book, ActivityListView.class);
        assertEquals("Trip", list.getSupportActionBar().getTitle().toString());
        // The subtitle counts all three notes, the blank one included.
        assertEquals("Notes: 3", list.getSupportActionBar().getSubtitle().toString());
        View blank = row(list, R.id.relativeRecyclerView, 1);
        assertEquals(list.getString(R.string.untitled), text(blank, R.id.tv_row_list_view_title));
        assertEquals(list.getString(R.string.empty_note), text(blank, R.id.tv_row_list_view_note));
        // With nothing selected, the row's checkbox is invisible and the action bar has no delete
        // item.
        assertEquals(View.INVISIBLE, blank.findViewById(R.id.cb_row_list_view).getVisibility());
        assertNull(((Toolbar) list.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(R.id.action_delete));

        // Tapping the third row finishes the list with a result. Handed back to the book, it moves
        // the book to "3/3".
        row(list, R.id.relativeRecyclerView, 2).performClick();
        assertTrue(list.isFinishing());
        back(book, list);
        assertEquals("3/3", counter(book));
    }

    private static void find(ActivitySearchNote search, String text) {
        ((EditText) search.findViewById(R.id.et_search_book)).setText(text);
        // The search button runs the search on the text just entered.
        search.findViewById(R.id.fab_search_book).performClick();
    }

    @Test
    public void searchListsTheMatchingNotesAndATappedOneOpensItsPage() {
        ActivityBookView book = tripWith("Apples", "red", "Pears", "green pear", "Plums", "blue");
        menu(book, R.id.menu_search);
        ActivitySearchNote search = next(book, ActivitySearchNote.class);
        // "pear" gives a single row, showing the note text "green pear".
        find(search, "pear");
        assertEquals(1, ((RecyclerView) search.findViewById(R.id.rv_search_book)).getAdapter().getItemCount());
        assertEquals("green pear", text(row(search, R.id.rv_search_book, 0), R.id.tv_row_list_view_note));

        // With no match, a toast appears and the list's adapter is removed, leaving it null.
        find(search, "kiwi");
        assertEquals("No notes found", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) search.findViewById(R.id.rv_search_book)).getAdapter());

        find(search, "plum");
        // Tapping the only "plum" match and handing its result back shows the third page, "3/3".
        row(search, R.id.rv_search_book, 0).performClick();
        back(book, search);
        assertEquals("3/3", counter(book));
    }

    @Test
    public void sortingNotesIsForProAndShowsTheNotesInBookOrder() {
        ActivityBookView book = tripWith("Apples", "red", "Pears", "green");
        // The sort screen lists the notes in book order, with "Pears" second.
        menu(book, R.id.menu_sort);
        ActivitySort sort = next(book, ActivitySort.class);
        assertEquals("Sort notes", sort.getSupportActionBar().getTitle().toString());
        assertEquals("Pears", text(row(sort, R.id.listRecyclerView, 1), R.id.tvSortTitle));
        row(sort, R.id.listRecyclerView, 1).findViewById(R.id.btnSortUp).performClick();
        // Saving in the free variant opens the plans screen, keeps the sort screen open, and
        // leaves table "a1" in its original order.
        menu(sort, R.id.saveItemId);
        next(sort, ActivityFreeVsPro.class);
        assertFalse(sort.isFinishing());
        assertEquals(List.of("Apples", "Pears"), ListsFlow.titles("a1"));
    }

    @Test
    public void aNoteMovesToTheBookPickedButNotIntoItsOwn() {
        String trip = ListsFlow.addBook("Trip");
        String recipes = ListsFlow.addBook("Recipes");
        ListsFlow.notes(recipes, "Soup", "hot");
        ListsFlow.notes(trip, "Apples", "red", "Pears", "green");
        ActivityBookView book = ListsFlow.openBook(TestStart.acceptLicence(), 0);
        ((ViewPager) book.findViewById(R.id.view_pager_notebook)).setCurrentItem(1);
        // Moving the note on page 2, "Pears", opens the sort screen in move mode, where the save
        // item is hidden.
        menu(book, R.id.menu_move_note);
        ActivitySort sort = next(book, ActivitySort.class);
        assertEquals("Move note to a book", sort.getSupportActionBar().getTitle().toString());
        assertFalse(((Toolbar) sort.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(R.id.saveItemId).isVisible());

        // Row 0 is the book the note is already in. Picking it shows sameBookMessage and the
        // screen stays open.
        row(sort, R.id.listRecyclerView, 0).performClick();
        assertEquals(sort.getString(R.string.sameBookMessage), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        assertFalse(sort.isFinishing());

        assertEquals("Recipes", text(row(sort, R.id.listRecyclerView, 1), R.id.tvSortTitle));
        // Picking Recipes finishes with a result. Once it is handed back, Pears is appended after
        // Soup and Trip keeps only Apples.
        row(sort, R.id.listRecyclerView, 1).performClick();
        back(book, sort);
        assertEquals(book.getString(R.string.note_moved), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Soup", "Pears"), ListsFlow.titles(recipes));
        assertEquals(List.of("Apples"), ListsFlow.titles(trip));
    }

    @Test
    public void textEditorOpensATextFileAndCreatingOneIsForPro() throws Exception {
        // The drawer's editor item opens the text editor screen.
        ActivityTextEditor editor = ListsFlow.drawer(TestStart.acceptLicence(), R.id.nav_editor, ActivityTextEditor.class);
        assertEquals("Text editor", editor.getSupportActionBar().getTitle().toString());
        // Open asks for a text/plain document, and the returned file's whole content fills the
        // editor.
        menu(editor, R.id.openItemId);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("text/plain", pick.getType());
        File file = File.createTempFile("diary", ".txt");
        Files.writeString(file.toPath(), "Dear diary,\nsunny today.");
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals("Dear diary,\nsunny today.", ((TextView) editor.findViewById(R.id.noteEditor)).getText().toString());

        // Creating a file is pro-only, so the plans screen opens instead.
        menu(editor, R.id.createItemId);
        next(editor, ActivityFreeVsPro.class);
    }

    @Test
    public void sortingBooksIsForPro() {
        ListsFlow.addBook("Trip");
        ListsFlow.addBook("Recipes");
        SettingsActivity settings = ListsFlow.drawer(TestStart.acceptLicence(), R.id.nav_settings, SettingsActivity.class);
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0)).findPreference("key_sort_books").performClick();
        // The sort-books preference lists the books in shelf order: Trip first, then Recipes.
        ActivitySort sort = next(settings, ActivitySort.class);
        assertEquals("Sort books", sort.getSupportActionBar().getTitle().toString());
        assertEquals("Recipes", text(row(sort, R.id.listRecyclerView, 1), R.id.tvSortTitle));
        // Moving the first book down and saving leads to the plans screen, and sp_sort_books is
        // never written, so it stays null.
        row(sort, R.id.listRecyclerView, 0).findViewById(R.id.btnSortDown).performClick();
        menu(sort, R.id.saveItemId);
        next(sort, ActivityFreeVsPro.class);
        assertNull(PreferenceManager.getDefaultSharedPreferences(sort).getString("sp_sort_books", null));
    }
}
