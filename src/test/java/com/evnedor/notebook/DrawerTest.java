/*
 * Checks the free variant's navigation drawer. Each test accepts the licence, and tap opens the
 * drawer, taps an item, and checks that the drawer closed. The tests then build the activity from
 * the intent the item started or inspect that intent. The language choice is checked by restarting
 * the shelf through TestStart and reading its locale.
 */
package com.evnedor.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * The shelf activity, created anew before each test by start.
     */
    private MainActivity shelf;

    @Before
    public void start() {
        shelf = TestStart.acceptLicence();
    }

    /** Opens the drawer, taps the item, checks that the drawer closed; returns what the item started. */
    private Intent tap(int itemId) {
        DrawerLayout drawer = shelf.findViewById(R.id.drawer_layout_free);
        // Opens without animation so the drawer is open at once and the closed check afterwards
        // means something.
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) shelf.findViewById(R.id.nav_view_free)).getMenu().performIdentifierAction(itemId, 0);
        // Every item must close the drawer once the shelf has settled.
        TestStart.settle(shelf);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Null when the item started no activity; for example, nav_rate shows a dialog instead.
        return shadowOf(shelf).getNextStartedActivity();
    }

    @Test
    public void aboutShowsVersionTextAndLinks() {
        // About shows the version "1.0" and the free variant's text.
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class, tap(R.id.nav_action)).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.statsValueText)).getText().toString());
        assertEquals(about.getString(R.string.aboutTextFree), ((TextView) about.findViewById(R.id.statsTitleText)).getText().toString());
        // Tapping the subtitle opens the developer's web page, and the action button finishes
        // About.
        about.findViewById(R.id.statsSubtitleText).performClick();
        assertEquals(Uri.parse("http://www.developer.example"), shadowOf(about).getNextStartedActivity().getData());
        about.findViewById(R.id.statsActionButton).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void comparePlansShowsAndUpCloses() {
        ActivityFreeVsPro plans = Robolectric.buildActivity(ActivityFreeVsPro.class, tap(R.id.nav_compare_plans)).setup().get();
        assertEquals(plans.getString(R.string.freeVsProTitle), plans.getSupportActionBar().getTitle().toString());
        // The Up item, android.R.id.home, finishes the plans screen.
        shadowOf(plans).clickMenuItem(android.R.id.home);
        assertTrue(plans.isFinishing());
    }

    @Test
    public void languageChoiceIsStoredAndTheAppRestartsInIt() {
        // This item opens the language list, and choice 1 stores "de" under key_language.
        tap(R.id.nav_rate);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("de", PreferenceManager.getDefaultSharedPreferences(shelf).getString("key_language", null));
        // After a restart, the first locale of the configuration is German.
        MainActivity again = TestStart.restarted(shelf);
        assertEquals("de", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void shareRateAndVisitStartTheirPages() {
        // Share wraps a text intent in a chooser, and its text is the store page link.
        Intent share = tap(R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notebook", text.getStringExtra(Intent.EXTRA_TEXT));
        // Rate opens the market URI, and Visit is an ACTION_VIEW aimed at the store app's package.
        assertEquals("market://details?id=com.example.notebook", tap(R.id.nav_rate_app).getDataString());
        Intent visit = tap(R.id.nav_visit);
        assertEquals(Intent.ACTION_VIEW, visit.getAction());
        assertEquals("com.android.vending", visit.getPackage());
    }

    @Test
    public void exitClosesTheApp() {
        // Exit finishes the shelf itself instead of starting a screen.
        tap(R.id.nav_exit);
        assertTrue(shelf.isFinishing());
    }
}
