/*
 * Creates a new notebook or edits an existing one. The user types a title and sets the cover from
 * the preset grid, from a picked image (pro only) or with a colour tint, then saves. The
 * constructor registers three result launchers. onCreate opens two databases in initViews, reads
 * the update flag and book id from the intent extras and, in update mode, loads the book into the
 * views. Saving compresses the cover view to JPEG and then either updates the stored notebook, or
 * inserts a new one with a fresh id, date and time and creates a table named by that id. onDestroy
 * closes both databases.
 */
package com.evnedor.notebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evnedor.lib.filepicker.FileChooserMainActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import app.notebook.BookLoader;
import app.notebook.NoteDatabase;
import app.notebook.NotebookStore;

import app.backup.BookItem;

import res.IdRes;
import res.LayoutIds;
import res.StringRes;

import app.notes.model.AppHelper;

public final class ActivityCreateBook extends AppCompatActivity implements ColorPickerDialogListener {
    private BookLoader bookLoader;
    private ImageView coverView;
    private EditText titleEdit;
    private AppHelper sharedFunctions;
    /**
     * Stays false unless the launching intent sets the update extra, and it selects between update
     * and insert in saveBook.
     */
    private boolean isUpdate;
    /**
     * Meaningful only when isUpdate is true.
     */
    private long bookId;
    private boolean isPro;
    private NotebookStore bookDatabase;
    private NoteDatabase dataStore;
    /**
     * All three launchers are assigned in the constructor, so they exist before any click can
     * launch them.
     */
    private final ActivityResultLauncher<Intent> coverPicker;
    private final ActivityResultLauncher<Intent> imagePicker;
    private final ActivityResultLauncher<Intent> fileChooser;

    /**
     * Requires bookId to be set and bookLoader to exist, so it runs only after initViews in
     * update mode.
     */
    private void loadBook() {
        // load the book into the views for edit
        BookItem book = this.bookLoader.getBook(this.bookId);
        this.titleEdit.setText(book.getBookTitle());
        this.coverView.setImageBitmap(book.getCover());
    }

    private void initViews() {
        // open the databases, find the views and create the helper
        this.isPro = this.getPackageName().equals(
                "com.example.notebook.pro");
        bookDatabase = new NotebookStore(this);
        bookDatabase.open();
        dataStore = new NoteDatabase(this);
        dataStore.open();
        bookLoader = new BookLoader(this);
        titleEdit = this.findViewById(IdRes.bookTitleEdit);
        coverView = this.findViewById(IdRes.bookCoverImage);
        sharedFunctions = new AppHelper();
    }

    private static final void onCoverSelected(ActivityCreateBook activity, ActivityResult result) {
        // A missing extra gives 0, and getIdentifier returns 0 when no drawable
        // has the built name.
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result
                    .getData();
            int selected = data.getIntExtra("in_cover_selected",
                    0);
            int resId = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/book_cover" + selected,
                    null, null);
            // Colour 0 is fully transparent, so this clears any tint set earlier and the preset
            // cover shows plainly.
            activity.coverView.setColorFilter(0);
            activity.coverView.setImageResource(resId);
        }
    }

    private static final void onFileChosen(ActivityCreateBook activity, ActivityResult result) {
        // This launcher treats only result code 98 as success, and any other code, RESULT_OK
        // included, leaves the cover unchanged.
        if (result.getResultCode() == 98) {
            Intent data = result
                    .getData();
            ArrayList<String> paths = data
                    .getStringArrayListExtra("in_selected_path");
            // Only the first path is used, which matches the single-file mode that pickImage
            // requests.
            if (paths != null && paths.size() > 0) {
                RequestBuilder<Drawable> request = Glide
                        .with(activity).load(new File(paths
                                .get(0))).thumbnail(0.1F);
                request.into(activity.coverView);
            }
        }

    }

    private static final void onImagePicked(ActivityCreateBook activity, ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            RequestBuilder<Drawable> request = Glide
                    .with(activity).load(result.getData().getData()).thumbnail(0.1F);
            request.into(activity.coverView);
        }

    }

    private static final void saveBook(ActivityCreateBook activity, View v) {
        // Only an empty title is refused; a title of spaces alone has a nonzero length and is
        // saved.
        if (activity.titleEdit.getText().toString().length() == 0) {
            Toast.makeText(activity, StringRes.emptyTitleMessage, Toast.LENGTH_SHORT).show();
        } else {
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            Bitmap bitmap = activity.sharedFunctions.captureViewBitmap(activity.coverView);
            // The cover is stored as it appears in coverView, re-encoded as JPEG at quality 60 out
            // of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, blob);
            byte[] bArray = blob.toByteArray();
            if (activity.isUpdate) {
                String title = activity.titleEdit
                        .getText().toString();
                // An update changes only the title and cover. The id, date, time and note table
                // stay as they were.
                activity.bookDatabase.updateNotebook(activity.bookId, title, bArray);
            } else {
                // The new id is stored in the notebook row and also names the note table created
                // below, so the two stay linked.
                String id = activity.bookLoader.nextBookId();
                // EEEEEEEEE gives the full weekday name. Locale.US keeps the weekday and month in
                // English on any device, while the time below follows the device's 12 or 24 hour
                // setting.
                String dat = (new SimpleDateFormat("EEEEEEEEE,d MMM yyyy",
                        Locale.US)).format(new Date());
                String tim = DateFormat
                        .getTimeFormat(activity.getBaseContext()).format(new Date());
                activity.bookDatabase
                        .insertNotebook(activity.titleEdit.getText().toString(), id, dat, tim, bArray);
                activity.dataStore.createTable(id);
            }

            // RESULT_OK tells the caller that a notebook was inserted or updated.
            activity.setResult(RESULT_OK);
            activity.finish();
        }
    }

    /**
     * Tapping the cover image forwards to the pick-cover button, so both open the preset grid.
     */
    private static final void performCoverClick(Button button, View it) {
        button.performClick();
    }

    private static final void openCoverGrid(ActivityCreateBook activity, View v) {
        Intent intent = new Intent(activity, ActivityCoverSelectionGrid.class);
        activity.coverPicker.launch(intent);
    }

    private static final void pickImage(ActivityCreateBook activity, View v) {
        Intent intent;
        // Non-pro users only get the compare-plans screen. API 19 and up use the system image picker; older
        // versions use the bundled chooser, limited to one jpeg, jpg or png file.
        if (activity.isPro) {
            ActivityResultLauncher<Intent> launcher;
            if (Build.VERSION.SDK_INT >= 19) {
                intent = new Intent("android.intent.action.GET_CONTENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("image/*");
                launcher = activity.imagePicker;
            } else {
                intent = new Intent(activity, FileChooserMainActivity.class);
                intent.putExtra("in_mode", "in_select_multiple_files");
                intent.putExtra("in_file_filter_extension",
                        new String[]{"jpeg", "JPEG", "jpg", "JPG", "png", "PNG"});
                intent.putExtra("in_select_single_file", true);
                launcher = activity.fileChooser;
            }

            launcher.launch(intent);
        } else {
            activity.sharedFunctions.openFreeVersionActivity(activity);
        }

    }

    private static final void onColorButtonClicked(ActivityCreateBook activity, View v) {
        activity.showColorPicker();
    }

    private void showColorPicker() {
        // The dialog always opens with red preselected, not with the current tint. The colour the
        // user picks arrives in onColorSelected because this activity implements
        // ColorPickerDialogListener.
        ColorPickerDialog.newBuilder().setColor(Color.RED).show(this);
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Only the view is tinted here; nothing is stored until the user saves.
        this.coverView.setColorFilter(color);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activityCreateBook);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(StringRes.createBookTitle);
        }

        // This must run before loadBook, which reads bookLoader and the views that initViews
        // assigns.
        this.initViews();
        Bundle extras = this.getIntent().getExtras();
        // Without extras, the screen stays in create mode.
        if (extras != null) {
            this.isUpdate = extras.getBoolean("in_is_update_book");
            if (this.isUpdate) {
                // A missing id gives 0.
                this.bookId = extras.getLong("in_book_id");
                this.loadBook();
            }
        }

        final Button pickCover = this.findViewById(IdRes.pickCoverButton);
        Button pickImage = this.findViewById(IdRes.pickImageButton);
        final ActivityCreateBook book = this;
        FloatingActionButton saveButton = this.findViewById(IdRes.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ActivityCreateBook.saveBook(book, it);
            }
        });
        this.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ActivityCreateBook.performCoverClick(pickCover, it);
            }
        });
        pickCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ActivityCreateBook.openCoverGrid(book, it);
            }
        });
        pickImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ActivityCreateBook.pickImage(book, it);
            }
        });
        Button colorButton = this.findViewById(IdRes.colorButton);
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ActivityCreateBook.onColorButtonClicked(book, it);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both databases were opened in initViews during onCreate, so they are closed here.
        this.bookDatabase.close();
        this.dataStore.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    public ActivityCreateBook() {
        final ActivityCreateBook book = this;
        // AndroidX requires registerForActivityResult to be called before the activity is started,
        // and registering in the constructor meets that rule. Each lambda captures this activity
        // so the static handlers can reach its fields.
        this.coverPicker = book.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onCoverSelected(book, result));
        this.imagePicker = book.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onImagePicked(book, result));
        this.fileChooser = book.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onFileChosen(book, result));
    }
}
