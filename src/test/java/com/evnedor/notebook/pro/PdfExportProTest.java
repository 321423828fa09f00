/*
 * Exports a book to PDF through the shelf's long-press context menu, and then reads the written
 * file back as text. WorkManager runs synchronously, and ListsFlow seeds a "Trip" book holding a
 * text note and a drawing. The test finds the export entry by its menu id, drives the PDF screen
 * and its document picker with a file in the cache directory, and idles the main looper so the
 * export can finish. It then checks the dialog message and looks inside the file for the PDF
 * header, the two text strings, an image object and the page mode.
 */
package com.evnedor.notebook.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.evnedor.notebook.ListsFlow;
import com.evnedor.notebook.MainActivity;
import com.evnedor.notebook.R;
import com.evnedor.notebook.TestStart;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.notebook.BookLoader;
import tormemex.corp.pdf.PDFActivity;

/** Book to PDF from the shelf's context menu, with a text note and a drawing. */
@RunWith(RobolectricTestRunner.class)
public class PdfExportProTest {
    @Test
    public void bookContextMenuExportsEveryNoteToThePickedPdf() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SynchronousExecutor sync = new SynchronousExecutor();
        // The same synchronous executor runs both the work and WorkManager's own tasks, so the
        // export finishes inside the idle call below.
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx,
                new Configuration.Builder().setExecutor(sync).setTaskExecutor(sync).build());
        String table = ListsFlow.bookWithNoteAndDrawing("Trip");
        // The book's id is read back from storage because the shelf tags each book row with it.
        long bookId = new BookLoader(ctx).getAllBooks().get(0).getBookId();

        MainActivity main = TestStart.startShelf();
        shadowOf(Looper.getMainLooper()).idle();
        // findViewWithTag compares with equals, so the boxed long id matches a row tagged with an
        // equal Long.
        main.findViewById(R.id.recycle_view_books).findViewWithTag(bookId).performLongClick();
        android.app.AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Each entry of the dialog's list adapter is a MenuItem, so the export entry is found
            // by id and not by its place in the list.
            if (((android.view.MenuItem) items.getItem(i)).getItemId() == R.id.mi_context_book_export_pdf) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        PDFActivity screen = Robolectric.buildActivity(PDFActivity.class, intent).setup().get();
        screen.findViewById(R.id.optionsSecondCheckBox).performClick();
        screen.findViewById(R.id.optionsButton).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        File pdf = new File(ctx.getCacheDir(), "book.pdf");
        // A file Uri in the cache directory stands in for the created document, and the export
        // writes into it.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        shadowOf(Looper.getMainLooper()).idle();

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(ctx.getString(R.string.exportPdf), message.getText().toString());
        // ISO-8859-1 maps every byte to exactly one char, so binary streams in the PDF cannot
        // break the string search.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF"));
        // "Tj" is the PDF text-showing operator, so both the note's title and its text must appear
        // as literal strings drawn on a page.
        assertTrue(text.contains("(Day one) Tj") && text.contains("(Sunny) Tj"));
        // An image XObject in the file carries the drawing.
        assertTrue(text.contains("/Subtype /Image"));
        // The document catalog must ask viewers to open the file in full-screen mode.
        assertTrue(text.contains("/PageMode /FullScreen"));
    }
}
