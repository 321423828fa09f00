/*
 * Font choice screen: a radio group is inflated through a view binding, shows the saved font
 * button, and stores each new choice under key_font in the default shared preferences.
 */
package com.evnedor.notebook.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.preference.PreferenceManager;

import bindings.RadioGroupBinding;

import res.IdRes;
import res.StringRes;

public final class ActivityPreferenceFont extends androidx.appcompat.app.AppCompatActivity {
    private RadioGroupBinding binding;

    private static final void saveFontStyle(SharedPreferences sp, RadioGroup radioGroup, int checkedId) {
        // The checked view id is saved as is, and apply writes it in the background.
        sp.edit().putInt("key_font", checkedId).apply();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = RadioGroupBinding.inflate(getLayoutInflater());
        this.setContentView(binding.getRoot());
        this.setTitle(StringRes.title_font);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // Falls back to the default font button when nothing is stored. The listener is attached
        // after check, so restoring the state does not re-save it.
        binding.optionGroup.check(sp.getInt("key_font", IdRes.radio_font_default));
        binding.optionGroup.setOnCheckedChangeListener((group, checkedId) -> saveFontStyle(sp, group, checkedId));
    }
}
