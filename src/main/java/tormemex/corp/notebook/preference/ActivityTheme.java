/*
 * Lets the user preview and save a note color theme on a LinedEditText sample: background, text
 * and ruled-line colors. On create, loadSavedTheme decodes the sp_theme string with
 * ThemeColorCodec and applies all three colors to the sample. The black and white buttons then set
 * fixed colors on the sample and record the background in selectedColor. Save encodes
 * selectedColor plus the sample's current text and line colors back into sp_theme and closes,
 * while Cancel closes without writing.
 */
package tormemex.corp.notebook.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import tormemex.corp.notebook.R;
import tormemex.corp.notebook.ViewIds;
import tormemex.ss.lib.notebookshared.theme.ThemeColorCodec;
import tormemex.ss.lib.notebookshared.views.LinedEditText;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.util.HashMap;

public final class ActivityTheme extends AppCompatActivity implements ColorPickerDialogListener {
    /**
     * Map from view id to found view, created on first use and shared by every listener through
     * findCachedView.
     */
    private HashMap viewCache;
    /**
     * Background color to save. It stays -1, opaque white like the default theme, if no theme was
     * stored and neither theme button is pressed before Save.
     */
    private int selectedColor = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        // Loading comes before wiring the buttons, so the sample shows the stored theme until a
        // button is pressed.
        this.loadSavedTheme();
        this.setupButtonListeners();
    }


    private void loadSavedTheme() {
        // A missing key yields null, which leaves selectedColor at its default and the sample at
        // the layout's own colors.
        String tc = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString("sp_theme", null);
        ThemeColorCodec tcc=new ThemeColorCodec();
        if (tc != null) {
            // selectedColor has to mirror the stored background, because Save takes the background
            // from this field rather than from the view.
            this.selectedColor = tcc.parseBackgroundColor(tc);
            ((LinedEditText) this.findCachedView(ViewIds.linedEditText)).
                    setBackgroundColor(tcc.parseBackgroundColor(tc));
            ((LinedEditText) this.findCachedView(ViewIds.linedEditText)).
                    setTextColor(tcc.parseTextColor(tc));

            ((LinedEditText) this.findCachedView(ViewIds.linedEditText)).
                    linePaint.setColor(tcc.parsePaintColor(tc));
        }
    }

    private void setupButtonListeners() {
        ((Button) this.findCachedView(ViewIds.buttonBlackTheme)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // ARGB ints: an opaque black background (-16777216), with opaque white (-1) for
                // the lines and the text.
                selectedColor = -16777216;
                ((LinedEditText) ActivityTheme.this.findCachedView(ViewIds.linedEditText)).setBackgroundColor(-16777216);
                ((LinedEditText) ActivityTheme.this.findCachedView(ViewIds.linedEditText)).
                        linePaint.setColor(-1);
                ((LinedEditText) ActivityTheme.this.findCachedView(ViewIds.linedEditText)).setTextColor(-1);


            }
        });
        ((Button) this.findCachedView(ViewIds.buttonWhiteTheme)).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Opaque white background, opaque black text (-16777216) and opaque blue
                        // lines (-16776961), as ARGB ints.
                        selectedColor = -1;
                        ((LinedEditText) ActivityTheme.this.findCachedView(ViewIds.linedEditText)).
                                setBackgroundColor(-1);
                        ((LinedEditText) ActivityTheme.this.findCachedView(ViewIds.linedEditText)).
                                setTextColor(-16777216);
                        ((LinedEditText) ActivityTheme.this.findCachedView(ViewIds.linedEditText)).
                                linePaint.setColor(-16776961);
                    }
                });
        ((Button) this.findCachedView(ViewIds.buttonCancel)).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        ActivityTheme.this.finish();
                    }
                });
        ((Button) this.findCachedView(ViewIds.buttonSave)).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                                ActivityTheme.this.
                                        getApplicationContext()).
                                edit();
                        ThemeColorCodec tcc=new ThemeColorCodec();
                        // Text and line colors are read back from the sample, so they reflect the
                        // last button pressed, or the loaded theme if no button was pressed.
                        String themeSetted = tcc.encode(ActivityTheme.this.
                                selectedColor, ((LinedEditText)
                                ActivityTheme.this.findCachedView(ViewIds.linedEditText)).getCurrentTextColor(),
                                ((LinedEditText) ActivityTheme.this.findCachedView(ViewIds.linedEditText)).linePaint.getColor());
                        // apply queues the write asynchronously, and finish does not wait for it.
                        editor.putString("sp_theme", themeSetted).apply();
                        ActivityTheme.this.finish();
                    }
                });
    }

    /**
     * Same per-id memoizing lookup as the other screens; a null result is cached but still counts
     * as a miss.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        Object cached = this.viewCache.get(id);
        if (cached == null) {
            View view = this.findViewById(id);
            this.viewCache.put(id, view);
            cached = view;
        }

        return (View) cached;
    }

    /**
     * Picker results do nothing here; only the two theme buttons change selectedColor.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {

    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }
}
