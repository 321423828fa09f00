/*
 * Shows a list of recycle bin records that the user can tick and then restore or delete for good.
 * loadItems copies every stored record into the shared items list, and the same list object backs
 * PartAdapter. The view holders add adapter positions to selectedPositions as rows are ticked. The
 * menu actions then work through those positions in descending order: each one touches the
 * database, removes the item, and the list is refreshed at the end. Each database access opens
 * RecycleBinDatabase and calls clearInstance in a finally block.
 */
package alarm;

import model.PartItem;
import entity.PartRecord;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.notebook.NoteRepository;

import com.evnedor.notebook.database.RecycleBinDatabase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.snackbar.Snackbar;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.collections.CollectionsKt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import res.DrawableRes;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringRes;

import bindings.AppBarListBinding;
import bindings.PartItemBinding;

import kotlin.io.FilesKt;

public final class RecycleBinActivity extends AppCompatActivity {

    private final String logTag = "ActivityRecycleBin";
    private AppBarListBinding binding;
    /**
     * Holds adapter positions, which are indices into items, of the ticked rows. Both the menu
     * actions and the view holders' click listeners change it.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    /**
     * This same list object is handed to PartAdapter, so removing an item here also changes what
     * the adapter counts and binds.
     */
    private List<PartItem> items = new ArrayList<>();

    /**
     * The view holders reach the selection list through this static accessor.
     */
    public static final List<Integer> getSelectedPositions(RecycleBinActivity activity) {
        return activity.selectedPositions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AppBarListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(StringRes.recycle_bin);

        // Fills items before the adapter is attached, so the first layout already shows the stored
        // records.
        initData();

        binding.recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this));
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setAdapter(new PartAdapter(items));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.recycle_bin, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (item.getItemId()) {
            case android.R.id.home -> finish();
            case IdRes.action_restore -> {
                // With nothing ticked, no dialog appears and a short Snackbar reports the empty
                // selection.
                if (selectedPositions.size() > 0) {
                    builder.setTitle(StringRes.restore_title);
                    builder.setMessage(StringRes.restore_message);
                    builder.setPositiveButton(StringRes.restore, (dialog, which) -> {
                            // Indices are removed from highest to lowest so earlier removals don't
                            // shift later ones. For example, with selection [1, 3] sorted to [3,
                            // 1], removing index 3 first leaves index 1 unchanged. In ascending
                            // order, removing 1 first would move the old item 3 to index 2.
                            CollectionsKt.sortDescending(selectedPositions);
                            for (int i : selectedPositions) {
                                Long id = items.get(i).getId();
                                // update general item on the main page
                                Context context = getBaseContext();
                                // A note is rebuilt from the item's fields before its recycle bin
                                // record is deleted.
                                NoteRepository repository = new NoteRepository(context);
                                repository.insertProNote(items.get(i).getTitle(), items.get(i).getContent(), items.get(i).getDate(),
                                        items.get(i).getTime(), items.get(i).getColor(), items.get(i).getCategory());

                                try {
                                    // The record is looked up again by its id and then deleted.
                                    // The database instance is cleared in finally on each pass,
                                    // even if the lookup or delete throws.
                                    final RecycleBinDatabase database = RecycleBinDatabase.Companion.getDatabase(this);
                                    PartRecord record = database.getRecycleBinDao().getItem(id);
                                    database.getRecycleBinDao().deleteItem(record);
                                } finally {
                                    RecycleBinDatabase.Companion.clearInstance();
                                }

                                items.remove(i);
                            }

                            // Positions are cleared because they refer to rows that no longer
                            // exist once items has shrunk.
                            selectedPositions.clear();
                            RecyclerView.Adapter<?> adapter = binding.recyclerView.getAdapter();
                            // onBindViewHolder refreshes the subtitle only while rows are bound.
                            // When the list becomes empty nothing is bound, so the count is
                            // written here instead, giving the total-items text followed by 0.
                            if (adapter != null && adapter.getItemCount() == 0) {
                                RecyclerView.Adapter<?> currentAdapter = binding.recyclerView.getAdapter();
                                getSupportActionBar()
                                        .setSubtitle(getString(StringRes.total_items) + " " + (currentAdapter == null ? null : currentAdapter.getItemCount()));
                            }

                            RecyclerView.Adapter<?> listAdapter = binding.recyclerView.getAdapter();
                            if (listAdapter != null) listAdapter.notifyDataSetChanged();
                        });
                    builder.setNegativeButton(StringRes.cancel, (dialog, which) -> {
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                } else
                    Snackbar.make(binding.getRoot(), StringRes.no_item_selected, Snackbar.LENGTH_SHORT)
                            .setAction("Action", null).show();
            }
            case IdRes.action_delete -> {
                if (selectedPositions.size() > 0) {
                    builder.setTitle(StringRes.delete_title);
                    builder.setMessage(StringRes.delete_message);
                    builder.setPositiveButton(StringRes.delete, (dialog, which) -> {
                        CollectionsKt.sortDescending(selectedPositions);
                        for (int i : selectedPositions) {
                            Long selectId = items.get(i).getId();
                            String path = items.get(i).getTitle();
                            String pType = items.get(i).getContent();
                            // Only items whose content equals one of the two marker strings treat
                            // their title as a file path to remove from storage.
                            if ("!@#$%^&*()_+d".equals(pType) || "!@#$%^&*()_+p".equals(pType)) {
                                try {
                                    FilesKt.deleteRecursively(new File(path));
                                } catch (Exception e) {
                                    // the call may throw IOException without declaring it
                                    if (!(e instanceof IOException)) throw e;
                                    // An IOException is printed and the loop carries on, so the
                                    // database record and list item are still removed.
                                    e.printStackTrace();
                                }
                            }

                            try {
                                final RecycleBinDatabase database = RecycleBinDatabase.Companion.getDatabase(this);
                                PartRecord record = database.getRecycleBinDao().getItem(selectId);
                                database.getRecycleBinDao().deleteItem(record);
                            } finally {
                                RecycleBinDatabase.Companion.clearInstance();
                            }
                            items.remove(i);

                        }

                        selectedPositions.clear();
                        RecyclerView.Adapter<?> adapter = binding.recyclerView.getAdapter();
                        if (adapter != null && adapter.getItemCount() == 0) {
                            RecyclerView.Adapter<?> currentAdapter = binding.recyclerView.getAdapter();
                            getSupportActionBar()
                                    .setSubtitle(getString(StringRes.total_items) + " " + (currentAdapter == null ? null : currentAdapter.getItemCount()));
                        }
                        RecyclerView.Adapter<?> listAdapter = binding.recyclerView.getAdapter();
                        if (listAdapter != null) listAdapter.notifyDataSetChanged();
                    });
                    builder.setNegativeButton(StringRes.cancel, (dialog, which) -> {
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else
                    Snackbar.make(binding.getRoot(), StringRes.no_item_selected, Snackbar.LENGTH_SHORT)
                            .setAction("Action", null).show();
            }
            case IdRes.action_select_all -> {
                selectedPositions.clear();
                // Adds every index from 0 to size - 1. With 3 items the selection becomes [0, 1,
                // 2].
                for (int i = 0 ; i <= items.size() - 1 ; i++) selectedPositions.add(i);
                RecyclerView.Adapter<?> adapter = binding.recyclerView.getAdapter();
                // A full refresh rebinds each row, and bind ticks the checkbox for each selected
                // position.
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            case IdRes.action_deselect_all -> {
                selectedPositions.clear();
                RecyclerView.Adapter<?> adapter = binding.recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            default -> {
                return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    private void initData() {

        loadItems();
        Log.i(logTag, "ini...");
    }

    /**
     * Adapts the activity's items list to rows inflated from the part_item layout. It holds no
     * copy of its own, so getItemCount follows every change to items.
     */
    public final class PartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<PartItem> partItems;

        public PartAdapter(List<PartItem> partItemList) {
            partItems = partItemList;
        }

        @Override
        public int getItemCount() {
            return partItems.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PartViewHolder partHolder = (PartViewHolder) holder;
            partHolder.bind(partItems.get(position));

            // Each bind rewrites the subtitle with the current list size, so the count stays
            // current while rows are shown.
            getSupportActionBar().setSubtitle(getString(StringRes.total_items) + " " + partItems.size());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    LayoutIds.part_item, parent, false);
            return new PartViewHolder(view);
        }


        public final class PartViewHolder extends RecyclerView.ViewHolder {

            public PartViewHolder(View itemView) {
                super(itemView);
            }

            public final void bind(PartItem part) {
                // For marker items the title is a file path. An existing file is loaded with disk
                // and memory caching turned off, so a changed file shows fresh, and a 0.1 size
                // preview is shown first. A missing file shows the ic_file drawable instead, and
                // both text fields are cleared.
                if ("!@#$%^&*()_+d".equals(part.getContent()) || "!@#$%^&*()_+p".equals(part.getContent())) {
                    File file = new File(part.getTitle());
                    (file.exists()
                            ? Glide.with(RecycleBinActivity.this)
                            .load(part.getTitle()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                            : Glide.with(RecycleBinActivity.this).load(DrawableRes.ic_file
                            ))
                            .thumbnail(0.1f).into(PartItemBinding.bind(this.itemView).thumbnail);// setting the thumbnail

                    PartItemBinding.bind(this.itemView).titleText.setText(null);
                    PartItemBinding.bind(this.itemView).contentText.setText(null);

                } else {
                    // Ordinary items clear any image a recycled view may still show and display
                    // the title and content as text.
                    PartItemBinding.bind(this.itemView).thumbnail.setImageBitmap(null);
                    PartItemBinding.bind(this.itemView).titleText.setText(part.getTitle());
                    PartItemBinding.bind(this.itemView).contentText.setText(part.getContent());
                }

                // clicking listener
                itemView.setOnClickListener(v -> {
                    // reverse change to checkBox status
                    PartItemBinding.bind(this.itemView).checkBox.setChecked(!PartItemBinding.bind(this.itemView).checkBox.isChecked());
                    // By now the line above has already flipped the checkbox. Its new state
                    // decides whether the row's position is added to or removed from the
                    // selection.
                    if (PartItemBinding.bind(this.itemView).checkBox.isChecked()) { // checked
                        getSelectedPositions(RecycleBinActivity.this).add(getAdapterPosition());
                    } else { // unchecked
                        // indexOf returns where that position sits in the selection list, and
                        // remove(int) deletes the entry at that index.
                        int index = getSelectedPositions(RecycleBinActivity.this).indexOf(getAdapterPosition());
                        getSelectedPositions(RecycleBinActivity.this).remove(index);
                    }
                });

                // checkBox listener
                PartItemBinding.bind(this.itemView).checkBox.setChecked(false);
                // The checkbox is unticked just before this, so a recycled view doesn't carry over
                // an earlier row's state. A direct tap has already toggled the box, so this
                // listener only copies the new state into the selection. The check after it then
                // ticks the box again if this position is selected.
                PartItemBinding.bind(this.itemView).checkBox.setOnClickListener(view -> {
                    if (PartItemBinding.bind(this.itemView).checkBox.isChecked()) { // checked
                        getSelectedPositions(RecycleBinActivity.this).add(getAdapterPosition());
                    } else { // unchecked
                        int index = getSelectedPositions(RecycleBinActivity.this).indexOf(getAdapterPosition());
                        getSelectedPositions(RecycleBinActivity.this).remove(index);
                    }
                });

                //check if the selected items at this position, make the checkBox (checked)
                if (getSelectedPositions(RecycleBinActivity.this).contains(getAdapterPosition()))
                    PartItemBinding.bind(this.itemView).checkBox.setChecked(true);

            }

        }

    }
    /**
     * Maps each stored record into a PartItem and appends it to items. Appending means calling
     * this twice would duplicate entries. With no stored records, items stays empty.
     */
    private void loadItems() {

        final RecycleBinDatabase database = RecycleBinDatabase.Companion.getDatabase(this);
        try {
            List<PartRecord> recycleItems = database.getRecycleBinDao().getAllItems();
            if (!recycleItems.isEmpty()) {
                for (PartRecord item : recycleItems) {
                    PartItem partItem = new PartItem(item.getTitle(), item.getTime(), item.getCategory(),
                            item.getDate(), item.getContent(), item.getId(), item.getColor());
                    items.add(partItem);
                }
            }
        } finally {
            // The database instance is cleared even if reading the records throws.
            RecycleBinDatabase.Companion.clearInstance();
        }

    }

}
