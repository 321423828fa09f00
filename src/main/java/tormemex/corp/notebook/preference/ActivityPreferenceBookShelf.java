/*
 * Lets the user pick a bookshelf style from a radio group whose checked button id is kept under
 * key_book_shelf_style. onCreate checks the saved id, or the first shelf button when none is
 * saved, before attaching BookShelfStyleListener. That order means the restore itself writes
 * nothing, and only later user changes are persisted.
 */
package tormemex.corp.notebook.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import tormemex.corp.notebook.R;

public final class ActivityPreferenceBookShelf extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        setContentView(R.layout.activity_preference_book_shelf);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group_book_shelf);

        // The stored value is a button view id, not a position in the group.
        radioGroup.check(preferences.getInt("key_book_shelf_style", R.id.radioButton_shelf_1));
        radioGroup.setOnCheckedChangeListener(new BookShelfStyleListener(preferences));
    }


}
