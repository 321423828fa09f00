/*
 * Handles the pencil seek bar: each progress change, whether from the user or from code, is shown
 * in the label and saved under the pencil size key.
 */
package com.evnedor.notebook.views;

import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class PencilSizeListener implements SeekBar.OnSeekBarChangeListener {
    final TextView view;
    final SharedPreferences preferences;

    PencilSizeListener(TextView view, SharedPreferences preferences) {
        this.view = view;
        this.preferences = preferences;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        this.view.setText(String.valueOf(progress));
        // apply() commits in the background, so every step of a drag is saved, not only the final
        // value.
        this.preferences.edit().putInt("sp_drawing_pencil_size", progress).apply();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
    }
}
