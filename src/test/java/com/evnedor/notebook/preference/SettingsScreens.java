package com.evnedor.notebook.preference;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.evnedor.notebook.MainActivity;
import com.evnedor.notebook.R;
import com.evnedor.notebook.TestStart;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Steps a user takes between the shelf and the settings screens. */
public final class SettingsScreens {
    private SettingsScreens() {
    }

    /** The drawer's "settings" item, then the screen the shelf starts with it. */
    public static SettingsActivity open(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view_free) != null
                ? main.findViewById(R.id.nav_view_free) : main.findViewById(R.id.nav_view_pro);
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** The list row of the preference with this key, laid out on screen. */
    public static View row(SettingsActivity settings, String key) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.settingsContainer);
        RecyclerView list = fragment.getListView();
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void click(SettingsActivity settings, String key) {
        row(settings, key).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Moves the seek bar of this preference one step up, as the arrow key does. */
    public static void seekUp(SettingsActivity settings, String key) {
        row(settings, key).findViewById(androidx.preference.R.id.seekbar).onKeyDown(
                KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    /** Opens this text preference, types the text and presses OK. */
    public static void type(SettingsActivity settings, String key, String text) {
        click(settings, key);
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settingsContainer).getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ((EditText) dialog.getDialog().findViewById(android.R.id.edit)).setText(text);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The screen a click just started, built as the system would. */
    public static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the settings result back to the shelf; returns the shelf the user then sees. */
    public static MainActivity back(MainActivity main, SettingsActivity settings) {
        ShadowActivity shadowMain = shadowOf(main);
        Intent intent = shadowMain.getNextStartedActivityForResult().intent;
        shadowMain.receiveResult(intent, shadowOf(settings).getResultCode(), null);
        return main.isFinishing() ? TestStart.restarted(main) : main;
    }

    /** The shelf's book list, laid out on screen. */
    public static RecyclerView shelf(MainActivity main) {
        RecyclerView shelf = main.findViewById(R.id.recycle_view_books);
        layout(shelf);
        return shelf;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
