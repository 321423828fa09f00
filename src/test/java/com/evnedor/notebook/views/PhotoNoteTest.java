/*
 * Drives ActivityBookView under Robolectric through the BookSteps helpers to check photo pages.
 * One test adds a small picture and expects a new page plus a byte-identical copy in the photo
 * folder. It then adds a second picture that must instead raise a dialog leading to
 * ActivityFreeVsPro. The other test shares the photo page, copies its note text, and reopens the
 * book after deleting the file.
 */
package com.evnedor.notebook.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evnedor.notebook.ActivityBookView;
import com.evnedor.notebook.ActivityFreeVsPro;
import com.evnedor.notebook.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoNoteTest {

    @Test
    public void smallPhotoIsCopiedIntoThePhotoFolderAndALargeOneOffersPro() throws Exception {
        ActivityBookView book = BookSteps.openBook();
        BookSteps.addPhoto(book, BookSteps.picture(book, "small.png", 0));
        assertEquals("2/2", BookSteps.pageCounter(book));
        File[] photos = book.getExternalFilesDir("/photo").listFiles();
        assertEquals(1, photos.length);
        // The copy keeps the source name as a suffix and must hold exactly the bytes of small.png
        // in the png folder, so the photo is stored unchanged rather than re-encoded.
        assertTrue(photos[0].getName().endsWith("_small.png"));
        assertArrayEquals(Files.readAllBytes(new File(book.getExternalFilesDir("/png"), "small.png").toPath()),
                Files.readAllBytes(photos[0].toPath()));
        assertTrue(BookSteps.shownImage(book).getDrawable() instanceof BitmapDrawable);

        BookSteps.addPhoto(book, BookSteps.picture(book, "large.png", 1048576));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(book.getString(R.string.large_file_title), ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a Handler message, so the main looper is
        // idled before checking which activity the click listener started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(ActivityFreeVsPro.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
        // The refused picture leaves the counter at 2/2 and the photo folder with its single file,
        // so no page or copy is added.
        assertEquals("2/2", BookSteps.pageCounter(book));
        assertEquals(1, book.getExternalFilesDir("/photo").listFiles().length);
    }

    @Test
    public void imagePageIsSharedCopiedAndShowsNotFoundWhenItsFileIsGone() throws Exception {
        ActivityBookView book = BookSteps.openBook();
        BookSteps.addPhoto(book, BookSteps.picture(book, "shown.png", 0));
        File photo = book.getExternalFilesDir("/photo").listFiles()[0];

        shadowOf(book).clickMenuItem(R.id.menu_share);
        // The share item starts a chooser, and the ACTION_SEND intent is carried inside its
        // EXTRA_INTENT.
        Intent send = shadowOf(book).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the package's .provider authority, and reading it
        // through the content resolver must give the photo file's bytes.
        assertEquals(book.getPackageName() + ".provider", stream.getAuthority());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), book.getContentResolver().openInputStream(stream).readAllBytes());

        shadowOf(book).clickMenuItem(R.id.menu_copy_note);
        ClipboardManager clipboard = (ClipboardManager) book.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(book.getString(R.string.photo_note), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertTrue(photo.delete());
        // A new activity built from the same intent reloads the page after the file is gone, and
        // its bitmap must come from the not_found drawable resource.
        BitmapDrawable shown = (BitmapDrawable) BookSteps.shownImage(Robolectric.buildActivity(ActivityBookView.class, book.getIntent()).setup().get()).getDrawable();
        assertEquals(R.drawable.not_found, shadowOf(shown.getBitmap()).getCreatedFromResId());
    }
}
