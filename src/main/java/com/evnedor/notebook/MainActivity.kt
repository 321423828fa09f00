/*
 * Shows the app's main screen, a grid "shelf" of notebooks, and routes every action that starts
 * there: opening a book, the per-book context menu, the navigation drawer and the toolbar menu.
 * onCreate runs initDefaults first, which fills default preferences and builds the storage and
 * helper objects that every later handler relies on. The free build shows a license screen until
 * "sp_license" is stored, and the pro build skips it. Many handlers share the
 * "sp_current_book_name" preference: they write a book's name there before calling the note
 * repository and write the default name back afterwards. In the pro build, onCreate also re-arms
 * alarms for notes that carry reminders.
 */
package com.evnedor.notebook

import app.main.AlarmReceiver
import alarm.RecycleBinActivity
import backup.BackupRestoreActivity
import tormemex.corp.pdf.PDFActivity
import bindings.RelativeListItemBinding
import com.evnedor.notebook.preference.SettingsActivity
import com.evnedor.notebook.worker.WorkerBackupForPro
import com.google.android.material.navigation.NavigationView
import app.notes.model.AlertDialogHelper
import app.notes.model.AppHelper
import app.notes.model.CustomAlertDialog
import app.notes.model.FileUtils
import app.notes.model.LanguageManager
import app.notes.model.ScreenHelper
import app.backup.BookItem
import app.notebook.BookLoader
import app.notebook.NoteDatabase
import app.notebook.NoteRepository
import app.notebook.NotebookStore
import app.reminder.AlarmData
import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.io.File
import java.io.IOException
import java.util.Calendar
import java.util.GregorianCalendar
import org.json.JSONException
import org.json.JSONObject

/**
 * Result launchers are created as property initializers, so they are registered during
 * construction, before the activity is started, which registerForActivityResult requires.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Decided once in initDefaults by comparing the running package name; it picks the layout, the
     * drawer ids, the default book name and whether reminders and PDF export are available.
     */
    private var isPro: Boolean = false
    private lateinit var prefs: SharedPreferences
    /**
     * The nullable helpers stay null until initDefaults runs, and the handlers dereference them
     * with !!, so nothing may call those handlers before onCreate has called initDefaults.
     */
    private var bookStorage: NotebookStore? = null
    private var noteStorage: NoteDatabase? = null
    private lateinit var loaderBooks: BookLoader
    private var fileUtils: FileUtils? = null
    private lateinit var loaderNotes: NoteRepository
    /**
     * Column count of the shelf grid, read from "key_books_in_row" in onCreate; the adapter also
     * checks it to add extra padding when there are three columns.
     */
    private var booksInRow = 2
    private val screenHelper = ScreenHelper()
    private lateinit var bookRecycler: RecyclerView
    private var languageManager: LanguageManager? = null
    private val logTag = "MainActivity"
    /**
     * Id of the book whose context menu was opened last; onCreateContextMenu sets it from the
     * row's tag and the menu item handlers read it.
     */
    var selectedBookId = 0L
        private set
    private var shareManager: AppHelper? = null

    /**
     * Every preference except the current book name is written only when its key is missing, so
     * user choices survive a restart; all of them go into one editor that is applied once at the
     * end.
     */
    private fun initDefaults() {
        isPro = packageName == "com.example.notebook.pro"
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = prefs.edit()

        // current book name
        val basic = "notebook"
        val pro = "notebookPro"
        // Unlike the other keys this one is always overwritten, so every launch starts with the
        // default book selected, "notebookPro" in pro and "notebook" in free.
        editor.putString("sp_current_book_name", if (isPro) pro else basic)

        // pencil default brush size
        if (!prefs.contains("sp_drawing_pencil_size")) {
            editor.putInt("sp_drawing_pencil_size", 5)
        }

        // eraser default brush size
        if (!prefs.contains("sp_drawing_rubber_size")) {
            editor.putInt("sp_drawing_rubber_size", 20)
        }

        // private book session
        if (isPro && !prefs.contains("sp_session")) {
            editor.putString("sp_session", "0")
        }

        // set default theme
        if (!prefs.contains("sp_theme")) {
            editor.putString("sp_theme", getString(R.string.default_theme))
        }

        // last backup date & time
        if (!prefs.contains("sp_last_backup")) {
            editor.putString("sp_last_backup", getString(R.string.no_backup))
        }

        // book view: font
        if (!prefs.contains("key_font")) {
            editor.putInt("key_font", R.id.rb_font_default)
        }

        // book view: font size
        if (!prefs.contains("key_font_size")) {
            editor.putInt("key_font_size", 20)
        }

        // main activity: book shelf style
        if (!prefs.contains("key_book_shelf_style")) {
            editor.putInt("key_book_shelf_style", R.id.rb_shelf_default)
        }

        // main activity: books in row
        if (!prefs.contains("key_books_in_row")) {
            editor.putInt("key_books_in_row", 2)
        }
        // The storage and helper objects are built only after the preferences are written, so
        // their constructors already see the defaults.
        editor.apply()

        bookStorage = NotebookStore(this)
        noteStorage = NoteDatabase(this)
        loaderBooks = BookLoader(this)
        fileUtils = FileUtils()
        loaderNotes = NoteRepository(this)
        shareManager = AppHelper()
    }

    /**
     * Re-registers an alarm for each future reminder and clears the reminder flag on reminders
     * whose time has passed. A note stores year, month, day, 12-hour clock value and an AM/PM
     * marker as strings.
     */
    private fun scheduleReminders() {
        val noteRepo = NoteRepository(this)
        // Each returned note carries its book's table name in key, which is needed both to clear a
        // past reminder and to build the alarm's request code.
        val lst = noteRepo.getNotesWithReminders()
        for (note in lst) {

            // A note without a reminder value is skipped; for the others the !! calls require that
            // every date and time field is present and numeric.
            if (note.reminder != null) { // if there are alarms
                val y = note.year!!.toInt()
                // Calendar months are zero-based, so a stored month of "3" becomes 2 for March.
                val m = note.month!!.toInt() - 1
                val day = note.day!!.toInt()
                // Converts the 12-hour value to 24-hour time: "12" AM gives 0, "12" PM gives 12
                // and "3" PM gives 3 + 12 = 15.
                val h = note.hour!!.toInt() % 12 + if (note.reminderAmPm == "PM") 12 else 0
                val min = note.minute!!.toInt()
                Log.d(logTag, "setAlarm() returned: y=${y}, m=${m}, d=${day}, h=${h}, m=${min}")

                val setter: Calendar = Calendar.getInstance()
                // The clone is taken before the fields below change, so today keeps the current
                // instant and serves as the cutoff.
                val today = setter.clone() as Calendar
                setter.timeInMillis = System.currentTimeMillis()

                setter[Calendar.HOUR_OF_DAY] = h
                setter[Calendar.MINUTE] = min
                setter[Calendar.SECOND] = 0
                setter[Calendar.DAY_OF_MONTH] = day
                setter[Calendar.MONTH] = m
                setter[Calendar.YEAR] = y

                // A reminder at or before the current moment is not scheduled; the comparison uses
                // the full date and time down to the minute, with seconds zeroed.
                if (setter <= today) {
                    // The reminder is cleared in the note's own book, then the current book is put back.
                    val currentBook = prefs.getString("sp_current_book_name", null)
                    // commit() writes synchronously, so the repository sees the note's own book
                    // name when it clears the status, and the previous name is back in place
                    // before the loop moves on.
                    prefs.edit().putString("sp_current_book_name", note.key).commit()
                    noteRepo.clearReminderStatus(note.id)
                    prefs.edit().putString("sp_current_book_name", currentBook).commit()
                    continue
                }

                // The broadcast carries a JSON object built from the note's id, path and type,
                // which AlarmReceiver gets in the "in_json_data_for_alarm" extra.
                val roBroadCastIntent = Intent(this, AlarmReceiver::class.java)
                val alarmData = AlarmData()
                val json = alarmData.createJson(note.id, note.path, note.type)
                alarmData.setJson(json)
                val alarmID = alarmData.alarmId
                roBroadCastIntent.putExtra("in_json_data_for_alarm", json)
                // The request code comes from the book name and the alarm id, so two alarms with
                // the same code replace one another's PendingIntent rather than stacking up.
                val identifier = fileUtils!!.parsePageNumber(note.key!!, alarmID)

                // Flags of 0 request neither an immutable nor a mutable PendingIntent.
                val pendingIntent = PendingIntent.getBroadcast(this, identifier, roBroadCastIntent, 0)

                // Built from the same fields as setter; the constructor leaves seconds at zero, so
                // the alarm fires at the start of the stored minute.
                val alarmTime: Calendar = GregorianCalendar(y, m, day, h, min)

                val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager

                // set() with RTC_WAKEUP wakes the device at the wall-clock time; depending on the
                // platform level the alarm may be delivered later than requested.
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.timeInMillis, pendingIntent)
                Log.d(logTag, "onResume() returned: ${note.reminder}")
            }
        }
    }

    /**
     * Creating, editing or changing the default book all come back through this launcher, and a
     * successful result restarts the activity so the shelf is rebuilt from storage.
     */
    private val createBookLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            fileUtils!!.restartActivity(this)
        }
    }

    private val upgradeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            fileUtils!!.restartActivity(this)
        }
    }

    /**
     * Only the custom result code 108 from the settings screen restarts the activity; any other
     * result, including cancel, leaves the current screen as it is.
     */
    private val settingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == 108) {
            fileUtils!!.restartActivity(this)
        }
    }

    /**
     * On success the data string of the document the user created is passed on as the backup
     * destination; a successful result with no data throws at the !!.
     */
    private val exportLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            val backupName = it.data?.dataString!!
            startBackup(backupName)
        }
    }

    /**
     * Asks the system file picker for a new document to write the backup into;
     * ACTION_CREATE_DOCUMENT exists only from KitKat, so older systems get an explanatory dialog.
     */
    private fun exportBackup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "file/*"
            // The suggested file name is a timestamped name based on the free title string, plus
            // ".db".
            intent.putExtra(Intent.EXTRA_TITLE, shareManager?.buildTimestampedName(getString(R.string.free)).toString() + ".db")
            exportLauncher.launch(intent)
        } else {
            AlertDialogHelper().showAlertDialog(this, R.string.not_supported, R.string.not_supported_message)
        }
    }

    /**
     * Runs the backup in a WorkManager job while a dialog is shown, then reports success or
     * failure with a toast.
     */
    private fun startBackup(backupName: String) {
        // With no books stored there is nothing to back up, so neither the dialog nor the job is
        // started.
        if (loaderBooks.getAllBooks().size > 0) {
            val progressDialog = AlertDialogHelper().createDialogWithLayout(this, R.string.backup_title, R.string.backup_message)
            progressDialog.show()

            val data = Data.Builder().putString("wi_backup_for_pro", backupName).build()
            val backupWorkRequest = OneTimeWorkRequest.Builder(WorkerBackupForPro::class.java).setInputData(data).build()

            // The observer is keyed by the request id and attached before enqueue, and it is bound
            // to this activity's lifecycle, so updates stop once the activity is destroyed.
            WorkManager.getInstance(this).getWorkInfoByIdLiveData(backupWorkRequest.id).observe(this) { workInfo ->
                if (workInfo.state.isFinished) {
                    // The worker reports its outcome as a boolean under "wr"; a missing value, as
                    // with a cancelled job, counts as failure.
                    val backupResult = workInfo.outputData.getBoolean("wr", false)
                    progressDialog.dismiss()
                    val message = if (backupResult) R.string.backup_success else R.string.backup_failed
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                }

            }

            // The destination URI reaches the worker only as the "wi_backup_for_pro" input string.
            WorkManager.getInstance(this).enqueue(backupWorkRequest)
        } else {
            Toast.makeText(this, R.string.nothing_to_back_up, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Swaps the whole content view for the license layout, so none of the shelf views exist while
     * it is shown; onBackPressed depends on this.
     */
    private fun showLicenseScreen() {
        setContentView(R.layout.activity_license)

        val licenseTextLink: TextView = findViewById(R.id.tv_license_link)
        val licenseText: TextView = findViewById(R.id.tv_license_text)
        val agree: CheckBox = findViewById(R.id.cb_license_agree)
        val okay: Button = findViewById(R.id.btn_license_okay)
        val exit: Button = findViewById(R.id.btn_license_exit)

        // show complete license agreement
        licenseTextLink.setOnClickListener {
            licenseText.visibility = View.VISIBLE
        }

        try {
            val inputStream = assets.open("License Agreement.txt")
            // The buffer is sized from available() and filled with a single read(), which relies
            // on the asset stream reporting its full length.
            val bytes = ByteArray(inputStream.available())
            val numOfBytes = inputStream.read(bytes)
            inputStream.close()

            // If the read returns zero bytes or fewer, the text view keeps its layout text.
            if (numOfBytes > 0) {
                licenseText.text = String(bytes, Charsets.UTF_8)
            }
        } catch (ioe: IOException) {
            ioe.message?.let { Log.i(logTag, it) }
        }

        exit.setOnClickListener {
            finish()
        }

        agree.setOnCheckedChangeListener { _, isChecked ->
            okay.isEnabled = isChecked
        }

        // Accepting wipes every default preference, including the ones initDefaults just wrote,
        // then stores the license flag and restarts the activity so onCreate runs again and
        // rebuilds the defaults.
        okay.setOnClickListener {

            // clear all user settings
            val edit = prefs.edit()
            // clear() only removes keys that existed before this editor was opened, so the flag
            // put after it is kept.
            edit.clear()
            edit.apply()

            // mark the license as accepted
            edit.putBoolean("sp_license", true).apply()

            // restart activity
            screenHelper.restartActivity(this)
        }
    }

    /**
     * this class use to decorate book in the book shelf
     * this is extend the capabilities of the item of a RecyclerView
     */
    private inner class ShelfItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
        // store the image to draw as a shelf
        private var divider: Drawable? = ContextCompat.getDrawable(context, R.drawable.shelf_1)

        /**
         * Reads the style once when the decoration is built; "rb_shelf_none" draws nothing, and
         * the default or any unknown id keeps the first shelf image. onResume rebuilds the
         * decoration to pick up a changed style.
         */
        init {
            // get style id
            val style: Int = prefs.getInt("key_book_shelf_style", R.id.rb_shelf_default)
            if (style == R.id.rb_shelf_none) {
                this.divider = null
            } else if (style == R.id.rb_shelf_2) {
                this.divider = ContextCompat.getDrawable(context, R.drawable.shelf_2)
            } else if (style == R.id.rb_shelf_3) {
                this.divider = ContextCompat.getDrawable(context, R.drawable.shelf_3)
            } else if (style == R.id.rb_shelf_4) {
                this.divider = ContextCompat.getDrawable(context, R.drawable.shelf_4)
            }
        }

        /**
         * Draws the shelf image behind the items, across the full padded width of the list and
         * over each item's own vertical extent.
         */
        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(canvas, parent, state)
            val left = parent.paddingLeft
            val right = parent.width - parent.paddingRight

            // get count of displayed books
            val childCount = parent.childCount

            // Only visible children are visited; items in the same grid row share top and bottom,
            // so the same band is drawn once per item in that row.
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val top = child.top
                val bottom = child.bottom
                // A null drawable, meaning the "none" style, draws nothing, which leaves bare
                // items on the list background.
                divider?.let {
                    it.setBounds(left, top, right, bottom)
                    it.draw(canvas)
                }
            }
        }
    }

    /**
     * The adapter use to manage books of the book shelf recycler view
     */
    inner class BookListAdapter(private val bookList: MutableList<BookItem>) : RecyclerView.Adapter<BookListAdapter.BookViewHolder>() {

        /**
         * class use to store the views of a book
         */
        inner class BookViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            /**
             * Holds the views of one grid cell, looked up once per inflated row in row_grid_books
             * and reused as RecyclerView recycles cells.
             */
            val coverImage: ImageView = v.findViewById(R.id.iv_row_grid_book)
            val editIcon: ImageView = v.findViewById(R.id.iv_book_edit)
            val titleText: TextView = v.findViewById(R.id.tv_row_grid_book)
            val rowLayout: LinearLayout = v.findViewById(R.id.fl_row_grid_books)
            val cardView: CardView = v.findViewById(R.id.card_view_row_grid_books)
        }

        /**
         * Inflates with attachToRoot false because RecyclerView attaches the cell itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookViewHolder {
            return BookViewHolder(LayoutInflater.from(this@MainActivity).inflate(R.layout.row_grid_books, parent, false))
        }

        override fun getItemCount(): Int {
            return this.bookList.size
        }

        /**
         * Picks a typeface from the "key_font" radio id; the default id or any unknown id keeps
         * the view's current typeface, which is then made bold and set to 18sp.
         */
        private fun applyTitleFont(view: TextView) {

            // set default font
            var font = prefs.getInt("key_font", R.id.rb_font_default)
            var typeFace = view.typeface

            // set selected font
            if (font == R.id.rb_font_1) typeFace = ResourcesCompat.getFont(baseContext, R.font.font_1)
            if (font == R.id.rb_font_2) typeFace = ResourcesCompat.getFont(baseContext, R.font.font_2)
            if (font == R.id.rb_font_3) typeFace = ResourcesCompat.getFont(baseContext, R.font.font_3)
            if (font == R.id.rb_font_4) typeFace = ResourcesCompat.getFont(baseContext, R.font.font_4)
            if (font == R.id.rb_font_5) typeFace = ResourcesCompat.getFont(baseContext, R.font.font_5)
            if (font == R.id.rb_font_6) typeFace = ResourcesCompat.getFont(baseContext, R.font.font_6)

            // apply Typeface to TextView
            view.setTypeface(typeFace, Typeface.BOLD)

            // set the size of font
            view.textSize = 18F
        }

        /**
         * Placeholder items from onCreate have a null cover; real books get click handling and a
         * context menu, placeholders are just hidden.
         */
        override fun onBindViewHolder(holder: BookViewHolder, @SuppressLint("RecyclerView") position: Int) {
            val cItem = this.bookList[position]

            // Called for placeholders too, where the null cover clears the image.
            holder.coverImage.setImageBitmap(cItem.cover)

            holder.titleText.text = cItem.bookTitle

            // open the context menu of the book
            holder.editIcon.setOnClickListener {
                // The pencil icon opens the same context menu as a long press on the book.
                openContextMenu(it)
            }

            // if user allows changing the font of book title
            if (prefs.getBoolean("key_font_change_book_title", false)) {
                this.applyTitleFont(holder.titleText)
            }

            // add padding in row book view if books count is 3
            if (booksInRow == 3) {
                // The padding is only ever added and never reset, so a recycled cell keeps it;
                // this is consistent because booksInRow is fixed for the life of the activity.
                holder.rowLayout.setPadding(10, 0, 0, 48)
            }

            // hide placeholders without a cover
            if (cItem.cover != null) {

                // Selects the book by storing its table name before starting ActivityBookView; the
                // title is passed as "in_book_title".
                holder.rowLayout.setOnClickListener {
                    try {
                        val edit = prefs.edit()
                        edit.putString("sp_current_book_name", cItem.bookName)
                        edit.apply()

                        try {
                            // The database is opened so that removeReminderColumns can run; the
                            // finally block below closes it even if the column check or the launch
                            // fails.
                            noteStorage!!.open()
                            // When the current book's table reports 16 columns, the reminder
                            // columns are removed from it first; otherwise the book opens
                            // directly.
                            if (loaderNotes.countColumns() == 16L) {
                                noteStorage!!.removeReminderColumns(cItem.bookName)
                                val intent = Intent(this@MainActivity, ActivityBookView::class.java)
                                intent.putExtra("in_book_title", cItem.bookTitle)
                                startActivity(intent)
                            } else {
                                val intent = Intent(this@MainActivity, ActivityBookView::class.java)
                                intent.putExtra("in_book_title", cItem.bookTitle)
                                startActivity(intent)
                            }

                        } catch (e: Exception) {
                            Log.e(logTag, e.message!!)
                        }
                    } finally {
                        // This runs only after the book view has been started or the error logged.
                        noteStorage!!.close()
                    }
                }

                // set tag to identify and register
                holder.rowLayout.tag = cItem.bookId
                // The tag carries the book id that onCreateContextMenu parses into selectedBookId;
                // registering makes a long press open that menu.
                this@MainActivity.registerForContextMenu(holder.rowLayout)

                holder.titleText.visibility = View.VISIBLE
                holder.editIcon.visibility = View.VISIBLE
                holder.cardView.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the placeholder's space, so the grid keeps its
                // full shape.
                holder.cardView.visibility = View.INVISIBLE
                holder.titleText.visibility = View.INVISIBLE
                holder.editIcon.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Only book rows are registered for a context menu, and their tags hold the book id, so the
     * toString().toLong() conversion relies on every registered view having that tag.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        this.selectedBookId = v.tag.toString().toLong() // bookId
        menu.setHeaderTitle(R.string.context_menu_title)
        menuInflater.inflate(R.menu.menu_context_book, menu)
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.mi_context_book_delete -> {

                // The deletion runs only after the user confirms in the dialog; both databases are
                // opened first and closed in the finally block whatever happens.
                object : CustomAlertDialog(this, R.string.delete_book, R.string.delete, 0) {
                    override fun onPositiveClick() {
                        try {
                            val editor = prefs.edit()
                            bookStorage!!.open()
                            noteStorage!!.open()
                            // The chosen book's table name is stored as the current book so that
                            // the note listing below reads from that book, the same switch
                            // scheduleReminders makes.
                            val bookItem = loaderBooks.getBook(this@MainActivity.selectedBookId)
                            editor.putString("sp_current_book_name", bookItem.bookName)
                            editor.apply()

                            // delete the note files of the book
                            for (note in loaderNotes.getSortedNotes()) {
                                // Only notes whose type is one of these two marker strings have a
                                // file of their own at note.path; that file is removed before the
                                // table is dropped, because afterwards the paths are lost.
                                if (note.type == "!@#\$%^&*()_+d" || note.type == "!@#\$%^&*()_+p") {
                                    val file = File(note.path)
                                    if (file.exists()) {
                                        file.delete()
                                    }
                                }
                            }

                            // delete book and its table
                            bookStorage!!.deleteNotebook(this@MainActivity.selectedBookId)
                            // The book's row is removed first, then its note table is dropped,
                            // using the name saved before the deletion.
                            noteStorage!!.dropTable(bookItem.bookName)

                            // delete sorting of notes
                            try {
                                val sharedPreferences = context.getSharedPreferences("sortNotes", Context.MODE_PRIVATE)
                                if (sharedPreferences.contains(bookItem.bookName)) {
                                    val editor2 = sharedPreferences.edit()
                                    editor2.remove(bookItem.bookName)
                                    editor2.apply()
                                }
                            } catch (e: IOException) {
                                Log.e(logTag, "R.id.mi_context_book_delete: try...1...")
                            }

                            // remove the book from the sorted list of books
                            try {
                                if (prefs.contains("sp_sort_books")) {
                                    // Rebuilds the comma-separated order without the deleted name:
                                    // "a,b,c" with "b" deleted becomes "a,c," and the trailing
                                    // comma is trimmed to "a,c".
                                    val books = prefs.getString("sp_sort_books", null)?.split(",")
                                    var sorted = ""
                                    if (books != null) {
                                        for (name in books) {
                                            Log.i(logTag, "bookName = $name")
                                            if (name != bookItem.bookName) {
                                                sorted = "$sorted$name,"
                                            }
                                        }
                                    }
                                    // If the deleted book was the only entry, sorted stays empty
                                    // and an empty string is stored.
                                    if (sorted.length > 1) {
                                        sorted = sorted.substring(0, sorted.length - 1)
                                    }
                                    editor.putString("sp_sort_books", sorted)
                                    editor.apply()
                                }
                            } catch (e: StringIndexOutOfBoundsException) {
                                Log.e(logTag, "R.id.mi_context_book_delete: try...2...")
                            }

                            // forget the last opened note of the book
                            try {
                                val sharedPreferences = this@MainActivity.getSharedPreferences("openedNote", Context.MODE_PRIVATE)
                                if (sharedPreferences.contains(bookItem.bookName)) {
                                    val editor2 = sharedPreferences.edit()
                                    editor2.remove(bookItem.bookName)
                                    editor2.apply()
                                }
                            } catch (e: Error) {
                                Log.e(logTag, "R.id.mi_context_book_delete: try...3...")
                            }

                            // Restores the default book as current, since the deleted book's table
                            // no longer exists.
                            editor.putString("sp_current_book_name", if (isPro) "notebookPro" else "notebook")
                            editor.apply()
                            // Restarting rebuilds the shelf without the deleted book; the
                            // databases are still closed by the finally block.
                            screenHelper.restartActivity(this@MainActivity)
                        } finally {
                            // Both databases are closed whether or not the deletion steps
                            // succeeded.
                            bookStorage!!.close()
                            noteStorage!!.close()
                        }
                    }
                }.showMessageResource(R.string.delete_book_message)
                return true
            }

            R.id.mi_context_book_information -> {
                // Reads the book by id without opening the book storage first, unlike the delete
                // path.
                val bookItem = loaderBooks.getBook(this.selectedBookId)

                val message = "${getString(R.string.book_title_label)} ${bookItem.bookTitle}\n" +
                        "----------------------------------\n" +
                        "${getString(R.string.created_date_label)} ${bookItem.bookCrDate}\n" +
                        "${getString(R.string.created_time_label)} ${bookItem.bookCrTime}"

                CustomAlertDialog(this, R.string.book_information, 0, 0).showMessage(message)
                return true
            }

            // export book to Adobe PDF
            R.id.mi_context_book_export_pdf -> {
                val intent: Intent

                // Only the pro build exports; the free build sends the user to the plan comparison
                // screen.
                if (isPro) {
                    // PDF writing class
                    intent = Intent(this@MainActivity, PDFActivity::class.java)

                    // list to store path and type of notes
                    val listPass = ArrayList<String>()

                    val bookItem = loaderBooks.getBook(this.selectedBookId)
                    val editor = prefs.edit()
                    editor.putString("sp_current_book_name", bookItem.bookName)
                    editor.apply()

                    val repo = NoteRepository(this)
                    val notes = repo.getSortedNotes()
                    for (i in notes.indices) {
                        // Each note is passed as a JSON string with its path under "t" and its
                        // type under "n", in the repository's sorted order.
                        val notePass = JSONObject()
                        try {
                            notePass.put("t", notes[i].path)
                            notePass.put("n", notes[i].type)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        listPass.add(notePass.toString())
                    }

                    // pass notes list and pro flag
                    intent.putExtra("in_pass", listPass)
                    // Tells PDFActivity that the request comes from the pro build.
                    intent.putExtra("in_pro", 1)

                    // path and name of pdf
                    val basePath = shareManager!!.getPdfDirectory(this).toString() + fileUtils!!.getTimestampForFileName()
                    intent.putExtra("in_path", "$basePath.pdf")
                } else {
                    // free version: compare plans
                    intent = Intent(this@MainActivity, ActivityFreeVsPro::class.java)
                }

                startActivity(intent)
                return true
            }

            R.id.mi_context_book_duplicate -> {
                val intent = Intent(this, ActivityCreateBook::class.java)
                intent.putExtra("in_is_update_book", true)
                intent.putExtra("in_book_id", this.selectedBookId)
                // ActivityCreateBook is started in update mode with the selected book id, and its
                // result comes back through createBookLauncher, which restarts this activity on
                // success.
                createBookLauncher.launch(intent)
                return true
            }
        }

        return super.onContextItemSelected(item)
    }

    /**
     * The saved language is applied before super.onCreate and before any layout is inflated, so
     * resources load in that language.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        languageManager = LanguageManager()
        languageManager!!.applySavedLanguage(this)
        super.onCreate(savedInstanceState)

        initDefaults()

        // The free build shows the license screen until "sp_license" exists; in that branch the
        // shelf and drawer are never set up, so bookRecycler stays uninitialized.
        if (!prefs.contains("sp_license") && !isPro) {
            showLicenseScreen()
        } else {
            // The layout and the title both depend on the build, and the drawer and navigation ids
            // below must match the layout chosen here.
            val title = if (isPro) {
                setContentView(R.layout.activity_main_pro)
                R.string.pro
            } else {
                setContentView(R.layout.activity_main_free)
                R.string.free
            }

            this.setTitle(title)

            // The inflated binding is not kept or attached to the screen.
            RelativeListItemBinding.inflate(layoutInflater)

            bookRecycler = findViewById(R.id.recycle_view_books)

            val toolbar: Toolbar = findViewById(R.id.toolbar)
            toolbar.setTitleTextColor(Color.BLACK)
            setSupportActionBar(toolbar)

            val drawer: DrawerLayout = findViewById(if (isPro) R.id.drawer_layout_pro else R.id.drawer_layout_free)
            val toggle = ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
            drawer.addDrawerListener(toggle)
            toggle.syncState()

            val navigationView: NavigationView = findViewById(if (isPro) R.id.nav_view_pro else R.id.nav_view_free)
            navigationView.setNavigationItemSelectedListener(this)
            // Read before the grid manager is built, because GridLayoutManager takes the span
            // count only at construction.
            booksInRow = prefs.getInt("key_books_in_row", 2)

            // set layout manager
            val gridLayoutManager = GridLayoutManager(this, booksInRow)

            // The item decoration is added here and replaced in onResume.
            bookRecycler.setHasFixedSize(true)
            bookRecycler.addItemDecoration(ShelfItemDecoration(this))
            bookRecycler.layoutManager = gridLayoutManager

            val listBooks = this.loaderBooks.getAllBooks()
            // Up to six real books are padded with empty placeholders so the shelf looks filled;
            // books past six get no padding.
            if (listBooks.size < 7) {
                // Example with four books: 6 − 4 = 2 placeholders in two columns, 3 in three
                // columns and always 2 in one column.
                val empty = 6 - listBooks.size
                var placeholderCount = empty
                if (this.booksInRow == 1) {
                    placeholderCount = 2
                } else if (this.booksInRow == 3) {
                    placeholderCount++
                }

                // fill the shelf with empty placeholders
                var j = 0
                // The do-while adds at least one placeholder even when the count works out to
                // zero, as with six books in two columns.
                do {
                    listBooks.add(BookItem(0, null, "", "$j", "", ""))
                } while (++j < placeholderCount)
            }

            // The same mutable list, placeholders included, backs the adapter; books that are
            // added or deleted appear through activity restarts, not through changes to this list.
            val adapter = BookListAdapter(listBooks)
            bookRecycler.adapter = adapter

            /* set alarm for pending reminders */
            if (isPro) scheduleReminders()
        }
    }

    /**
     * The toolbar menu holds the add-book action handled in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    /**
     * Adding a book goes through createBookLauncher, so a successful creation restarts this
     * activity and the new book shows on the shelf.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.app_book_add) {

            val intent = Intent(this, ActivityCreateBook::class.java)
            // CLEAR_TOP with SINGLE_TOP reuses an ActivityCreateBook instance already at the top
            // of the task instead of stacking a second one.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            createBookLauncher.launch(intent)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Handles drawer items in two separate if-chains; whichever item is picked, the drawer is
     * closed afterwards and the selection is reported as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.nav_set_default_book) {
            val intent = Intent(this, ActivityCreateBook::class.java)
            createBookLauncher.launch(intent)
        } else if (item.itemId == R.id.nav_open_default_book) {
            val defaultTableName = if (isPro) "notebookPro" else "notebook"
            val editor = prefs.edit()
            editor.putString("sp_current_book_name", defaultTableName)
            editor.apply()

            val intent: Intent
            // Same 16-column check as when a book opens from the shelf, here applied to the
            // default book's table, with the database open only around the column removal.
            if (loaderNotes.countColumns() == 16L) {
                try {
                    noteStorage!!.open()
                    noteStorage!!.removeReminderColumns(defaultTableName)
                } finally {
                    noteStorage!!.close()
                }
                intent = Intent(this, ActivityBookView::class.java)
            } else {
                intent = Intent(this, ActivityBookView::class.java)
            }
            // The default book opens under the localized default title, not a stored book title.
            intent.putExtra("in_book_title", this.resources.getString(R.string.default_book))
            startActivity(intent)
        } else if (item.itemId == R.id.nav_recycle_bin) {
            startActivity(Intent(this, RecycleBinActivity::class.java))
        } else if (item.itemId == R.id.nav_settings) {
            val intent = Intent(this, SettingsActivity::class.java)
            settingsLauncher.launch(intent)
        } else if (item.itemId == R.id.nav_upgrade) {
            val intent = Intent(this, BackupRestoreActivity::class.java)
            intent.putExtra("app_name", "NoteBook Pro")
            upgradeLauncher.launch(intent)
        } else if (item.itemId == R.id.nav_rate) {
            languageManager!!.showLanguageDialog(this)
        } else if (item.itemId == R.id.nav_visit) {
            shareManager!!.openDeveloperPage(this)
        } else if (item.itemId == R.id.nav_share) {
            // The same package name is used for sharing and for rating, chosen by build.
            val packageName = if (!isPro) "com.example.notebook" else "com.example.notebook.pro"
            shareManager!!.shareApp(this, packageName)
        } else if (item.itemId == R.id.nav_rate_app) {
            val packageName = if (!isPro) "com.example.notebook" else "com.example.notebook.pro"
            shareManager!!.rateApp(this, packageName)
        }

        // The second chain runs after the first; item ids do not repeat between the two chains, so
        // at most one action runs for each item.
        if (item.itemId == R.id.nav_backup) {
            exportBackup()
        } else if (item.itemId == R.id.nav_exit) {
            finish()
        } else if (item.itemId == R.id.nav_action) {
            startActivity(Intent(this, ActivityAbout::class.java))
        } else if (item.itemId == R.id.nav_compare_plans) {
            startActivity(Intent(this, ActivityFreeVsPro::class.java))
        } else if (item.itemId == R.id.nav_editor) {
            startActivity(Intent(this, ActivityTextEditor::class.java))
        }

        // After nav_exit this still runs on the finishing activity, which keeps its views until it
        // is destroyed.
        val drawer: DrawerLayout = if (this.isPro) findViewById(R.id.drawer_layout_pro) else findViewById(R.id.drawer_layout_free)

        drawer.closeDrawer(GravityCompat.START)

        return true
    }

    override fun onBackPressed() {
        // Without sp_license the free variant is on the license screen, which has no drawer
        // layout, so the drawer lookup is skipped there. Pro has no license screen.
        if (prefs.contains("sp_license") || isPro) {
            val drawer: DrawerLayout = if (this.isPro) findViewById(R.id.drawer_layout_pro) else findViewById(R.id.drawer_layout_free)

            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START)
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The refresh runs only when the shelf was built, not on the license screen.
     */
    override fun onResume() {
        super.onResume()
        // Rebinding all items applies font or title settings changed in another screen, and
        // scrolling to position 0 puts the shelf back at the top.
        if (::bookRecycler.isInitialized) {
            this.bookRecycler.adapter?.notifyDataSetChanged()
            this.bookRecycler.scrollToPosition(0)
            // The shelf style may have changed while away: the new shelf replaces the old one.
            while (this.bookRecycler.itemDecorationCount > 0) this.bookRecycler.removeItemDecorationAt(0)
            this.bookRecycler.addItemDecoration(ShelfItemDecoration(this))
        }
    }
}
