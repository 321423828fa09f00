/*
 * Shows the notes of a book as a selectable list and hands the user's choice back to the launching
 * screen. initialize() loads the sorted notes from NoteRepository and the book title from the
 * intent, and onCreate runs it before attaching NoteListAdapter, since the adapter, the menu and
 * the action bar all read the shared notes and selectedPositions lists. Checkbox taps and the
 * select-all and deselect-all menu items edit selectedPositions. Confirmed delete copies each
 * selected note into the recycle bin database, removes it from the repository and finishes with
 * RESULT_OK, while tapping a row finishes with result code 102 and the tapped position.
 */
package com.evnedor.notebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bindings.RelativeListBinding;

import com.evnedor.notebook.database.RecycleBinDatabase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.snackbar.Snackbar;

import dao.RecycleBinDao;

import entity.PartRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import app.backup.Note;

import app.notebook.NoteRepository;

import res.DrawableRes;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringRes;

import app.notes.model.CustomAlertDialog;

public final class ActivityListView extends AppCompatActivity {

    private final String TAG;
    /**
     * View binding for the screen; it is null until onCreate inflates it, and each access below
     * throws an uninitialized-property exception if it is still null.
     */
    private RelativeListBinding binding;

    /**
     * Notes shown by the list, in the order getSortedNotes returns them; row positions and every
     * entry of selectedPositions index into this list.
     */
    private List<Note> notes;
    /**
     * Positions of the checked rows, in the order they were checked, held as Integer objects so
     * they can be added and removed by value.
     */
    private List<Integer> selectedPositions;
    /**
     * Action bar title; it stays null when the launching intent has no in_book_title extra.
     */
    private String bookTitle;
    private NoteRepository repository;
    /**
     * True only when the app's package name equals the pro package name; it chooses the menu
     * resource and whether row checkboxes are visible.
     */
    private boolean isProVersion;

    public ActivityListView() {
        TAG = "ActivityListView";
    }

    /**
     * Sets up the shared state the rest of the activity reads, so it has to run before the adapter
     * is attached or the menu is built.
     */
    private final void initialize() {
        isProVersion = Intrinsics.areEqual(getPackageName(), "com.example.notebook.pro");
        repository = new NoteRepository(this);
        Intrinsics.checkNotNull(repository);
        notes = repository.getSortedNotes();
        // Every creation of the activity starts with no rows selected.
        selectedPositions = new ArrayList();
        if (getIntent().hasExtra("in_book_title")) bookTitle = getIntent().getStringExtra("in_book_title");
        Log.i(TAG, "initialize()");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated and shown first because the recycler view configured below lives
        // in this binding.
        binding = RelativeListBinding.inflate(getLayoutInflater());
        RelativeListBinding relativeListBinding = binding;
        if (relativeListBinding == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        setContentView(relativeListBinding.getRoot());

        initialize();

        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            Intrinsics.checkNotNull(actionBar);
            actionBar.setTitle(bookTitle);
            ActionBar actionBar2 = getSupportActionBar();
            Intrinsics.checkNotNull(actionBar2);
            String string = getString(StringRes.notes_label);
            List<Note> list = notes;
            Intrinsics.checkNotNull(list);
            // The subtitle is the notes label, a space and the count, e.g. a book with 5 notes
            // shows the label followed by 5.
            actionBar2.setSubtitle(string + " " + list.size());
        }

        RelativeListBinding relativeListBinding2 = binding;
        if (relativeListBinding2 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        // Tells RecyclerView that its own size does not change with the adapter's contents.
        relativeListBinding2.recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        RelativeListBinding relativeListBinding3 = binding;
        if (relativeListBinding3 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        relativeListBinding3.recyclerView.setLayoutManager(linearLayoutManager);
        RelativeListBinding relativeListBinding4 = binding;
        if (relativeListBinding4 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        // The adapter holds no copies; it reads notes and selectedPositions straight from this
        // activity on every bind.
        relativeListBinding4.recyclerView.setAdapter(new NoteListAdapter());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        // Pro builds inflate a different menu resource; onOptionsItemSelected handles items by id,
        // whichever menu was inflated.
        if (isProVersion){
            getMenuInflater().inflate(MenuRes.menu_list_view_pro, menu);
        } else {
            getMenuInflater().inflate(MenuRes.menu_list_view, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        CustomAlertDialog alertDialog;
        Intrinsics.checkNotNullParameter(item, "item");

        // Delete asks for confirmation first, and nothing is removed until the dialog's positive
        // button is pressed.
        if (item.getItemId() == IdRes.action_delete){
            // Remove the note from database
            List<Note> list = notes;
            boolean bl = false;
            if (list != null && list.size() == 1) bl = true;
            // The delete is refused only when the book holds exactly one note, that note has an
            // empty body and an empty title, and exactly one row is selected; every other case
            // goes on to the confirmation path.
            if (bl && notes.get(0).getNote().length() == 0 && selectedPositions != null && selectedPositions.size() == 1 && notes.get(0).getTitle().length() == 0) {
                Toast.makeText(this, StringRes.cannot_delete_empty_note, Toast.LENGTH_SHORT).show();

            } else {

                List<Integer> selected_array = selectedPositions;
                Intrinsics.checkNotNull(selected_array);
                // With no rows selected a snackbar is shown instead of the dialog.
                if (selected_array.size() > 0) {
                    // Notes to remove are collected here so that every position lookup in the loop
                    // finishes before any deleteNote call.
                    ArrayList<Note> deletedNotes = new ArrayList<>();
                    // The anonymous subclass supplies the work done on confirmation; its message
                    // is set after construction, below.
                    alertDialog = new CustomAlertDialog(this, StringRes.delete_notes_title, StringRes.delete, 0) {

                        @Override
                        public void onPositiveClick() {
                            List<Integer> selected_array = selectedPositions;
                            Intrinsics.checkNotNull(selected_array);
                            // Walks indices 0..last inclusive; with an empty selection last is -1
                            // and the guard skips the loop.
                            int last = selected_array.size()-1;
                            int i = 0;
                            if (0 <= last){
                                while (true){
                                    // Move selected notes to recycle bin
                                    List<Integer> positions = selectedPositions;
                                    Intrinsics.checkNotNull(positions);
                                    // Each entry is a row position into notes, e.g. the entry 2
                                    // reads the third note.
                                    int position = positions.get(i).intValue();
                                    List<Note> list1 = notes;
                                    Intrinsics.checkNotNull(list1);
                                    String title = list1.get(position).getTitle();
                                    List<Note> list2 = notes;
                                    Intrinsics.checkNotNull(list2);
                                    String note = list2.get(position).getNote();
                                    List<Note> list3 = notes;
                                    Intrinsics.checkNotNull(list3);
                                    String date = list3.get(position).getDate();
                                    List<Note> list4 = notes;
                                    Intrinsics.checkNotNull(list4);
                                    String time = list4.get(position).getTime();
                                    List<Note> list5 = notes;
                                    Intrinsics.checkNotNull(list5);
                                    String modifiedDate = list5.get(position).getModifiedDate();
                                    List<Note> list6 = notes;
                                    Intrinsics.checkNotNull(list6);
                                    String modifiedTime = list6.get(position).getModifiedTime();

                                    RecycleBinDatabase.Companion companion = RecycleBinDatabase.Companion;
                                    // The database is fetched for each note and the companion's
                                    // instance is cleared in finally, so the next iteration
                                    // fetches it again.
                                    RecycleBinDatabase recycleDatabase = companion.getDatabase(ActivityListView.this);
                                    try {
                                        Intrinsics.checkNotNull(recycleDatabase);
                                        RecycleBinDao recycleBinDao = recycleDatabase.getRecycleBinDao();
                                        Intrinsics.checkNotNull(recycleBinDao);
                                        // Date and both stamps must be non-null here; a null one
                                        // throws before the insert.
                                        Intrinsics.checkNotNull(date);
                                        Intrinsics.checkNotNull(time);
                                        Intrinsics.checkNotNull(modifiedDate);
                                        Intrinsics.checkNotNull(modifiedTime);
                                        // The recycle bin row keeps the title, the body and both
                                        // the creation and modification date and time.
                                        recycleBinDao.insert(new PartRecord(title,note, date, time, modifiedDate, modifiedTime));
                                    } finally {
                                        companion.clearInstance();
                                    }
                                    // An exception from the insert leaves onPositiveClick here,
                                    // before any note is deleted from the repository.
                                    deletedNotes.add(notes.get(position));
                                    if (i == last) {
                                        break;
                                    }
                                    i++;
                                }
                            }
                            // Delete selected notes from current book
                            for (Note n : deletedNotes){
                                Intrinsics.checkNotNull(repository);
                                Intrinsics.checkNotNullExpressionValue(n, "note");
                                // Removal from the book goes by Note object, not by position.
                                repository.deleteNote(n);
                            }

                            // Display no. of notes removed as Toast
                            Context context = ActivityListView.this;
                            List<Integer> removedPositions = selectedPositions;
                            Intrinsics.checkNotNull(removedPositions);
                            // The count is read before the selection is cleared below, e.g. 3
                            // selected rows give "3 " followed by the notes-deleted text.
                            Toast.makeText(context, removedPositions.size() + " " + ActivityListView.this.getString(StringRes.notes_deleted), Toast.LENGTH_SHORT).show();

                            // Clear selected array
                            List<Integer> clearedPositions = selectedPositions;
                            Intrinsics.checkNotNull(clearedPositions);
                            clearedPositions.clear();

                            // Go back to previous screen
                            // RESULT_OK tells the caller that notes were removed. A row tap
                            // returns code 102 instead.
                            ActivityListView.this.setResult(RESULT_OK);
                            ActivityListView.this.finish();
                        }
                    };
                    // The dialog message is the notes label, a space and the number of selected
                    // rows.
                    StringBuilder sb = new StringBuilder();
                    sb.append(getString(StringRes.notes_label));
                    sb.append(' ');
                    List<Integer> list3 = selectedPositions;
                    Intrinsics.checkNotNull(list3);
                    sb.append(list3.size());
                    alertDialog.setMessage(sb.toString());
                    alertDialog.buildAndShow();
                } else{
                    RelativeListBinding relativeListBinding = binding;
                    if (relativeListBinding == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
                    Snackbar.make(relativeListBinding.getRoot(), StringRes.no_note_selected, Snackbar.LENGTH_SHORT).setAction("Action", null).show();
                }
            }
            return true;
        }

        if (item.getItemId() == IdRes.action_select_all) {
            // Select all notes
            List<Integer> list4 = selectedPositions;
            Intrinsics.checkNotNull(list4);
            // Clearing first keeps a repeated select-all from adding duplicate positions.
            list4.clear();
            List<Note> notes2 = notes;
            Intrinsics.checkNotNull(notes2);
            // Fills positions 0..size-1, e.g. 3 notes give [0, 1, 2]; an empty book leaves the
            // selection empty.
            int last = notes2.size() -1;
            int i2 = 0;
            if (0 <= last){
                while (true){
                    List<Integer> positions = selectedPositions;
                    Intrinsics.checkNotNull(positions);
                    positions.add(Integer.valueOf(i2));
                    if (i2 == last) {
                        break;
                    }
                    i2++;
                }
            }
            RelativeListBinding relativeListBinding = binding;
            if (relativeListBinding == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            if (relativeListBinding.recyclerView.getAdapter() != null){
                RelativeListBinding relativeListBinding2 = binding;
                if (relativeListBinding2 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
                RecyclerView.Adapter adapter = relativeListBinding2.recyclerView.getAdapter();
                Intrinsics.checkNotNull(adapter);
                // A full rebind makes each visible row re-read selectedPositions and update its
                // checkbox.
                adapter.notifyDataSetChanged();
            }
            return true;
        }
        if (item.getItemId() == IdRes.action_deselect_all) {
            // Deselect all notes
            List<Integer> list4 = selectedPositions;
            Intrinsics.checkNotNull(list4);
            list4.clear();
            RelativeListBinding relativeListBinding = binding;
            if (relativeListBinding == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            if (relativeListBinding.recyclerView.getAdapter() != null){
                RelativeListBinding relativeListBinding2 = binding;
                if (relativeListBinding2 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
                RecyclerView.Adapter adapter = relativeListBinding2.recyclerView.getAdapter();
                Intrinsics.checkNotNull(adapter);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
        // Closes without setting a result.
        if (item.getItemId() == IdRes.action_close) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
       The adapter for RecyclerView
        --> Responsible for getting items to display
    */
    public final class NoteListAdapter extends RecyclerView.Adapter<NoteListAdapter.NoteViewHolder> {

        /**
         * Keeps selectedPositions in step with a checkbox click: a checked box adds its bound
         * position, an unchecked one removes it. Removal passes an Integer so List.remove drops
         * the matching value, not the element at that index; e.g. unchecking row 5 removes the
         * value 5 even when the list holds only two entries.
         */
        private final void onItemCheckChanged(NoteViewHolder holder, ActivityListView activity, int position, View view) {
            Intrinsics.checkNotNullParameter(holder, "$holder");
            Intrinsics.checkNotNullParameter(activity, "this$0");
            if (holder.getCheckBox().isChecked()){
                List<Integer> selected_array = activity.selectedPositions;
                Intrinsics.checkNotNull(selected_array);
                selected_array.add(Integer.valueOf(position));
            } else {
                List<Integer> selected_array = activity.selectedPositions;
                Intrinsics.checkNotNull(selected_array);
                selected_array.remove(Integer.valueOf(position));
            }
        }

        /**
         * Binds one row from notes[i]; because holders are reused, each branch resets the views
         * that the other branch fills.
         */
        @Override
        public void onBindViewHolder(NoteViewHolder noteViewHolder, int i) {
            Intrinsics.checkNotNullParameter(noteViewHolder, "holder");
            // Get title and note from the array
            List<Note> notes = ActivityListView.this.notes;
            Intrinsics.checkNotNull(notes);
            String title = notes.get(i).getTitle();
            List<Note> notes2 = ActivityListView.this.notes;
            Intrinsics.checkNotNull(notes2);
            String note = notes2.get(i).getNote();
            // A body equal to either of these two marker strings selects the image branch.
            if (Intrinsics.areEqual(note, "!@#$%^&*()_+d") || Intrinsics.areEqual(note, "!@#$%^&*()_+p")) {
                // The title holds the image path for drawing and photo notes
                File file = new File(title);
                RequestBuilder requestBuilder;
                // Loads the image file when it exists, bypassing the memory cache, and otherwise
                // loads the placeholder drawable.
                if (file.exists()) {
                    requestBuilder = Glide.with(ActivityListView.this).load(title).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true);
                } else {
                    requestBuilder = Glide.with(ActivityListView.this).load(Integer.valueOf(DrawableRes.image_placeholder));
                }
                // thumbnail(0.1F) shows a version at a tenth of the size while the full image
                // loads.
                requestBuilder.thumbnail(0.1F).into(noteViewHolder.getThumbnail());
                // Image rows show no text, clearing any left from an earlier bind.
                noteViewHolder.getTitleView().setText(null);
                noteViewHolder.getNoteView().setText(null);
            } else {
                // Clears any thumbnail left by an image row bound earlier to this holder.
                noteViewHolder.getThumbnail().setImageBitmap(null);
                noteViewHolder.getTitleView().setText(title);
                noteViewHolder.getNoteView().setText(note);
                // Blank means empty or only whitespace; such a title or body shows a fallback
                // string instead.
                if (StringsKt.isBlank(title)) {
                    noteViewHolder.getTitleView().setText(ActivityListView.this.getString(StringRes.untitled));
                }
                if (StringsKt.isBlank(note)) {
                    noteViewHolder.getNoteView().setText(ActivityListView.this.getString(StringRes.empty_note));
                }
            }

            // Reset before the selection check below, since a reused holder may still be checked
            // from another position.
            noteViewHolder.getCheckBox().setChecked(false);

            // The checkbox carries its row position as its content description.
            noteViewHolder.getCheckBox().setContentDescription(String.valueOf(i));

            CheckBox checkBox = noteViewHolder.getCheckBox();
            ActivityListView activity = ActivityListView.this;
            // The listener captures the bind-time position i, which is the value recorded in or
            // removed from selectedPositions.
            checkBox.setOnClickListener(view ->{
                onItemCheckChanged(noteViewHolder, activity, i, view);
            });

            List<Integer> selected_array = selectedPositions;
            Intrinsics.checkNotNull(selected_array);
            if (selected_array.contains(Integer.valueOf(i))){
                noteViewHolder.getCheckBox().setChecked(true);
            }
        }

        @Override
        public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            // Display the note to parent's View and then return it to ViewHolder
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.row_list_view, parent, false);
            Intrinsics.checkNotNullExpressionValue(v, "v");
            return new NoteViewHolder(v);
        }

        @Override
        public int getItemCount() {
            // Return array size
            List<Note> notes = ActivityListView.this.notes;
            Intrinsics.checkNotNull(notes);
            return notes.size();
        }

        /*
          The holder responsible for the display of notes
          --> The checkbox is shown only in the pro version and hidden otherwise
       */
        public final class NoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final TextView titleView;
            private final TextView noteView;
            private final CheckBox checkBox;
            private final ImageView thumbnail;
            public NoteViewHolder(View v) {
                super(v);
                Intrinsics.checkNotNullParameter(NoteListAdapter.this, "this$0");
                Intrinsics.checkNotNullParameter(v, "v");
                // The whole row is clickable, and onClick below ends the activity with the row's
                // position.
                v.setOnClickListener(this);
                View findViewById = v.findViewById(IdRes.tv_row_list_view_title);
                Intrinsics.checkNotNullExpressionValue(findViewById, "v.findViewById(R.id.tv_row_list_view_title)");
                titleView = (TextView) findViewById;
                View findViewById2 = v.findViewById(IdRes.tv_row_list_view_note);
                Intrinsics.checkNotNullExpressionValue(findViewById2, "v.findViewById(R.id.tv_row_list_view_note)");
                noteView = (TextView) findViewById2;

                View findViewById3 = v.findViewById(IdRes.cb_row_list_view);
                Intrinsics.checkNotNullExpressionValue(findViewById3, "v.findViewById(R.id.cb_row_list_view)");
                checkBox = (CheckBox) findViewById3;

                View findViewById4 = v.findViewById(IdRes.iv_row_list_view);
                Intrinsics.checkNotNullExpressionValue(findViewById4, "v.findViewById(R.id.iv_row_list_view)");
                thumbnail = (ImageView) findViewById4;

                // Non-pro rows hide the checkbox with INVISIBLE, which keeps its layout space, so
                // rows cannot be selected through it.
                if (!ActivityListView.this.isProVersion) {
                    checkBox.setVisibility(View.INVISIBLE);
                }
            }

            public final CheckBox getCheckBox() {
                return this.checkBox;
            }

            public final ImageView getThumbnail() {
                return this.thumbnail;
            }

            public final TextView getNoteView() {
                return noteView;
            }

            public final TextView getTitleView() {
                return this.titleView;
            }

            @Override
            public void onClick(View v) {
                Intrinsics.checkNotNullParameter(v, "v");
                // Reuses the intent that launched this activity to carry the tapped position back.
                Intent intent = ActivityListView.this.getIntent();
                intent.putExtra("in_list_view_clicked", getAdapterPosition());
                ActivityListView.this.setResult(102, intent);
                ActivityListView.this.finish();
            }
        }
    }
}
