/*
 * Settings screen with radio buttons for the bookshelf style. It checks the saved choice on open
 * and writes each new selection to the default shared preferences under key_book_shelf_style. The
 * up arrow closes the screen.
 */
package com.evnedor.notebook.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioGroup;

import androidx.preference.PreferenceManager;

import androidx.appcompat.app.ActionBar;

import res.IdRes;
import res.LayoutIds;
import res.StringRes;

public final class ActivityPreferenceBookShelf extends androidx.appcompat.app.AppCompatActivity {
    private static void saveBookShelfStyle(SharedPreferences sp, RadioGroup radioGroup, int checkedId) {
        // Stores the checked view id itself, not a position, so saved values stay meaningful only
        // while the layout keeps the same ids. apply writes in the background.
        sp.edit().putInt("key_book_shelf_style", checkedId).apply();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        this.setContentView(LayoutIds.activity_preference_book_shelf);
        ActionBar homeActionBar = this.getSupportActionBar();
        if (null != homeActionBar) {
            homeActionBar.setDisplayHomeAsUpEnabled(true);
        }

        ActionBar titleActionBar = this.getSupportActionBar();
        if (null != titleActionBar) {
            titleActionBar.setTitle(StringRes.title_book_shelf);
        }

        RadioGroup radioGroup = this.findViewById(IdRes.radio_group_book_shelf);
        // With nothing saved, the default button is checked. The check runs before the listener is
        // attached, so showing the stored value does not write it back.
        radioGroup.check(sp.getInt("key_book_shelf_style", IdRes.radio_book_shelf_default));
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> saveBookShelfStyle(sp, group, checkedId));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled above; pressing it just finishes the activity.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
