/*
 * Drives the pro app's shelf end to end under Robolectric: one test picks a cover picture in the
 * create-book form, the other opens a book whose table was first widened into an older layout.
 * Each test starts the shelf through TestStart and then acts on the activities it starts, which
 * are taken from the shadow's record of started intents. The cover test writes a real PNG under
 * the app's files directory and hands its file Uri back as the picker's result. The table test
 * writes straight to the "notebookDBpro" database and then reads it again after the book has been
 * opened.
 */
package com.evnedor.notebook.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.evnedor.notebook.ActivityBookView;
import com.evnedor.notebook.ActivityCreateBook;
import com.evnedor.notebook.ListsFlow;
import com.evnedor.notebook.MainActivity;
import com.evnedor.notebook.R;
import com.evnedor.notebook.TestStart;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class BookProTest {

    @Test
    public void pickedPictureShowsOnTheCover() throws Exception {
        // The book-add menu item starts the form for a result, so the form is built from that
        // recorded intent, just as the system would launch it.
        MainActivity shelf = TestStart.startShelf();
        shadowOf(shelf).clickMenuItem(R.id.app_book_add);
        IntentForResult request = shadowOf(shelf).getNextStartedActivityForResult();
        ActivityCreateBook form = Robolectric.buildActivity(ActivityCreateBook.class, request.intent).setup().get();
        ImageView cover = form.findViewById(R.id.bookCoverImage);
        // The drawable held before the pick is kept so the polling loop and the final assertion
        // can compare by identity rather than by content.
        Drawable before = cover.getDrawable();

        form.findViewById(R.id.pickImageButton).performClick();
        IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        File picture = new File(form.getFilesDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a 40 by 60 ARGB bitmap as lossless PNG, so the form has a real image file to
            // decode once the picker result arrives.
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Replies to the picker's own intent with RESULT_OK and a file Uri, as a content picker
        // would.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Glide decodes off the main thread
        for (int wait = 0; wait < 50 && cover.getDrawable() == before; wait++) {
            Thread.sleep(100);
            // Idling the main looper runs the callback that sets the decoded image, since that
            // callback is posted from the background decode.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotSame(before, cover.getDrawable());
    }

    @Test
    public void openingABookOfSixteenColumnsRemovesTheReminderColumnsFirst() {
        MainActivity shelf = TestStart.startShelf();
        // ListsFlow.addBook returns the name of the book's table, which the raw SQL below alters.
        String table = ListsFlow.addBook("Old");
        // an older version's table: the reminder's parts in seven columns of their own
        SQLiteDatabase db = shelf.openOrCreateDatabase("notebookDBpro", 0, null);
        for (String column : new String[]{"hour", "minute", "amPm", "day", "month", "year", "requestCode"}) {
            // Seven extra text columns are added one at a time, because SQLite's ALTER TABLE adds
            // only one column per statement.
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " text");
        }
        ContentValues row = new ContentValues();
        for (String column : new String[]{"titlename", "note", "date", "time", "modifiedDate", "modifiedTime"}) {
            // Each value is its column name plus "-value", so a surviving value can later be
            // traced back to the column it came from.
            row.put(column, column + "-value");
        }
        row.put("reminderStatus", "");
        db.insert(table, null, row);
        // The handle is closed before a fresh shelf starts, so the app opens the file on its own.
        db.close();

        MainActivity again = TestStart.startShelf();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) again.findViewById(R.id.recycle_view_books)).getChildAt(0).performClick();
        // Tapping the first book row must start the book view; the column removal checked below
        // happens along the way.
        assertEquals(ActivityBookView.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        db = again.openOrCreateDatabase("notebookDBpro", 0, null);
        try (Cursor cursor = db.query(table, null, null, null, null, null, null)) {
            // Sixteen columns less the seven reminder columns added above leaves nine.
            assertEquals(9, cursor.getColumnCount());
            cursor.moveToFirst();
            // The note text survives the column removal, so rows are carried over and not dropped.
            assertEquals("note-value", cursor.getString(cursor.getColumnIndex("note")));
        }
        db.close();
    }
}
