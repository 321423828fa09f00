/*
 * Shows the app's settings screen. The activity displays a layout that hosts the nested preference
 * fragment and closes when the action bar's up arrow is pressed. The fragment loads its entries
 * from R.xml.preferences and attaches listeners. Three entries open their own preference
 * activities. Changing the language finishes the screen with result code 106. The delete-all
 * entry, once its dialog text matches the code, removes every file in the database directory and
 * three external folders, then finishes with the same 106.
 */
package tormemex.corp.notebook

import android.content.Intent
import android.os.Bundle
import android.preference.EditTextPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import tormemex.corp.notebook.preference.ActivityPreferenceBookShelf
import tormemex.corp.notebook.preference.ActivityPreferenceFont
import tormemex.corp.notebook.preference.ActivityTheme

import java.io.File
import java.util.HashMap

class ActivitySettings : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // supportActionBar is null when the theme has no action bar, and then run is skipped.
        // Enabling home-as-up makes the arrow send android.R.id.home, which onOptionsItemSelected
        // handles.
        supportActionBar?.run {
            title = getString(R.string.setting)
            setDisplayHomeAsUpEnabled(true)
        }
    }


    class SettingsFragment : PreferenceFragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.xml.preferences)

            // Each key must exist in R.xml.preferences, or findPreference returns null and
            // onCreate throws a NullPointerException. Returning true marks the click as handled.
            findPreference("key_font").onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference?): Boolean {
                    val intent2 = Intent(activity, ActivityPreferenceFont::class.java)
                    startActivity(intent2)
                    return true
                }

            }

            findPreference("key_language").onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                    // Returning true lets the new language value be saved, and the caller receives
                    // result 106 when this screen closes.
                    activity.setResult(106)
                    activity.finish()
                    return true
                }

            }

            findPreference("key_book_shelf_style").onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference?): Boolean {
                    val intent2 = Intent(activity, ActivityPreferenceBookShelf::class.java)
                    startActivity(intent2)
                    return true
                }

            }

            findPreference("key_theme").onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference?): Boolean {
                    val intent2 = Intent(activity, ActivityTheme::class.java)
                    startActivity(intent2)
                    return true
                }

            }

            // The cast throws ClassCastException if this key is declared as any other preference
            // type in the XML.
            val deleteAll = findPreference("key_delete_all") as EditTextPreference
            deleteAll.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                    // Wipe all databases and stored files once the confirmation code is entered
                    if (deleteAll.editText.text.toString() == "1234") {
                        // getDatabasePath returns a path inside the database directory, so parent
                        // is that directory. list() returns null if the directory does not exist
                        // yet, and the !! then throws. Each listed name is resolved back through
                        // getDatabasePath and deleted, and a failed delete is ignored.
                        val databaseDir = activity.getDatabasePath("databases").parent!!
                        val databaseFiles = File(databaseDir).list()!!
                        for (item in databaseFiles) {
                            activity.getDatabasePath(item).delete()
                        }
                        // getExternalFilesDir returns null when external storage is unavailable,
                        // so each !! here throws in that case.
                        if (activity.getExternalFilesDir("/png")!!.exists()) activity.getExternalFilesDir(
                            "/png"
                        )!!.deleteRecursively()
                        if (activity.getExternalFilesDir("/photo")!!.exists()) activity.getExternalFilesDir(
                            "/photo"
                        )!!.deleteRecursively()
                        if (activity.getExternalFilesDir("/tempPdf")!!.exists()) activity.getExternalFilesDir(
                            "/tempPdf"
                        )!!.deleteRecursively()

                        // This is the same result code as the language change, so the caller
                        // cannot tell the two apart.
                        activity.setResult(106)
                        activity.finish()
                    }
                    // False, so the typed text is not stored as the preference value and the
                    // dialog opens empty next time.
                    return false
                }

            }


        }

        private var viewCache: HashMap<*, *>?=null

        /**
         * Empties the view cache whenever the fragment's view is torn down.
         */
        override fun onDestroyView() {
            super.onDestroyView()
            clearViewCache()
        }

        fun clearViewCache() {
            viewCache?.clear()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Finishing returns to the previous activity with whatever result has been set, or
            // none if nothing was set.
            android.R.id.home -> {
                this.finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
