/*
 * Shows a notebook's notes as swipeable pages and lets the user add, edit, delete, search, share,
 * copy and export them. Notes are read from NoteRepository into the notes list, and
 * BookPagerAdapter turns each entry into one page. After most changes the list is read again and
 * the adapter rebuilt, with currentPage choosing which page appears. Text notes are edited in
 * place through EditText fields found by tag. Drawing and photo notes, whose title is a file path
 * and whose note text is a marker string, go to ActivityDrawingView instead, and results of
 * started activities return through onActivityResult keyed by request code.
 */
package tormemex.corp.notebook;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import tormemex.corp.notebook.activity.ActivityFreeVsPro;
import tormemex.corp.notebook.constants.AppConstants;
import tormemex.corp.pdf.PDFActivity;
import tormemex.ss.lib.notebookshared.database.NoteRepository;
import tormemex.ss.lib.notebookshared.export.ExportImportNote;
import tormemex.ss.lib.notebookshared.helper.ConfirmDialog;
import tormemex.ss.lib.notebookshared.helper.BookListUpdater;
import tormemex.ss.lib.notebookshared.helper.AppPromoter;
import tormemex.ss.lib.notebookshared.model.NoteItem;
import tormemex.ss.lib.notebookshared.theme.ThemeColorCodec;
import tormemex.ss.lib.notebookshared.views.ActivityDrawingView;
import tormemex.ss.lib.notebookshared.views.CustomViewPager;
import tormemex.ss.lib.notebookshared.views.LinedEditText;

import com.evnedor.lib.filepicker.FileChooserMainActivity;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_BookView extends AppCompatActivity {

  /**
   * Replaced with a new instance before each read of all notes, so positions are looked up against
   * the latest list.
   */
  private NoteRepository notebookDb;

  private SharedPreferences preferences;
  /**
   * Page index applied by the next refreshPages; after inserts it is 0 when key_sort_order is
   * true, otherwise the old notes.size().
   */
  private int currentPage;
  /**
   * Order matches ViewPager positions and the indices passed to notebookDb.getIdAt, so a page
   * number doubles as a repository index.
   */
  private List<NoteItem> notes;
  private BookPagerAdapter pagerAdapter;
  /**
   * First item of the view-mode menu, titled "current/total"; it stays null until that menu is
   * inflated and is not replaced by the edit menu.
   */
  private MenuItem pageMenuItem;
  /**
   * When equal to the list_view string, the list activity starts on load and cancelling it also
   * closes this activity.
   */
  private String openBookWith;
  private CustomViewPager viewPager;
  /**
   * True while a text note is unlocked for editing; back presses and menu inflation branch on it.
   */
  private boolean isEditing;
  private String bookTitle;
  private ProgressDialog progressDialog;
  /**
   * Marks that the page being edited is an unsaved note added only to the in-memory list, so
   * saveNote creates rather than updates.
   */
  private boolean isNewNote;
  private AppPromoter fileStorage;
  private BookListUpdater noteHelper;
  private String pendingExportText; // text to write once the export location is picked

  /**
   * Copies a picked image into the app image folder and stores it as a photo note. On API 19+
   * photoPath is a content URI string and is sized from the stream that is later copied; below
   * that it is a file path sized on disk. A copy failure shows a toast and inserts nothing.
   */
  private void loadImage(String photoPath) {
    File loadImage = null;
    long fileSizeInBytes = 0;
    InputStream inputStream = null;

    if (Build.VERSION.SDK_INT >= 19) {
      try {
        inputStream = getContentResolver().openInputStream(Uri.parse(photoPath));
        if (inputStream != null) {
          // The size check uses the byte count that available() reports on the opened stream.
          fileSizeInBytes = inputStream.available();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    else {
      fileSizeInBytes = FileUtils.sizeOf(new File(photoPath));
    }

    // 1048576 = 1024 × 1024 bytes (1 MiB). Larger images get the upgrade dialog and are not
    // copied, and the stream opened for sizing is closed.
    if (fileSizeInBytes > 1048576) {
      IOUtils.closeQuietly(inputStream);
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(R.string.photo_size_limit);
      builder.setTitle(R.string.free_vs_pro);
      builder.setPositiveButton(R.string.free_vs_pro, (dialog, which) ->
              openProUpgrade(dialog, which));
      AlertDialog dialog = builder.create();
      dialog.show();
    }
    else {
      noteHelper.createDirectory(new File(AppConstants.IMAGE_PATH)); // create image dir
      loadImage = new File(photoPath);
      String oldFileName;
      if (Build.VERSION.SDK_INT >= 19) {
        // Only the name part is kept, so a display name with folders stays in the image folder.
        oldFileName = FilenameUtils.getName(getFileName(Uri.parse(photoPath)));
      }
      else {
        oldFileName = FilenameUtils.getBaseName(photoPath) + "." + FilenameUtils.getExtension(photoPath);
      }

      // The copy is named timestamp + "_" + original name, so picking "cat.png" yields "<image
      // folder>/<timestamp>_cat.png" and repeated picks get distinct files while timestamps
      // differ.
      File newImage = new File(fileStorage.getImagePath(this) + "/" +
              noteHelper.getTimestamp() + "_" + oldFileName);
      try {
        if (Build.VERSION.SDK_INT >= 19) {
          if (inputStream != null) {
            // copyInputStreamToFile closes the stream, also when the copy fails.
            FileUtils.copyInputStreamToFile(inputStream, newImage);
            inputStream.close();
          } else {
            // An image that could not be opened is not added as a note.
            throw new FileNotFoundException(photoPath);
          }
        }
        else {
          FileUtils.copyFile(loadImage, newImage);
        }
        // The copied file path becomes the title and the photo marker becomes the note text;
        // pages, sharing and editing recognise photo notes by this pair.
        notebookDb.insertNote(null, newImage.getPath(), noteHelper.getDate(), noteHelper.getTime(this), "!@#$%^&*()_+p");
        // notes still holds the old list here, so notes.size() equals the index the new note takes
        // at the end; with 4 notes, currentPage becomes 4, the fifth page.
        if (preferences.getBoolean("key_sort_order", false)) {
          currentPage = 0;
        }
        else {
          currentPage = notes.size();
        }
        refreshPages();
      } catch (IOException e) {
        e.printStackTrace();
        Toast.makeText(this, R.string.could_not_load_image, Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Returns the DISPLAY_NAME of the first row for a content URI. When that yields nothing, it
   * returns the part of the URI path after the last '/', e.g. "/storage/pics/a.jpg" gives "a.jpg".
   * It returns null when the URI has no path.
   */
  public String getFileName(Uri uri) {
    String result = null;
    if (uri.getScheme() != null && uri.getScheme().equals("content")) {
      Cursor cursor = getContentResolver().query(uri, null, null, null, null);
      try {
        if (cursor != null && cursor.moveToFirst()) {
          result = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    if (result == null) {
      result = uri.getPath();
      int cut = 0;
      if (result != null) {
        cut = result.lastIndexOf('/');
      }
      if (result != null && cut != -1) {
        result = result.substring(cut + 1);
      }
    }
    return result;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case 1:
          // The list view may have changed notes, so the repository is recreated and pages
          // rebuilt, landing one page after the one that was visible.
          currentPage = viewPager.getCurrentItem() + 1;
          notebookDb = new NoteRepository(this);
          refreshPages();
          break;
        case 22:
          if (data != null) {
            // pendingExportText was filled when the export started; it is cleared once written to
            // the chosen location.
            noteHelper.writeToUri(this, data.getData(), pendingExportText);
            pendingExportText = "";
          }
          break;
        case 24:
          if (data.getData() != null) {
            loadImage(data.getDataString());
          }
          break;
      }
    }
    // Cancelling the list view when it is the opening mode closes the book as well, so the user
    // does not fall back onto the page view.
    if (requestCode == 1 &&
            resultCode == RESULT_CANCELED && openBookWith.equals(getString(R.string.list_view))) {
      finish();
    }
    if (requestCode == 1 &&
            resultCode == 102) {
      // Result 102 carries the index clicked in the list view, defaulting to page 0.
      viewPager.setCurrentItem(data.getIntExtra("in_list_view_clicked", 0));
    }
    if (requestCode == 3 &&
            resultCode == 103) {
      // Result 103 carries the index of the note picked in search.
      viewPager.setCurrentItem(data.getIntExtra("in_search_clicked", 0));
    }
    if (requestCode == 25) {
      if (resultCode == 104) {
        // Result 104 means a new drawing was saved; its title extra becomes the note title, paired
        // with the drawing marker.
        notebookDb.insertNote(null, data.getStringExtra("in_drawing_title"),
                noteHelper.getDate(), noteHelper.getTime(this), "!@#$%^&*()_+d");
        if (preferences.getBoolean("key_sort_order", false)) {
          currentPage = 0;
        }
        else {
          currentPage = notes.size();
        }
      }
      // setEditMode hides the edit button before opening the drawing editor, so it is shown again
      // here for every result from that editor, including cancels.
      if (getSupportActionBar() != null) {
        getSupportActionBar().getCustomView().findViewById(R.id.fab_toolbar_book_view_edit)
                .setVisibility(View.VISIBLE);
      }
      refreshPages();
    }
    if (requestCode == 99 &&
            resultCode == 98) {
      // Only the first selected path is used, even though the chooser runs in multi-file mode.
      ArrayList<String> selectedFiles = data.getStringArrayListExtra("in_selected_path");
      if (selectedFiles != null) {
        if (selectedFiles.size() > 0) {
          loadImage(selectedFiles.get(0));
        }
      }
    }
  }

  @Override
  public void onBackPressed() {
    if (isEditing) {
      showSaveConfirm();
    }
    else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_book_view);
    // indeterminate Loading... Progress Dialog
    progressDialog = new ProgressDialog(this);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.setMessage(getString(R.string.loading));
    progressDialog.setIndeterminate(true);
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.show();

    initialize();

    // get title
    Intent intent = getIntent();
    if (intent.hasExtra("in_book_title")) {
      bookTitle = intent.getStringExtra("in_book_title");
      if (getSupportActionBar() != null) {
        // show the custom toolbar view
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // add custom views
        getSupportActionBar().setCustomView(R.layout.toolbar_book_view);
        View inToolbar = getSupportActionBar().getCustomView();
        View fab = inToolbar.findViewById(R.id.fab_toolbar_book_view_edit);
        fab.setOnClickListener(view -> onEditClicked(view));
        TextView tvTitle = inToolbar.findViewById(R.id.tv_toolbar_book_view_title);
        tvTitle.setText(bookTitle);
      }
    }

    viewPager = findViewById(R.id.view_pager_notebook);
    // set the ViewPager.OnPageChangeListener. This listener will receive
    // all of the events related to page changes
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }

      // Keeps the page counter and currentPage in step with swipes and programmatic page changes.
      @Override
      public void onPageSelected(int page) {
        if (pageMenuItem != null) {
          pageMenuItem.setTitle((page+1) + "/" + notes.size());
        }
        currentPage = viewPager.getCurrentItem();
      }
    });
    reloadNotes();

    Log.i("Activity_BookView","onCreate");
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    if (isEditing) {
      getMenuInflater().inflate(R.menu.menu_edit_note, menu);
    } else {
      getMenuInflater().inflate(R.menu.activity_menu_book_view, menu);
      pageMenuItem = menu.getItem(0);
      if (notes != null) {
        pageMenuItem.setTitle((viewPager.getCurrentItem()+1) + "/" + notes.size());
      }
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;
    int sdk = Build.VERSION.SDK_INT;
    int itemId = item.getItemId();
    // The current page's note is captured once here; the delete dialog's callback uses this same
    // object later.
    // With no notes there is none, and only actions that need no note can run.
    final NoteItem note = notes.isEmpty() ? null : notes.get(viewPager.getCurrentItem());
    final String noNoteSelectedError = getString(R.string.empty_note);
    Intent shareIntent;
    switch (itemId) {
      case R.id.menu_book_view_page_nos:
        ConfirmDialog d = new ConfirmDialog(this, R.string.done, 0, 0);
        d.setLayout(this, R.layout.dialog_page_nos);
        d.show();

        // The picker spans 1..notes.size() and starts at the 1-based current page; each change
        // moves the pager through onPageNumberChanged.
        NumberPicker pageNumberPicker = d.getDialog().findViewById(R.id.numberPicker_page_no);
        pageNumberPicker.setMinValue(1);
        if (notes != null) pageNumberPicker.setMaxValue(notes.size());
        pageNumberPicker.setWrapSelectorWheel(false);
        pageNumberPicker.setValue(viewPager.getCurrentItem()+1);
        pageNumberPicker.setOnValueChangedListener((picker, oldVal, newVal) ->
                onPageNumberChanged(picker, oldVal, newVal));
        break;
      case R.id.menu_book_view_add_text_note:
        isNewNote = true;
        // The blank note is added only to the in-memory list; it reaches the repository only when
        // saved. setCurrentItem(notes.size()) is past the last index, and ViewPager clamps it to
        // the last page, which is the new note.
        notes.add(new NoteItem("", "",
                noteHelper.getDate(), noteHelper.getTime(this)));
        pagerAdapter.notifyDataSetChanged();
        if (notes != null) {
          viewPager.setCurrentItem(notes.size());
        }
        setEditMode(true);
        result = true;
        break;
      case R.id.menu_book_view_add_drawing_note:
        Intent drawIntent = new Intent(this, ActivityDrawingView.class);
        startActivityForResult(drawIntent, 25);
        result = true;
        break;
      case R.id.menu_book_view_add_photo_note:
        Intent photoIntent;
        int requestCode;
        // API 19+ uses the system picker with request 24, which returns a content URI. Older
        // devices use the file chooser with request 99, limited to jpeg, jpg and png in either
        // case.
        if (sdk >= 19) {
          photoIntent = new Intent(Intent.ACTION_GET_CONTENT);
          photoIntent.addCategory(Intent.CATEGORY_OPENABLE);
          photoIntent.setType("image/*");
          requestCode = 24;
        }
        else {
          // go for FileChooser
          photoIntent = new Intent(this, FileChooserMainActivity.class);
          photoIntent.putExtra("in_mode", "in_select_multiple_files");
          photoIntent.putExtra("in_select_single_file", true);
          String[] fileFilterExtensions = {"jpeg", "JPEG", "jpg", "JPG", "png", "PNG"};
          photoIntent.putExtra("in_file_filter_extension", fileFilterExtensions);
          requestCode = 99;
        }
        startActivityForResult(photoIntent, requestCode);
        break;
      case R.id.menu_book_view_edit_note:
        setEditMode(true);
        result = true;
        break;
      case R.id.menu_book_view_share:
        // show share options
        shareNote(note);
        result = true;
        break;
      case R.id.menu_book_view_search:
        Intent searchIntent = new Intent(this, Activity_Search_Note.class);
        startActivityForResult(searchIntent, 3);
        result = true;
        break;
      case R.id.menu_book_view_ex_pdf:
        // Drawing and photo notes open the upgrade screen instead of the PDF screen. A text note
        // is passed as a one-element list holding JSON with keys "t" for title and "n" for note.
        if (note.getTitle().isEmpty() && note.getNote().isEmpty()) {
          Toast.makeText(this, noNoteSelectedError, Toast.LENGTH_SHORT).show();
        }
        else {
          Intent intentPDF;
          if (note.getNote() != null && (note.getNote().equals("!@#$%^&*()_+d") ||
                  note.getNote().equals("!@#$%^&*()_+p"))) {
            intentPDF = new Intent(this, ActivityFreeVsPro.class);
          }
          else {
            intentPDF = new Intent(this, PDFActivity.class);
            // create PDF
            ArrayList<String> passValue = new ArrayList<>();
            JSONObject jsonPDF = new JSONObject();
            try {
              jsonPDF.put("t", note.getTitle());
              jsonPDF.put("n", note.getNote());
            } catch (JSONException e) {
              e.printStackTrace();
            }
            passValue.add(jsonPDF.toString());
            // pass note to the PDF activity
            intentPDF.putExtra("in_pass", passValue);
            intentPDF.putExtra("in_pro", 0);
            intentPDF.putExtra("in_path", AppConstants.PDF_PATH);

          }
          startActivity(intentPDF);
        }
            result = true;
        break;
      case R.id.menu_book_view_ex_txt:
        // Drawing and photo notes cannot be exported as text. On API 19+ the user picks a
        // location, and the text "title\nnote" waits in pendingExportText until request 22
        // returns; older devices write straight to TEXT_PATH.
        if (note.getNote() != null && (note.getNote().equals("!@#$%^&*()_+d") ||
                note.getNote().equals("!@#$%^&*()_+p"))) {
          Toast.makeText(this, R.string.cannot_export, Toast.LENGTH_SHORT).show();
        }
        else {
          if (!note.getTitle().isEmpty() || !note.getNote().isEmpty()) {
            if (sdk >= 19) {
              shareIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
              shareIntent.addCategory(Intent.CATEGORY_OPENABLE);
              shareIntent.setType("file/txt");
              shareIntent.putExtra(Intent.EXTRA_TITLE, noteHelper.getTimestamp() + ".txt");
              pendingExportText = note.getTitle() + "\n" + note.getNote();
              startActivityForResult(shareIntent, 22);
            }
            else {
              ExportImportNote n = new ExportImportNote();
              n.exportText(this, AppConstants.TEXT_PATH, note.getTitle(), note.getNote());
            }
          } else {
            Toast.makeText(this,
              noNoteSelectedError, Toast.LENGTH_SHORT).show();
          }
        }
            result = true;
        break;
      case R.id.menu_book_view_list:
        shareIntent = new Intent(this, Activity_List_View.class);
        shareIntent.putExtra("in_book_title", bookTitle);
        startActivityForResult(shareIntent, 1);
        result = true;
        break;
      case R.id.menu_book_view_delete:
        // The dialog's callback uses the note captured when the menu item was chosen, with the
        // repository id looked up by position. With one note, it deletes it and runs a full
        // reload, which leaves an empty pager and may start the list view again. On the first page
        // it deletes index 0 and stays there. Otherwise the pager steps back first, so the id is
        // read at current+1, the page that was showing. Example: deleting index 3 moves to 2,
        // deletes the id at 3 and sets currentPage to 3, so refreshPages shows the following note,
        // or the last page if none follows.
        ConfirmDialog deleteDialog = new ConfirmDialog(this, R.string.delete,
                R.string.cancel, 0) {
          @Override
          public void onPositive() {
            if (notes.size() == 1) {
              notebookDb.deleteNote(note, notebookDb.getIdAt(viewPager.getCurrentItem()));
              reloadNotes();
            }
            else {
              if (viewPager.getCurrentItem() == 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem());
                notes.remove(viewPager.getCurrentItem());
                notebookDb.deleteNote(note, notebookDb.getIdAt(viewPager.getCurrentItem()));
                currentPage = viewPager.getCurrentItem();
              }
              else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                notes.remove(viewPager.getCurrentItem());
                notebookDb.deleteNote(note, notebookDb.getIdAt(viewPager.getCurrentItem()+1));
                currentPage = viewPager.getCurrentItem() + 1;
              }
            }
            refreshPages();
            pagerAdapter.notifyDataSetChanged();
          }
        };
        deleteDialog.showMessage(R.string.sure_delete);
        result = true;
        break;
      case R.id.menu_book_view_copy_title:
        ClipboardManager clipboardTitle = (ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipTitle = ClipData.newPlainText("Title", note.getTitle());
        clipboardTitle.setPrimaryClip(clipTitle);
        Toast.makeText(this, R.string.copy_title, Toast.LENGTH_SHORT).show();
        result = true;
        break;
      case R.id.menu_book_view_copy_note:
        String noteCopySuccess = getString(R.string.copy_note);
        // Drawing and photo notes copy nothing, and the toast shows the "none" string instead of
        // the success message.
        if (note.getNote() != null && (note.getNote().equals("!@#$%^&*()_+d") ||
                note.getNote().equals("!@#$%^&*()_+p"))) {
          noteCopySuccess = getString(R.string.none);
        }
        else {
          ClipboardManager clipboardNote = (ClipboardManager)
                  getSystemService(Context.CLIPBOARD_SERVICE);
          ClipData clipNote = ClipData.newPlainText("Note", note.getNote());
          clipboardNote.setPrimaryClip(clipNote);
        }
        Toast.makeText(this, noteCopySuccess, Toast.LENGTH_SHORT).show();
        result = true;
        break;
      case R.id.menu_edit_save:
        saveNote();
        result = true;
        break;
      case R.id.menu_edit_cancel:
        showSaveConfirm();
        result = true;
        break;
      case R.id.menu_edit_add_date_time:
        showDatePicker();
        break;
      case R.id.menu_edit_clear_title:
        ((EditText) viewPager.findViewWithTag("t" + viewPager.getCurrentItem())).setText("");
        break;
      case R.id.menu_edit_clear_note:
        ((EditText) viewPager.findViewWithTag("n" + viewPager.getCurrentItem())).setText("");
        break;
    }
    if (!result) {
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  /**
   * Offers Save, No and Cancel. Save stores the text through saveNote. No leaves edit mode and
   * rebuilds pages from the repository, which drops an unsaved new note and restores the stored
   * text.
   */
  private void showSaveConfirm() {
    ConfirmDialog d = new ConfirmDialog(this, R.string.save, R.string.no, R.string.cancel) {

      @Override
      public void onNegative() {
        setEditMode(false);
        refreshPages();
      }

      @Override
      public void onPositive() {
        saveNote();
      }
    };
    d.showMessage(R.string.create_edit_save_confirm);
  }

  /**
   * The keyboard is hidden before focus is removed, so the page becomes read-only until
   * unlockFields runs.
   */
  private void lockFields(EditText title, EditText note) {
    hideKeyboard(title, note);
    title.setFocusableInTouchMode(false);
    title.setFocusable(false);
    note.setFocusableInTouchMode(false);
    note.setFocusable(false);
    title.setCursorVisible(false);
    note.setCursorVisible(false);
  }

  /**
   * Drawing and photo notes are not edited in place. When their file exists, the current note's
   * path, photo flag and row id go to ActivityDrawingView under request 25, and the edit button
   * stays hidden until that activity returns. Text notes toggle isEditing and the field locks
   * instead. The menu is rebuilt at the end in both cases.
   */
  private void setEditMode(boolean editModeWanted) {
    if (getSupportActionBar() != null) {
      View v = getSupportActionBar().getCustomView();
      View fab = v.findViewById(R.id.fab_toolbar_book_view_edit);
      if (editModeWanted) {
        fab.setVisibility(View.INVISIBLE);
      }
      else {
        fab.setVisibility(View.VISIBLE);
      }
    }
    String path = notes.get(viewPager.getCurrentItem()).getTitle();
    String noteDrawingText = notes.get(viewPager.getCurrentItem()).getNote();
    if (noteDrawingText != null && (noteDrawingText.equals("!@#$%^&*()_+d")
            || noteDrawingText.equals("!@#$%^&*()_+p"))) {
      if (new File(path).exists()) {
        Intent drawIntent = new Intent(this, ActivityDrawingView.class);
        drawIntent.putExtra("in_drawing_path", path);
        if (noteDrawingText.equals("!@#$%^&*()_+p")) {
          drawIntent.putExtra("in_is_photo_note", true);
        }
        drawIntent.putExtra("in_row_id", notes.get(viewPager.getCurrentItem()).getRowId());
        startActivityForResult(drawIntent, 25);
      }
      else {
        Toast.makeText(this, R.string.file_not_found, Toast.LENGTH_SHORT).show();
      }
    }
    else {
      EditText title = viewPager.findViewWithTag("t" + viewPager.getCurrentItem());
      EditText note = viewPager.findViewWithTag("n" + viewPager.getCurrentItem());
      // Paging is re-enabled first and disabled again only when entering edit mode, so the tagged
      // fields stay on the current page while editing.
      viewPager.setPagingEnabled(true);
      if (editModeWanted) {
        isEditing = true;
        unlockFields(title, note);
        viewPager.setPagingEnabled(false);
      }
      else {
        isEditing = false;
        isNewNote = false;
        lockFields(title, note);
      }
    }
    invalidateOptionsMenu();
  }

  private void unlockFields(EditText title, EditText note) {
    title.setFocusableInTouchMode(true);
    title.setFocusable(true);
    note.setFocusableInTouchMode(true);
    note.setFocusable(true);
    title.setCursorVisible(true);
    note.setCursorVisible(true);
    title.requestFocus();
    showKeyboard(title, note);
  }

  /**
   * Acts only when either field is attached to the input method.
   */
  private void hideKeyboard(EditText title, EditText note) {
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      if (imm.isActive(title) || imm.isActive(note)) {
        imm.hideSoftInputFromWindow(title.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(note.getWindowToken(), 0);
      }
    }
  }

  /**
   * Must run before reloadNotes, which reads openBookWith; the opening mode defaults to the book
   * view string.
   */
  private void initialize() {
    fileStorage = new AppPromoter();
    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    noteHelper = new BookListUpdater();
    openBookWith = preferences.getString("key_open_book_with", getString(R.string.book_view));
    notebookDb = new NoteRepository(this);
    Log.i("Activity_BookView","initialize");
  }

  private void openProUpgrade(DialogInterface dialog, int which) {
    startActivity(new Intent(this, ActivityFreeVsPro.class));
  }

  private void onEditClicked(View view) {
    setEditMode(true);
  }

  private void onPageNumberChanged(NumberPicker picker, int oldVal, int newVal) {
    viewPager.setCurrentItem(newVal - 1);
  }

  /**
   * The focused view is cast to EditText, so this relies on a note field having focus when the
   * date menu item was used. The picker's month is zero-based, so month index 2 on day 5 inserts
   * "5/3/" followed by the year at the cursor. The time picker opens next.
   */
  private void onDatePicked(DatePicker datePicker, int selectedYear,
                            int selectedMonth, int selectedDay) {
    EditText note = (EditText) getCurrentFocus();
    note.getText().insert(note.getSelectionStart(), selectedDay + "/" +
            (selectedMonth + 1) + "/" + selectedYear);
    showTimePicker();
  }

  /**
   * Converts 24-hour input to 12-hour text: 0 becomes 12 AM, 12 stays PM, 13–23 drop by 12 as PM,
   * and 1–11 are AM. For example, 15:07 inserts " 3 : 7 PM", since minutes are not zero-padded.
   */
  private void onTimePicked(TimePicker timePicker, int selectedHour,
                            int selectedMinute) {
    EditText note = (EditText) getCurrentFocus();
    String time;
    if (selectedHour == 0) {
      selectedHour += 12;
      time = "AM";
    }
    else if (selectedHour == 12) {
      time = "PM";
    }
    else if (selectedHour > 12) {
      selectedHour -= 12;
      time = "PM";
    }
    else {
      time = "AM";
    }
    note.getText().insert(note.getSelectionStart(), " " + selectedHour + " : " +
            selectedMinute + " " + time);
  }

  /**
   * A full reload used on create and after deleting the last note. It always installs a new
   * adapter, even for an empty list, and dismisses the loading dialog.
   */
  private void reloadNotes() {
    notebookDb = new NoteRepository(this);
    notes = notebookDb.getAllNotes();
    pagerAdapter = new BookPagerAdapter();
    viewPager.setAdapter(pagerAdapter);
    // In list-view mode, the list activity opens on top each time this runs.
    if (openBookWith.equals(getString(R.string.list_view))) {
      Intent intent = new Intent(getApplicationContext(), Activity_List_View.class);
      intent.putExtra("in_book_title", bookTitle);
      startActivityForResult(intent, 1);
    }
    progressDialog.dismiss();
  }

  /**
   * A new adapter makes the pager inflate every page again from the fresh list.
   * notifyDataSetChanged alone would keep existing pages, because PagerAdapter reports positions
   * as unchanged by default. An empty list leaves the pager as it was. The page counter update
   * expects the view menu to have been created.
   */
  private void refreshPages() {
    notebookDb = new NoteRepository(this);
    notes = notebookDb.getAllNotes();
    if (!notes.isEmpty()) {
      pagerAdapter = new BookPagerAdapter();
      viewPager.setAdapter(pagerAdapter);
      viewPager.setCurrentItem(currentPage);
      pageMenuItem.setTitle((viewPager.getCurrentItem()+1) + "/" + notes.size());
    }
  }

  /**
   * Drawing and photo notes share their image file through a FileProvider URI in a chooser. A
   * missing file shows a toast instead. Text notes are sent as "title:\nnote" plain text.
   */
  private void shareNote(NoteItem note) {
    Intent sendIntent;
    if (note.getNote() != null &&
            (note.getNote().equals("!@#$%^&*()_+d") ||
                    note.getNote().equals("!@#$%^&*()_+p"))) {
      File file = new File(note.getTitle());
      if (file.exists()) {
        sendIntent = new Intent(Intent.ACTION_SEND);
        Uri uri = FileProvider.getUriForFile(this,
                "com.jaredrummler.android.colorpicker.provider", file);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.setType("image/*");
        startActivity(Intent.createChooser(sendIntent,
                getResources().getString(R.string.share_image)));
      }
      else {
        Toast.makeText(this, R.string.file_not_found, Toast.LENGTH_SHORT).show();
      }
    }
    else {
      sendIntent = new Intent();
      sendIntent.setAction(Intent.ACTION_SEND);
      sendIntent.putExtra(Intent.EXTRA_TEXT, note.getTitle() + ":\n" + note.getNote());
      sendIntent.setType("text/plain");
      startActivity(sendIntent);
    }
  }

  private void showDatePicker() {
    // Use the current date as the default date in the picker
    final Calendar c = Calendar.getInstance();
    int year = c.get(Calendar.YEAR);
    int month = c.get(Calendar.MONTH);
    int day = c.get(Calendar.DAY_OF_MONTH);
    DatePickerDialog dialog = new DatePickerDialog(this,
            (view, selectedYear, monthOfYear, dayOfMonth) ->
                    onDatePicked(view, selectedYear, monthOfYear, dayOfMonth),
            year, month, day);
    dialog.show();
  }

  /**
   * Requests the keyboard when either field is not yet attached to the input method.
   */
  private void showKeyboard(EditText title, EditText note) {
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      if (!imm.isActive(title) || !imm.isActive(note)) {
        imm.showSoftInput(title, InputMethodManager.SHOW_IMPLICIT);
        imm.showSoftInput(note, 0);
      }
    }
  }

  private void showTimePicker() {
    // Use the current time as the default time in the picker
    final Calendar c = Calendar.getInstance();
    int hour = c.get(Calendar.HOUR_OF_DAY);
    int minute = c.get(Calendar.MINUTE);
    TimePickerDialog dialog = new TimePickerDialog(this,
            (view, selectedHour, selectedMinute) ->
                    onTimePicked(view, selectedHour, selectedMinute),
            hour, minute, false);
    dialog.show();
  }

  /**
   * Each page is the inflated view itself, returned from instantiateItem and removed in
   * destroyItem, so isViewFromObject compares by identity.
   */
  private class BookPagerAdapter extends PagerAdapter {

    @Override
    public void destroyItem(ViewGroup container, int i, Object obj) {
      container.removeView((View) obj);
    }

    @Override
    public int getCount() {
      // one page per note
      int size = 0;
      if (notes != null) size = notes.size();
      return size;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      LayoutInflater inflater = LayoutInflater.from(Activity_BookView.this);
      ViewGroup linePage;
      EditText noteEditText, titleEditText;
      int fontSize = preferences.getInt("key_font_size", 12);
      String colorSelected;
      // get color code
      ThemeColorCodec stringIntConverter = new ThemeColorCodec();
      // The stored theme string is passed as-is to ThemeColorCodec for background and text
      // colours.
      colorSelected = preferences.getString("sp_theme",
              "{&quot;b&quot;:-1,&quot;t&quot;:-16777216,&quot;l&quot;:-16776961}");
      NoteItem note = notes.get(position);
      if (note.getNote() != null && (note.getNote().equals("!@#$%^&*()_+d") ||
              note.getNote().equals("!@#$%^&*()_+p"))) {
        linePage = (ViewGroup) inflater.inflate(R.layout.row_note_drawing, container, false);
        ImageView drawing = linePage.findViewById(R.id.iv_row_note_drawing);
        Bitmap bm;
        File checkFile = new File(note.getTitle());
        if (checkFile.exists()) {
          Bitmap mutable = BitmapFactory.decodeFile(notes.get(position).getTitle());
          bm = mutable.copy(Bitmap.Config.ARGB_8888, true);
        }
        else {
          bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_error_red);
        }
        drawing.setImageBitmap(bm);
      }
      else {
        linePage = (ViewGroup) inflater.inflate(R.layout.row_note_page, container, false);
        titleEditText = linePage.findViewById(R.id.et_title);
        noteEditText = (LinedEditText) linePage.findViewById(R.id.et_note);
        // Sizes below 15 are raised to 15, so the default of 12 shows as 15.
        if (fontSize < 15) fontSize = 15;
        titleEditText.setTextSize(fontSize);
        noteEditText.setTextSize(fontSize);
        applyFont(titleEditText, noteEditText);
        if (colorSelected != null) {
          titleEditText.setBackgroundColor(stringIntConverter.getBackgroundColor(colorSelected));
          titleEditText.setTextColor(stringIntConverter.getTextColor(colorSelected));
          noteEditText.setBackgroundColor(stringIntConverter.getBackgroundColor(colorSelected));
          noteEditText.setTextColor(stringIntConverter.getTextColor(colorSelected));
        }
        // setEditMode, saveNote and the clear items find fields by these tags; tags repeat across
        // adapters, but only one adapter is attached at a time.
        noteEditText.setTag("n" + position);
        titleEditText.setTag("t" + position);
        titleEditText.setText(notes.get(position).getTitle());
        noteEditText.setText(note.getNote());
        lockFields(titleEditText, noteEditText);
      }
      container.addView(linePage);
      return linePage;
    }

    /**
     * The preference stores the chosen radio button id; an id matching none of the listed buttons
     * keeps the field's current typeface.
     */
    private void applyFont(EditText t, EditText n) {
      int fontChoiceId = preferences.getInt("key_font", R.id.radioButton_default);
      Typeface newFont = t.getTypeface();
      if (fontChoiceId == R.id.radioButton_dancing_script) {
        newFont = ResourcesCompat.getFont(getBaseContext(), R.font.dancing_script);
      }
      if (fontChoiceId == R.id.radioButton_english_essay) {
        newFont = ResourcesCompat.getFont(getBaseContext(), R.font.english_essay);
      }
      if (fontChoiceId == R.id.radioButton_exo2_light) {
        newFont = ResourcesCompat.getFont(getBaseContext(), R.font.exo2_light);
      }
      if (fontChoiceId == R.id.radioButton_pw_school_script) {
        newFont = ResourcesCompat.getFont(getBaseContext(), R.font.pwschoolscript);
      }
      if (fontChoiceId == R.id.radioButton_school_bell) {
        newFont = ResourcesCompat.getFont(getBaseContext(), R.font.schoolbell);
      }
      if (fontChoiceId == R.id.radioButton_yikes) {
        newFont = ResourcesCompat.getFont(getBaseContext(), R.font.yikes);
      }
      t.setTypeface(newFont);
      n.setTypeface(newFont);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
      return view == obj;
    }

  }

  /**
   * A new note is created with the current date and time. An existing note is updated by the
   * repository id at the current position, with two empty strings for the remaining arguments.
   */
  private void saveNote() {
    EditText title = viewPager.findViewWithTag("t" + viewPager.getCurrentItem());
    EditText note = viewPager.findViewWithTag("n" + viewPager.getCurrentItem());
    if (isNewNote) {
      notebookDb.createNote(
              title.getText().toString(),
              note.getText().toString(),
              noteHelper.getDate(),
              noteHelper.getTime(this));

    }
    else {
      notebookDb.updateNote(
              notebookDb.getIdAt(viewPager.getCurrentItem()),
              title.getText().toString(),
              note.getText().toString(),
              "",
              "");
    }
    finishSave();
  }

  /**
   * Reads the notes again, then picks the page by sort order. In descending order the page is 0,
   * and a new note also triggers a rebuild. In ascending order currentPage becomes notes.size()
   * and takes effect at the next refreshPages. isNewNote is read before setEditMode(false) clears
   * it, so that order matters.
   */
  private void finishSave() {
    notebookDb = new NoteRepository(this);
    notes = notebookDb.getAllNotes();
    boolean sortDsc = preferences.getBoolean("key_sort_order", false);
    pagerAdapter.notifyDataSetChanged();
    if (sortDsc) {
      currentPage = 0;
      if (isNewNote) {
        refreshPages();
      }
    }
    else {
      currentPage = notes.size();
    }
    setEditMode(false);
  }
}
