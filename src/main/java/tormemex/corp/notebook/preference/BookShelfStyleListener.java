/*
 * Saves each newly checked bookshelf radio-button id under key_book_shelf_style in the given
 * preferences. The write goes through apply, so it is asynchronous.
 */
package tormemex.corp.notebook.preference;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

final class BookShelfStyleListener implements RadioGroup.OnCheckedChangeListener {
    final SharedPreferences preferences;

    BookShelfStyleListener(SharedPreferences sharedPreferences) {
        this.preferences = sharedPreferences;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int id) {
        preferences.edit().putInt("key_book_shelf_style", id).apply();
    }

}
