/*
 * Exercises the backup screen reached through the drawer's upgrade item. makeBook writes a book
 * the way the app stores one: a notebook row with a cover, a notes table named after the next book
 * id, a text note, and a drawing note whose image file it writes itself. openFromDrawer launches a
 * shelf and builds the started screen, and pick answers whichever picker that screen started.
 * shelfShows launches a fresh shelf and searches its visible titles. WorkManager is made
 * synchronous before each test so jobs the screen enqueues run on the test thread.
 */
package com.evnedor.notebook.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.evnedor.notebook.MainActivity;
import com.evnedor.notebook.R;
import com.evnedor.notebook.TestStart;
import com.google.android.material.navigation.NavigationView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.notebook.BookLoader;
import app.notebook.NoteDatabase;
import app.notebook.NoteRepository;
import app.notebook.NotebookStore;
import app.notes.model.AppHelper;
import backup.BackupRestoreActivity;

/** Pro backup, restore and the import of a free backup, driven from the drawer's "upgrade". */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreProTest {
    /**
     * The same value is given as the note text of makeBook's drawing note and of the drawing entry
     * in the free backup.
     */
    private static final String DRAWING = "!@#$%^&*()_+d";
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        SynchronousExecutor sync = new SynchronousExecutor();
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx,
                new Configuration.Builder().setExecutor(sync).setTaskExecutor(sync).build());
    }

    private static byte[] png() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A 4x4 bitmap compressed as PNG gives small, valid image bytes for covers and drawings.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /** A book with a text note and a drawing, stored the way the app stores them. */
    private long makeBook(String title, File drawing) throws Exception {
        // nextBookId gives the table name that both the notebook row and the notes table use.
        String table = new BookLoader(ctx).nextBookId();
        NotebookStore store = new NotebookStore(ctx);
        store.open();
        store.insertNotebook(title, table, "2024/01/02", "10:00", png());
        store.close();
        NoteDatabase notes = new NoteDatabase(ctx);
        notes.open();
        // The notes table is created and made the current book before NoteRepository inserts into
        // it.
        notes.createTable(table);
        notes.close();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("sp_current_book_name", table).commit();
        NoteRepository repository = new NoteRepository(ctx);
        repository.insertNote("Day one", "Sunny", "2024/01/02", "10:00");
        try (FileOutputStream out = new FileOutputStream(drawing)) {
            out.write(png());
        }
        // The drawing note is inserted with a null first argument, the image file's path and
        // DRAWING.
        repository.insertImageNote(null, drawing.getPath(), "2024/01/02", "10:05", DRAWING);
        // The first book the loader returns; its id is what the restore test deletes later.
        return new BookLoader(ctx).getAllBooks().get(0).getBookId();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the backup screen through the drawer's "upgrade", as a user does. */
    private BackupRestoreActivity openFromDrawer() {
        MainActivity main = TestStart.startShelf();
        NavigationView nav = main.findViewById(R.id.nav_view_pro);
        nav.getMenu().performIdentifierAction(R.id.nav_upgrade, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(BackupRestoreActivity.class, intent).setup().get();
    }

    /** Answers the picker the screen started with the given file. */
    private void pick(Activity activity, String action, File file) {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private static boolean shows(View view, String text) {
        // A TextView counts only on an exact text match and only if isShown, which also needs
        // every ancestor visible; groups are searched depth first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.isShown();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private boolean shelfShows(String title) {
        // A newly launched shelf reads the books afresh, so deletions and restores made since then
        // show up.
        MainActivity main = TestStart.startShelf();
        idle();
        return shows(main.findViewById(R.id.recycle_view_books), title);
    }

    @Test
    public void backupThenRestoreBringsBackTheBooksAndDrawings() throws Exception {
        // The drawing lives in the app's png directory, so a restore must recreate this exact
        // file.
        File drawing = new File(new AppHelper().getPngDirectory(ctx), "d1.png");
        long bookId = makeBook("Trip", drawing);
        File backupFile = new File(ctx.getCacheDir(), "pro.db");

        BackupRestoreActivity screen = openFromDrawer();
        screen.findViewById(R.id.settingsFirstButton).performClick();
        pick(screen, Intent.ACTION_CREATE_DOCUMENT, backupFile);
        // idleFor moves the looper clock three seconds, so work the screen posted with a delay
        // also runs, not only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String today = DateFormat.format("yyyy/MM/dd", new Date()).toString();
        assertEquals(today, ((TextView) screen.findViewById(R.id.settingsSummary)).getText().toString());
        // The summary text and sp_last_backup both hold the day of the backup in yyyy/MM/dd form.
        assertEquals(today, PreferenceManager.getDefaultSharedPreferences(ctx).getString("sp_last_backup", ""));
        assertTrue(backupFile.length() > 0);

        NotebookStore store = new NotebookStore(ctx);
        store.open();
        store.deleteNotebook(bookId);
        store.close();
        assertTrue(drawing.delete());
        // With its notebook row and drawing gone, the book has left the shelf; the backup file is
        // now the only copy.
        assertFalse(shelfShows("Trip"));

        screen = openFromDrawer();
        // Restore asks for confirmation first; only the positive button leads on to the
        // GET_CONTENT picker.
        screen.findViewById(R.id.settingsSecondButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        pick(screen, Intent.ACTION_GET_CONTENT, backupFile);
        // The screen ends with RESULT_OK, and both the drawing file and the book's title are back.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(drawing.exists());
        assertTrue(shelfShows("Trip"));
    }

    @Test
    public void failedBackupStoresNoDate() {
        BackupRestoreActivity screen = openFromDrawer();
        screen.findViewById(R.id.settingsFirstButton).performClick();
        // The missing directory under the cache makes the write fail.
        pick(screen, Intent.ACTION_CREATE_DOCUMENT, new File(ctx.getCacheDir(), "missing/pro.db"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String noBackup = ctx.getString(R.string.no_backup);
        // Reading with no_backup as the default passes whether sp_last_backup is unset or holds
        // that text, so either way no date is stored.
        assertEquals(noBackup, PreferenceManager.getDefaultSharedPreferences(ctx).getString("sp_last_backup", noBackup));
        assertEquals(noBackup, ((TextView) screen.findViewById(R.id.settingsSummary)).getText().toString());
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    @Test
    public void importOfAFreeBackupShowsItsBooksOnTheShelf() throws Exception {
        // The free app's backup: a folder per book ("b" its title, "i" its cover, a file per
        // note), and png/ and photo/ with the drawings and photos.
        File freeBackup = new File(ctx.getCacheDir(), "free.db");
        // Names ending in "/" are directory entries written with no data.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(freeBackup))) {
            put(zip, "png/", new byte[0]);
            put(zip, "photo/", new byte[0]);
            put(zip, "png/d7.png", png());
            put(zip, "a1/", new byte[0]);
            put(zip, "a1/b", "{\"t\":\"Holiday\",\"date\":\"2024/01/02\",\"time\":\"10:00\"}".getBytes(StandardCharsets.UTF_8));
            put(zip, "a1/i", png());
            put(zip, "a1/2", "{\"title\":\"Beach\",\"note\":\"Warm\",\"date\":\"2024/01/02\",\"time\":\"10:00\"}".getBytes(StandardCharsets.UTF_8));
            // This note's title is a path outside the app's png directory, ending in the drawing's
            // file name, while png/d7.png carries the image itself.
            put(zip, "a1/3", ("{\"title\":\"/old/png/d7.png\",\"note\":\"" + DRAWING + "\",\"date\":\"2024/01/02\",\"time\":\"10:00\"}").getBytes(StandardCharsets.UTF_8));
        }

        BackupRestoreActivity screen = openFromDrawer();
        // The third button imports. Success shows the restore_success toast, sets RESULT_OK,
        // places d7.png in the app's png directory and puts "Holiday", the title from a1/b, on the
        // shelf.
        screen.findViewById(R.id.settingsThirdButton).performClick();
        pick(screen, Intent.ACTION_GET_CONTENT, freeBackup);
        assertEquals(ctx.getString(R.string.restore_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(new File(new AppHelper().getPngDirectory(ctx), "d7.png").exists());
        assertTrue(shelfShows("Holiday"));
    }
}
