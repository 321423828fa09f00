package com.evnedor.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.List;

import app.backup.BookItem;
import app.notebook.BookLoader;
import app.notebook.NoteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookTest {

    /** The form a shelf action opened, started as Android would. */
    private static ActivityCreateBook form(IntentForResult request) {
        assertEquals(ActivityCreateBook.class.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityCreateBook.class, request.intent).setup().get();
    }

    /** Types the title, saves, hands the result back to the shelf and returns the restarted shelf. */
    private static MainActivity save(MainActivity shelf, IntentForResult request, ActivityCreateBook form, String title) {
        ((EditText) form.findViewById(R.id.bookTitleEdit)).setText(title);
        form.findViewById(R.id.saveButton).performClick();
        assertTrue(form.isFinishing());
        shadowOf(shelf).receiveResult(request.intent, shadowOf(form).getResultCode(), null);
        return TestStart.restarted(shelf);
    }

    private static MainActivity addBook(MainActivity shelf, String title) {
        shadowOf(shelf).clickMenuItem(R.id.app_book_add);
        IntentForResult request = shadowOf(shelf).getNextStartedActivityForResult();
        return save(shelf, request, form(request), title);
    }

    private static View bookRow(MainActivity shelf, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) shelf.findViewById(R.id.recycle_view_books)).getChildAt(position);
    }

    /** Long-presses the book and picks the context item at the given place of the menu. */
    private static void contextItem(MainActivity shelf, int index) {
        bookRow(shelf, 0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    private static List<BookItem> books(MainActivity shelf) {
        return new BookLoader(shelf).getAllBooks();
    }

    private static boolean tableExists(MainActivity shelf, String table) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(shelf.getDatabasePath("notebookdb").getPath(), null, 0);
        try (android.database.Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[]{table})) {
            return c.moveToFirst();
        } finally {
            db.close();
        }
    }

    @Test
    public void addBookWithCoverAndColour() {
        MainActivity shelf = TestStart.acceptLicence();
        shadowOf(shelf).clickMenuItem(R.id.app_book_add);
        IntentForResult request = shadowOf(shelf).getNextStartedActivityForResult();
        ActivityCreateBook form = form(request);

        form.findViewById(R.id.saveButton).performClick();
        assertEquals(form.getString(R.string.emptyTitleMessage), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        form.findViewById(R.id.pickCoverButton).performClick();
        IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        ActivityCoverSelectionGrid grid = Robolectric.buildActivity(ActivityCoverSelectionGrid.class, pick.intent).setup().get();
        GridView covers = grid.findViewById(R.id.coverGrid);
        assertEquals(35, covers.getAdapter().getCount());
        covers.performItemClick(null, 4, 0);
        shadowOf(form).receiveResult(pick.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        ImageView cover = form.findViewById(R.id.bookCoverImage);
        assertEquals(R.drawable.book_cover5, shadowOf(cover.getDrawable()).getCreatedFromResId());

        form.findViewById(R.id.colorButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) form.getSupportFragmentManager().getFragments().get(0);
        ((androidx.appcompat.app.AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP), cover.getColorFilter());

        form.findViewById(R.id.pickImageButton).performClick();
        assertEquals(ActivityFreeVsPro.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        MainActivity again = save(shelf, request, form, "Recipes");
        BookItem book = books(again).get(0);
        assertEquals("Recipes", book.getBookTitle());
        assertNotNull(book.getCover());
        assertTrue(tableExists(again, book.getBookName()));
        View row = bookRow(again, 0);
        assertEquals("Recipes", ((TextView) row.findViewById(R.id.tv_row_grid_book)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.iv_row_grid_book)).getDrawable());
    }

    @Test
    public void editChangesThatBook() {
        MainActivity shelf = addBook(TestStart.acceptLicence(), "Old title");
        bookRow(shelf, 0).findViewById(R.id.iv_book_edit).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult request = shadowOf(shelf).getNextStartedActivityForResult();
        ActivityCreateBook form = form(request);
        assertEquals("Old title", ((EditText) form.findViewById(R.id.bookTitleEdit)).getText().toString());
        MainActivity again = save(shelf, request, form, "New title");
        assertEquals(1, books(again).size());
        assertEquals("New title", books(again).get(0).getBookTitle());
    }

    @Test
    public void tapOpensTheBookAndDrawerTheDefaultBook() {
        MainActivity shelf = addBook(TestStart.acceptLicence(), "Diary");
        bookRow(shelf, 0).performClick();
        Intent open = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ActivityBookView.class.getName(), open.getComponent().getClassName());
        assertEquals("Diary", open.getStringExtra("in_book_title"));
        assertEquals(books(shelf).get(0).getBookName(),
                PreferenceManager.getDefaultSharedPreferences(shelf).getString("sp_current_book_name", null));

        ((NavigationView) shelf.findViewById(R.id.nav_view_free)).getMenu().performIdentifierAction(R.id.nav_open_default_book, 0);
        open = shadowOf(shelf).getNextStartedActivity();
        assertEquals(shelf.getString(R.string.default_book), open.getStringExtra("in_book_title"));
        assertEquals("notebook", PreferenceManager.getDefaultSharedPreferences(shelf).getString("sp_current_book_name", null));
    }

    @Test
    public void informationShowsTitleAndCreation() {
        MainActivity shelf = addBook(TestStart.acceptLicence(), "Poems");
        contextItem(shelf, 1);
        BookItem book = books(shelf).get(0);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("Poems") && message.contains(book.getBookCrDate()) && message.contains(book.getBookCrTime()));
    }

    @Test
    public void deleteRemovesTheBook() throws Exception {
        MainActivity shelf = addBook(TestStart.acceptLicence(), "Old notes");
        String table = books(shelf).get(0).getBookName();
        // the book holds a drawing, and the book view remembered its last opened note
        bookRow(shelf, 0).performClick();
        File drawing = new File(shelf.getFilesDir(), "drawing.png");
        assertTrue(drawing.createNewFile());
        NoteDatabase notes = new NoteDatabase(shelf);
        notes.open();
        notes.insertNoteWithImage(null, drawing.getPath(), "date", "time", "!@#$%^&*()_+d");
        notes.close();
        SharedPreferences opened = shelf.getSharedPreferences("openedNote", Context.MODE_PRIVATE);
        opened.edit().putLong(table, 1L).apply();

        contextItem(shelf, 3);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(shelf.getString(R.string.delete_book_message), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity again = TestStart.restarted(shelf);
        assertTrue(books(again).isEmpty());
        assertFalse(tableExists(again, table));
        assertFalse(drawing.exists());
        assertFalse(opened.contains(table));
        assertEquals(View.INVISIBLE, bookRow(again, 0).findViewById(R.id.card_view_row_grid_books).getVisibility());
    }
}
