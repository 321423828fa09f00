/*
 * Presents a grid of cover images and returns the chosen one to the caller as a 1-based number.
 * CoverImageAdapter supplies one ImageView per entry of a fixed ten-entry array of cover resource
 * ids. Tapping a cell calls onCoverChosen, which puts position + 1 under in_cover_selected on the
 * launching intent. It then sets that intent as the RESULT_OK result and finishes.
 */
package tormemex.ss.lib.notebookshared;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityCoverSelectionGrid extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(NotebookLayouts.activityCoverSelectionGrid);
        GridView gridView = findViewById(NotebookViewIds.coverGrid);
        gridView.setAdapter(new CoverImageAdapter(this));
        gridView.setOnItemClickListener((AdapterView<?> adapterView, View view, int position, long id) -> {
            onCoverChosen(adapterView, view, position, id);
        });


    }

    private void onCoverChosen(AdapterView<?> adapterView, View view,
                               int position, long itemId) {
        Intent intent = getIntent();
        // Adding 1 makes the first cell 1: for example, the third cell (position 2) returns 3. The
        // caller has to map the number back with the same offset and the order of coverResIds.
        intent.putExtra("in_cover_selected", position + 1);
        // The launching intent is sent back carrying the added extra.
        setResult(RESULT_OK, intent);
        finish();
    }

    static class CoverImageAdapter extends BaseAdapter {
        private final Context context;
        /**
         * Array order fixes the returned number: index i is reported as cover i + 1.
         */
        private final Integer[] coverResIds;

        CoverImageAdapter(Context c) {
            coverResIds = new Integer[]{SharedColorIds.cover1,
                    SharedColorIds.cover2,
                    SharedColorIds.cover3,
                    SharedColorIds.cover4,
                    SharedColorIds.cover5,
                    SharedColorIds.cover6,
                    SharedColorIds.cover7,
                    SharedColorIds.cover8,
                    SharedColorIds.cover9,
                    SharedColorIds.cover10};
            context = c;
        }

        public int getCount() {
            // Ten cells, one per array entry.
            return coverResIds.length;
        }

        public Object getItem(int position) {
            // No item object or distinct id is offered; onCoverChosen uses only the position.
            return null;
        }


        public long getItemId(int position) {
            return 0;
        }

        // create a new ImageView for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A recycled cell already has its size, crop and padding, so only the image is set
            // again below.
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                imageView = new ImageView(context);
                // Fixed cells of 200 by 260 pixels, inset by 8 pixels and cropped to fill.
                imageView.setLayoutParams(new AbsListView.LayoutParams(200, 260));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(8, 8, 8, 8);
            } else {
                imageView = (ImageView) convertView;
            }

            imageView.setImageResource(coverResIds[position]);
            return imageView;
        }
    }

}
