/*
 * Shows a screen where two seek bars set the pencil and rubber sizes, each paired with a text
 * label. Stored sizes from the default shared preferences seed both labels and bars, then one
 * listener per bar keeps its label and stored value in step.
 */
package com.evnedor.notebook.views;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import resources.IdRes;
import resources.LayoutIds;
import resources.StringRes;

public final class ActivityDrawingSetting extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        this.setContentView(LayoutIds.ACTIVITY_DRAWING_SETTING);
        this.setTitle(StringRes.TITLE_DRAWING_SETTING);

        SeekBar pencilSeekBar = this.findViewById(IdRes.PENCIL_SEEKBAR);
        SeekBar rubberSeekBar = this.findViewById(IdRes.RUBBER_SEEKBAR);
        TextView pencilSize = this.findViewById(IdRes.PENCIL_SIZE_TEXT);
        TextView rubberSize = this.findViewById(IdRes.RUBBER_SIZE_TEXT);

        // A key never stored reads as 0, so labels and bars start at 0 on first use.
        pencilSize.setText(String.valueOf(sp.getInt("sp_drawing_pencil_size", 0)));
        rubberSize.setText(String.valueOf(sp.getInt("sp_drawing_rubber_size", 0)));

        pencilSeekBar.setProgress(sp.getInt("sp_drawing_pencil_size", 0));
        rubberSeekBar.setProgress(sp.getInt("sp_drawing_rubber_size", 0));

        // Listeners are attached after setProgress, so seeding the bars fires no callback and
        // writes nothing back.
        pencilSeekBar.setOnSeekBarChangeListener(new PencilSizeListener(pencilSize, sp));
        rubberSeekBar.setOnSeekBarChangeListener(new RubberSizeListener(rubberSize, sp));
    }
}
