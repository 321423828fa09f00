/*
 * Each test starts from a freshly accepted shelf with the settings screen already open. It changes
 * one group of preferences through the rows, dialogs and sub-screens a user would touch. It then
 * checks the effect where the app shows it: on the shelf, in a book or in an outgoing intent. A
 * settings result can restart the shelf, so the main field is reassigned after every return. prefs
 * is read directly to check what each screen stored.
 */
package com.evnedor.notebook.preference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import app.notebook.NoteRepository;
import app.reminder.ThemeJson;
import com.evnedor.notebook.ActivityBookView;
import com.evnedor.notebook.ActivityFreeVsPro;
import com.evnedor.notebook.ActivityListView;
import com.evnedor.notebook.MainActivity;
import com.evnedor.notebook.R;
import com.evnedor.notebook.TestStart;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Replaced whenever SettingsScreens.back returns a restarted shelf, so checks always look at
     * the shelf the user sees.
     */
    private MainActivity main;
    private SettingsActivity settings;
    private SharedPreferences prefs;

    @Before
    public void openSettings() {
        main = TestStart.acceptLicence();
        prefs = PreferenceManager.getDefaultSharedPreferences(main);
        settings = SettingsScreens.open(main);
    }

    /** The user leaves settings; the shelf comes back (restarted when settings said 108). */
    private void leaveSettings() {
        settings.finish();
        main = SettingsScreens.back(main, settings);
        Instrumentation shelf = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming the shelf mirrors its return to the foreground, so whatever it does
        // on resume has run before the checks.
        shelf.callActivityOnPause(main);
        shelf.callActivityOnResume(main);
    }

    private ActivityBookView openFirstBook() {
        // A click on the first laid-out shelf cell only records an intent; started builds the book
        // screen from it.
        SettingsScreens.shelf(main).getChildAt(0).performClick();
        return SettingsScreens.started(main, ActivityBookView.class);
    }

    private static EditText page(ActivityBookView book, String tag) {
        // Searching the whole decor view finds a tagged view, such as "n0" or "t0", on whichever
        // page the ViewPager has attached.
        return book.getWindow().getDecorView().findViewWithTag(tag);
    }

    @Test
    public void fontAndFontSizeShowInTheBookAndTheFontOnBookTitles() {
        SettingsScreens.click(settings, "key_font");
        ActivityPreferenceFont fonts = SettingsScreens.started(settings, ActivityPreferenceFont.class);
        // The choice is stored as soon as its radio button is clicked, without leaving the font
        // screen.
        fonts.findViewById(R.id.rb_font_3).performClick();
        assertEquals(R.id.rb_font_3, prefs.getInt("key_font", 0));
        // This row makes book titles use the chosen font, which the bold title check below relies
        // on; seekUp then raises the size one step.
        SettingsScreens.click(settings, "key_font_change_book_title");
        SettingsScreens.seekUp(settings, "key_font_size");
        leaveSettings();

        TextView title = SettingsScreens.shelf(main).getChildAt(0).findViewById(R.id.tv_row_grid_book);
        assertEquals(Typeface.create(ResourcesCompat.getFont(main, R.font.font_3), Typeface.BOLD),
                title.getTypeface());
        EditText note = page(openFirstBook(), "n0");
        assertEquals(ResourcesCompat.getFont(main, R.font.font_3), note.getTypeface());
        // After one step up, the note's size is compared in pixels: 21 sp converted with the
        // display metrics, within 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 21,
                main.getResources().getDisplayMetrics()), note.getTextSize(), 0.01f);
    }

    @Test
    public void languageIsStoredAndTheShelfRestartsInIt() {
        SettingsScreens.click(settings, "key_language");
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        // Item 1 of the language list is the one stored as "de". Choosing it finishes settings by
        // itself, and back returns a restarted shelf in that locale.
        shadowOf(((AlertDialog) dialog.getDialog()).getListView()).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertEquals("de", prefs.getString("key_language", null));
        assertTrue(settings.isFinishing());
        main = SettingsScreens.back(main, settings);
        assertEquals("de", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void shelfStyleIsStoredAndTheShelfDrawsIt() {
        // Before any change the decorations draw the shelf_1 art, the default style.
        assertTrue(drawnShelf().contains(art(R.drawable.shelf_1)));
        SettingsScreens.click(settings, "key_book_shelf_style");
        ActivityPreferenceBookShelf shelves = SettingsScreens.started(settings, ActivityPreferenceBookShelf.class);
        shelves.findViewById(R.id.rb_shelf_3).performClick();
        assertEquals(R.id.rb_shelf_3, prefs.getInt("key_book_shelf_style", 0));
        leaveSettings();
        List<Bitmap> drawn = drawnShelf();
        assertTrue(drawn.contains(art(R.drawable.shelf_3)));
        assertFalse(drawn.contains(art(R.drawable.shelf_1)));
    }

    private Bitmap art(int drawable) {
        return ((BitmapDrawable) ContextCompat.getDrawable(main, drawable)).getBitmap();
    }

    /** What the shelf's decorations paint under the books, as RecyclerView.onDraw runs them. */
    private List<Bitmap> drawnShelf() {
        List<Bitmap> drawn = new ArrayList<>();
        // Only the drawBitmap(Bitmap, float, float, Paint) overload is recorded; bitmaps drawn
        // through other overloads are not collected.
        Canvas canvas = new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(bitmap);
            }
        };
        RecyclerView shelf = SettingsScreens.shelf(main);
        for (int i = 0; i < shelf.getItemDecorationCount(); i++) {
            // Decorations are called directly with a fresh State because no real drawing pass runs
            // here.
            shelf.getItemDecorationAt(i).onDraw(canvas, shelf, new RecyclerView.State());
        }
        return drawn;
    }

    @Test
    public void booksInARowSetsTheShelfColumns() {
        // One step up from the default of 2 columns stores 3, and the rebuilt shelf grid uses that
        // span count.
        SettingsScreens.seekUp(settings, "key_books_in_row");
        assertEquals(3, prefs.getInt("key_books_in_row", 0));
        leaveSettings();
        assertEquals(3, ((GridLayoutManager) SettingsScreens.shelf(main).getLayoutManager()).getSpanCount());
    }

    @Test
    public void themePresetIsSavedOnlyOnSaveAndColoursTheBookPages() {
        String before = prefs.getString("sp_theme", null);
        SettingsScreens.click(settings, "key_theme");
        ActivityTheme theme = SettingsScreens.started(settings, ActivityTheme.class);
        // In the free app, key2 starts ActivityFreeVsPro rather than applying a preset.
        theme.findViewById(R.id.key2).performClick();
        assertEquals(ActivityFreeVsPro.class.getName(),
                shadowOf(theme).getNextStartedActivity().getComponent().getClassName());
        theme.findViewById(R.id.key1).performClick();
        theme.findViewById(R.id.key3).performClick();
        // Picking key1 and then leaving with key3 leaves sp_theme unchanged, so nothing is stored
        // before key6.
        assertEquals(before, prefs.getString("sp_theme", null));

        SettingsScreens.click(settings, "key_theme");
        theme = SettingsScreens.started(settings, ActivityTheme.class);
        theme.findViewById(R.id.key1).performClick();
        theme.findViewById(R.id.key6).performClick();
        // ThemeJson reads the background colour out of the stored JSON; the same preset then gives
        // book pages a black background and white text.
        assertEquals(Color.BLACK, new ThemeJson().getBackgroundColor(prefs.getString("sp_theme", null)));
        leaveSettings();
        EditText note = page(openFirstBook(), "n0");
        assertEquals(Color.BLACK, ((ColorDrawable) note.getBackground()).getColor());
        assertEquals(Color.WHITE, note.getCurrentTextColor());
    }

    @Test
    public void reportAProblemMailsTheTypedTextToSupport() {
        // type opens the text dialog and presses OK. Settings then starts a chooser wrapping the
        // mail intent, whose subject is the app's "free" string and whose body is the typed text.
        SettingsScreens.type(settings, "key_report_problem", "Pages turn twice");
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@notebook.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(main.getString(R.string.free), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Pages turn twice", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deleteAllNeedsTheCodeThenEmptiesTheApp() throws Exception {
        new NoteRepository(main).insertNote("Keep", "me", "2026-01-01", "2026-01-01");
        // A file in the external png directory that a full deletion must remove.
        File drawing = new File(main.getExternalFilesDir("/png"), "a.png");
        assertTrue(drawing.createNewFile());
        // Asking for any database path and taking its parent gives the databases directory; no
        // database named x has to exist.
        File databases = main.getDatabasePath("x").getParentFile();
        // A wrong code leaves the drawing, the databases and the settings screen untouched.
        SettingsScreens.type(settings, "key_delete_all", "4321");
        assertTrue(drawing.exists());
        assertNotEquals(0, databases.list().length);
        assertFalse(settings.isFinishing());

        // The accepted code removes the drawing, every file in the databases directory and the
        // stored code itself.
        SettingsScreens.type(settings, "key_delete_all", "1234");
        assertFalse(drawing.exists());
        assertFalse(prefs.contains("key_delete_all")); // the code is asked for anew each time
        assertEquals(0, databases.list().length);
        main = SettingsScreens.back(main, settings);
        // A repository opened after the wipe finds no note titled "Keep".
        assertEquals(0, new NoteRepository(main).getSortedNotes().stream()
                .filter(n -> "Keep".equals(n.getTitle())).count());
    }

    @Test
    public void bookViewFollowsOpenWithLastNoteAndSortOrder() {
        NoteRepository notes = new NoteRepository(main);
        // Two notes give the pager a second page to move to and an order to reverse.
        notes.insertNote("First", "one", "2026-01-01", "2026-01-01");
        notes.insertNote("Second", "two", "2026-01-02", "2026-01-02");
        leaveSettings();
        ActivityBookView book = openFirstBook();
        ((ViewPager) book.findViewById(R.id.view_pager_notebook)).setCurrentItem(1);
        book.finish();
        book = openFirstBook();
        // With the default settings the book reopens on the last page shown, here page 1.
        assertEquals(1, ((ViewPager) book.findViewById(R.id.view_pager_notebook)).getCurrentItem());
        book.finish();

        settings = SettingsScreens.open(main);
        // These three rows change where the book opens, the note order and, through item 1 of the
        // open-with list, what the book starts with.
        SettingsScreens.click(settings, "key_o_w_last_opened_note");
        SettingsScreens.click(settings, "key_sort_order");
        SettingsScreens.click(settings, "key_open_book_with");
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        shadowOf(((AlertDialog) dialog.getDialog()).getListView()).performItemClick(1);
        ShadowLooper.idleMainLooper();
        leaveSettings();
        book = openFirstBook();
        assertEquals(ActivityListView.class.getName(),
                shadowOf(book).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(0, ((ViewPager) book.findViewById(R.id.view_pager_notebook)).getCurrentItem());
        // The book now starts ActivityListView for a result, its pager stays on page 0, and the
        // first page's title is the second-inserted note.
        assertEquals("Second", page(book, "t0").getText().toString());
    }
}
