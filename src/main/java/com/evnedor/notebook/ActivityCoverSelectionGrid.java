/*
 * Lets the user pick one of 35 preset book covers from a grid and returns the choice to the
 * activity that started it. CoverAdapter maps each grid position to a drawable in its covers array
 * and reuses ImageViews when the grid supplies one. Tapping a cell puts the cover number, counted
 * from 1, into the launching intent and finishes with RESULT_OK. Leaving through Up finishes
 * without setting a result, so the caller gets the canceled result and ignores it.
 */
package com.evnedor.notebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import res.DrawableRes;
import res.IdRes;
import res.LayoutIds;
import res.StringRes;

public final class ActivityCoverSelectionGrid extends AppCompatActivity {
    /**
     * The intent that started this activity is reused as the result data. Only position is used,
     * so position n in CoverAdapter's covers must be the drawable that the caller finds under
     * number n + 1. For example, the third cell returns 3.
     */
    private static final void selectCover(ActivityCoverSelectionGrid activity, AdapterView<?> adapterView, View v, int position, long l) {
        Intent intent = activity.getIntent();
        // grid positions start at 0, cover numbers at 1
        intent.putExtra("in_cover_selected", position + 1);
        // ActivityCreateBook only applies the cover on RESULT_OK and looks up the
        // drawable named book_cover plus the number.
        activity.setResult(RESULT_OK, intent);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activityCoverSelectionGrid);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        this.setTitle(StringRes.selectCoverTitle);
        GridView gridView = this.findViewById(IdRes.coverGrid);
        gridView.setAdapter(new CoverAdapter(this));
        final ActivityCoverSelectionGrid grid = this;
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View v, int position, long l) {
                ActivityCoverSelectionGrid.selectCover(grid, adapterView, v, position, l);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // No result is set here, so the caller receives RESULT_CANCELED and keeps its current
        // cover.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * getItem and getItemId return placeholders, because neither the grid nor selectCover needs
     * them; selection relies only on position.
     */
    public static final class CoverAdapter extends BaseAdapter {
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // When convertView is null there is no view to reuse, so a new 200 by 260 pixel cell
            // is built. A reused view already has its size, scale type and padding and only needs
            // its image replaced.
            if (convertView == null) {
                imageView = new ImageView(context);
                imageView.setLayoutParams(new AbsListView.LayoutParams(200, 260));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(8, 8, 8, 8);
            } else {
                imageView = (ImageView)convertView;
            }

            // The grid asks only for positions from 0 to getCount() - 1, so the index always falls
            // inside covers.
            imageView.setImageResource(covers[position]);
            return imageView;
        }

        @Override
        public int getCount() {
            // covers holds 35 entries, so the grid shows 35 cells.
            return covers.length;
        }

        /**
         * Used only as the context for creating new ImageViews.
         */
        private final Context context;
        private final Integer[] covers;

        public CoverAdapter(Context mContext) {
            super();
            context = mContext;
            covers = new Integer[]{DrawableRes.bookCover1,
                   DrawableRes.bookCover2, DrawableRes.bookCover3, DrawableRes.bookCover4,
                   DrawableRes.bookCover5, DrawableRes.bookCover6, DrawableRes.bookCover7,
                   DrawableRes.bookCover8, DrawableRes.bookCover9, DrawableRes.bookCover10,
                   DrawableRes.bookCover11, DrawableRes.bookCover12, DrawableRes.bookCover13,
                   DrawableRes.bookCover14, DrawableRes.bookCover15, DrawableRes.bookCover16,
                   DrawableRes.bookCover17, DrawableRes.bookCover18, DrawableRes.bookCover19,
                   DrawableRes.bookCover20, DrawableRes.bookCover21, DrawableRes.bookCover22,
                   DrawableRes.bookCover23, DrawableRes.bookCover24, DrawableRes.bookCover25,
                   DrawableRes.bookCover26, DrawableRes.bookCover27, DrawableRes.bookCover28,
                   DrawableRes.bookCover29, DrawableRes.bookCover30, DrawableRes.bookCover31,
                   DrawableRes.bookCover32, DrawableRes.bookCover33, DrawableRes.bookCover34, DrawableRes.bookCover35};
        }
    }
}
