/*
 * Lets the user reorder books or notes, or pick a destination book for moving a note, on one list
 * screen whose behaviour is chosen by the "in_sort_mode" intent extra. initSortMode fills
 * listBooks for that mode before onCreate attaches BookAdapter, whose up and down buttons swap
 * neighbouring entries in place. The options menu then writes the resulting order as a
 * comma-joined string to preferences, or removes it on reset, and returns RESULT_OK with the mode
 * to the caller. In move mode, tapping a row instead returns that book's name.
 */
package com.evnedor.notebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import bindings.ListBinding;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import app.notebook.BookLoader;
import app.notebook.NoteRepository;
import app.notes.model.AlertDialogHelper;
import app.notes.model.AppHelper;
import app.backup.BookItem;
import app.backup.Note;
import res.IdRes;
import res.LayoutIds;
import res.MenuIds;
import res.StringRes;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ActivitySort extends AppCompatActivity {

    private final AppHelper appHelper;
    private final String tag;
    /**
     * True only when running under the pro package name; it gates saving and picks the default
     * current-book name.
     */
    private boolean isPro;
    /**
     * Sort mode copied from the intent; the menu, binding and click branches all compare against
     * it.
     */
    private String mode;
    /**
     * Rows shown by BookAdapter, reordered in place by the arrow buttons and read back in display
     * order on save.
     */
    private List<BookItem> listBooks;
    /**
     * Refreshed from the default preferences on each menu action and used as the key for that
     * book's saved note order.
     */
    private String currentBookName;
    /**
     * Starts as the default preferences; in note mode it is switched to the "sortNotes" file once
     * a menu item is chosen, and it stays switched.
     */
    private SharedPreferences sp;
    private ListBinding binding;

    public ActivitySort() {
        tag = "ActivitySort";
        appHelper = new AppHelper();
    }

    /**
     * Book-sort mode: titles the bar and loads every book from BookLoader in the order it returns
     * them.
     */
    private final void loadSortBooks() {
        ActionBar action = getSupportActionBar();

        if (action != null) {
            action.setTitle(StringRes.sortBooksTitle);
        }

        BookLoader books = new BookLoader(this);
        this.listBooks = books.getAllBooks();
    }

    /**
     * Note-sort mode: wraps each note from getSortedNotes as a BookItem so the same adapter can
     * show notes and books alike.
     */
    private final void loadSortNotes() {
        this.listBooks = new ArrayList<>();

        NoteRepository dB = new NoteRepository(this);
        List<Note> notes = dB.getSortedNotes();
        String title;
        Bitmap bmp;

        for (Note n : notes) {
            title = n.getTitle();
            bmp = null;

            // Drawing and photo notes hold an image path in place of a title
            boolean allowed = "!@#$%^&*()_+d".equals(n.getType())
                    || "!@#$%^&*()_+p".equals(n.getType());

            if (allowed) {
                // For these types the title is a file path. The cover is decoded only if that file
                // exists; otherwise the row shows no icon.
                File myFile = new File(n.getTitle());
                if (myFile.exists()) {
                    bmp = BitmapFactory.decodeFile(myFile.getPath());
                }
                // A raw path would be meaningless as a row title, so a localized label replaces
                // it.
                if ("!@#$%^&*()_+d".equals(n.getType())) {
                    title = this.getString(StringRes.fingerDrawingLabel);
                } else if ("!@#$%^&*()_+p".equals(n.getType())) {
                    title = this.getString(StringRes.photoNoteLabel);
                }

            }
            // The note id goes in the name slot with an id of 0, so saving note order stores note
            // ids, not titles.
            listBooks.add(new BookItem(0L, bmp, title, String.valueOf(n.getNoteId()), n.getCreatedDate(), n.getCreatedTime()));
        }

        ActionBar action = getSupportActionBar();
        if (action != null) {
            action.setTitle(StringRes.sortNotesTitle);
        }
    }

    /**
     * Move mode lists the same books as book-sort mode; only the title, the menu and the row
     * behaviour differ.
     */
    private final void loadMoveNoteBooks() {


        ActionBar action = getSupportActionBar();

        if (action != null) {
            action.setTitle(StringRes.moveNoteTitle);
        }

        BookLoader books = new BookLoader(this);
        this.listBooks = books.getAllBooks();
    }

    /**
     * Must run before setContentView in onCreate, because it creates the binding and fills
     * listBooks, which the adapter reads.
     */
    private final void initSortMode() {
        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(this);
        this.sp = sh;

        String pkgName = this.getPackageName();
        this.isPro = "com.example.notebook.pro".equals(pkgName);
        ListBinding inf = ListBinding.inflate(this.getLayoutInflater());
        this.binding = inf;
        Intent in = this.getIntent();
        // String.valueOf turns a missing extra into the text "null", which matches no case below.
        String sortMode = String.valueOf(in.getStringExtra("in_sort_mode"));
        this.mode = sortMode;

        // Each case rechecks equals because different strings can share a hash code.
        switch (sortMode.hashCode()) {
            case -1487262285: // "m_sortMoveNote"
                if (sortMode.equals("m_sortMoveNote")) {
                    loadMoveNoteBooks();
                }
                break;
            case 173024858: // "m_sortBooks"
                if (sortMode.equals("m_sortBooks")) {
                    loadSortBooks();
                }

                break;
            case 184111729: // "m_sortNotes"
                if (sortMode.equals("m_sortNotes")) {
                    loadSortNotes();
                }
                break;

        }


        ActionBar actionBar = this.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * Closes the picker with the chosen book unless it is already the current one. An unset
     * preference falls back to the default name for this edition, so the comparison still has a
     * value.
     */
    private final void selectBook(String bookName) {
        String currentBookDefault;
        currentBookDefault = this.isPro ? "notebookPro" : "notebook";
        String current = null;

        SharedPreferences sp = this.sp;

        current = sp.getString("sp_current_book_name", currentBookDefault);

        // A note cannot be moved into the book it is already in
        if (TextUtils.equals(current, bookName)) {
            // The dialog leaves the activity open so another book can be chosen.
            AlertDialogHelper dialog = new AlertDialogHelper();
            dialog.showAlertDialog(this, StringRes.moveNoteTitle, StringRes.sameBookMessage);
        } else {

            Intent intent = this.getIntent();
            String mode = this.mode;

            // The caller's own intent goes back with the mode and the chosen book under
            // "in_book_id".
            intent.putExtra("in_sort_mode", mode);
            intent.putExtra("in_book_id", bookName);
            // RESULT_OK together with "in_book_id" gives the caller the destination; finish
            // delivers it.
            this.setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initSortMode();
        ListBinding binding = this.binding;

        setContentView(binding.getRoot());

        binding.recyclerView.setHasFixedSize(true);
        LinearLayoutManager lin = new LinearLayoutManager(this);

        binding.recyclerView.setLayoutManager(lin);

        // The inner adapter reads listBooks and mode through the enclosing instance, so both must
        // already be set when it is created.
        com.evnedor.notebook.ActivitySort.BookAdapter adapter = this.new BookAdapter();
        binding.recyclerView.setAdapter(adapter);
        Log.i(tag, "onCreate...");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(MenuIds.sortMenu, menu);
        String m = this.mode;

        // Move mode has no order to save or reset, so both items are hidden and rows are tapped
        // instead.
        if ("m_sortMoveNote".equals(m)) {
            MenuItem it = menu == null ? null : menu.findItem(IdRes.saveItemId);
            if (it != null) {
                it.setVisible(false);
            }

            it = menu == null ? null : menu.findItem(IdRes.resetItemId);
            if (it != null) {
                it.setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SharedPreferences sp = this.sp;

        // The current book name is read from the default preferences. In note mode sp is then
        // pointed at the "sortNotes" file, where each book's note order is stored under that
        // book's name.
        this.currentBookName = String.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("sp_current_book_name", ""));

        // If selected sort notes option
        String mode = this.mode;

        if ("m_sortNotes".equals(mode)) {
            SharedPreferences sharedPref = this.getSharedPreferences("sortNotes", Context.MODE_PRIVATE);
            this.sp = sharedPref;
        }

        int itm = item.getItemId();
        boolean handled = true;


        if (itm == android.R.id.home) {
            this.finish();
        } else {
            SharedPreferences.Editor editor;
            Intent intent;
            // Saving is pro only; the free edition opens the upgrade screen and stays on this
            // activity.
            if (itm == IdRes.saveItemId) {
                // save selected saveItemId
                if (!this.isPro) {
                    // Free version
                    this.appHelper.openFreeVersionActivity(this);

                } else {
                    //SAVE PRO VERSION SETTINGS
                    List<BookItem> listBooks = this.listBooks;
                    String sbook = "";

                    // An empty list writes nothing and sets no result, but the activity still
                    // finishes below.
                    if (!listBooks.isEmpty()) {
                        Iterable<BookItem> books = this.listBooks;

                        Iterator<BookItem> iterator = books.iterator();

                        while (iterator.hasNext()) {
                            BookItem book = iterator.next();
                            // Names are joined in on-screen order with a trailing comma; for
                            // example, ids 3, 1, 2 give "3,1,2," and then "3,1,2".
                            sbook = sbook + book.getBookName() + ",";
                        }

                        // Drops the trailing comma. A single empty name gives ",", of length 1,
                        // which is kept as is.
                        if (sbook.length() > 1) {
                            sbook = sbook.substring(0, sbook.length() - 1);
                        }

                        SharedPreferences sp2 = this.sp;

                        editor = sp2.edit();

                        // Note order is keyed by the current book's name in "sortNotes", while
                        // book order lives under one fixed key in the default preferences. Move
                        // mode never reaches this point because its save item is hidden.
                        if ("m_sortNotes".equals(this.mode)) {

                            String curBook = this.currentBookName;

                            editor.putString(curBook, sbook);
                        }

                        if ("m_sortBooks".equals(this.mode)) {
                            editor.putString("sp_sort_books", sbook);
                        }

                        editor.apply();
                        intent = this.getIntent();

                        // Echoes the mode back with RESULT_OK so the caller can tell which order
                        // was saved.
                        intent.putExtra("in_sort_mode", this.mode);
                        this.setResult(RESULT_OK, intent);
                    }
                    this.finish();
                }
            } else if (itm == IdRes.resetItemId) {
                // resetItemId
                SharedPreferences sp2 = this.sp;

                // Reset removes the same key that save writes, dropping the stored order for the
                // current book or for the book list. Unlike save, it is open to the free edition.
                editor = sp2.edit();

                if ("m_sortNotes".equals(this.mode)) {

                    String curBook = this.currentBookName;
                    editor.remove(curBook);
                }


                if ("m_sortBooks".equals(this.mode)) {
                    editor.remove("sp_sort_books");
                }


                editor.apply();
                intent = this.getIntent();
                intent.putExtra("in_sort_mode", this.mode);
                this.setResult(RESULT_OK, intent);
                this.finish();
            } else {
                // Any other item is left to the framework's default handling.
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    /**
     * Binds listBooks to sort-item rows. The up and down buttons call moveUp and moveDown, which
     * swap adjacent entries and redraw the whole list.
     */
    public final class BookAdapter extends RecyclerView.Adapter<ActivitySort.BookAdapter.BookViewHolder> {

        public BookAdapter() {
        }

        @Override
        public ActivitySort.BookAdapter.BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.sortItem,
                    parent,
                    false);
            return new BookViewHolder(item);
        }

        @Override
        public int getItemCount() {
            List<BookItem> list = ActivitySort.this.listBooks;
            return list.size();
        }

        /**
         * Swaps the entry at position with the next one. With [A,B,C] and position 0, pos 1 < 3,
         * so the list becomes [B,A,C]; position 2 gives pos 3, which is not below the size, so
         * nothing happens.
         */
        private static final void moveDown(int position, ActivitySort activity, BookItem book, ActivitySort.BookAdapter adapter, View v) {
            int pos = position + 1;
            List listBooks = activity.listBooks;

            if (pos < listBooks.size()) {
                listBooks = activity.listBooks;

                BookItem downB = (BookItem) listBooks.get(pos);
                List books = activity.listBooks;

                books.set(pos, book);
                books = activity.listBooks;

                books.set(position, downB);
                // A full refresh rebinds every row, so each listener captures its new position;
                // otherwise the positions captured at bind time would go stale.
                adapter.notifyDataSetChanged();
            }

        }

        /**
         * Mirror of moveDown: position 0 is ignored, and [A,B,C] at position 2 becomes [A,C,B].
         */
        private static final void moveUp(int position, ActivitySort activity, BookItem book, ActivitySort.BookAdapter adapter, View v) {
            if (position > 0) {
                List books = activity.listBooks;
                BookItem upB = (BookItem) books.get(position - 1);
                List lst = activity.listBooks;
                lst.set(position - 1, book);
                lst = activity.listBooks;
                lst.set(position, upB);
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onBindViewHolder(ActivitySort.BookAdapter.BookViewHolder holder, int pos) {
            ImageView iconView = null;
            List<BookItem> listBooks;
            int visibility = -1;

            listBooks = ActivitySort.this.listBooks;

            final BookItem book = listBooks.get(pos);

            // A null cover hides the icon entirely rather than leaving an empty slot.
            if (book.getCover() == null) {
                iconView = holder.getIconView();
                visibility = View.GONE;
            } else {
                holder.getIconView().setImageBitmap(book.getCover());
                iconView = holder.getIconView();
                visibility = View.VISIBLE;
            }

            iconView.setVisibility(visibility);
            holder.getTitleView().setText(book.getBookTitle());
            holder.getDateView().setText(book.getBookCrDate());

            // In move mode the arrows are hidden and the row is tagged with the book name that
            // onClick sends back.
            if ("m_sortMoveNote".equals(ActivitySort.this.mode)) {
                holder.getUpButton().setVisibility(FloatingActionButton.INVISIBLE);
                holder.getDownButton().setVisibility(FloatingActionButton.INVISIBLE);
                holder.itemView.setTag(book.getBookName());
            }

            // pos is captured here and stays correct only until the next rebind, which every move
            // triggers.
            holder.getUpButton().setOnClickListener(view -> moveUp(pos,
                    ActivitySort.this,
                    book,
                    this,
                    view));

            holder.getDownButton().setOnClickListener(view -> moveDown(pos,
                    ActivitySort.this,
                    book,
                    this,
                    view));
        }

        /**
         * Caches the row's views once; the row view itself is the click listener, which acts only
         * in move mode.
         */
        public final class BookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final TextView titleView;
            private final TextView dateView;
            private final ImageView iconView;
            private final FloatingActionButton upButton;
            private final FloatingActionButton downButton;

            public BookViewHolder(View v) {
                super(v);
                View found = v.findViewById(IdRes.tvSortTitle);
                this.titleView = (TextView) found;
                found = v.findViewById(IdRes.tvSortCrDate);
                this.dateView = (TextView) found;
                found = v.findViewById(IdRes.ivSort);
                this.iconView = (ImageView) found;
                found = v.findViewById(IdRes.btnSortUp);
                this.upButton = (FloatingActionButton) found;
                found = v.findViewById(IdRes.btnSortDown);
                this.downButton = (FloatingActionButton) found;
                v.setOnClickListener(this);
            }

            public TextView getTitleView() {
                return this.titleView;
            }

            public TextView getDateView() {
                return this.dateView;
            }

            public ImageView getIconView() {
                return this.iconView;
            }

            public FloatingActionButton getUpButton() {
                return this.upButton;
            }

            public FloatingActionButton getDownButton() {
                return this.downButton;
            }

            @Override
            public void onClick(View v) {
                String mode = ActivitySort.this.mode;

                if ("m_sortMoveNote".equals(mode)) {
                    // A row with no tag yields the string "null" here.
                    ActivitySort.selectBookFromSort(ActivitySort.this, String.valueOf(v != null ? v.getTag() : null));
                }
            }
        }
    }

    /**
     * Static accessors that give code outside the instance methods access to the private fields.
     */
    public static final List getListBooks(ActivitySort activity) {
        return activity.listBooks;
    }

    public static final String getSortMode(ActivitySort activity) {
        return activity.mode;
    }

    /**
     * Route by which the view holder's onClick reaches the private selectBook.
     */
    public static final void selectBookFromSort(ActivitySort activity, String bookName) {
        activity.selectBook(bookName);
    }
}
