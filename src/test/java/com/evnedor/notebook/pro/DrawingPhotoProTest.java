/*
 * Checks the pro book view's media pages: a picked photo becomes a compressed JPEG page, and
 * re-saving a drawing stamps its modified date. Before each test, WorkManager is set up with
 * synchronous executors, so the background compression finishes before control returns to the
 * test. BookSteps opens the book, supplies a picture and reads the page counter and the shown
 * image. The drawing test passes results between the book view and two drawing screens by hand and
 * checks the stored dates through NoteRepository.
 */
package com.evnedor.notebook.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.evnedor.notebook.ActivityBookView;
import com.evnedor.notebook.R;
import com.evnedor.notebook.views.ActivityDrawingView;
import com.evnedor.notebook.views.BookSteps;

import app.notebook.NoteRepository;
import app.notes.model.FileUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawingPhotoProTest {

    @Before
    public void startWorkManager() {
        // The book view's view model asks WorkManager for its instance at start; the work and its
        // bookkeeping run at once, so the compressed photo reaches the book while the test waits.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).setTaskExecutor(new SynchronousExecutor()).build());
    }

    @Test
    public void photoIsCompressedToJpegIntoThePhotoFolderAndAddedAsAPage() throws Exception {
        ActivityBookView book = BookSteps.openBook();
        BookSteps.addPhoto(book, BookSteps.picture(book, "holiday.png", 1048576));
        // The book starts with one page and the photo adds a second, so the counter reads "2/2".
        assertEquals("2/2", BookSteps.pageCounter(book));
        // The path passed to getExternalFilesDir gives the photo folder; it must hold exactly one
        // file, the compressed photo.
        File[] photos = book.getExternalFilesDir("/photo").listFiles();
        assertEquals(1, photos.length);
        // The stored name keeps the picked file's name after a prefix and an underscore, including
        // its ".png" ending, even though the content is JPEG.
        assertTrue(photos[0].getName().endsWith("_holiday.png"));
        byte[] written = Files.readAllBytes(photos[0].toPath());
        // Every JPEG starts with the start-of-image marker, the two bytes 0xFF 0xD8; masking with
        // 0xFF turns the signed bytes into values from 0 to 255.
        assertEquals(0xFF, written[0] & 0xFF);
        assertEquals(0xD8, written[1] & 0xFF);
        assertNotNull(BookSteps.shownImage(book).getDrawable());
    }

    @Test
    public void savingAnEditedDrawingUpdatesItsModifiedDate() throws Exception {
        ActivityBookView book = BookSteps.openBook();
        shadowOf(book).clickMenuItem(R.id.menu_add_drawing);
        // Adding a drawing starts the drawing screen for a result, so that request intent is what
        // the drawing activity is built from.
        Intent add = shadowOf(book).getNextStartedActivityForResult().intent;
        ActivityDrawingView drawing = Robolectric.buildActivity(ActivityDrawingView.class, add).setup().get();
        BookSteps.tool(drawing, "save").performClick();
        // The drawing screen's result intent is handed back to the book by hand, with the request
        // code 104 that the book's handler receives.
        shadowOf(book).receiveResult(add, 104, shadowOf(drawing).getResultIntent());
        String today = new FileUtils().getCurrentDate();
        // Index 1 of the sorted notes is the new drawing, and right after it is added its modified
        // date differs from today.
        assertNotEquals(today, new NoteRepository(book).getSortedNotes().get(1).getModifiedDate());

        // The edit button is part of the action bar's custom view, not the menu, so it is reached
        // through getCustomView.
        book.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_edit).performClick();
        Intent edit = shadowOf(book).getNextStartedActivityForResult().intent;
        ActivityDrawingView editing = Robolectric.buildActivity(ActivityDrawingView.class, edit).setup().get();
        BookSteps.tool(editing, "save").performClick();
        // The edited drawing's result returns with request code 106, and after this save the
        // stored modified date equals today's.
        shadowOf(book).receiveResult(edit, 106, shadowOf(editing).getResultIntent());
        assertEquals(today, new NoteRepository(book).getSortedNotes().get(1).getModifiedDate());
    }
}
