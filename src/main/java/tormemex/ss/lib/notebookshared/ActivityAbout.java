/*
 * Shows an about screen whose version text and branding come from the launching intent. in_app_ver
 * replaces the version label, and in_app selects the Pro or Free name and logo when it matches one
 * of two exact strings. Without these extras the layout's defaults stay. The close button, found
 * through findCachedView, finishes the activity.
 */
package tormemex.ss.lib.notebookshared;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

public final class ActivityAbout extends AppCompatActivity {
    private HashMap viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(NotebookLayouts.activityAbout);

        TextView tvVersion = findViewById(NotebookViewIds.tvVersion);
        TextView tvAppName = findViewById(NotebookViewIds.tvAppName);
        ImageView imageViewLogo = findViewById(NotebookViewIds.ivLogo);

        if (getIntent().hasExtra("in_app_ver")) {
            tvVersion.setText(getIntent().getStringExtra("in_app_ver"));
        }

        if (getIntent().hasExtra("in_app")) {
            // The comparison is exact and case-sensitive, and any other value leaves the name and
            // logo unchanged. Putting the constant first makes a null extra compare as false.
            if ("NoteBook Pro".equals(getIntent().getStringExtra("in_app"))) {
                tvAppName.setText(NotebookStrings.appNamePro);
                imageViewLogo.setImageResource(SharedDrawableIds.logoPro);
            }

            if ("NoteBook Free".equals(getIntent().getStringExtra("in_app"))) {
                tvAppName.setText(NotebookStrings.appNameFree);
                imageViewLogo.setImageResource(SharedDrawableIds.logoFree);
            }
        }

        ((Button) this.findCachedView(NotebookViewIds.buttonClose)).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        ActivityAbout.this.finish();
                    }
                });
    }

    /**
     * Memoizes findViewById per id in a map created on first use; a null result is stored but
     * still misses on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        Object cached = this.viewCache.get(id);
        if (cached == null) {
            View view = this.findViewById(id);
            this.viewCache.put(id, view);
            cached = view;
        }

        return (View) cached;
    }
}
