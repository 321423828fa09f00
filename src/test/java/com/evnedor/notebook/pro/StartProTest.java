/*
 * Starts the pro shelf and checks that it shows no licence checkbox, that its toolbar reads "Pro"
 * and that the pro drawer's menu has 14 items. It then opens the drawer without animation and
 * presses Back, expecting the drawer to close and the shelf to stay open.
 */
package com.evnedor.notebook.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;


import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evnedor.notebook.MainActivity;
import com.evnedor.notebook.R;
import com.evnedor.notebook.TestStart;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartProTest {

    @Test
    public void proOpensOnItsShelfWithoutLicence() {
        MainActivity shelf = TestStart.startShelf();
        assertNull(shelf.findViewById(R.id.cb_license_agree));
        assertEquals("Pro", ((Toolbar) shelf.findViewById(R.id.toolbar)).getTitle().toString());
        NavigationView nav = shelf.findViewById(R.id.nav_view_pro);
        assertEquals(14, nav.getMenu().size());

        DrawerLayout drawer = shelf.findViewById(R.id.drawer_layout_pro);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, Back should close the drawer, not finish the shelf.
        shelf.onBackPressed();
        TestStart.settle(shelf);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(shelf.isFinishing());
    }
}
