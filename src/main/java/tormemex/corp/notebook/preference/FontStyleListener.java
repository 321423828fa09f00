/*
 * Saves each newly checked font radio-button id under key_font in the given preferences. The write
 * goes through apply, so it is asynchronous.
 */
package tormemex.corp.notebook.preference;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

final class FontStyleListener implements RadioGroup.OnCheckedChangeListener {
    final SharedPreferences preferences;

    FontStyleListener(SharedPreferences sharedPreferences) {
        this.preferences = sharedPreferences;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int id) {
        preferences.edit().putInt("key_font", id).apply();
    }

}
