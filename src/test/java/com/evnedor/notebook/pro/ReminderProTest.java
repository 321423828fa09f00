/*
 * Robolectric tests drive the pro app's reminders through its own screens. Each test opens a book
 * from the shelf drawer, uses the note's reminder item and the set screen's date and time pickers,
 * and checks the note info dialog, while the AlarmManager shadow shows what was scheduled, fired
 * or cancelled. The helpers chain: openBookWithNote gives the book, and setReminder keeps the set
 * screen's intent in setIntent so a test can hand result 105 back to the book. The last test fills
 * the stores directly and checks what a fresh start re-arms.
 */
package com.evnedor.notebook.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import alarm.AlarmNotifyActivity;
import alarm.AlarmSetActivity;
import app.backup.Note;
import app.main.AlarmReceiver;
import app.notebook.NoteDatabase;
import app.notebook.NoteRepository;
import app.notebook.NotebookStore;
import app.reminder.AlarmLabelFormatter;

import com.evnedor.notebook.ActivityBookView;
import com.evnedor.notebook.MainActivity;
import com.evnedor.notebook.R;
import com.evnedor.notebook.TestStart;
import com.google.android.material.navigation.NavigationView;

import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/** Reminders of the pro app: set, fire, clear, and re-arm at start. */
@RunWith(RobolectricTestRunner.class)
public class ReminderProTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's AlarmManager: alarms the code under test schedules or cancels appear in,
     * or leave, its scheduled list.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /**
     * Intent of the last set screen started by setReminder; receiveResult needs this exact intent
     * to route the result back to the book.
     */
    private Intent setIntent;

    @Before
    public void startWorkManager() {
        // The book view's view model asks WorkManager for its instance at start.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
    }

    /** Pro start, one note in the default book, and the book view the drawer opens. */
    private ActivityBookView openBookWithNote() {
        MainActivity main = TestStart.startShelf();
        NoteRepository repository = new NoteRepository(app);
        // get(0) expects the shelf start to leave at least one note in the default book; its
        // fields are overwritten so later checks can look for "Call" and "Call Bob".
        Note first = repository.getSortedNotes().get(0);
        repository.updateNoteFields(first.getId(), "Call", "Call Bob", "1/2/2026", "10:00");
        ((NavigationView) main.findViewById(R.id.nav_view_pro)).getMenu().performIdentifierAction(R.id.nav_open_default_book, 0);
        // The drawer action only records the start intent, so the book view is built from that
        // recorded intent.
        return Robolectric.buildActivity(ActivityBookView.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The note's reminder item, then date and time in the pickers and the save button. */
    private AlarmSetActivity setReminder(ActivityBookView book, Calendar day, int hour, int minute) {
        shadowOf(book).clickMenuItem(R.id.menu_reminder);
        // The reminder item starts the set screen for a result; its intent is kept so the result
        // can be returned later.
        setIntent = shadowOf(book).getNextStartedActivityForResult().intent;
        assertEquals(AlarmSetActivity.class.getName(), setIntent.getComponent().getClassName());
        // After setup, pick expects the date picker to be the latest dialog.
        AlarmSetActivity set = Robolectric.buildActivity(AlarmSetActivity.class, setIntent).setup().get();
        pick(day, hour, minute);
        // Save is pressed whatever was picked; callers check the toast or the alarm list to see
        // whether it was accepted.
        set.findViewById(R.id.saveFab).performClick();
        return set;
    }

    /**
     * Confirming the date leads to the time picker, so the main looper is idled after each button
     * to let the next dialog show before it is read as the latest dialog. Calendar months are
     * zero-based, as DatePickerDialog expects.
     */
    private void pick(Calendar day, int hour, int minute) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Today shifted by daysFromToday, at hour:minute with seconds and milliseconds zeroed, so
     * trigger times compare exactly; at(1, 9, 30) is tomorrow at 09:30:00.000 in the default time
     * zone, and add rolls over month and year ends.
     */
    private static Calendar at(int daysFromToday, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Depth-first search from view, returning the first TextView of the given type whose text
     * contains the text, in child order; returns null when nothing matches.
     */
    private static TextView findText(View view, Class<? extends TextView> type, String text) {
        if (type.isInstance(view) && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private String noteInfo(ActivityBookView book) {
        shadowOf(book).clickMenuItem(R.id.menu_note_info);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Returns the first text in the info dialog that contains the reminder label; if none
        // does, findText returns null and this line throws.
        return findText(dialog, TextView.class, app.getString(R.string.reminder)).getText().toString();
    }

    @Test
    public void setReminderRefusesPastTimeThenArmsTheAlarmAndShowsIt() {
        ActivityBookView book = openBookWithNote();
        // Midnight today has already passed, so the set screen should refuse it with a toast and
        // schedule nothing.
        AlarmSetActivity set = setReminder(book, at(0, 0, 0), 0, 0);
        assertEquals(app.getString(R.string.alarmTimePassed), ShadowToast.getTextOfLatestToast());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        Calendar when = at(1, 9, 30);
        // The same set screen stays open after the refusal, so its date button is used again for a
        // valid time.
        set.findViewById(R.id.dateButton).performClick();
        pick(when, 9, 30);
        set.findViewById(R.id.saveFab).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // Both times are cut to whole seconds, so only a difference of a second or more fails.
        assertEquals(when.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(105, shadowOf(set).getResultCode());

        // Handing result 105 back makes the book mark the note as having an alarm.
        shadowOf(book).receiveResult(setIntent, 105, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, book.findViewById(R.id.hasAlarm).getVisibility());
        // Date as day/month/year without padding; Calendar month index 2 becomes 3 here.
        String expected = when.get(Calendar.DAY_OF_MONTH) + "/" + (when.get(Calendar.MONTH) + 1) + "/" + when.get(Calendar.YEAR);
        String info = noteInfo(book);
        // The info text must hold that date and the time in 12-hour form with AM.
        assertTrue(info, info.contains(expected) && info.contains("9:30 AM"));
    }

    @Test
    public void reminderFiresShowsTheNoteAndPlaysTheTone() {
        ActivityBookView book = openBookWithNote();
        setReminder(book, at(1, 15, 5), 15, 5);
        // Registers a 1000 ms length for the ringtone URI, so the shadow media player can prepare
        // and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("content://settings/system/ringtone")),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);

        // Firing runs the alarm's receiver, which starts the notify screen from the application,
        // so the started activity is read from the app and not from the book.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmNotifyActivity.class.getName(), shown.getComponent().getClassName());
        AlarmNotifyActivity notify = Robolectric.buildActivity(AlarmNotifyActivity.class, shown).setup().get();

        assertEquals("Call", notify.getTitle().toString());
        assertEquals("Call Bob", ((TextView) notify.findViewById(R.id.alarmText)).getText().toString());
        // The player is read from the private field mediaPlayer to check its state and audio
        // usage.
        MediaPlayer player = ReflectionHelpers.getField(notify, "mediaPlayer");
        ShadowMediaPlayer tone = Shadow.extract(player);
        assertEquals(ShadowMediaPlayer.State.STARTED, tone.getState());
        assertEquals(AudioAttributes.USAGE_ALARM, tone.getAudioAttributes().getUsage());
        // Once the alarm has fired, the note's stored reminder is empty.
        assertEquals("", new NoteRepository(app).getSortedNotes().get(0).getReminder());
    }

    @Test
    public void clearingTheReminderCancelsTheAlarm() {
        ActivityBookView book = openBookWithNote();
        setReminder(book, at(2, 8, 0), 8, 0);
        // The result is returned first, so the info dialog shows a reminder with a delete button.
        shadowOf(book).receiveResult(setIntent, 105, null);
        noteInfo(book);
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, app.getString(R.string.delete)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals("", new NoteRepository(app).getSortedNotes().get(0).getReminder());
    }

    @Test
    public void proStartReArmsStoredRemindersAtTheirTimeAndClearsPastOnes() {
        // Writes a book whose table name is "a1" and makes it the current book through
        // sp_current_book_name, then adds two notes that become rows 1 and 2.
        NotebookStore store = new NotebookStore(app);
        store.open();
        store.insertNotebook("Trip", "a1", "1/1/2026", "10:00", new byte[]{0});
        store.close();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sp_current_book_name", "a1").commit();
        NoteDatabase notes = new NoteDatabase(app);
        notes.open();
        notes.createTable("a1");
        notes.insertNote("Pack", "Pack bags", "1/1/2026", "10:00");
        notes.insertNote("Old", "Gone by", "1/1/2026", "10:00");
        Calendar morning = at(1, 9, 15);
        Calendar past = at(-1, 9, 15);
        AlarmLabelFormatter label = new AlarmLabelFormatter();
        // Row 1 gets a label for tomorrow at 9:15 AM and row 2 one for yesterday; months are
        // shifted by one because Calendar counts from zero.
        notes.setReminderStatus(1, label.format(11, 0, morning.get(Calendar.YEAR), morning.get(Calendar.MONTH) + 1,
                morning.get(Calendar.DAY_OF_MONTH), 9, 15, Calendar.AM));
        notes.setReminderStatus(2, label.format(12, 0, past.get(Calendar.YEAR), past.get(Calendar.MONTH) + 1,
                past.get(Calendar.DAY_OF_MONTH), 9, 15, Calendar.AM));
        notes.close();

        // Only a cold start runs here; no reminder screen is opened.
        TestStart.startShelf();

        // Only the future reminder is scheduled, at its exact millisecond, since at() zeroed the
        // seconds, and as a broadcast; the past one no longer counts as a note with a reminder.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(morning.getTimeInMillis(), alarm.triggerAtTime);
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
        assertEquals(1, new NoteRepository(app).getNotesWithReminders().size());
    }
}
