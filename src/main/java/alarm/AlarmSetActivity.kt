/*
 * Lets the user pick a date and time for a note's reminder and schedules it. onCreate reads the
 * note id from the alarm JSON and opens the date picker at once. The date callback chains into the
 * time picker, so the date fields fill first, then hour and minute, and the labels update. The
 * save button rebuilds that moment and rejects it if it is not later than now. Otherwise it
 * derives an alarm id from the current book name and note id, schedules a wakeup broadcast
 * carrying the same JSON, and stores a formatted label as the note's reminder status.
 */
package alarm

import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import app.notebook.NoteRepository
import app.notes.model.FileUtils
import app.main.AlarmReceiver
import app.reminder.AlarmData
import app.reminder.AlarmLabelFormatter
import ui.IdRes
import ui.LayoutIds
import ui.StringRes
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.Calendar

class AlarmSetActivity : AppCompatActivity() {
    /**
     * These are filled by the picker callbacks and stay 0 until the user picks; month holds
     * Calendar's 0-based index.
     */
    private var year: Int = 0
    private var month: Int = 0
    var dayOfMonth: Int = 0
    private var hour: Int = 0
    private var minute: Int = 0
    private var noteId: Long = 0
    private var alarmManager: AlarmManager? = null
    /**
     * Set only when the intent carries the alarm JSON extra. scheduleAlarm reads it, and reading
     * an unset lateinit property throws.
     */
    private lateinit var jsonData: String
    private var alarmId = 0
    private lateinit var bookIdResolver: FileUtils
    private lateinit var loaderNotes: NoteRepository

    private fun loadAlarmData() {
        bookIdResolver = FileUtils()
        loaderNotes = NoteRepository(this)

        if (intent.hasExtra("in_json_data_for_alarm")) {
            jsonData = intent.getStringExtra("in_json_data_for_alarm")!!
            // input data as json

            val data = AlarmData()
            data.parseJson(jsonData)
            // The note id from the JSON keys both parsePageNumber and
            // setReminderStatus.
            noteId = data.noteId
        }

        alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val dateBtn = findViewById<Button>(IdRes.dateButton)
        dateBtn.setOnClickListener { showDatePicker() }

        val timeBtn = findViewById<Button>(IdRes.timeButton)
        timeBtn.setOnClickListener { showDatePicker() }
    }

    /**
     * Starts from the current clock, then overwrites the date with the arguments and the time with
     * the hour and minute fields, zeroing seconds. The alarm id is the request code, so the same
     * id yields the same PendingIntent, and a later set replaces the earlier alarm.
     */
    private fun scheduleAlarm(pageNumber: Int, year: Int, month: Int, dayOfMonth: Int) {
        val intent = Intent(this, AlarmReceiver::class.java)

        intent.putExtra("in_json_data_for_alarm", this.jsonData)

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        val pendingIntent = PendingIntent.getBroadcast(this, pageNumber, intent, 0)
        val cal: Calendar = Calendar.getInstance()
        val c = cal.clone() as Calendar
        c.timeInMillis = System.currentTimeMillis()
        c.set(Calendar.YEAR, year)
        c.set(Calendar.MONTH, month)
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth)

        c.set(Calendar.HOUR_OF_DAY, hour)
        c.set(Calendar.MINUTE, minute)
        c.set(Calendar.SECOND, 0)

        // Example: at 09:00, a target of 08:00 today becomes 08:00 tomorrow.
        if (c.compareTo(cal) <= 0) {
            // Today Set time passed, count to tomorrow
            c.add(Calendar.DATE, 1)
        }

        // RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm fires.
        alarmManager?.set(AlarmManager.RTC_WAKEUP,
                c.timeInMillis, pendingIntent)
    }

    private fun showDatePicker() {
        val cal = Calendar.getInstance()
        // date picker dialog
        val datePickerDialog = DatePickerDialog(
                this,
                { _, yearInput, monthOfYear, dayOfMonth ->
                    year = yearInput
                    month = monthOfYear
                    this.dayOfMonth = dayOfMonth

                    // The month index is shifted for display, so index 2 with day 5 shows "5/3/"
                    // followed by the year.
                    val dateStr: String = (dayOfMonth.toString() + "/" + (monthOfYear + 1).toString() + "/" + yearInput.toString())

                    showTimePicker(dateStr)
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
        datePickerDialog.show()
    }

    private fun showTimePicker(dateStr: String) {
        val cal = Calendar.getInstance()
        // The dialog shows a 12-hour clock but still reports hourOfDay in the range 0 to 23.
        val timePickerDialog = TimePickerDialog(
                this,
                { _, hourOfDay, minuteInput ->
                    hour = hourOfDay
                    minute = minuteInput

                    val timeLabel = findViewById<TextView>(IdRes.timeText)
                    // Minutes are not padded, so 9:05 shows as "9:5", and the hour stays in
                    // 24-hour form.
                    timeLabel.text = "$hourOfDay:$minuteInput"
                    val dateLabel = findViewById<TextView>(IdRes.dateText)
                    dateLabel.text = dateStr
                }, cal.get(Calendar.HOUR_OF_DAY) /* Hour */,
                cal.get(Calendar.MINUTE) /* Minute */, false)


        timePickerDialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityAlarmSet)
        // For back button
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Set the title
        supportActionBar?.setTitle(StringRes.setAlarmTitle)

        loadAlarmData()

        val fab = findViewById<FloatingActionButton>(IdRes.saveFab)
        fab.setOnClickListener {
            // Rebuilds the picked moment the same way scheduleAlarm does and compares it with
            // curTime. An equal or earlier time only shows a toast and keeps the screen open.
            val curTime: Calendar = Calendar.getInstance()
            val alarmDate: Calendar = curTime.clone() as Calendar

            alarmDate.timeInMillis = System.currentTimeMillis()
            alarmDate.set(Calendar.HOUR_OF_DAY, hour)
            alarmDate.set(Calendar.MINUTE, minute)
            alarmDate.set(Calendar.SECOND, 0)

            alarmDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            alarmDate.set(Calendar.MONTH, month)
            alarmDate.set(Calendar.YEAR, year)


            // Time passed
            if (alarmDate.compareTo(curTime) <= 0) {
                Toast.makeText(this@AlarmSetActivity, StringRes.alarmTimePassed, Toast.LENGTH_SHORT).show()
            } else {
                val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                val bookName = preferences.getString("sp_current_book_name", "")
                alarmId = bookIdResolver.parsePageNumber(bookName!!, noteId)
                val labelBuilder = AlarmLabelFormatter()
                // AM_PM is read from the full 24-hour alarmDate before hour is changed below.
                val amOrPm = alarmDate.get(Calendar.AM_PM)

                // scheduleAlarm reads the hour field, so it has to run before the 12-hour
                // conversion below.
                scheduleAlarm(alarmId, year, month, dayOfMonth)

                // Converts the hour to 12-hour form for the label: 15 becomes 3, while 12 and 0
                // stay as they are.
                if (hour > 12) {
                    hour -= 12
                }

                val label = labelBuilder.format(alarmId, 0,
                        year,
                        month + 1,
                        dayOfMonth,
                        hour,
                        minute,
                        amOrPm)

                this.loaderNotes.setReminderStatus(noteId, label)

                Toast.makeText(this, StringRes.alarmSaved, Toast.LENGTH_SHORT).show()
                setResult(105)
                finish()
            }
        }

        // The date picker opens as soon as the screen is created, which starts the date-then-time
        // chain.
        showDatePicker()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle the back button
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
