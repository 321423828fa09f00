/*
 * Restores the saved font choice, a checked radio-button id under key_font that defaults to the
 * default button, and then hands later changes to FontStyleListener. The listener is attached
 * after check, so the restore causes no write. Views are fetched through findCachedView, which
 * memoizes findViewById results per id.
 */
package tormemex.corp.notebook.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import tormemex.corp.notebook.R;
import tormemex.corp.notebook.ViewIds;

import java.util.HashMap;

public final class ActivityPreferenceFont extends AppCompatActivity {
    /**
     * Lazily created map from view id to found view, filled only by findCachedView.
     */
    private HashMap viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference_font);

        SharedPreferences preferences;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        ((RadioGroup) this.findCachedView(ViewIds.radioGroupFont)).
                check(preferences.getInt("key_font", R.id.radioButton_default));

        ((RadioGroup) this.findCachedView(ViewIds.radioGroupFont)).setOnCheckedChangeListener(new FontStyleListener(preferences));
    }

    /**
     * Looks a view up once and reuses it afterwards. A null lookup result is stored, but it reads
     * back as a miss, so the search repeats on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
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
