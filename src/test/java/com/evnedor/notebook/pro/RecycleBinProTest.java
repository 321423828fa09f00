/*
 * Drives the pro recycle bin from both ends: deleting notes fills it, and the bin screen lists,
 * restores and finally removes records. Records are read and inserted directly through the
 * Room-backed RecycleBinDatabase, and every use clears its shared instance afterwards. Notes are
 * seeded and checked through NoteRepository on the default book. The helpers open the book or the
 * bin from the drawer, find views by type and text, and press dialog buttons followed by a looper
 * idle, because the dialog listeners and list updates run from posted work.
 */
package com.evnedor.notebook.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import alarm.RecycleBinActivity;
import app.backup.Note;
import app.notebook.NoteRepository;

import com.evnedor.notebook.ActivityBookView;
import com.evnedor.notebook.ActivityListView;
import com.evnedor.notebook.MainActivity;
import com.evnedor.notebook.R;
import com.evnedor.notebook.TestStart;
import com.google.android.material.navigation.NavigationView;
import com.evnedor.notebook.database.RecycleBinDatabase;

import entity.PartRecord;

import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The recycle bin of the pro app: filled by deletes, listed, restored and emptied. */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinProTest {
    /**
     * The application context is shared by the repository, the bin database and WorkManager, so
     * all of them use the same storage.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startWorkManager() {
        // The book view's view model asks WorkManager for its instance at start.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
    }

    /**
     * Reads every bin record, and the finally block clears the shared database instance whether
     * the read succeeds or throws.
     */
    private List<PartRecord> bin() {
        try {
            return RecycleBinDatabase.Companion.getDatabase(app).getRecycleBinDao().getAllItems();
        } finally {
            RecycleBinDatabase.Companion.clearInstance();
        }
    }

    /** The default book, opened from the drawer, holding the notes "Milk" and "Eggs". */
    private ActivityBookView openBook(MainActivity main) {
        // The first sorted note is renamed Milk and Eggs is inserted, so the book holds exactly
        // these two notes, with known contents.
        NoteRepository repository = new NoteRepository(app);
        repository.updateNoteFields(repository.getSortedNotes().get(0).getId(), "Milk", "Two litres", "1/2/2026", "10:00");
        repository.insertNote("Eggs", "A dozen", "2/2/2026", "11:00");
        ((NavigationView) main.findViewById(R.id.nav_view_pro)).getMenu().performIdentifierAction(R.id.nav_open_default_book, 0);
        // Built from the intent the drawer item recorded, as the system would launch it.
        return Robolectric.buildActivity(ActivityBookView.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Joins the titles, each followed by ';', so a test can match a whole title without also
     * matching a longer one that merely contains it.
     */
    private static String titles(List<Note> notes) {
        StringBuilder titles = new StringBuilder();
        for (Note note : notes) titles.append(note.getTitle()).append(';');
        return titles.toString();
    }

    /** The first view of the type in the tree whose text holds text (any text when null). */
    private static <T extends TextView> T find(View view, Class<T> type, String text) {
        // The search is depth-first in child order, and a view is checked before its children, so
        // the first match in tree order wins.
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().contains(text))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void deletingANoteInTheBookViewPutsItInTheBin() {
        ActivityBookView book = openBook(TestStart.startShelf());
        Note shown = new NoteRepository(app).getSortedNotes().get(0);
        shadowOf(book).clickMenuItem(R.id.menu_delete);
        confirm(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        PartRecord kept = bin().get(0);
        assertEquals(shown.getTitle(), kept.getTitle());
        assertEquals(shown.getNote(), kept.getContent());
        // The record keeps the note's modified date and time in its color and category fields, so
        // the four values are compared joined end to end.
        assertEquals(shown.getDate() + shown.getTime() + shown.getModifiedDate() + shown.getModifiedTime(),
                kept.getDate() + kept.getTime() + kept.getColor() + kept.getCategory());
        // The trailing ';' makes this check fail only on an exact title still being present.
        assertFalse(titles(new NoteRepository(app).getSortedNotes()).contains(shown.getTitle() + ";"));
    }

    @Test
    public void deletingSelectedNotesInTheListViewPutsThemInTheBin() {
        ActivityBookView book = openBook(TestStart.startShelf());
        shadowOf(book).clickMenuItem(R.id.menu_list_view);
        ActivityListView list = Robolectric.buildActivity(ActivityListView.class,
                shadowOf(book).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.relativeRecyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Only the row whose text holds "Eggs" gets its checkbox ticked, whatever order the
            // rows are drawn in.
            if (find(rows.getChildAt(i), TextView.class, "Eggs") != null) find(rows.getChildAt(i), CheckBox.class, null).performClick();
        }
        shadowOf(list).clickMenuItem(R.id.action_delete);
        confirm(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals("Eggs", bin().get(0).getTitle());
        assertEquals("A dozen", bin().get(0).getContent());
        // Only Milk remains in the book after Eggs moves to the bin.
        assertEquals("Milk;", titles(new NoteRepository(app).getSortedNotes()));
    }

    /** A text note and a drawing (its file under the app's files) in the bin; the bin screen the drawer opens. */
    private RecycleBinActivity openBin(File drawing) throws Exception {
        try (FileOutputStream out = new FileOutputStream(drawing)) {
            // A 4 by 4 PNG gives the bin a real file for the drawing row's thumbnail.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try {
            RecycleBinDatabase database = RecycleBinDatabase.Companion.getDatabase(app);
            database.getRecycleBinDao().insert(new PartRecord("Milk", "Two litres", "1/2/2026", "10:00", "3/2/2026", "12:00"));
            // The second record stores the drawing file's path as its title, and the tests below
            // expect it to be listed as a drawing row with a thumbnail and an empty title.
            database.getRecycleBinDao().insert(new PartRecord(drawing.getPath(), "!@#$%^&*()_+d", "1/2/2026", "10:00", "1/2/2026", "10:00"));
        } finally {
            RecycleBinDatabase.Companion.clearInstance();
        }
        MainActivity main = TestStart.startShelf();
        ((NavigationView) main.findViewById(R.id.nav_view_pro)).getMenu().performIdentifierAction(R.id.nav_recycle_bin, 0);
        RecycleBinActivity activity = Robolectric.buildActivity(RecycleBinActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Idling lets the bin screen load its records and bind the list rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A dialog button: its click reaches the listener through the main looper. */
    private static void confirm(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecycleBinActivity bin, int position) {
        RecyclerView list = bin.findViewById(R.id.appBarRecyclerView);
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out,
        // so callers rely on the idle that openBin performs.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void binListsTextAndDrawingRowsAndATapSelects() throws Exception {
        RecycleBinActivity bin = openBin(new File(app.getFilesDir(), "drawing.png"));
        View text = row(bin, 0);
        assertEquals("Milk", ((TextView) text.findViewById(R.id.titleText)).getText().toString());
        assertEquals("Two litres", ((TextView) text.findViewById(R.id.contentText)).getText().toString());
        ImageView thumbnail = row(bin, 1).findViewById(R.id.thumbnail);
        // Polls for at most 100 rounds of 20 ms, about two seconds, while the thumbnail loads off
        // the main thread.
        for (int i = 0; i < 100 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(thumbnail.getDrawable());
        // A drawing row shows no title text, even though its record's title holds the file path.
        assertEquals("", ((TextView) row(bin, 1).findViewById(R.id.titleText)).getText().toString());

        text.performClick();
        // A plain tap on a row selects it by ticking its checkbox.
        assertTrue(((CheckBox) text.findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void drawingRowBoundToARecycledTextRowShowsNoTitle() throws Exception {
        RecycleBinActivity bin = openBin(new File(app.getFilesDir(), "drawing.png"));
        RecyclerView list = bin.findViewById(R.id.appBarRecyclerView);
        RecyclerView.ViewHolder textHolder = list.findViewHolderForAdapterPosition(0);
        // Binding the drawing record into the text row's holder imitates recycling, and the title
        // left over from Milk must be cleared.
        list.getAdapter().onBindViewHolder(textHolder, 1);
        assertEquals("", ((TextView) textHolder.itemView.findViewById(R.id.titleText)).getText().toString());
    }

    @Test
    public void restoreBringsTheSelectedNoteBackIntoTheBook() throws Exception {
        RecycleBinActivity bin = openBin(new File(app.getFilesDir(), "drawing.png"));
        // Row 0, Milk, is selected before restore, so only that record is handled.
        row(bin, 0).performClick();
        shadowOf(bin).clickMenuItem(R.id.action_restore);
        confirm(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        Note restored = null;
        for (Note note : new NoteRepository(app).getSortedNotes()) if (note.getTitle().equals("Milk")) restored = note;
        assertEquals("Two litres", restored.getNote());
        // The restored note gets back all four dates and times the record held.
        assertEquals("1/2/2026 10:00 3/2/2026 12:00", restored.getDate() + " " + restored.getTime() + " "
                + restored.getModifiedDate() + " " + restored.getModifiedTime());
        assertEquals(1, bin().size());
        // The store and the list on screen both drop from two records to one.
        assertEquals(1, ((RecyclerView) bin.findViewById(R.id.appBarRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void deleteForGoodNeedsASelectionThenRemovesTheRowAndItsFile() throws Exception {
        File drawing = new File(app.getFilesDir(), "drawing.png");
        RecycleBinActivity bin = openBin(drawing);
        shadowOf(bin).clickMenuItem(R.id.action_delete);
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing selected, delete only shows the no-item-selected message, which is looked
        // for anywhere in the window.
        assertNotNull(find(bin.getWindow().getDecorView(), TextView.class, app.getString(R.string.no_item_selected)));

        // Row 1 is the drawing record, so removing it for good must also delete its PNG file.
        row(bin, 1).performClick();
        shadowOf(bin).clickMenuItem(R.id.action_delete);
        confirm(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        assertFalse(drawing.exists());
        assertEquals(1, bin().size());
        assertEquals("Milk", bin().get(0).getTitle());
    }
}
