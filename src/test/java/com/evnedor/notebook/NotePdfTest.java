/*
 * Drives one export end to end. It seeds a book called "Trip" holding a single note and opens that
 * book from the shelf. It then chooses the PDF menu item, ticks the third option and answers the
 * create-document picker with a file in the cache directory. Finally it checks the confirmation
 * dialog and scans the written PDF bytes for the note's text and the page transition entries.
 */
package com.evnedor.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.notebook.BookLoader;
import app.notebook.NoteDatabase;
import tormemex.corp.pdf.PDFActivity;

/** A text note to PDF from the book view's menu, with page transitions. */
@RunWith(RobolectricTestRunner.class)
public class NotePdfTest {
    @Test
    public void bookViewExportsTheNoteToThePickedPdf() throws Exception {
        TestStart.acceptLicence();
        Context ctx = RuntimeEnvironment.getApplication();
        // Using one SynchronousExecutor for both executors makes any WorkManager job the app
        // enqueues run at once on the calling thread.
        SynchronousExecutor sync = new SynchronousExecutor();
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx,
                new Configuration.Builder().setExecutor(sync).setTaskExecutor(sync).build());
        String table = ListsFlow.addBook("Trip");
        // The new book is made current before the note is inserted, so the note lands in "Trip".
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("sp_current_book_name", table).commit();
        NoteDatabase notes = new NoteDatabase(ctx);
        notes.open();
        notes.insertNote("Day one", "Sunny", "2024/01/02", "10:00");
        notes.close();
        long bookId = new BookLoader(ctx).getAllBooks().get(0).getBookId();

        MainActivity main = TestStart.startShelf();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.recycle_view_books).findViewWithTag(bookId).performClick();
        // The click only records an intent; building ActivityBookView from that intent is what
        // opens the book here.
        ActivityBookView book = Robolectric.buildActivity(ActivityBookView.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(book).clickMenuItem(R.id.menu_export_pdf);
        PDFActivity screen = Robolectric.buildActivity(PDFActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.optionsThirdCheckBox).performClick();
        screen.findViewById(R.id.optionsButton).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        File pdf = new File(ctx.getCacheDir(), "note.pdf");
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        shadowOf(Looper.getMainLooper()).idle();

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(ctx.getString(R.string.exportPdf), message.getText().toString());
        // ISO_8859_1 maps each byte to one char, so binary parts of the PDF cannot break decoding,
        // and text operators such as "(Day one) Tj" can be found as plain substrings.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.contains("(Day one) Tj") && text.contains("(Sunny) Tj"));
        assertTrue(text.contains("/S /Wipe"));
        // /S /Wipe names a transition style; with no /Dur entry the pages carry no display
        // duration, so they do not advance on their own.
        assertFalse(text.contains("/Dur"));
    }
}
