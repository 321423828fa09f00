/*
 * Checks two entries of the pro navigation drawer on the shelf. The About entry starts an About
 * activity, which is built from the recorded intent and then checked for the pro text and the pro
 * icon. The share entry starts a chooser, and the text intent inside it must carry the pro app's
 * store address.
 */
package com.evnedor.notebook.pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evnedor.notebook.ActivityAbout;
import com.evnedor.notebook.MainActivity;
import com.evnedor.notebook.R;
import com.evnedor.notebook.TestStart;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerProTest {

    @Test
    public void aboutAndShareNameThePro() {
        MainActivity shelf = TestStart.startShelf();
        NavigationView nav = shelf.findViewById(R.id.nav_view_pro);
        nav.getMenu().performIdentifierAction(R.id.nav_action, 0);
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class, shadowOf(shelf).getNextStartedActivity()).setup().get();
        assertEquals(about.getString(R.string.aboutTextPro), ((TextView) about.findViewById(R.id.statsTitleText)).getText().toString());
        // The shadow drawable records the resource id it was inflated from, so the icon is
        // compared by id and not by pixels.
        assertEquals(R.drawable.icon_pro, shadowOf(((android.widget.ImageView) about.findViewById(R.id.statsIconImage)).getDrawable()).getCreatedFromResId());

        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        // The recorded intent is the chooser, and the text intent it wraps sits under
        // Intent.EXTRA_INTENT, as Intent.createChooser places it.
        Intent text = shadowOf(shelf).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must be exactly the store listing address of the pro package.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notebook.pro", text.getStringExtra(Intent.EXTRA_TEXT));
    }
}
