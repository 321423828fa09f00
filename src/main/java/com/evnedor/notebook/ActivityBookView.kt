/*
 * Shows the notes of one notebook as swipeable pages and handles every action on the visible note:
 * edit, save, delete, move, share, export, reminders and adding text, drawing or photo notes.
 * Notes are loaded from a NoteRepository into the notes list, and NotePagerAdapter builds one page
 * per entry, tagging each page's title and text editors "t"+index and "n"+index so the menu
 * handlers can find them again. Child screens are started through result launchers whose callbacks
 * change the database and then call refreshPager, which reloads the list and rebuilds the adapter
 * at currentPage. In the pro package, a picked photo goes through CompressViewModel first, and its
 * finished output path comes back through onWorkInfoChanged into importFile. The page that was
 * last viewed is saved per book name as a note id and restored when the pager is set up.
 */
package com.evnedor.notebook

import alarm.AlarmSetActivity
import android.app.Activity
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.work.WorkInfo
import backup.NoteExporter
import tormemex.corp.pdf.PDFActivity
import com.evnedor.lib.filepicker.FileChooserMainActivity
import com.evnedor.notebook.database.RecycleBinDatabase.Companion as RecycleBinDatabaseCompanion
import com.evnedor.notebook.views.ActivityDrawingView
import com.evnedor.notebook.views.CustomViewPager
import com.evnedor.notebook.views.LinedEditText
import entity.PartRecord
import app.reminder.AlarmData
import app.reminder.AlarmLabelFormatter
import app.reminder.ThemeJson
import app.notebook.NoteRepository
import app.backup.CompressViewModel
import app.backup.Note
import app.main.AlarmReceiver
import org.apache.commons.io.FilenameUtils
import app.notes.model.AlertDialogHelper
import app.notes.model.AppHelper
import app.notes.model.CustomAlertDialog
import app.notes.model.FileUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Edit mode is held in isEditing and isNewNote, and it changes which menu is inflated, what the
 * back button does and whether the pager can swipe.
 */
class ActivityBookView : AppCompatActivity() {

    /**
     * Gives the photo, PDF and text folders, file names from URIs and the screen for the free
     * version.
     */
    private var storage: AppHelper? = null
    /**
     * Replaced with a new repository on every reload in setupPager, refreshPager and saveEdits, so
     * it always matches the last loaded notes list.
     */
    private lateinit var notesLoader: NoteRepository
    private var fileUtils: FileUtils? = null
    /**
     * Set from the visible page at the start of onOptionsItemSelected and in setEditMode, so
     * dialogs and launcher callbacks act on the note that was on screen when the action began.
     */
    private lateinit var currentNote: Note
    private var pagerAdapter: NotePagerAdapter? = null
    private var compressModel: CompressViewModel? = null
    private lateinit var progressDialog: AlertDialog
    private lateinit var sharedPrefs: SharedPreferences
    private lateinit var openedNotePrefs: SharedPreferences
    /**
     * Title shown in the custom action bar and passed on to the list view screen.
     */
    private var bookTitle: String? = null
    /**
     * Key under which the last opened note id is stored in openedNotePrefs.
     */
    private var bookName: String? = null
    /**
     * Holds the text to write while the create-document screen is open, and is cleared once
     * onExportResult has written it.
     */
    private var exportText: String? = null
    private var isPro = false
    /**
     * True while the visible note's editors are unlocked; it selects the editor menu and makes
     * back show the save-or-discard dialog.
     */
    private var isEditing = false
    /**
     * Marks that the page being edited is an unsaved Note added only to the in-memory list, so
     * saveEdits inserts it instead of updating a row.
     */
    private var isNewNote = false
    /**
     * Page index that refreshPager opens after a reload. It may be set to the old list size, which
     * is the index of a note appended at the end of the reloaded list.
     */
    private var currentPage = 0
    private lateinit var notes: MutableList<Note>
    private lateinit var viewPager: CustomViewPager
    /**
     * Menu item 0, which shows the "page/total" counter; it is lateinit and only exists after the
     * options menu has been created.
     */
    private lateinit var menuPageCount: MenuItem
    /**
     * Read from the "key_open_book_with" preference; when it equals R.string.charset, setupPager
     * opens the list view first.
     */
    private var openBookWith: String? = null

    // ── ActivityLauncher registrations ────────────────────────────────────────
    private val drawingLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onDrawingResult(result) }

    /**
     * Like the other launchers, this one is registered as a field initializer, because
     * registerForActivityResult has to be called before the activity reaches the STARTED state.
     */
    private val listLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onListResult(result) }

    private val searchLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onSearchResult(result) }

    private val exportLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onExportResult(result) }

    private val singleFileLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onSingleFileResult(result) }

    private val multiFileLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onMultiFileResult(result) }

    private val refreshLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onNoteRefresh(result) }

    private val sortLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onSortResult(result) }

    /**
     * Receives the drawing screen's result. Code 104 inserts a new drawing note whose title is the
     * returned path. Code 106 only touches the modified date of the edited row, and only in the
     * pro package.
     */
    private fun onDrawingResult(result: ActivityResult) {
        when (result.resultCode) {
            // With 4 notes and ascending order, currentPage becomes 4, which is the index of the
            // new fifth note once refreshPager has reloaded the list; with descending order the
            // new note is shown at index 0.
            104 -> {
                val data = result.data!!
                val path = data.getStringExtra("in_drawing_title")
                val curDate = fileUtils!!.getCurrentDate()
                notesLoader.insertImageNote(null, path, curDate,
                    fileUtils!!.getCurrentTime(this@ActivityBookView),
                    "!@#\$%^&*()_+d")
                currentPage = if (sharedPrefs.getBoolean("key_sort_order", false)) 0
                              else notes.size
            }
            106 -> {
                if (isPro) {
                    val data   = result.data!!
                    val noteId = data.getLongExtra("in_row_id", 0L)
                    val rDate  = fileUtils!!.getCurrentDate()
                    notesLoader.setModifiedDate(noteId, rDate,
                        fileUtils!!.getCurrentTime(this@ActivityBookView))
                }
            }
        }
        // setEditMode(true) hid these buttons before the drawing screen opened, so they are shown
        // again for every result code.
        if (supportActionBar != null) {
            supportActionBar!!.customView.findViewById<View>(R.id.action_bar_edit).visibility = View.VISIBLE
            supportActionBar!!.customView.findViewById<View>(R.id.action_bar_delete).visibility = View.VISIBLE
        }
        // Runs for every result, including cancel, so the pager always reloads from the database
        // after the drawing screen closes.
        refreshPager()
    }

    /**
     * Result code 102 carries the index of the note tapped in the list and moves the pager there
     * without reloading.
     */
    private fun onListResult(result: ActivityResult) {
        when (result.resultCode) {
            Activity.RESULT_OK -> refreshPager()
            102 -> {
                val data = result.data!!
                viewPager.currentItem = data.getIntExtra("in_list_view_clicked", 0)
            }
            // When setupPager opened the list view first, backing out of that list closes this
            // screen as well, so the user does not land on the pager.
            Activity.RESULT_CANCELED -> if (openBookWith == getString(R.string.charset)) finish()
        }
    }

    private fun onSearchResult(result: ActivityResult) {
        // Result code 103 carries the page index of the search hit that was tapped.
        if (result.resultCode == 103) {
            val data = result.data!!
            viewPager.currentItem = data.getIntExtra("in_search_clicked", 0)
        }
    }

    /**
     * The chosen document URI receives the text prepared in the menu_export_txt branch.
     */
    private fun onExportResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            fileUtils!!.writeTextToUri(this, result.data!!.data, exportText)
            exportText = ""
        }
    }

    /**
     * Handles the system content picker. The picked item arrives as a content URI string, and
     * importFile opens it through the content resolver.
     */
    private fun onSingleFileResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK && result.data!!.data != null) {
            // Pro photos are not imported directly; they are handed to the compress worker
            // together with the photo folder, and onCompressDone imports the result.
            if (isPro) {
                val dir = storage!!.getPhotoDirectory(this)
                if (dir != null) {
                    if (result.data!!.dataString != null) {
                        val path = result.data!!.dataString!!
                        compressModel!!.setPaths(path, dir)
                        progressDialog.setMessage("${getString(R.string.please_wait)}...")
                        compressModel!!.startCompress()
                    }
                }
            } else {
                importFile(result.data!!.dataString)
            }
        }
    }

    /**
     * Handles the built-in file chooser used below API 19. Result code 98 carries a list of paths,
     * and only the first one is imported, because the chooser was asked for a single file.
     */
    private fun onMultiFileResult(result: ActivityResult) {
        if (result.resultCode == 98) {
            val data   = result.data!!
            val imgPath = data.getStringArrayListExtra("in_selected_path")
            if (imgPath != null && imgPath.size > 0) {
                if (isPro) {
                    val dir = storage!!.getPhotoDirectory(this)
                    if (dir != null) {
                        compressModel!!.setPaths(imgPath[0], dir)
                        progressDialog.setMessage("${getString(R.string.please_wait)}...")
                        compressModel!!.startCompress()
                    }
                } else {
                    importFile(imgPath[0])
                }
            }
        }
    }

    private fun onNoteRefresh(result: ActivityResult) {
        // Result code 105 from the reminder screen reloads the pages so the alarm icon and the
        // reminder data are up to date.
        if (result.resultCode == 105) refreshPager()
    }

    /**
     * "m_sortMoveNote" returns the target book id for moving the current note; any other mode
     * restarts the activity so the new sort order is loaded.
     */
    private fun onSortResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val mode = result.data?.getStringExtra("in_sort_mode")
            when (mode) {
                "m_sortMoveNote" -> {
                    val bookId = result.data?.getStringExtra("in_book_id")!!
                    moveNoteToBook(bookId)
                }
                else -> fileUtils?.restartActivity(this)
            }
        }
    }

    // ── Menu / activity wiring ────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        // initialize must run before setupPager, because setupPager reads sharedPrefs,
        // openBookWith and bookName, which initialize sets.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a_book_view)

        // The custom action bar with edit, delete and title views is only installed when the
        // caller passes a book title.
        if (intent.hasExtra("in_book_title")) {
            bookTitle = intent.getStringExtra("in_book_title")
            if (supportActionBar != null) {
                supportActionBar!!.setDisplayShowCustomEnabled(true)
                supportActionBar!!.setCustomView(R.layout.c_custom_action_bar_edit)
                try {
                    // Zero insets let the custom view fill the toolbar from edge to edge; if
                    // anything here fails, the error is logged and the screen still opens.
                    if (Build.VERSION.SDK_INT >= 21) {
                        val parent = supportActionBar!!.customView.parent as Toolbar
                        parent.setContentInsetsAbsolute(0, 0)
                    }
                } catch (ignored: Exception) {
                    Log.e("Activity_BookView", "@toolbar.setContentInsetsAbsolute")
                }
                supportActionBar!!.customView.findViewById<View>(R.id.action_bar_edit).setOnClickListener { view ->
                    onEditClick(view)
                }
                supportActionBar!!.customView.findViewById<View>(R.id.action_bar_delete).setOnClickListener { view ->
                    onDeleteClick(view)
                }
                supportActionBar!!.customView.findViewById<TextView>(R.id.action_bar_title).text = bookTitle
            }
        }

        initialize()
        viewPager = findViewById(R.id.view_pager_notebook)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, offset: Float, offsetPx: Int) {}
            // The counter is only updated once the menu exists. Every page change also stores the
            // note id of the new page as the last opened note. For example, page index 2 of 7
            // shows "3/7".
            override fun onPageSelected(i: Int) {
                if (isMenuReady()) menuPageCount.title = (i + 1).toString() + "/" + notes.size
                currentPage = viewPager.currentItem
                saveLastOpenedNote(currentPage)
            }
        })

        // viewPager must be looked up before this call, because setupPager sets its adapter and
        // may move it to the saved page.
        setupPager()
        if (isPro) {
            // compressModel is only created in the pro package, so the compress status is observed
            // only there.
            compressModel!!.outputInfo.observe(this) { list -> onWorkInfoChanged(list) }
        }
    }

    /**
     * Guards menuPageCount for page changes and reloads that happen before onCreateOptionsMenu has
     * run.
     */
    private fun isMenuReady() = ::menuPageCount.isInitialized

    override fun onBackPressed() {
        // While editing, back asks whether to save or discard instead of leaving the screen.
        if (isEditing) {
            showSaveOrDiscardDialog()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Called again after every invalidateOptionsMenu in setEditMode, so the menu switches between
     * the editor menu and the viewing menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (isEditing) {
            menuInflater.inflate(R.menu.menu_editor, menu)
        } else {
            val res = if (isPro) R.menu.menu_view_pro else R.menu.menu_view
            menuInflater.inflate(res, menu)
            // The first item of both viewing menus is used as the page counter.
            val item      = menu.getItem(0)
            menuPageCount = item
            item.title    = (viewPager.currentItem + 1).toString() + "/" + notes.size
        }
        return true
    }

    /**
     * Most actions end with return true, but the when block, jump-to-page, paste, add-photo and
     * sort fall through to super.onOptionsItemSelected, which does not stop them from having run.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val menuItemID = item.itemId
        // Reads the visible page before any branch runs, so every action below works on the note
        // on screen.
        currentNote    = notes[viewPager.currentItem]

        when (item.itemId) {
            R.id.menu_move_note   -> launchMoveNote()
            R.id.menu_edit        -> setEditMode(true)
            R.id.menu_share       -> shareNote(currentNote)
            R.id.menu_save        -> saveEdits()
            R.id.menu_insert_date_time -> showDatePicker()
            R.id.menu_cancel      -> showSaveOrDiscardDialog()
            R.id.menu_title_upper -> changeCaseUpper("t")
            R.id.menu_title_lower -> changeCaseLower("t")
            R.id.menu_note_upper  -> changeCaseUpper("n")
            R.id.menu_note_lower  -> changeCaseLower("n")
            // The clear actions find the editors through the tags that NotePagerAdapter gave the
            // current page.
            R.id.menu_clear_title -> viewPager.findViewWithTag<EditText>("t" + viewPager.currentItem).setText("")
            R.id.menu_clear_note  -> viewPager.findViewWithTag<EditText>("n" + viewPager.currentItem).setText("")
        }

        // The picker counts from 1 while pages count from 0; each value change moves the pager at
        // once, without a confirm button.
        if (menuItemID == R.id.menu_jump_to_page) {
            val dialog = CustomAlertDialog(this, R.string.title_jump_to_page, 0, 0)
            dialog.inflateCustomView(this, R.layout.dialog_for_number_picker)
            dialog.buildAndShow()
            val view = dialog.view!!
            val np   = view.findViewById<NumberPicker>(R.id.number_picker)
            np.minValue         = 1
            np.maxValue         = notes.size
            np.wrapSelectorWheel = false
            np.value            = viewPager.currentItem + 1
            np.setOnValueChangedListener { p, o, n -> onPageNumberPicked(p, o, n) }
        }

        // Adds an empty Note to the in-memory list only. It reaches the database in saveEdits, or
        // it is dropped when refreshPager reloads after a discard.
        if (menuItemID == R.id.menu_add_note) {
            isNewNote           = true
            val cd  = fileUtils!!.getCurrentDate()
            val ct  = fileUtils!!.getCurrentTime(this)
            notes.add(Note("", "", cd, ct))
            pagerAdapter!!.notifyDataSetChanged()
            // notes.size is one past the last index; ViewPager clamps it to the last page, which
            // is the note that was just added.
            viewPager.currentItem = notes.size
            setEditMode(true)
            return true
        }

        // Pasted text becomes the body of a new unsaved note that opens straight in edit mode, the
        // same way menu_add_note does.
        if (menuItemID == R.id.menu_paste_note) {
            try {
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE)
                        as ClipboardManager
                    val clip     = clipboard.primaryClip
                    val clipItem = clip?.getItemAt(0)
                    // coerceToText also turns non-text clips into text; an empty result, or a null
                    // anywhere on the way (no clip at all), shows the empty-notebook message.
                    val data     = clipItem?.coerceToText(this)
                    // Whitespace still counts as text here; only a zero-length result is refused.
                    if (data != null && data.isNotEmpty()) {
                        isNewNote = true
                        val text = data.toString()
                        val cd   = fileUtils!!.getCurrentDate()
                        val ct   = fileUtils!!.getCurrentTime(this)
                        notes.add(Note("", text, cd, ct))
                        pagerAdapter!!.notifyDataSetChanged()
                        viewPager.currentItem = notes.size
                        setEditMode(true)
                    } else {
                        Toast.makeText(this, R.string.notebook_empty,
                            Toast.LENGTH_SHORT).show()
                    }
            } catch (npe: NullPointerException) {
                Toast.makeText(this, R.string.notebook_empty,
                    Toast.LENGTH_SHORT).show()
            }
        }

        // The drawing screen is opened without a path, and a saved drawing comes back through
        // onDrawingResult with code 104.
        if (menuItemID == R.id.menu_add_drawing) {
            drawingLauncher.launch(Intent(this, ActivityDrawingView::class.java))
            return true
        }

        // From API 19 the system picker is used, limited to PNG and JPEG; older versions use the
        // app's own chooser in single-file mode with matching extensions.
        if (menuItemID == R.id.menu_add_photo) {
            val intent: Intent
            val launcher: ActivityResultLauncher<Intent>
            if (Build.VERSION.SDK_INT >= 19) {
                intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*"
                intent.putExtra(Intent.EXTRA_MIME_TYPES,
                    arrayOf("image/png", "image/jpeg"))
                launcher = singleFileLauncher
            } else {
                intent = Intent(this, FileChooserMainActivity::class.java)
                intent.putExtra("in_mode", "in_select_multiple_files")
                intent.putExtra("in_select_single_file", true)
                intent.putExtra("in_file_filter_extension",
                    arrayOf("jpeg", "JPEG", "jpg", "JPG", "png", "PNG"))
                launcher = multiFileLauncher
            }
            launcher.launch(intent)
        }

        // The info dialog gets a delete button only when the note has a reminder, and that button
        // removes the reminder.
        if (item.itemId == R.id.menu_note_info) {
            val noteInfo = currentNote
            val reminderStr: String
            val builder: CustomAlertDialog
            if (!TextUtils.isEmpty(noteInfo.reminder)) {
                builder = object : CustomAlertDialog(this, R.string.notebook_info, R.string.delete, 0) {
                    // Parses the stored reminder to get the request code the alarm was set with,
                    // clears the reminder in the database and cancels the alarm.
                    override fun onPositiveClick() {
                        val alarmLabel = AlarmLabelFormatter()
                        val dataRow    = currentNote.reminder!!
                        alarmLabel.parse(dataRow)
                        notesLoader.clearReminderStatus(currentNote.id)
                        val activeIntent = Intent(this@ActivityBookView, AlarmReceiver::class.java)
                        // AlarmManager.cancel only matches a PendingIntent with the same request
                        // code and an equal intent to AlarmReceiver, which is why the code from
                        // the stored reminder is used here.
                        val activePI = PendingIntent.getBroadcast(
                            this@ActivityBookView, alarmLabel.requestCode, activeIntent, 0)
                        val am = this@ActivityBookView.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                        Log.d("Activity_BookView", "cancelAlarm() returned: ${alarmLabel.requestCode}")
                        am.cancel(activePI)
                        refreshPager()
                    }
                }
                // Builds the reminder lines from the note's stored reminder fields, for example
                // day 5, month 3 and year Y give "5/3/Y".
                reminderStr = StringBuilder().append("\n\n")
                    .append(getString(R.string.reminder)).append(' ')
                    .append(noteInfo.reminderDay).append('/')
                    .append(noteInfo.reminderMonth).append('/')
                    .append(noteInfo.reminderYear).append("\n")
                    .append(getString(R.string.time)).append(' ')
                    .append(noteInfo.reminderHour).append(':')
                    .append(noteInfo.reminderMinute).append(' ')
                    .append(noteInfo.reminderAmPm)
                    .toString()
            } else {
                builder     = CustomAlertDialog(this, R.string.notebook_info, 0, 0)
                reminderStr = ""
            }

            // Image notes are described by their type alone; text notes show both lengths, for
            // example title "Hi" and note "abc" give 2 and 3.
            var noteType      = getString(R.string.book_view_text_note)
            var titleCount    = ""
            val textCount     = "${getString(R.string.text)} : ${noteInfo.title.length}\n"
            var noteTextCount = "${getString(R.string.note_text)} : ${noteInfo.note.length}\n\n"
            // The drawing and photo marker strings in the note field decide the note type
            // everywhere in this class; for those notes the title holds the image file path.
            when (noteInfo.note) {
                "!@#\$%^&*()_+d" -> {
                    noteType      = getString(R.string.finger_drawing)
                    noteTextCount = ""
                }
                "!@#\$%^&*()_+p" -> {
                    noteType      = getString(R.string.photo_note)
                    noteTextCount = ""
                }
                else -> titleCount = textCount
            }
            // The lines are added in this fixed order: type, counts, the note's date and time
            // fields, its modifiedDate and modifiedTime fields, and then the reminder text.
            builder.showMessage(StringBuilder()
                .append(getString(R.string.type)).append(' ').append(noteType)
                .append("\n\n").append(titleCount).append(noteTextCount)
                .append(getString(R.string.created)).append(' ')
                .append(noteInfo.date).append("\n")
                .append(getString(R.string.modified)).append(' ')
                .append(noteInfo.time).append("\n\n")
                .append(getString(R.string.notebook_name)).append(' ')
                .append(noteInfo.modifiedDate).append("\n")
                .append(getString(R.string.notebook_section)).append(' ')
                .append(noteInfo.modifiedTime)
                .append(reminderStr)
                .toString())
            return true
        }

        // The reminder screen gets the note id, title and text as JSON from AlarmData and reports
        // back through refreshLauncher.
        if (item.itemId == R.id.menu_reminder) {
            currentPage   = viewPager.currentItem
            val intent    = Intent(this, AlarmSetActivity::class.java)
            val reminder  = AlarmData()
            // currentPage is saved first, so the pager returns to this note after refreshPager
            // reloads on code 105.
            val resJ      = reminder.toJson(currentNote.id, currentNote.title, currentNote.note)
            intent.putExtra("in_json_data_for_alarm", resJ)
            refreshLauncher.launch(intent)
            return true
        }

        if (item.itemId == R.id.menu_search) {
            searchLauncher.launch(Intent(this, ActivitySearchNote::class.java))
            return true
        }

        // The checks run in this order: an empty note is refused, the free version sends drawings
        // and photos to the free-version screen, and photo notes must have a PNG or JPEG
        // extension.
        if (item.itemId == R.id.menu_export_pdf) {
            if (currentNote.title.isEmpty() && currentNote.note.isEmpty()) {
                Toast.makeText(this, R.string.notebook_empty,
                    Toast.LENGTH_SHORT).show()
                return true
            }
            if (!isPro) {
                if (currentNote.note == "!@#\$%^&*()_+d") {
                    storage!!.openFreeVersionActivity(this)
                    return true
                }
                if (currentNote.note == "!@#\$%^&*()_+p") {
                    storage!!.openFreeVersionActivity(this)
                    return true
                }
            }
            if (currentNote.note == "!@#\$%^&*()_+p") {
                val extension = FilenameUtils.getExtension(currentNote.title)
                // only PNG and JPEG photos can be turned into a PDF
                if (!extension.startsWith("png") && !extension.startsWith("jp")) {
                    Toast.makeText(this, R.string.supported_format_pdf,
                        Toast.LENGTH_SHORT).show()
                    return true
                }
            }
            // The PDF screen receives a list of JSON strings with keys "t" and "n"; here the list
            // holds only the current note.
            val intent  = Intent(this, PDFActivity::class.java)
            val jsonArr = ArrayList<String>()
            val jsonObj = JSONObject()
            try {
                jsonObj.put("t", currentNote.title)
                jsonObj.put("n", currentNote.note)
            } catch (parseE: JSONException) {
                parseE.printStackTrace()
            }
            // If put fails, the JSON object is still added, with whatever keys it was given before
            // the failure.
            jsonArr.add(jsonObj.toString())
            intent.putExtra("in_pass", jsonArr)
            // The pro flag and the PDF output folder are passed as extras along with the note
            // data.
            if (isPro) intent.putExtra("in_pro", 1)
            intent.putExtra("in_path", storage!!.getPdfDirectory(this))
            startActivity(intent)
            return true
        }

        // Image notes cannot be exported as text. From API 19 the user picks the target file;
        // older versions write into the app's text folder through NoteExporter.
        if (item.itemId == R.id.menu_export_txt) {
            if (currentNote.note == "!@#\$%^&*()_+d") {
                Toast.makeText(this, R.string.export_not_allowed,
                    Toast.LENGTH_SHORT).show()
                return true
            } else if (currentNote.note == "!@#\$%^&*()_+p") {
                Toast.makeText(this, R.string.export_not_allowed,
                    Toast.LENGTH_SHORT).show()
                return true
            } else if (currentNote.title.isEmpty() && currentNote.note.isEmpty()) {
                Toast.makeText(this, R.string.notebook_empty,
                    Toast.LENGTH_SHORT).show()
                return true
            } else {
                // The suggested name is a timestamp with ".txt" added; the text is written later,
                // in onExportResult.
                if (Build.VERSION.SDK_INT >= 19) {
                    val intent2 = Intent(Intent.ACTION_CREATE_DOCUMENT)
                    intent2.addCategory(Intent.CATEGORY_OPENABLE)
                    intent2.type = "file/txt"
                    intent2.putExtra(Intent.EXTRA_TITLE,
                        fileUtils!!.getTimestampForFileName() + ".txt")
                    // Title "A" and note "B" give "A\nB".
                    exportText = currentNote.title + "\n" + currentNote.note
                    exportLauncher.launch(intent2)
                    return true
                } else {
                    val exporter = NoteExporter()
                    exporter.exportNote(this,
                        storage!!.getTxtDirectory(this),
                        currentNote.title,
                        currentNote.note)
                    return true
                }
            }
        }

        // The list view returns a tapped index, a reload request or a cancel, which are handled in
        // onListResult.
        if (item.itemId == R.id.menu_list_view) {
            val intent = Intent(this, ActivityListView::class.java)
            intent.putExtra("in_book_title", bookTitle)
            listLauncher.launch(intent)
            return true
        }

        if (item.itemId == R.id.menu_delete) {
            moveToRecycleBin(currentNote)
            return true
        }

        // For image notes, the title holds a file path, so the note type's label is copied to the
        // clipboard instead.
        if (item.itemId == R.id.menu_copy_title) {
            val cm = getSystemService(Context.CLIPBOARD_SERVICE)
                    as ClipboardManager
            var text = currentNote.title
            if (currentNote.note == "!@#\$%^&*()_+d") text = getString(R.string.finger_drawing)
            if (currentNote.note == "!@#\$%^&*()_+p") text = getString(R.string.photo_note)
            val clip = ClipData.newPlainText("Title", text)
            cm.setPrimaryClip(clip)
            Toast.makeText(this, R.string.copied,
                Toast.LENGTH_SHORT).show()
            return true
        }

        // For image notes, the note field holds only the marker string, so the note type's label
        // is copied to the clipboard instead.
        if (item.itemId == R.id.menu_copy_note) {
            val cm = getSystemService(Context.CLIPBOARD_SERVICE)
                    as ClipboardManager
            var text = currentNote.note
            if (currentNote.note == "!@#\$%^&*()_+d") text = getString(R.string.finger_drawing)
            if (currentNote.note == "!@#\$%^&*()_+p") text = getString(R.string.photo_note)
            val clip = ClipData.newPlainText("Note", text)
            cm.setPrimaryClip(clip)
            Toast.makeText(this, R.string.copied,
                Toast.LENGTH_SHORT).show()
            return true
        }

        // ActivitySort in "m_sortNotes" mode ends in onSortResult, which restarts this activity so
        // the new order is loaded.
        if (item.itemId == R.id.menu_sort) {
            val intent = Intent(this, ActivitySort::class.java)
            intent.putExtra("in_sort_mode", "m_sortNotes")
            sortLauncher.launch(intent)
        }

        return super.onOptionsItemSelected(item)
    }

    // ── Editing ───────────────────────────────────────────────────────────────

    private fun setEditMode(isEditMode: Boolean) {
        // The action bar's edit and delete buttons are hidden while editing and shown again
        // afterwards.
        if (supportActionBar != null) {
            if (isEditMode) {
                supportActionBar!!.customView.findViewById<View>(R.id.action_bar_edit).visibility = View.INVISIBLE
                supportActionBar!!.customView.findViewById<View>(R.id.action_bar_delete).visibility = View.INVISIBLE
            } else {
                supportActionBar!!.customView.findViewById<View>(R.id.action_bar_edit).visibility = View.VISIBLE
                supportActionBar!!.customView.findViewById<View>(R.id.action_bar_delete).visibility = View.VISIBLE
            }
        }

        // The note is read from the list that is loaded at this moment, so after saveEdits
        // reloads, this is the note on the page the pager now shows.
        currentNote = notes[viewPager.currentItem]
        val noteTitle = notes[viewPager.currentItem].title
        val noteText  = notes[viewPager.currentItem].note

        // Image notes are never edited in place: an existing file opens the drawing screen with
        // its path and row id, and a photo also gets the photo flag.
        if (noteText == "!@#\$%^&*()_+d" || noteText == "!@#\$%^&*()_+p") {
            val f = File(noteTitle)
            if (f.exists()) {
                val intent = Intent(this@ActivityBookView, ActivityDrawingView::class.java)
                intent.putExtra("in_drawing_path", noteTitle)
                if (noteText == "!@#\$%^&*()_+p")
                    intent.putExtra("in_is_photo_note", true)
                intent.putExtra("in_row_id", notes[viewPager.currentItem].id)
                drawingLauncher.launch(intent)
            } else {
                Toast.makeText(this@ActivityBookView,
                    R.string.could_not_load_image,
                    Toast.LENGTH_SHORT).show()
            }
            invalidateOptionsMenu()
            return
        }

        // The editors are found by the tags NotePagerAdapter gave the current page, so the page
        // must already be instantiated.
        val noteTitleET = viewPager.findViewWithTag<EditText>("t" + viewPager.currentItem)
        val noteTextET  = viewPager.findViewWithTag<EditText>("n" + viewPager.currentItem)
        // Paging is turned on first and then turned off again only in edit mode, so leaving edit
        // mode always unlocks swiping.
        viewPager.setPagingEnabled(true)

        // Swiping is disabled during editing, because the save handlers work on the editors of the
        // page at the current index.
        if (isEditMode) {
            isEditing = true
            unlockEditors(noteTitleET, noteTextET)
            viewPager.setPagingEnabled(false)
        } else {
            isEditing  = false
            isNewNote  = false
            lockEditors(noteTitleET, noteTextET)
        }
        invalidateOptionsMenu()
    }

    /**
     * Makes both fields focusable and shows their cursors before focusing one of them, because
     * requestFocus does nothing on a view that cannot take focus.
     */
    private fun unlockEditors(noteTitleET: EditText, noteTextET: EditText) {
        noteTitleET.isFocusableInTouchMode = true
        noteTitleET.isFocusable            = true
        noteTextET.isFocusableInTouchMode  = true
        noteTextET.isFocusable             = true
        noteTitleET.isCursorVisible        = true
        noteTextET.isCursorVisible         = true
        // A new note starts in the empty title field; an existing note puts the cursor at the end
        // of its text.
        if (isNewNote) {
            noteTitleET.requestFocus()
        } else {
            noteTextET.setSelection(noteTextET.text.length)
            noteTextET.requestFocus()
        }
        showKeyboard(noteTitleET, noteTextET)
    }

    /**
     * The keyboard is hidden before focus is taken away from the fields.
     */
    private fun lockEditors(noteTitleET: EditText, noteTextET: EditText) {
        hideKeyboard(noteTitleET, noteTextET)
        noteTitleET.isFocusableInTouchMode = false
        noteTitleET.isFocusable            = false
        noteTextET.isFocusableInTouchMode  = false
        noteTextET.isFocusable             = false
        noteTitleET.isCursorVisible        = false
        noteTextET.isCursorVisible         = false
    }

    /**
     * Saves what is in the visible page's editors: a new note is inserted and an existing one is
     * updated by id, with the current date and time in both cases.
     */
    private fun saveEdits() {
        val titleET = viewPager.findViewWithTag<EditText>("t" + viewPager.currentItem)
        val noteET  = viewPager.findViewWithTag<EditText>("n" + viewPager.currentItem)
        if (isNewNote) {
            notesLoader.insertNote(titleET.text.toString(), noteET.text.toString(),
                fileUtils!!.getCurrentDate(), fileUtils!!.getCurrentTime(this))
        } else {
            notesLoader.updateNoteFields(currentNote.id,
                titleET.text.toString(), noteET.text.toString(),
                fileUtils!!.getCurrentDate(), fileUtils!!.getCurrentTime(this))
        }
        // Loads the list again through a fresh repository, so the saved note shows up in its
        // sorted place.
        notes = NoteRepository(this).also {
            notesLoader = it
        }.getSortedNotes()
        // In descending order, currentPage 0 is the saved note's slot and a new note needs a full
        // reload to appear there; in ascending order, notes.size is clamped to the last page when
        // it is used.
        val sortOrderDesc = sharedPrefs.getBoolean("key_sort_order", false)
        pagerAdapter!!.notifyDataSetChanged()
        if (sortOrderDesc) {
            currentPage = 0
            if (isNewNote) refreshPager()
        } else {
            currentPage = notes.size
        }
        // Leaving edit mode here also rereads currentNote from the reloaded list and locks the
        // editors.
        setEditMode(false)
        saveLastOpenedNote(viewPager.currentItem)
    }

    // ── Notebook operations ───────────────────────────────────────────────────

    private fun moveNoteToBook(bookId: String) {
        // The default table name depends on the package and is only used when no current book name
        // is stored.
        val tableName  = if (isPro) "notebookPro" else "notebook"
        val sourceTable = sharedPrefs.getString("sp_current_book_name", tableName)
        // The stored current book name points to the target book only while the insert runs, and
        // the source name is put back before the delete, so the delete runs while it names the
        // source book again.
        sharedPrefs.edit().putString("sp_current_book_name", bookId).apply()
        notesLoader.insertNote(currentNote.title, currentNote.note,
            currentNote.date, currentNote.time)
        sharedPrefs.edit().putString("sp_current_book_name", sourceTable).apply()
        notesLoader.deleteNote(currentNote)
        Toast.makeText(this, R.string.note_moved, Toast.LENGTH_SHORT).show()
        // The activity is restarted so the pages are loaded again without the moved note.
        fileUtils?.restartActivity(this)
    }

    /**
     * Asks before deleting. The pro package also copies the note into the recycle-bin database
     * first.
     */
    private fun moveToRecycleBin(note: Note) {
        // The last remaining note is not deleted when it is already empty, so the book always
        // keeps at least one note.
        if (note.title.isEmpty() && note.note.isEmpty() && notes.size == 1) {
            Toast.makeText(this, R.string.notebook_empty,
                Toast.LENGTH_SHORT).show()
            return
        }
        // The fields are copied before the dialog opens, so the confirm handler uses the note that
        // was on screen even if the list changes in the meantime.
        val noteTitle  = note.title
        val noteText   = note.note
        val created    = note.created
        val modified   = note.modified
        val createdTime  = note.time
        val modifiedTime = note.modifiedTime

        object : CustomAlertDialog(this,
            R.string.remove_from_notebook, R.string.delete, R.string.cancel) {
            override fun onPositiveClick() {
                // clearInstance runs in finally, so the recycle-bin database instance is released
                // even when the insert throws.
                if (isPro) {
                    val db   = RecycleBinDatabaseCompanion.getDatabase(this@ActivityBookView)
                    try {
                        val dao = db!!.recycleBinDao!!
                        dao.insert(PartRecord(noteTitle, noteText, created!!, createdTime!!,
                            modified!!, modifiedTime!!))
                    } finally {
                        RecycleBinDatabaseCompanion.clearInstance()
                    }
                }
                // Deleting the only note rebuilds the pager through setupPager, with a new
                // repository and adapter.
                if (notes.size == 1) {
                    notesLoader.deleteNote(note)
                    setupPager()
                } else if (viewPager.currentItem == 0) {
                    viewPager.currentItem = viewPager.currentItem
                    notes.removeAt(viewPager.currentItem)
                    notesLoader.deleteNote(note)
                    currentPage = viewPager.currentItem
                } else {
                    // currentPage ends up at the deleted note's old index, so after the reload the
                    // note that followed it is shown; for example, deleting index 2 of 5 leaves
                    // currentPage 2.
                    viewPager.currentItem = viewPager.currentItem - 1
                    notes.removeAt(viewPager.currentItem)
                    notesLoader.deleteNote(note)
                    currentPage = viewPager.currentItem + 1
                }
                pagerAdapter?.notifyDataSetChanged()
                // The reload from the database sets the final list, whatever was removed from the
                // in-memory list above.
                refreshPager()
            }
        }.showMessageResource(R.string.confirm_delete)
    }

    /**
     * Save runs saveEdits; discard leaves edit mode and reloads from the database, which drops
     * unsaved text and any new note that was only in memory.
     */
    private fun showSaveOrDiscardDialog() {
        object : CustomAlertDialog(
            this, R.string.save_or_discard, R.string.save, R.string.discard
        ) {
            override fun onNegativeClick() {
                setEditMode(false)
                refreshPager()
            }
            override fun onPositiveClick() = saveEdits()
        }.showMessageResource(R.string.message)
    }

    // ── Import from file picker ───────────────────────────────────────────────

    private fun importFile(path: String?) {
        // In the pro package, path is already the compressed copy made by the worker, so it is
        // stored as a photo note as it is.
        if (isPro) {
            notesLoader.insertImageNote(null, path, fileUtils!!.getCurrentDate(),
                fileUtils!!.getCurrentTime(this), "!@#\$%^&*()_+p")
            val sortOrderDesc = sharedPrefs.getBoolean("key_sort_order", false)
            // With N notes loaded before the reload, index N is the new note in ascending order
            // and index 0 in descending order.
            currentPage = if (!sortOrderDesc) notes.size else 0
            refreshPager()
        } else {
            // From API 19, path is a content URI and the size comes from the stream's available()
            // count; below API 19 it is a file path and the size is read from the file.
            var compressIS: InputStream? = null
            var compressLength = 0L
            if (Build.VERSION.SDK_INT >= 19) {
                try {
                    compressIS = contentResolver.openInputStream(Uri.parse(path))
                    if (compressIS != null) compressLength = compressIS.available().toLong()
                } catch (e: IOException) { e.printStackTrace() }
            } else {
                compressLength = org.apache.commons.io.FileUtils.sizeOf(File(path!!))
            }

            // the free version only accepts photos up to 1 MB; the stream opened for the size
            // check is closed when the photo is not copied
            if (compressLength > 1048576L) {
                compressIS?.close()
                val builder = AlertDialog.Builder(this)
                builder.setMessage(R.string.large_file_title)
                builder.setTitle(R.string.use_pro)
                builder.setPositiveButton(R.string.use_pro) { _, _ ->
                    storage!!.openFreeVersionActivity(this)
                }
                val dialog = builder.create()
                dialog.show()
            } else {
                // The photo folder is created if it does not exist before the copy; the free path
                // needs a non-null photo folder.
                val photoDir    = storage!!.getPhotoDirectory(this)!!
                fileUtils!!.createDirectory(File(photoDir))
                val sourceFile  = File(path!!)
                // Below API 19, the copy keeps the source file's base name and extension; from API
                // 19, the name comes from the URI's display name.
                var pathFileName: String? = FilenameUtils.getBaseName(path) + "." + FilenameUtils.getExtension(path)
                if (Build.VERSION.SDK_INT >= 19) {
                    val uri = Uri.parse(path)
                    // Only the name part is kept, so a display name with folders stays in the
                    // photo folder.
                    pathFileName = FilenameUtils.getName(storage!!.getFileNameFromUri(this, uri))
                }
                // The copy is named with a timestamp prefix, for example timestamp T and name
                // "a.png" give "<photo folder>/T_a.png", so repeated imports of the same file do
                // not clash.
                val destPath = storage!!.getPhotoDirectory(this).toString() +
                    "/" + fileUtils!!.getTimestampForFileName() + "_" + pathFileName
                val dest = File(destPath)
                try {
                    if (Build.VERSION.SDK_INT >= 19) {
                        // The stream opened for the size check is reused for the copy, which
                        // closes it. A photo that could not be opened is not added as a note.
                        org.apache.commons.io.FileUtils.copyInputStreamToFile(
                            compressIS ?: throw FileNotFoundException(path), dest)
                    } else {
                        org.apache.commons.io.FileUtils.copyFile(sourceFile, dest)
                    }
                    // The note stores the copy's path, not the picked source, so the photo stays
                    // even if the source is removed later.
                    val absPath = dest.path
                    notesLoader.insertImageNote(null, absPath, fileUtils!!.getCurrentDate(),
                        fileUtils!!.getCurrentTime(this), "!@#\$%^&*()_+p")
                    // Same page choice as in the pro branch: the new note is at the end in
                    // ascending order and at the top in descending order.
                    currentPage = if (!sharedPrefs.getBoolean("key_sort_order", false))
                        notes.size else 0
                    refreshPager()
                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(this, R.string.could_not_load_image, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // ── Work done ─────────────────────────────────────────────────────────────

    private fun onWorkInfoChanged(list: List<WorkInfo>?) {
        // Only the first WorkInfo in the list is looked at; the progress dialog stays up until
        // that work reaches a finished state.
        if (!list.isNullOrEmpty()) {
            val workInfo = list[0]
            // isFinished covers succeeded, failed and cancelled work, so the dialog is also
            // dismissed when compression fails.
            if (!workInfo.state.isFinished) {
                progressDialog.show()
            } else {
                onCompressDone(workInfo)
            }
        }
    }

    private fun onCompressDone(info: WorkInfo) {
        val resultPath = info.outputData.getString("d_compress_p")
        // A missing output path (failed or cancelled work) imports nothing, but the progress
        // dialog is still dismissed.
        if (resultPath != null) importFile(resultPath)
        progressDialog.dismiss()
    }

    // ── Setup ─────────────────────────────────────────────────────────────────

    private fun initialize() {
        // isPro is true only when the package name equals the fixed pro package name, and every
        // pro-only branch in this class depends on it.
        isPro = packageName == "com.example.notebook.pro"
        if (isPro) {
            compressModel = ViewModelProvider(this).get(CompressViewModel::class.java)
            // Any compression still pending is cancelled before onCreate starts observing its
            // status.
            compressModel!!.cancelCompress()
        }
        sharedPrefs     = PreferenceManager.getDefaultSharedPreferences(this)
        openedNotePrefs = getSharedPreferences("openedNote", Context.MODE_PRIVATE)
        // Without a stored book name, bookName is null and is used as the key in openedNotePrefs
        // as it is.
        bookName        = sharedPrefs.getString("sp_current_book_name", null)
        fileUtils       = FileUtils()
        storage         = AppHelper()
        openBookWith    = sharedPrefs.getString("key_open_book_with", getString(R.string.notebook))
        // The progress dialog cannot be cancelled, so it stays up until onCompressDone dismisses
        // it.
        progressDialog = AlertDialogHelper().createDialogWithLayout(
            this, R.string.please_wait, R.string.please_wait)
        progressDialog.setCancelable(false)
    }

    /**
     * Builds the repository, the list and a new adapter, then may open the list view first and may
     * jump to the last opened note.
     */
    private fun setupPager() {
        notesLoader = NoteRepository(this)
        notes       = notesLoader.getSortedNotes()
        pagerAdapter = NotePagerAdapter()
        viewPager.adapter = pagerAdapter

        if (openBookWith == getString(R.string.charset)) {
            val intent = Intent(applicationContext, ActivityListView::class.java)
            intent.putExtra("in_book_title", bookTitle)
            listLauncher.launch(intent)
        }

        // Restoring the last note is on by default. The stored value is a note id, and indexOfNote
        // turns it back into a page index for the current sort order.
        if (sharedPrefs.getBoolean("key_o_w_last_opened_note", true)) {
            if (openedNotePrefs.contains(bookName)) {
                // The default is only used when the key is missing, but contains() has just been
                // checked, so the stored id is what is read.
                val noteIndex = openedNotePrefs.getLong(bookName, notes[0].id)
                viewPager.currentItem = notesLoader.indexOfNote(noteIndex)
            }
        }
    }

    private fun saveLastOpenedNote(currentPage: Int) {
        // The note id is stored per book name instead of the page index, so a different sort
        // order still reopens the same note.
        openedNotePrefs.edit().putLong(bookName, notes[currentPage].id).apply()
    }

    // ── Note actions ──────────────────────────────────────────────────────────

    private fun refreshPager() {
        // Always loads the list again from a fresh repository; if the book is empty, the old
        // adapter and pages are left as they are.
        notesLoader = NoteRepository(this)
        notes       = notesLoader.getSortedNotes()
        if (notes.isNotEmpty()) {
            // A new adapter makes the pager inflate every page again from the reloaded list,
            // instead of keeping pages built from the old data.
            pagerAdapter = NotePagerAdapter()
            viewPager.adapter = pagerAdapter
            viewPager.currentItem = currentPage
            if (isMenuReady()) {
                menuPageCount.title = (viewPager.currentItem + 1).toString() +
                                      "/" + notes.size
            }
        }
    }

    /**
     * Same as the menu's edit action, started from the custom action bar.
     */
    private fun onEditClick(view: View) = setEditMode(true)

    /**
     * Deletes the visible page's note, not currentNote, which is only set by menu actions.
     */
    private fun onDeleteClick(view: View) = moveToRecycleBin(notes[viewPager.currentItem])

    /**
     * The picker counts from 1, so value 3 opens page index 2.
     */
    private fun onPageNumberPicked(npv: NumberPicker?, i: Int, i1: Int) {
        viewPager.currentItem = i1 - 1
    }

    /**
     * Image notes are shared as a file through the app's FileProvider; text notes are shared as
     * plain text without a chooser.
     */
    private fun shareNote(note: Note) {
        if (note.note == "!@#\$%^&*()_+d" ||
            note.note == "!@#\$%^&*()_+p") {
            val shareFile = File(note.title)
            if (shareFile.exists()) {
                val intent = Intent(Intent.ACTION_SEND)
                // The FileProvider authority is the package name followed by ".provider", so a
                // provider with that authority must be declared.
                intent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(this,
                        application.packageName + ".provider", shareFile))
                intent.type = "image/*"
                startActivity(Intent.createChooser(intent, resources
                    .getString(R.string.share_image)))
            } else {
                Toast.makeText(this, R.string.could_not_load_image,
                    Toast.LENGTH_SHORT).show()
            }
        } else {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            // Title "A" and note "B" are shared as "A:\nB".
            shareIntent.putExtra(Intent.EXTRA_TEXT, note.title + ":\n" + note.note)
            shareIntent.type = "text/plain"
            startActivity(shareIntent)
        }
    }

    /**
     * Opens on today's date; the picked date is passed on to the time picker, which inserts the
     * combined text.
     */
    private fun showDatePicker() {
        val c     = Calendar.getInstance()
        val year  = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day   = c.get(Calendar.DAY_OF_MONTH)

        val datePicker = DatePickerDialog(this,
            { view, year, month, dayOfMonth ->
                onDatePicked(view, year, month, dayOfMonth)
            }, year, month, day)
        datePicker.show()
    }

    private fun onDatePicked(
        view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int
    ) {
        // The month from the picker counts from 0: dayOfMonth 7, monthOfYear 2 and year Y give
        // "7/3/Y".
        showTimePicker(
            dayOfMonth.toString() + "/" +
            (monthOfYear + 1) + "/" + year
        )
    }

    /**
     * Opens on the current time in 12-hour mode, and carries the date text through to
     * onTimePicked.
     */
    private fun showTimePicker(date: String) {
        val cal = Calendar.getInstance()
        val hr  = cal.get(Calendar.HOUR_OF_DAY)
        val min = cal.get(Calendar.MINUTE)
        val timePicker = TimePickerDialog(this,
            { view, hourOfDay, minutes ->
                onTimePicked(date, view, hourOfDay, minutes)
            }, hr, min, false)
        timePicker.show()
    }

    private fun onTimePicked(
        date: String, view: TimePicker?, hourOfDay: Int, minutes: Int
    ) {
        // Converts to a 12-hour clock: 0 becomes 12 AM, 9 stays 9 AM, 12 stays 12 PM and 13
        // becomes 1 PM.
        var hour   = hourOfDay
        var amOrPm = "PM"
        if (hourOfDay == 0) {
            hour += 12
            amOrPm = "AM"
        } else if (hourOfDay != 12) {
            if (hourOfDay > 12) hour -= 12 else amOrPm = "AM"
        }
        // Minutes are not zero-padded, so 13:05 gives "1 : 5 PM".
        val time    = "$hour : $minutes $amOrPm"
        val dateTime = "$date $time"

        // The text is inserted at the cursor of whichever view has focus; with no focused view,
        // nothing is inserted.
        val edit = currentFocus as EditText?
        edit?.text?.insert(edit.selectionStart, dateTime)
    }

    /**
     * The sort screen in move mode returns a target book id, which onSortResult passes to
     * moveNoteToBook.
     */
    private fun launchMoveNote() {
        val intent = Intent(this, ActivitySort::class.java)
        intent.putExtra("in_sort_mode", "m_sortMoveNote")
        sortLauncher.launch(intent)
    }

    /**
     * Asks for the soft keyboard only when at least one of the two fields is not yet the input
     * method's active view.
     */
    private fun showKeyboard(titleET: EditText, noteET: EditText) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Both fields are passed so the keyboard opens whichever of them got focus in
        // unlockEditors.
        if (!imm.isActive(titleET) || !imm.isActive(noteET)) {
            imm.showSoftInput(titleET, 0)
            imm.showSoftInput(noteET, 0)
        }
    }

    /**
     * Hides the keyboard through the window token when either field is active; both fields are in
     * the same window, so one call is enough to close it.
     */
    private fun hideKeyboard(titleET: EditText, noteET: EditText) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive(titleET) || imm.isActive(noteET)) {
            imm.hideSoftInputFromWindow(titleET.windowToken, 0)
            imm.hideSoftInputFromWindow(noteET.windowToken, 0)
        }
    }

    /**
     * whichEditText is the tag prefix, "t" for the title or "n" for the note, and the field is
     * found on the current page; Locale.ROOT keeps the conversion the same on any device language.
     */
    private fun changeCaseLower(whichEditText: String) {
        val editText = viewPager
            .findViewWithTag<EditText>(whichEditText + viewPager.currentItem)
        val str      = editText.text.toString()
        val after    = viewPager.findViewWithTag<EditText>(whichEditText + viewPager.currentItem)
        after.setText(str.lowercase(Locale.ROOT))
    }

    /**
     * Same lookup as changeCaseLower; the field's text is replaced with its upper-case form using
     * Locale.ROOT.
     */
    private fun changeCaseUpper(whichEditText: String) {
        val editText = viewPager
            .findViewWithTag<EditText>(whichEditText + viewPager.currentItem)
        val str   = editText.text.toString()
        val after = viewPager.findViewWithTag<EditText>(whichEditText + viewPager.currentItem)
        after.setText(str.uppercase(Locale.ROOT))
    }

    // ── Pager adapter ─────────────────────────────────────────────────────────

    private inner class NotePagerAdapter : PagerAdapter() {

        /**
         * Reads the activity's notes field on each call, so it follows whichever list was loaded
         * last.
         */
        override fun getCount(): Int = notes.size

        /**
         * Inflates an image page for drawing and photo notes and a text page otherwise, adds it to
         * the pager and returns the page view as its key.
         */
        override fun instantiateItem(collection: ViewGroup, i: Int): Any {
            val inflater   = LayoutInflater.from(this@ActivityBookView)
            val resLayout: ViewGroup
            // Font size, font, theme and reminder icon are read from preferences each time a page
            // is created, so changed settings show up on the next rebuild.
            val fontSize   = sharedPrefs.getInt("key_font_size", 12)
            val themeJson  = ThemeJson()
            // The stored theme string, or the built-in default, is handed to ThemeJson to get the
            // background and text colors.
            val saveTheme  = sharedPrefs.getString(
                "sp_theme",
                "{&quot;b&quot;:-1,&quot;t&quot;:-16777216,&quot;l&quot;:-16776961}"
            )
            val currentNote = notes[i]

            if (currentNote.note == "!@#\$%^&*()_+d" ||
                currentNote.note == "!@#\$%^&*()_+p") {
                resLayout = inflater.inflate(R.layout.item_screen_image, collection, false) as ViewGroup
                val imageView = resLayout.findViewById<ImageView>(R.id.bookViewImage)
                val imgFile   = File(currentNote.title)
                if (imgFile.exists()) {
                    // A mutable ARGB_8888 copy of the bitmap decoded from the image path is shown.
                    val myBitmap = BitmapFactory.decodeFile(notes[i].title)
                        .copy(Bitmap.Config.ARGB_8888, true)
                    imageView.setImageBitmap(myBitmap)
                } else {
                    // A missing image file shows the not_found drawable instead of an empty page.
                    val notFound = BitmapFactory.decodeResource(resources, R.drawable.not_found)
                    imageView.setImageBitmap(notFound)
                }
                // The alarm icon is only shown in the pro package, when the note has a reminder.
                if (isPro) {
                    val hasAlarm = resLayout.findViewById<ImageView>(R.id.hasAlarm)
                    if (!TextUtils.isEmpty(notes[i].reminder)) hasAlarm.visibility = View.VISIBLE
                }
            } else {
                resLayout = inflater.inflate(R.layout.item_screen11, collection, false) as ViewGroup
                val noteTitleET = resLayout.findViewById<EditText>(R.id.noteTitle)
                val noteTextET  = resLayout.findViewById<LinedEditText>(R.id.et_note)

                // Sizes below 15 are raised to 15: the default 12 shows as 15, and 18 stays 18.
                val adjustedFontSize = if (fontSize < 15) 15.0f else fontSize.toFloat()
                noteTitleET.textSize = adjustedFontSize
                noteTextET.textSize  = adjustedFontSize

                applyFontToEditors(noteTitleET, noteTextET)

                // Colors are only applied when the theme string is not null.
                if (saveTheme != null) {
                    noteTitleET.setBackgroundColor(themeJson.getBackgroundColor(saveTheme))
                    noteTitleET.setTextColor(themeJson.getTextColor(saveTheme))
                    noteTextET.setBackgroundColor(themeJson.getBackgroundColor(saveTheme))
                    noteTextET.setTextColor(themeJson.getTextColor(saveTheme))
                }

                // These tags are how setEditMode, saveEdits and the case and clear actions find
                // this page's editors later, so they must match "t" or "n" plus the page index.
                noteTitleET.tag = "t" + i
                noteTextET.tag  = "n" + i
                noteTitleET.setText(notes[i].title)
                noteTextET.setText(currentNote.note)

                if (isPro) {
                    val hasAlarm = resLayout.findViewById<ImageView>(R.id.hasAlarm)
                    if (!TextUtils.isEmpty(notes[i].reminder)) hasAlarm.visibility = View.VISIBLE
                }
                // New pages start read-only; setEditMode unlocks them.
                lockEditors(noteTitleET, noteTextET)
            }

            // The page is added to the pager container here, and destroyItem removes the same
            // view.
            collection.addView(resLayout)
            return resLayout
        }

        /**
         * The "key_font" preference stores a radio button id from the settings; an id that matches
         * none of the listed ones keeps the editor's current typeface.
         */
        private fun applyFontToEditors(noteTitleET: EditText, noteTextET: EditText) {
            var font: Typeface? = noteTitleET.typeface
            val fontId = sharedPrefs.getInt("key_font", R.id.rb_font_default)
            if (fontId == R.id.rb_font_1)   font = ResourcesCompat.getFont(baseContext, R.font.font_1)
            if (fontId == R.id.rb_font_2)   font = ResourcesCompat.getFont(baseContext, R.font.font_2)
            if (fontId == R.id.rb_font_3) font = ResourcesCompat.getFont(baseContext, R.font.font_3)
            if (fontId == R.id.rb_font_4)  font = ResourcesCompat.getFont(baseContext, R.font.font_4)
            if (fontId == R.id.rb_font_5)  font = ResourcesCompat.getFont(baseContext, R.font.font_5)
            if (fontId == R.id.rb_font_6)   font = ResourcesCompat.getFont(baseContext, R.font.font_6)
            noteTitleET.typeface = font
            noteTextET.typeface  = font
        }

        /**
         * The object is the page view returned by instantiateItem, so it can be removed from the
         * container directly.
         */
        override fun destroyItem(collection: ViewGroup, i: Int, `object`: Any) {
            collection.removeView(`object` as View)
        }

        /**
         * The page view is also its own key, so identity comparison is enough.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean =
            view === `object`
    }

    companion object
}
