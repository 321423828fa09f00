/*
 * A legacy android.preference entry that shows a title, a seek bar and the bar's current number,
 * and stores that number as an int under the preference key. onCreateView inflates the custom row,
 * reads the saved value (0 when absent) into both the label and the bar, and registers itself as
 * the bar's listener. From then on, each progress change updates the label and writes the value.
 */
package tormemex.corp.notebook.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import tormemex.corp.notebook.R;

import java.util.Locale;

public class SeekBarPreference extends Preference implements
        SeekBar.OnSeekBarChangeListener {
    private TextView valueText;

    public SeekBarPreference(Context context) {
        super(context);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }


    @Override
    protected View onCreateView(ViewGroup parent) {
        // The view returned by super is discarded; the whole row comes from pref_seekbar.
        super.onCreateView(parent);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater.inflate(R.layout.pref_seekbar, parent, false);
        valueText = (TextView) layout.findViewById(R.id.textValue);
        ((TextView) layout.findViewById(R.id.textTitle)).setText(getTitle());
        SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setContentDescription("font");
        int progress = getSharedPreferences().getInt(getKey(), 0);
        valueText.setText(String.format(Locale.getDefault(), "%d", progress));
        // The listener is already attached, so if this changes the bar's progress,
        // onProgressChanged fires and writes back the same value.
        seekBar.setProgress(progress);
        return layout;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // valueText is assigned in onCreateView, which has to run before any callback. Values are
        // written during the drag, not only on release.
        valueText.setText(String.format(Locale.getDefault(), "%d", progress));
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(getKey(), progress);
        editor.apply();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


}
