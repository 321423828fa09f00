package com.evnedor.notebook.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.evnedor.notebook.ActivityCreateBook;
import com.evnedor.notebook.MainActivity;
import com.evnedor.notebook.R;
import com.evnedor.notebook.TestStart;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class BookProTest {

    @Test
    public void pickedPictureShowsOnTheCover() throws Exception {
        MainActivity shelf = TestStart.startShelf();
        shadowOf(shelf).clickMenuItem(R.id.app_book_add);
        IntentForResult request = shadowOf(shelf).getNextStartedActivityForResult();
        ActivityCreateBook form = Robolectric.buildActivity(ActivityCreateBook.class, request.intent).setup().get();
        ImageView cover = form.findViewById(R.id.bookCoverImage);
        Drawable before = cover.getDrawable();

        form.findViewById(R.id.pickImageButton).performClick();
        IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        File picture = new File(form.getFilesDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Glide decodes off the main thread
        for (int wait = 0; wait < 50 && cover.getDrawable() == before; wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotSame(before, cover.getDrawable());
    }
}
