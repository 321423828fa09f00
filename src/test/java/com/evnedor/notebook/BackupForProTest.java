/*
 * Robolectric tests of the free app's drawer backup. Each test picks the backup item, answers the
 * create-document picker with a local file, runs the main looper so the backup and its toast
 * finish, and then checks the toast. When a book exists, it also checks the zip's entries: each
 * book's folder with its b and i entries, the drawing under png and the default notebook folder.
 */
package com.evnedor.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** The free app's drawer "backup": every book into a zip the pro app imports. */
@RunWith(RobolectricTestRunner.class)
public class BackupForProTest {
    private Context ctx;

    @Before
    public void setUp() {
        TestStart.acceptLicence();
        ctx = RuntimeEnvironment.getApplication();
        // The synchronous executor runs WorkManager tasks on the calling thread, so any work the
        // backup enqueues has finished before the asserts run.
        SynchronousExecutor sync = new SynchronousExecutor();
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx,
                new Configuration.Builder().setExecutor(sync).setTaskExecutor(sync).build());
    }

    /** Picks "backup" in the drawer and answers the create-document picker with the file. */
    private void backUpTo(File file) {
        MainActivity main = TestStart.startShelf();
        NavigationView nav = main.findViewById(R.id.nav_view_free);
        nav.getMenu().performIdentifierAction(R.id.nav_backup, 0);
        // The drawer action must ask for a document to create. The intent it starts is the one
        // answered below.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        // Answers with a file Uri, so the backup writes straight to a file in the cache folder.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Idling the main looper lets posted work, including the toast, run before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backupZipsEveryBookWithItsNotesAndDrawings() throws Exception {
        // Builds a book named Trip holding a note and a drawing, and returns its table name, which
        // is also its folder name in the zip.
        String table = ListsFlow.bookWithNoteAndDrawing("Trip");

        File backup = new File(ctx.getCacheDir(), "free.db");
        backUpTo(backup);
        assertEquals(ctx.getString(R.string.backup_success), ShadowToast.getTextOfLatestToast());
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(backup)) {
            zip.stream().forEach(entry -> names.add(entry.getName()));
        }
        // The entry list is the failure message, so a missing name shows what the zip held.
        assertTrue(names.toString(), names.containsAll(List.of(table + "/b", table + "/i", "png/d1.png", "notebook/b")));
        // Within the book folder, exactly two entries are neither b, i nor a folder entry.
        assertEquals(names.toString(), 2, names.stream().filter(name -> name.startsWith(table + "/")
                && !name.endsWith("/b") && !name.endsWith("/i") && !name.endsWith("/")).count());
    }

    @Test
    public void withNoBooksTheToastSaysThereIsNothingToBackUp() {
        // With no book created, the same flow ends in the nothing_to_back_up toast.
        backUpTo(new File(ctx.getCacheDir(), "free.db"));
        assertEquals(ctx.getString(R.string.nothing_to_back_up), ShadowToast.getTextOfLatestToast());
    }
}
