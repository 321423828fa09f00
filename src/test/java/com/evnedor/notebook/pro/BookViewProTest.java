/*
 * Checks the pro book view's toolbar menu and the information it shows for an edited note. The
 * test opens the default book from the pro drawer, switches to edit mode, types into the first
 * note and saves, with every step going through the click helper so that work posted to the main
 * looper runs in order. After the save, the menu's counter item and reminder item are checked, and
 * then the note information dialog is read. That dialog is expected to show the text's length and
 * today's date taken from FileUtils.
 */
package com.evnedor.notebook.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.evnedor.notebook.ActivityBookView;
import com.evnedor.notebook.MainActivity;
import com.evnedor.notebook.R;
import com.evnedor.notebook.TestStart;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.notes.model.FileUtils;

/** The pro book view: its own full view menu, and the modified date its saves keep. */
@RunWith(RobolectricTestRunner.class)
public class BookViewProTest {

    /**
     * Reaches the toolbar through the AppCompat action_bar id, which is where the book view's own
     * menu lives, and returns that same menu so callers can read its items after the action.
     */
    private static Menu click(ActivityBookView book, int itemId) {
        Menu menu = ((Toolbar) book.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        menu.performIdentifierAction(itemId, 0);
        // Idling lets anything the menu action posts, such as redrawing the menu, finish before
        // the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    @Test
    public void editedNoteShowsItsModifiedDateInItsInformation() {
        // the book view's compress view model asks WorkManager for its instance at start
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
        MainActivity shelf = TestStart.startShelf();
        ((NavigationView) shelf.findViewById(R.id.nav_view_pro)).getMenu()
                .performIdentifierAction(R.id.nav_open_default_book, 0);
        // The drawer item only records a started intent, so the book view is built from that
        // intent.
        ActivityBookView book = Robolectric.buildActivity(ActivityBookView.class,
                shadowOf(shelf).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Menu menu = click(book, R.id.menu_edit);
        ((EditText) book.findViewById(R.id.view_pager_notebook).findViewWithTag("n0")).setText("groceries");
        menu = click(book, R.id.menu_save);
        // The first menu item is the page counter; the default book holds a single note, so it
        // reads "1/1".
        assertEquals("1/1", menu.getItem(0).getTitle().toString());
        assertNotNull(menu.findItem(R.id.menu_reminder));

        click(book, R.id.menu_note_info);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(info).getMessage().toString();
        // "groceries" has nine characters, so the information line must read " : 9".
        assertTrue(message, message.contains(book.getString(R.string.note_text) + " : 9\n"));
        // The save is expected to stamp the note's modified date with FileUtils' current date,
        // shown after the label resource and a space.
        assertTrue(message, message.contains(book.getString(R.string.notebook_name) + " " + new FileUtils().getCurrentDate() + "\n"));
    }
}
