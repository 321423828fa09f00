/*
 * Drives the book view under Robolectric. Each test accepts the licence through TestStart, seeds
 * the default book through NoteRepository, and opens ActivityBookView from the intent the shelf's
 * drawer starts. It then taps action-bar menu items and dialog buttons. Afterwards it checks the
 * page counter, the page editors, toasts, the clipboard, the started intents and the notes stored
 * in the database. The fields main and book are set only by openDefaultBook and reopen, so every
 * test calls openDefaultBook before any other helper. After each tap the main looper is idled so
 * posted work, toasts and dialogs appear before the checks run.
 */
package com.evnedor.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.evnedor.notebook.views.LinedEditText;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.List;

import app.backup.Note;
import app.notebook.NoteRepository;
import app.reminder.ThemeJson;

/** The text-note jobs of the book view, from the shelf's drawer to what is shown and stored. */
@RunWith(RobolectricTestRunner.class)
public class BookViewTest {
    /**
     * The shelf activity; reopen taps its drawer and reads its queue of started activities.
     */
    private MainActivity main;

    /**
     * The book view most recently built by reopen; every view lookup and menu tap goes through it.
     */
    private ActivityBookView book;

    /** Fills the default book with these (title, text) pairs and opens it from the drawer. */
    private void openDefaultBook(String... titleAndText) {
        main = TestStart.acceptLicence();
        NoteRepository repo = new NoteRepository(main); // an empty book starts with one blank note
        // The strings are read two at a time, so the count must be even; an odd count throws at i
        // + 1. The first pair overwrites the blank note, so n pairs give n notes; for example,
        // three pairs show "1/3".
        for (int i = 0; i < titleAndText.length; i += 2) {
            if (i == 0) {
                // The first note keeps empty date and time strings. Later notes get the fixed
                // created and modified values that noteInformation looks for.
                repo.updateNoteFields(repo.getSortedNotes().get(0).getId(), titleAndText[0], titleAndText[1], "", "");
            } else {
                // insertNote appends, so the pages follow the order of the arguments.
                repo.insertNote(titleAndText[i], titleAndText[i + 1], "Monday,1 Jan 2024", "10:00 AM");
            }
        }
        reopen();
    }

    private void reopen() {
        NavigationView drawer = main.findViewById(R.id.nav_view_free);
        // Taps the drawer item as a user would. Robolectric records the activity the shelf starts
        // instead of launching it.
        drawer.getMenu().performIdentifierAction(R.id.nav_open_default_book, 0);
        // The book is built from the shelf's own intent, so it receives whatever the shelf put
        // into that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup runs create, start and resume, so the pager and the action-bar menu exist before
        // any lookup.
        book = Robolectric.buildActivity(ActivityBookView.class, intent).setup().get();
        idle();
    }

    private static void idle() {
        // Runs every task posted to the main looper, so page changes, toasts and dialogs are in
        // place before an assertion reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Toolbar bar() {
        // The support action bar's toolbar, found by the appcompat id; its menu holds the items
        // that click taps.
        return book.findViewById(androidx.appcompat.R.id.action_bar);
    }

    /** Taps the item of the menu the action bar shows. */
    private void click(int itemId) {
        // Fails early when the item is missing from the current menu. Without this,
        // performIdentifierAction would just return false and the test would go on silently.
        assertTrue(bar().getMenu().findItem(itemId) != null);
        bar().getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private String counter() {
        // The first menu item's title is the page counter "current/total"; for example, "1/3" on
        // the first of three notes.
        return bar().getMenu().getItem(0).getTitle().toString();
    }

    /** The title ("t") or note ("n") editor of a page. */
    private EditText editor(String tag) {
        // Page views are tagged with a letter plus the page index, such as "t0" for the first
        // title or "n2" for the third note. findViewWithTag only finds pages the pager has already
        // created.
        return book.findViewById(R.id.view_pager_notebook).findViewWithTag(tag);
    }

    private List<Note> stored() {
        // A new repository reads the database, so the result shows what was saved rather than what
        // the screen shows.
        return new NoteRepository(book).getSortedNotes();
    }

    private void pressButton(int which) {
        // Clicks a button of the newest alert dialog, such as DialogInterface.BUTTON_POSITIVE or
        // BUTTON_NEGATIVE.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        idle();
    }

    @Test
    public void readBookPageByPageAndReopenTheLastNote() {
        // Three notes give the counter "1/3", with the first title on page index 0.
        openDefaultBook("One", "first", "Two", "second", "Three", "third");
        assertEquals("1/3", counter());
        assertEquals("One", editor("t0").getText().toString());

        click(R.id.menu_jump_to_page);
        NumberPicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.number_picker);
        // The picker's maximum equals the number of notes, so pages are picked from 1 to 3.
        assertEquals(3, picker.getMaxValue());
        // Calls the listener directly with a change from 1 to 3. The book moves to page index 2,
        // so the counter reads "3/3" and "n2" holds "third".
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 1, 3);
        assertEquals("3/3", counter());
        assertEquals("third", editor("n2").getText().toString());

        // the lined editor wears the theme's background, text and line colours, in the chosen size
        String theme = PreferenceManager.getDefaultSharedPreferences(book).getString("sp_theme", null);
        // ThemeJson turns the stored theme key into colours; the note editor must use the same
        // ones for background, text and ruled lines.
        ThemeJson colours = new ThemeJson();
        LinedEditText note = (LinedEditText) editor("n2");
        assertEquals(colours.getBackgroundColor(theme), ((ColorDrawable) note.getBackground()).getColor());
        assertEquals(colours.getTextColor(theme), note.getCurrentTextColor());
        assertEquals(colours.getLineColor(theme), note.getLinePaint().getColor());
        rules(note); // the first redraw may rule one more line below the text
        assertEquals(rules(note), rules(note)); // then the same rules on every redraw
        // The size is stored in sp. Multiplied by scaledDensity it gives the pixel size that
        // TextView reports, within 0.01.
        float size = PreferenceManager.getDefaultSharedPreferences(book).getInt("key_font_size", 0);
        assertEquals(size * book.getResources().getDisplayMetrics().scaledDensity, note.getTextSize(), 0.01);
        // In reading mode the note editor cannot take focus, so it cannot be typed into.
        assertFalse(note.isFocusable());

        // Finishing and reopening must bring back the last page shown, "3/3", not page 1.
        book.finish();
        reopen();
        assertEquals("3/3", counter());
    }

    @Test
    public void writeNewNoteAndDiscardAnEdit() {
        openDefaultBook("One", "first");
        // Pasting before anything has been copied only shows the notebook_empty toast.
        click(R.id.menu_paste_note);
        assertEquals(book.getString(R.string.notebook_empty), ShadowToast.getTextOfLatestToast());

        // Adding a note opens page index 1 in edit mode, where the editors can take focus.
        click(R.id.menu_add_note);
        EditText title = editor("t1");
        EditText text = editor("n1");
        assertTrue(text.isFocusable());
        title.setText("shopping");
        text.setText("MILK");
        // Upper-cases the title and lower-cases the note, so they are stored as "SHOPPING" and
        // "milk".
        click(R.id.menu_title_upper);
        click(R.id.menu_note_lower);
        text.requestFocus();
        shadowOf(book).setCurrentFocus(text); // Robolectric keeps its own current focus
        // The cursor goes to the end so the inserted date and time follow "milk".
        text.setSelection(text.length());
        // Opens a date picker, then a time picker; each must be confirmed before the text is
        // inserted.
        click(R.id.menu_insert_date_time);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 0, 31);
        // Month 0 is January, so 31 Jan 2024 and 14:05 insert "31/1/2024 2 : 5 PM": a 12-hour
        // clock with no zero padding and no space before the date.
        pressButton(DialogInterface.BUTTON_POSITIVE);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(14, 5);
        pressButton(DialogInterface.BUTTON_POSITIVE);
        // Saving stores both fields and leaves edit mode, so "n1" can no longer take focus.
        click(R.id.menu_save);

        List<Note> notes = stored();
        // The new note is the second stored one, at index 1, after "One".
        assertEquals(2, notes.size());
        assertEquals("SHOPPING", notes.get(1).getTitle());
        assertEquals("milk31/1/2024 2 : 5 PM", notes.get(1).getNote());
        assertFalse(editor("n1").isFocusable());

        // the action bar's edit button, then Back: the save-or-discard dialog discards
        book.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_edit).performClick();
        idle();
        // Clearing the note is an unsaved change, so Back asks to save or discard. The negative
        // button discards, leaving both the editor and the database with the saved text.
        click(R.id.menu_clear_note);
        book.onBackPressed();
        pressButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("milk31/1/2024 2 : 5 PM", editor("n1").getText().toString());
        assertEquals("milk31/1/2024 2 : 5 PM", stored().get(1).getNote());
    }

    @Test
    public void copyAndShareNote() {
        openDefaultBook("Recipe", "Flour");
        ClipboardManager clipboard = (ClipboardManager) book.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each copy puts a single item on the primary clip, first the title and then the note
        // text, and shows the copied toast.
        click(R.id.menu_copy_title);
        assertEquals("Recipe", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(R.id.menu_copy_note);
        assertEquals("Flour", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(book.getString(R.string.copied), ShadowToast.getTextOfLatestToast());

        click(R.id.menu_share);
        // The share intent is ACTION_SEND with the text "title:\nnote".
        Intent share = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Recipe:\nFlour", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void noteInformation() {
        // The second note, "Cd" with "xyz", has the created date and the time given by insertNote.
        openDefaultBook("Ab", "first", "Cd", "xyz");
        bookPager().setCurrentItem(1);
        // The info message starts with the type line. It then gives the title and text lengths in
        // characters: "Cd" gives 2 and "xyz" gives 3.
        click(R.id.menu_note_info);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(book.getString(R.string.notebook_info), shadowOf(dialog).getTitle().toString());
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.startsWith(book.getString(R.string.type) + " " + book.getString(R.string.book_view_text_note)));
        assertTrue(message, message.contains(book.getString(R.string.text) + " : 2\n"));
        assertTrue(message, message.contains(book.getString(R.string.note_text) + " : 3\n"));
        assertTrue(message, message.contains(book.getString(R.string.created) + " Monday,1 Jan 2024\n"));
        // The modified line shows the time string "10:00 AM" passed to insertNote.
        assertTrue(message, message.contains(book.getString(R.string.modified) + " 10:00 AM"));
    }

    private androidx.viewpager.widget.ViewPager bookPager() {
        return book.findViewById(R.id.view_pager_notebook);
    }

    @Test
    public void deleteNoteShowsTheNextOne() {
        openDefaultBook("One", "1", "Two", "2", "Three", "3");
        // Moves to the second of three pages, "Two", before deleting it.
        bookPager().setCurrentItem(1);
        idle();
        click(R.id.menu_delete);
        // After confirming, "One" and "Three" remain and the pager shows the following note,
        // "Three", at index 1, so the counter reads "2/2".
        pressButton(DialogInterface.BUTTON_POSITIVE);
        List<Note> notes = stored();
        assertEquals(2, notes.size());
        assertEquals("Three", notes.get(1).getTitle());
        assertEquals("2/2", counter());
        assertEquals("Three", editor("t1").getText().toString());
    }

    @Test
    public void exportNoteToTextFile() throws Exception {
        openDefaultBook("Plan", "line 1\nline 2");
        // Export asks for a document to create, suggesting a name that ends in ".txt".
        click(R.id.menu_export_txt);
        ShadowActivity.IntentForResult asked = shadowOf(book).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, asked.intent.getAction());
        assertTrue(asked.intent.getStringExtra(Intent.EXTRA_TITLE).endsWith(".txt"));

        Uri picked = Uri.parse("content://documents/plan.txt");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Routes writes for the picked URI into memory, so the exported bytes can be read back.
        shadowOf(book.getContentResolver()).registerOutputStream(picked, file);
        // Returning RESULT_OK with the URI writes the title, a newline, then the note text.
        shadowOf(book).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("Plan\nline 1\nline 2", file.toString("UTF-8"));

        // a document on a full storage is not written, and the user is told
        click(R.id.menu_export_txt);
        asked = shadowOf(book).getNextStartedActivityForResult();
        Uri full = Uri.parse("content://documents/full.txt");
        // /dev/full fails every write for lack of space, so the export ends in the export_error
        // toast.
        shadowOf(book.getContentResolver()).registerOutputStream(full, new FileOutputStream("/dev/full"));
        shadowOf(book).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(full));
        assertEquals(book.getString(R.string.export_error), ShadowToast.getTextOfLatestToast());
    }

    /** How many lines the lined editor rules in one redraw. */
    private static int rules(LinedEditText note) {
        // A 10x10 canvas is enough, since only the number of drawn lines is counted, not where
        // they fall.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        note.draw(canvas);
        return shadowOf(canvas).getLinePaintHistoryCount();
    }

    @Test
    public void lastEmptyNoteIsNeitherDeletedNorExported() {
        // With no arguments the book holds only its starting blank note.
        openDefaultBook();
        // The custom action bar's delete button, used on that last blank note, toasts
        // notebook_empty and opens no dialog.
        book.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_delete).performClick();
        assertEquals(book.getString(R.string.notebook_empty), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Clears the earlier toast, so the next check sees only what export shows.
        ShadowToast.reset();
        click(R.id.menu_export_txt);
        assertEquals(book.getString(R.string.notebook_empty), ShadowToast.getTextOfLatestToast());
        // The blank note is still the only one stored.
        assertEquals(1, stored().size());
    }
}
