/*
 * Shows a fired reminder on screen and plays its tone. onCreate reads the alarm JSON from the
 * intent into noteId, title and content, and starts the tone chosen in preferences on the alarm
 * stream. It then fills the screen: content equal to one of two fixed marker strings makes title
 * act as an image file path for the ImageView, and any other content goes into the TextView as
 * text. The dismiss button only finishes the activity, and onDestroy stops and releases the player
 * that playAlarmSound created.
 */
package alarm

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import app.notebook.NoteRepository
import app.reminder.AlarmData
import ui.DrawableRes
import ui.IdRes
import ui.LayoutIds
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.File
import java.io.IOException

class AlarmNotifyActivity : AppCompatActivity() {

    /**
     * Created by playAlarmSound during onCreate and released in onDestroy.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Stays 0 when the intent carries no alarm JSON, and that 0 is still passed to clearReminderStatus.
     */
    private var noteId: Long = 0
    private var title: String? = null
    private var content: String? = null
    private lateinit var loaderNotes: NoteRepository

    private val TAG = "Activity_Alarm_Notify"

    private fun initLoader() {
        this.loaderNotes = NoteRepository(this)
    }

    /**
     * Builds a new player for the tone URI. prepare and start run only when the alarm stream
     * volume is above zero, so at volume 0 the player holds its data source but never plays. An
     * IOException from setDataSource or prepare is logged, and the screen still opens.
     */
    private fun playAlarmSound(context: Context, alert: Uri) {
        mediaPlayer = MediaPlayer()
        try {
            mediaPlayer!!.setDataSource(context, alert)
            val audio: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            if (audio.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                // From API 21 the USAGE_ALARM attribute routes playback to the alarm stream; older
                // versions set the stream type directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mediaPlayer!!.setAudioAttributes(AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
                    )
                } else {
                    mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_ALARM)
                }
                mediaPlayer!!.prepare()
                mediaPlayer!!.start()
            }
        } catch (e: IOException) {
            Log.e(TAG, "playSound: ", e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityAlarmNotify)
        initLoader()
        if (intent.hasExtra("in_json_data_for_alarm")) {
            // Load from json data

            val data = AlarmData()
            val jsonData = intent.getStringExtra("in_json_data_for_alarm")!!

            data.parseJson(jsonData)

            noteId = data.noteId
            title = data.title
            content = data.content
        }

        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        setTitle(title)

        // The tone comes from the key_reminder_tone preference, with the system ringtone setting
        // URI used when that key is unset.
        val alert = Uri.parse(defaultSharedPreferences.getString("key_reminder_tone", "content://settings/system/ringtone"))

        playAlarmSound(this, alert)

        val tv = findViewById<TextView>(IdRes.alarmText)
        val imgBg = findViewById<ImageView>(IdRes.alarmImage)

        if (content != null && content == "!@#\$%^&*()_+d" || content == "!@#\$%^&*()_+p") {
            // In the image case title is read as a file path. The decoded bitmap is copied into a
            // mutable ARGB_8888 bitmap, and a path with no file shows the errorRed drawable
            // instead.
            val bitmap: Bitmap = if (File(title!!).exists()) {
                BitmapFactory.decodeFile(title)
                        .copy(Bitmap.Config.ARGB_8888, true)
            } else {
                BitmapFactory.decodeResource(resources, DrawableRes.errorRed)
            }
            imgBg.setImageBitmap(bitmap)
        } else {
            tv.text = content
        }

        val fab = findViewById<FloatingActionButton>(IdRes.dismissFab)

        fab.setOnClickListener { finish()}

        // The reminder status is cleared as soon as the reminder is shown, not when it is dismissed.
        loaderNotes.clearReminderStatus(noteId)
    }

    override fun onDestroy() {
        super.onDestroy()
        this.mediaPlayer!!.stop()
        this.mediaPlayer!!.release()
    }
}
