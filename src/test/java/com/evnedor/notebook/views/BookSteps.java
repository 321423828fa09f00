package com.evnedor.notebook.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.evnedor.notebook.ActivityBookView;
import com.evnedor.notebook.MainActivity;
import com.evnedor.notebook.R;
import com.evnedor.notebook.TestStart;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps through the book view shared by the drawing and photo tests. */
public final class BookSteps {
    private BookSteps() {
    }

    /** Starts the app as a user does and opens the default book from the shelf's drawer. */
    public static ActivityBookView openBook() throws ReflectiveOperationException {
        // FileProvider keeps its roots in a static cache, while each test gets new external folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        boolean pro = RuntimeEnvironment.getApplication().getPackageName().endsWith(".pro");
        MainActivity shelf = pro ? TestStart.startShelf() : TestStart.acceptLicence();
        ((NavigationView) shelf.findViewById(pro ? R.id.nav_view_pro : R.id.nav_view_free)).getMenu()
                .performIdentifierAction(R.id.nav_open_default_book, 0);
        return Robolectric.buildActivity(ActivityBookView.class, shadowOf(shelf).getNextStartedActivity()).setup().get();
    }

    /** A picture of extra bytes more than a small PNG, offered by a content provider as the system picker offers it. */
    public static Uri picture(Context context, String name, int extra) throws IOException {
        File file = new File(context.getExternalFilesDir("/png"), name);
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.write(new byte[extra]);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    /** Adds a photo through the book's menu and the system image picker. */
    public static void addPhoto(ActivityBookView book, Uri picked) {
        shadowOf(book).clickMenuItem(R.id.menu_add_photo);
        Intent picker = shadowOf(book).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        shadowOf(book).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tool of the drawing screen's bar, by its name. */
    public static View tool(ActivityDrawingView drawing, String name) {
        ArrayList<View> found = new ArrayList<>();
        drawing.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    /** The page counter the book shows in its menu, e.g. "2/2". */
    public static String pageCounter(ActivityBookView book) {
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = book.findViewById(androidx.appcompat.R.id.action_bar);
        return bar.getMenu().getItem(0).getTitle().toString();
    }

    /** The image of the page on screen. */
    public static ImageView shownImage(ActivityBookView book) {
        ViewPager pager = book.findViewById(R.id.view_pager_notebook);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) return page.findViewById(R.id.bookViewImage);
        }
        return null;
    }
}
