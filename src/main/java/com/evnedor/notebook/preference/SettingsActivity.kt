/*
 * Shows a settings screen whose entries open other screens, pick an alarm tone, send a feedback
 * email, turn a password on or off, or wipe stored data. The activity adds the preference fragment
 * once. The fragment loads one of two preference XML files by package name, then attaches a
 * handler to each preference key. Several handlers set result code 108 on the hosting activity,
 * and some also finish it, so the screen that opened settings can react. The pro flag is set while
 * preferences are created and is read later when the feedback email is built.
 */
package com.evnedor.notebook.preference

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SeekBarPreference
import androidx.appcompat.app.AppCompatActivity
import com.evnedor.notebook.ActivitySort
import androidx.activity.result.contract.ActivityResultContracts
import java.io.File
import res.IdRes
import res.LayoutIds
import res.StringRes
import res.XmlIds
import app.main.PasswordActivity

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activitySettings)
        setTitle(StringRes.settings)
        // On recreation the fragment manager restores the existing fragment, so adding one again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .replace(IdRes.settingsContainer, SettingsFragment())
                .commit()
        }
        this.getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        private val tag = "SettingsFragment"
        /**
         * Set in onCreatePreferences, it decides both the preference XML and the feedback email
         * subject.
         */
        private var isProVersion = false

        // Activity Result Launcher
        val intentLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The launcher is registered as a property, so it exists before the fragment is
                // created, as registerForActivityResult requires. Only a RESULT_OK from the
                // launched sort screen passes result 108 to whoever opened settings and closes
                // settings; any other result leaves settings open.
                activity?.setResult(108)
                activity?.finish()
            }
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // initializations
            val context = requireContext()
            // The pro build is recognized only by this exact package name, and any other package
            // gets the free preference file.
            isProVersion = context.packageName == "com.example.notebook.pro"
            val file = if (isProVersion) XmlIds.preferencesPro else XmlIds.preferences
            setPreferencesFromResource(file, rootKey)
            Log.i(tag, "onCreatePreferences")
            // findPreference gives null when the loaded XML lacks the key, and the safe calls then
            // leave that entry unwired.
            val pSort = findPreference<Preference>("key_sort_books")
            pSort?.setOnPreferenceClickListener { preference: Preference -> openSortSettings(preference) }
            val pFont = findPreference<Preference>("key_font")
            pFont?.setOnPreferenceClickListener { preference: Preference -> openFontSettings(preference) }
            // Change listeners return whether the new value is saved; returning false keeps the
            // stored value.
            val lLanguage =
                findPreference<Preference>("key_language") as ListPreference?
            lLanguage?.setOnPreferenceChangeListener { preference: Preference, newValue: Any? ->
                onLanguageChanged(preference, newValue) }
            val pBookShelf = findPreference<Preference>("key_book_shelf_style")
            pBookShelf?.setOnPreferenceClickListener { preference: Preference -> openBookShelfSettings(preference) }
            val pTone = findPreference<Preference>("key_reminder_tone")
            pTone?.setOnPreferenceClickListener { preference: Preference -> openReminderTone(preference) }
            val pTheme = findPreference<Preference>("key_theme")
            pTheme?.setOnPreferenceClickListener { preference: Preference -> openThemeSettings(preference) }
            val cbPassword =
                findPreference<Preference>("key_enable_password") as CheckBoxPreference?
            cbPassword?.setOnPreferenceChangeListener { preference: Preference, newValue: Any? ->
                onPasswordToggled(preference, newValue) }
            // This cast and the one for key_delete_all allow no null, so both preference XML files
            // need these keys or creating the screen throws.
            val etReport =
                findPreference<Preference>("key_report_problem") as EditTextPreference
            etReport.setOnPreferenceChangeListener { preference: Preference, newValue: Any? ->
                sendFeedbackEmail(preference, newValue) }
            val sbRow =
                findPreference<Preference>("key_books_in_row") as SeekBarPreference?
            sbRow?.setOnPreferenceChangeListener { preference: Preference, newValue: Any? ->
                onBooksInRowChanged(preference, newValue) }
            val tDelete =
                findPreference<Preference>("key_delete_all") as EditTextPreference
            tDelete.setOnPreferenceChangeListener { preference: Preference, newValue: Any? ->
                deleteAllData(preference, newValue) }
        }

        /**
         * Only the exact text "1234" deletes anything. Returning false keeps the typed text out of
         * the preference, so the dialog opens empty next time.
         */
        private fun deleteAllData(preference: Preference, newValue: Any?): Boolean {
            if (newValue == "1234") {
                // The parent of the path for a database named databases is the app's database
                // folder, and every file listed there is deleted by name.
                val tempPath = activity?.getDatabasePath("databases")?.parent
                val obj = File(tempPath!!)
                val array = obj.list()
                // list() gives null when that folder cannot be listed, and the !! then throws
                // before anything is deleted.
                for (s in array!!) {
                    activity?.getDatabasePath(s)?.delete()
                }
                // Each of the five blocks removes one subfolder of the app's external files folder
                // with everything in it: png, photo, backup, restore and tempPdf.
                var fileOrDir: File? = activity?.getExternalFilesDir("/png")
                if (fileOrDir!!.exists()) {
                    fileOrDir = activity?.getExternalFilesDir("/png")
                    fileOrDir!!.deleteRecursively()
                }
                fileOrDir = activity?.getExternalFilesDir("/photo")
                if (fileOrDir!!.exists()) {
                    fileOrDir = activity?.getExternalFilesDir("/photo")
                    fileOrDir!!.deleteRecursively()
                }
                fileOrDir = activity?.getExternalFilesDir("/backup")
                if (fileOrDir!!.exists()) {
                    fileOrDir = activity?.getExternalFilesDir("/backup")
                    fileOrDir!!.deleteRecursively()
                }
                fileOrDir = activity?.getExternalFilesDir("/restore")
                if (fileOrDir!!.exists()) {
                    fileOrDir = activity?.getExternalFilesDir("/restore")
                    fileOrDir!!.deleteRecursively()
                }
                fileOrDir = activity?.getExternalFilesDir("/tempPdf")
                if (fileOrDir!!.exists()) {
                    fileOrDir = activity?.getExternalFilesDir("/tempPdf")
                    fileOrDir!!.deleteRecursively()
                }
                // Result 108 is set before finishing, so the screen that opened settings learns of
                // the wipe.
                activity?.setResult(108)
                activity?.finish()
            }
            return false
        }

        private fun openSortSettings(preference: Preference): Boolean {
            // Launched through intentLauncher rather than startActivity, so a RESULT_OK from the
            // sort screen reaches the callback above.
            val intent = Intent(activity, ActivitySort::class.java)
            intent.putExtra("in_sort_mode", "m_sortBooks")
            intentLauncher.launch(intent)
            return true
        }

        private fun openFontSettings(preference: Preference): Boolean {
            startActivity(Intent(activity, ActivityPreferenceFont::class.java))
            return true
        }

        private fun onLanguageChanged(preference: Preference, newValue: Any?): Boolean {
            // A language change finishes settings with result 108. Returning true still lets the
            // new value be saved, since finish() only takes effect later.
            activity?.setResult(108)
            activity?.finish()
            return true
        }

        private fun openBookShelfSettings(preference: Preference): Boolean {
            startActivity(
                Intent(
                    activity,
                    ActivityPreferenceBookShelf::class.java
                )
            )
            return true
        }

        private fun openReminderTone(preference: Preference): Boolean {
            showRingtonePicker()
            return true
        }

        private fun openThemeSettings(preference: Preference): Boolean {
            startActivity(Intent(activity, ActivityTheme::class.java))
            return true
        }

        private fun onPasswordToggled(preference: Preference, newValue: Any?): Boolean {
            // For a checkbox the new value is a Boolean. Checking it opens the password screen,
            // and returning true saves the box as checked at once. Unchecking writes "0" to
            // sp_session.
            if (newValue as Boolean) {
                startActivity(Intent(activity, PasswordActivity::class.java))
            } else {
                PreferenceManager.getDefaultSharedPreferences(requireActivity())
                    .edit()
                    .putString("sp_session", "0")
                    .apply()
            }
            return true
        }

        private fun sendFeedbackEmail(preference: Preference, newValue: Any?): Boolean {
            // The subject is the free or pro string, according to isProVersion.
            var subject = getString(StringRes.free)
            if (isProVersion) subject = getString(StringRes.pro)
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@notebook.example"))
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            // The text typed in the report dialog becomes the body. Returning true keeps it in the
            // preference, unlike the delete entry.
            intent.putExtra(Intent.EXTRA_TEXT, newValue.toString())
            // This MIME type narrows the chooser to apps that handle email messages.
            intent.type = "message/rfc822"
            startActivity(
                Intent.createChooser(
                    intent,
                    getString(StringRes.sendEmail)
                ))
            return true
        }

        private fun onBooksInRowChanged(preference: Preference, newValue: Any?): Boolean {
            // Sets result 108 without finishing, so settings stays open and the caller sees the
            // code once the user leaves.
            activity?.setResult(108)
            return true
        }

        private fun showRingtonePicker() {
            val ringtoneManager = RingtoneManager(context)
            // Lists the alarm sounds; the cursor's position is the index getRingtoneUri expects.
            ringtoneManager.setType(RingtoneManager.TYPE_ALARM)
            val cursor = ringtoneManager.cursor
            val titleList = ArrayList<CharSequence>()
            val notificationList = ArrayList<String>()
            // titleList and notificationList are filled in step, so index i in one matches index i
            // in the other.
            while (cursor.moveToNext()) {
                val notificationTitle = cursor.getString(cursor.getColumnIndex("title"))
                val id = cursor.position
                val ringTone: Uri? = ringtoneManager.getRingtoneUri(id)
                titleList.add(notificationTitle)
                notificationList.add(ringTone.toString())
            }
            val builder = AlertDialog.Builder(
                activity
            )
            builder.setTitle(StringRes.reminderTone)
            val sp = PreferenceManager.getDefaultSharedPreferences(requireActivity())
            val currentTone = sp.getString(
                "key_reminder_tone",
                "content://settings/system/ringtone"
            )
            var dialogClickedItemIndex = 0
            // Picks the index whose URI equals the saved tone, or the default URI when nothing is
            // saved. If several entries match, the last one wins; with no match, item 0 is
            // preselected. Example: if the saved URI is the third entry's, the dialog opens with
            // index 2 checked.
            for (i in 0 until notificationList.size) {
                if (notificationList[i] == currentTone) {
                    dialogClickedItemIndex = i
                }
            }
            val items =
                titleList.toTypedArray<CharSequence>()
            // A tap saves at once and closes the dialog; there is no confirm button.
            builder.setSingleChoiceItems(items, dialogClickedItemIndex) { di: DialogInterface, i: Int -> saveReminderTone(sp, notificationList, di, i) }
            val alert = builder.create()
            alert.show()
        }

        private fun saveReminderTone(
            sp: SharedPreferences,
            notificationList: ArrayList<String>,
            di: DialogInterface,
            i: Int
        ) {
            val editor = sp.edit()
            // Stores the URI string at the tapped index, which is the value the next opening of
            // this dialog matches against.
            editor.putString("key_reminder_tone", notificationList[i])
            editor.apply()
            di.dismiss()
        }
    }
}
