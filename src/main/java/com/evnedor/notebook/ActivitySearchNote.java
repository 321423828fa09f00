/*
 * Searches notes by text and returns the chosen match's index to the calling screen. onCreate sets
 * up the toolbar, which also creates the NoteRepository, before wiring the search button, so a
 * search always has a repository to query. Each search stores its matches in results and attaches
 * a fresh SearchResultAdapter that reads that list. Tapping a match looks up its index in the
 * repository by its numeric date value and finishes with result code 103.
 */
package com.evnedor.notebook;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import app.backup.Note;

import app.notebook.NoteRepository;

import res.IdRes;
import res.LayoutIds;
import res.StringRes;

public final class ActivitySearchNote extends AppCompatActivity {

    private final String TAG;
    /**
     * Created in setupToolbar; both onSearchClicked and row clicks read it.
     */
    private NoteRepository repository;
    /**
     * Matches of the latest search; null until the first search and replaced, not extended, by
     * each later one.
     */
    private List<Note> results;

    public ActivitySearchNote() {
        TAG = "Activity_Search_Note";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_search_note);
        // Runs before the button listener is set, since it creates the repository the search uses.
        setupToolbar();
        EditText etSearchBook = findViewById(IdRes.et_search_book);
        RecyclerView recyclerView = findViewById(IdRes.rv_search_book);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        FloatingActionButton fabSearchBook = findViewById(IdRes.fab_search_book);
        fabSearchBook.setOnClickListener(view -> {
            onSearchClicked(etSearchBook, this, recyclerView, view);
        });
    }

    private final void setupToolbar(){
        repository = new NoteRepository(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(StringRes.search_notes);

        ActionBar actionBar2 = getSupportActionBar();
        if (actionBar2 != null){
            // Shows the up arrow, whose home id onOptionsItemSelected handles by finishing.
            actionBar2.setDisplayHomeAsUpEnabled(true);
        }
    }

    private static final void onSearchClicked(EditText etSearchBook, ActivitySearchNote activity, RecyclerView recyclerView, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // An empty field does nothing; text of only spaces still has length above zero and is
        // searched.
        if (etSearchBook.getText().toString().length() > 0){
            // Search for notes in NoteRepository
            NoteRepository noteRepository = activity.repository;
            Intrinsics.checkNotNull(noteRepository);
            List<Note> list = noteRepository.searchNotes(etSearchBook.getText().toString());
            activity.results = list;

            // Display result in RecyclerView
            Intrinsics.checkNotNull(list);
            Log.i(activity.TAG, Intrinsics.stringPlus("onClick: ", Integer.valueOf(list.size())));
            List<Note> found = activity.results;
            Intrinsics.checkNotNull(found);
            // An adapter is attached only when at least one note matched. An empty result clears
            // the rows of an earlier search and shows a toast instead.
            if (!found.isEmpty()){
                // A new adapter per search makes the list read the newly stored results.
                recyclerView.setAdapter(activity.new SearchResultAdapter());
            } else {
                recyclerView.setAdapter(null);
                Toast.makeText(activity, StringRes.no_notes_found, Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultHolder> {

        @Override
        public SearchResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            // Display the note to parent's View and then return it to ViewHolder
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.row_list_view, parent, false);
            Intrinsics.checkNotNullExpressionValue(v, "v");
            return new SearchResultHolder(v);
        }

        @Override
        public int getItemCount() {
            // Return array size
            List<Note> list = ActivitySearchNote.this.results;
            Intrinsics.checkNotNull(list);
            return list.size();
        }

        @Override
        public void onBindViewHolder(SearchResultHolder holder, int i) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            // Search rows never show a checkbox; it is hidden again on every bind.
            holder.getCheckBox().setVisibility(View.INVISIBLE);
            // Get the note at given position
            List<Note> list = ActivitySearchNote.this.results;
            Intrinsics.checkNotNull(list);
            String title = list.get(i).getTitle();
            List<Note> list2 = ActivitySearchNote.this.results;
            Intrinsics.checkNotNull(list2);
            String note = list2.get(i).getNote();
            // Title and body are shown as stored, without the untitled or empty-note fallbacks of
            // the list screen.
            holder.getTitleView().setText(title);
            holder.getNoteView().setText(note);
        }

        public final class SearchResultHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final TextView titleView;
            private final TextView noteView;
            private final CheckBox checkBox;

            public SearchResultHolder(View v){
                super(v);
                Intrinsics.checkNotNullParameter(SearchResultAdapter.this, "this$0");
                Intrinsics.checkNotNullParameter(v, "v");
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
            }

            public final CheckBox getCheckBox() {
                return checkBox;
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
                Intent intent = new Intent(ActivitySearchNote.this, ActivityBookView.class);
                // Search for the note in NoteRepository
                NoteRepository noteRepository = ActivitySearchNote.this.repository;
                Intrinsics.checkNotNull(noteRepository);
                List<Note> list = ActivitySearchNote.this.results;
                Intrinsics.checkNotNull(list);
                // The note's date string is parsed as a long to find its index; a date that is not
                // a number throws NumberFormatException.
                String date = list.get(getAdapterPosition()).getDate();
                Intrinsics.checkNotNull(date);

                // Stores whatever index indexOfNote returns under the in_search_clicked extra.
                intent.putExtra("in_search_clicked", noteRepository.indexOfNote(Long.parseLong(date)));

                // Return the result as intent to the caller activity
                ActivitySearchNote.this.setResult(103, intent);

                // Get back to parent activity
                ActivitySearchNote.this.finish();
            }
        }
    }
}
