/*
 * Robolectric tests open the settings screen from the pro shelf and check three preferences
 * through the screens they start: the password screen, the reminder tone list and the theme's
 * colour picker. Results are read back from default SharedPreferences. Before each test the shelf
 * is started again, and the settings activity and prefs are kept in fields. AlarmTones stands in
 * as the media content provider, so the tone list has fixed rows.
 */
package com.evnedor.notebook.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import app.main.PasswordActivity;
import app.reminder.ThemeJson;
import com.evnedor.notebook.MainActivity;
import com.evnedor.notebook.R;
import com.evnedor.notebook.TestStart;
import com.evnedor.notebook.preference.ActivityTheme;
import com.evnedor.notebook.preference.SettingsActivity;
import com.evnedor.notebook.preference.SettingsScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsProTest {
    private SettingsActivity settings;
    private SharedPreferences prefs;

    @Before
    public void openSettings() {
        MainActivity main = TestStart.startShelf();
        settings = SettingsScreens.open(main);
        prefs = PreferenceManager.getDefaultSharedPreferences(main);
    }

    @Test
    public void passwordIsSavedOnlyWhenComplete_andUntickingClearsIt() {
        // Ticking the password preference starts the password screen, which is fetched from the
        // settings activity's started intents.
        SettingsScreens.click(settings, "key_enable_password");
        PasswordActivity screen = SettingsScreens.started(settings, PasswordActivity.class);
        // The screen's inputs carry note-editor ids; by the toasts below they act as the answer,
        // the password and its repeat.
        EditText answer = screen.findViewById(R.id.editNoteCategoryInput);
        EditText password = screen.findViewById(R.id.editNoteTitleInput);
        EditText repeat = screen.findViewById(R.id.editNoteBodyInput);
        // Each press with something missing shows one toast, in order: answer missing, then
        // password missing, then the two passwords differ.
        screen.findViewById(R.id.editNoteSaveButton).performClick();
        assertEquals(screen.getString(R.string.tagRequired), ShadowToast.getTextOfLatestToast());
        answer.setText("Rex");
        screen.findViewById(R.id.editNoteSaveButton).performClick();
        assertEquals(screen.getString(R.string.titleRequired), ShadowToast.getTextOfLatestToast());
        password.setText("secret");
        repeat.setText("secrets");
        screen.findViewById(R.id.editNoteSaveButton).performClick();
        assertEquals(screen.getString(R.string.inputsMismatch), ShadowToast.getTextOfLatestToast());
        // Nothing is stored while the inputs are incomplete: sp_session stays "0" and the screen
        // stays open.
        assertEquals("0", prefs.getString("sp_session", null));
        assertFalse(screen.isFinishing());

        repeat.setText("secret");
        // With matching passwords the screen finishes, the preference is ticked and sp_session is
        // no longer "0".
        screen.findViewById(R.id.editNoteSaveButton).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(prefs.getBoolean("key_enable_password", false));
        assertNotEquals("0", prefs.getString("sp_session", "0"));

        // Clicking the ticked preference unticks it and puts sp_session back to "0".
        SettingsScreens.click(settings, "key_enable_password");
        assertEquals("0", prefs.getString("sp_session", null));
        assertFalse(prefs.getBoolean("key_enable_password", true));
    }

    @Test
    public void reminderToneListsTheAlarmTonesAndStoresThePick() {
        Robolectric.setupContentProvider(AlarmTones.class, "media");
        SettingsScreens.click(settings, "key_reminder_tone");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Only the internal volume yields rows, so the list holds exactly its two tones, with
        // "Bell" second.
        assertEquals(2, dialog.getListView().getCount());
        assertEquals("Bell", dialog.getListView().getItemAtPosition(1).toString());
        // Picking row 1 stores the internal URI with that row's _id 7 appended and closes the
        // dialog.
        shadowOf(dialog.getListView()).performItemClick(1);
        assertEquals(Uri.withAppendedPath(AlarmTones.INTERNAL, "7").toString(),
                prefs.getString("key_reminder_tone", null));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void themeBackgroundFromTheColourPickerIsSaved() {
        SettingsScreens.click(settings, "key_theme");
        ActivityTheme theme = SettingsScreens.started(settings, ActivityTheme.class);
        // key2 opens the colour picker as a dialog fragment; the looper is idled so the fragment
        // exists before it is looked up by its tag.
        theme.findViewById(R.id.key2).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment)
                theme.getSupportFragmentManager().findFragmentByTag("color-picker-dialog");
        ((androidx.appcompat.app.AlertDialog) picker.getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        theme.findViewById(R.id.key6).performClick();
        // The background colour decoded from the saved theme JSON must be opaque red.
        assertEquals(0xFFFF0000, new ThemeJson().getBackgroundColor(prefs.getString("sp_theme", null)));
    }

    /** The system's alarm tones: two on the internal volume, none on the external one. */
    public static class AlarmTones extends ContentProvider {
        /**
         * Tones are served only for URIs that start with this internal audio URI.
         */
        static final Uri INTERNAL = Uri.parse("content://media/internal/audio/media");

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The projection is ignored; every query returns these columns, with "title" listed
            // twice.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title", "title", "title_key"});
            // The prefix test means any path under the internal URI gets both rows; other URIs,
            // such as the external volume, get an empty cursor.
            if (uri.toString().startsWith(INTERNAL.toString())) {
                cursor.addRow(new Object[]{3, "Alarm", "Alarm", "alarm"});
                cursor.addRow(new Object[]{7, "Bell", "Bell", "bell"});
            }
            return cursor;
        }

        /**
         * The remaining provider methods do nothing; the tone list only queries.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
