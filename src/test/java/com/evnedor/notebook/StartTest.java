/*
 * Checks the first-launch path and the shelf's defaults. The first test covers the licence gate:
 * the shelf's list is absent, the agreement text appears only after the link is tapped, the Okay
 * button follows the agree box, and Exit finishes the activity. After acceptance, a new launch
 * opens on the drawer layout. The second test accepts the licence, then checks the stored default
 * preferences, the toolbar, the drawer menu, the grid and the back-key behaviour.
 */
package com.evnedor.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void licenceScreenGuardsTheFirstStart() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class, TestStart.launcherIntent()).setup().get();
        TextView agreement = first.findViewById(R.id.tv_license_text);
        View okay = first.findViewById(R.id.btn_license_okay);
        // Before acceptance the shelf's book list is not in the layout at all, so findViewById
        // returns null.
        assertNull(first.findViewById(R.id.recycle_view_books));
        assertEquals(View.GONE, agreement.getVisibility());
        first.findViewById(R.id.tv_license_link).performClick();
        assertEquals(View.VISIBLE, agreement.getVisibility());
        assertTrue(agreement.getText().toString().startsWith("LICENCE AGREEMENT"));

        // Each click on the agree box toggles Okay's enabled state, so acceptance cannot be
        // submitted with the box unticked.
        assertFalse(okay.isEnabled());
        first.findViewById(R.id.cb_license_agree).performClick();
        assertTrue(okay.isEnabled());
        first.findViewById(R.id.cb_license_agree).performClick();
        assertFalse(okay.isEnabled());
        first.findViewById(R.id.btn_license_exit).performClick();
        assertTrue(first.isFinishing());

        // accepted once, later starts open straight on the shelf
        TestStart.acceptLicence();
        MainActivity later = Robolectric.buildActivity(MainActivity.class, TestStart.launcherIntent()).setup().get();
        assertNotNull(later.findViewById(R.id.drawer_layout_free));
    }

    @Test
    public void shelfShowsTitleMenusDrawerAndEmptyCells() {
        MainActivity shelf = TestStart.acceptLicence();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(shelf);
        // Font and shelf style are stored as radio button ids, so they are compared with R.id
        // values.
        assertEquals(R.id.rb_font_default, prefs.getInt("key_font", 0));
        assertEquals(R.id.rb_shelf_default, prefs.getInt("key_book_shelf_style", 0));
        assertEquals(2, prefs.getInt("key_books_in_row", 0));
        assertEquals("notebook", prefs.getString("sp_current_book_name", null));

        Toolbar toolbar = shelf.findViewById(R.id.toolbar);
        assertEquals("Free", toolbar.getTitle().toString());
        assertNotNull(toolbar.getNavigationIcon());
        assertEquals("Add book", toolbar.getMenu().findItem(R.id.app_book_add).getTitle().toString());
        NavigationView nav = shelf.findViewById(R.id.nav_view_free);
        assertNotNull(nav.getMenu().findItem(R.id.nav_compare_plans));
        // Menu.size counts the menu's top-level items; a submenu counts as one item.
        assertEquals(14, nav.getMenu().size());

        RecyclerView books = shelf.findViewById(R.id.recycle_view_books);
        // Two columns match the default of 2 stored under key_books_in_row.
        assertEquals(2, ((GridLayoutManager) books.getLayoutManager()).getSpanCount());
        assertTrue(books.getItemDecorationCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // With no book added the grid still reports 6 cells, and the first cell's card is
        // INVISIBLE, so an empty slot keeps its space without showing a book.
        assertEquals(6, books.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, books.getChildAt(0).findViewById(R.id.card_view_row_grid_books).getVisibility());

        // Back closes an open drawer first, then leaves
        DrawerLayout drawer = shelf.findViewById(R.id.drawer_layout_free);
        // Passing false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        shelf.onBackPressed();
        // settle draws frames so the drawer's closing animation can finish before isDrawerOpen is
        // checked.
        TestStart.settle(shelf);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(shelf.isFinishing());
        // With the drawer closed, the second back press finishes the shelf.
        shelf.onBackPressed();
        assertTrue(shelf.isFinishing());
    }
}
