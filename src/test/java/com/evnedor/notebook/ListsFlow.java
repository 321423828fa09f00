package com.evnedor.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import app.notebook.BookLoader;
import app.notes.model.AppHelper;
import app.notebook.NoteDatabase;
import app.notebook.NoteRepository;
import app.notebook.NotebookStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps shared by the list, search, sort and editor tests: books and notes, the drawer, menus and results. */
public final class ListsFlow {
    private ListsFlow() {
    }

    public static boolean pro() {
        return RuntimeEnvironment.getApplication().getPackageName().endsWith(".pro");
    }

    public static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills a book with notes (title, text, ...), the first in the blank note a book starts with. */
    public static void notes(String table, String... titleAndText) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("sp_current_book_name", table).commit();
        NoteRepository notes = new NoteRepository(context);
        notes.updateNoteFields(notes.getSortedNotes().get(0).getId(), titleAndText[0], titleAndText[1], "Wednesday,16 Dec 2026", "10:00");
        for (int i = 2; i < titleAndText.length; i += 2) {
            notes.insertNote(titleAndText[i], titleAndText[i + 1], "Wednesday,16 Dec 2026", "10:0" + i);
        }
    }

    /** The titles of a book's notes, in the order the book shows them. */
    public static java.util.List<String> titles(String table) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("sp_current_book_name", table).commit();
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (app.backup.Note note : new NoteRepository(context).getSortedNotes()) {
            titles.add(note.getTitle());
        }
        return titles;
    }

    /** Opens the book at that place of the shelf by tapping its cover. */
    public static ActivityBookView openBook(MainActivity shelf, int position) {
        idle();
        ((RecyclerView) shelf.findViewById(R.id.recycle_view_books)).getChildAt(position).findViewById(R.id.fl_row_grid_books).performClick();
        return next(shelf, ActivityBookView.class);
    }

    /** The book view's page counter, the first item of its menu. */
    public static String counter(ActivityBookView book) {
        idle();
        return ((Toolbar) book.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().getItem(0).getTitle().toString();
    }

    /** Stores a book as the create-book form does; returns its table name. */
    public static String addBook(String title) {
        Context context = RuntimeEnvironment.getApplication();
        String table = new BookLoader(context).nextBookId();
        ByteArrayOutputStream cover = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 60, cover);
        NotebookStore store = new NotebookStore(context);
        NoteDatabase notes = new NoteDatabase(context);
        store.open();
        notes.open();
        store.insertNotebook(title, table, "Wednesday,16 Dec 2026", "10:00", cover.toByteArray());
        notes.createTable(table);
        store.close();
        notes.close();
        return table;
    }

    /** Stores a book (the current one) with a text note "Day one" and a drawing note of png/d1.png; returns its table name. */
    public static String bookWithNoteAndDrawing(String title) throws java.io.IOException {
        Context ctx = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File drawing = new File(new AppHelper().getPngDirectory(ctx), "d1.png");
        try (FileOutputStream out = new FileOutputStream(drawing)) {
            out.write(png.toByteArray());
        }
        String table = addBook(title);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("sp_current_book_name", table).commit();
        NoteDatabase notes = new NoteDatabase(ctx);
        notes.open();
        notes.insertNote("Day one", "Sunny", "2024/01/02", "10:00");
        notes.insertNoteWithImage(null, drawing.getPath(), "2024/01/02", "10:05", "!@#$%^&*()_+d");
        notes.close();
        return table;
    }

    /** Taps a drawer item of the shelf; returns the screen it started. */
    public static <T extends Activity> T drawer(MainActivity shelf, int itemId, Class<T> screen) {
        ((DrawerLayout) shelf.findViewById(pro() ? R.id.drawer_layout_pro : R.id.drawer_layout_free)).openDrawer(GravityCompat.START, false);
        ((NavigationView) shelf.findViewById(pro() ? R.id.nav_view_pro : R.id.nav_view_free)).getMenu().performIdentifierAction(itemId, 0);
        return next(shelf, screen);
    }

    /** Taps an item of the menu the screen's action bar shows. */
    public static void menu(Activity activity, int itemId) {
        idle();
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        assertNotNull(bar.getMenu().findItem(itemId));
        bar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** The screen the activity started last, created as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the finished screen's result back to the screen that started it. */
    public static void back(Activity caller, Activity screen) {
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** A row of a list, laid out as on screen. */
    public static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
