/*
 * Shows two seek bars for the pencil and rubber sizes used in drawing, seeded from the default
 * shared preferences, and writes each slider change straight back to those preferences so the
 * stored size tracks the slider. A label beside each bar shows its current number.
 */
package tormemex.ss.lib.notebookshared.views;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import tormemex.ss.lib.notebookshared.NotebookLayouts;
import tormemex.ss.lib.notebookshared.NotebookStrings;
import tormemex.ss.lib.notebookshared.NotebookViewIds;

public class ActivityDrawingSetting extends AppCompatActivity {

    /**
     * One editor is shared by both slider listeners, and each change is committed with apply,
     * which writes asynchronously without blocking the UI thread.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        editor = prefs.edit();

        setContentView(NotebookLayouts.activityDrawingSetting);

        setTitle(NotebookStrings.drawingSettingTitle);

        final SeekBar sbPencilSize = findViewById(NotebookViewIds.sbPencilSize);
        final SeekBar sbRubberSize = findViewById(NotebookViewIds.sbRubberSize);
        final TextView tvPencilValue = findViewById(NotebookViewIds.tvPencilValue);
        final TextView tvRubberValue = findViewById(NotebookViewIds.tvRubberValue);

        // Both sizes default to 0 when nothing has been stored yet, so a fresh install shows 0 in
        // the labels and on the bars.
        tvPencilValue.setText(String.valueOf(prefs.getInt("sp_drawing_pencil_size", 0)));
        tvRubberValue.setText(String.valueOf(prefs.getInt("sp_drawing_rubber_size", 0)));

        // The saved progress is set before any listener is attached, so restoring the value here
        // does not write it back to preferences.
        sbPencilSize.setProgress(prefs.getInt("sp_drawing_pencil_size", 0));
        sbRubberSize.setProgress(prefs.getInt("sp_drawing_rubber_size", 0));

        sbPencilSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvPencilValue.setText(String.valueOf(progress));
                // The value is stored whether the change came from the user or from code, because
                // fromUser is not checked; dragging from 3 to 7 stores each value the bar reports
                // on the way.
                editor.putInt("sp_drawing_pencil_size", progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sbRubberSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvRubberValue.setText(String.valueOf(progress));
                // Same pattern for the rubber size under its own key, so the two sizes are kept
                // apart.
                editor.putInt("sp_drawing_rubber_size", progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

}
