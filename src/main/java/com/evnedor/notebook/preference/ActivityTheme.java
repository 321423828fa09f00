/*
 * Theme editor. It loads saved colours from sp_theme into a preview editor and lets the user
 * switch to black or white presets or, in the pro package, pick the background, line or text
 * colour; save stores all three as JSON. The picker keys record which key was pressed in
 * selectedViewId, and onColorSelected uses it to decide what the chosen colour changes. The
 * background is tracked in selectedColor because save reads it from that field, while text and
 * line colours are read back from the editor.
 */
package com.evnedor.notebook.preference;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import bindings.KeypadBinding;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import app.reminder.ThemeJson;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import res.StringRes;

import app.notes.model.AppHelper;

public final class ActivityTheme extends androidx.appcompat.app.AppCompatActivity implements ColorPickerDialogListener {
    private KeypadBinding binding;
    /**
     * Id of the key that last opened the colour picker; it stays 0 until such a key is pressed.
     */
    private int selectedViewId;
    // Opaque white, the default theme's background, until a saved or chosen one replaces it.
    private int selectedColor = Color.WHITE;
    /**
     * Set in loadTheme from the package name and checked by each picker key.
     */
    private boolean isProVersion;
    private final AppHelper themeHelper = new AppHelper();

    /**
     * Theme JSON holds background, line and text colours. With no saved theme the editor keeps its
     * defaults and selectedColor stays the default white.
     */
    private final void loadTheme() {
        // Custom colours can only be picked in the pro build
        if ("com.example.notebook.pro".equals(getPackageName())) {
            isProVersion = true;
        } else {
            isProVersion = false;
        }
        SharedPreferences spp = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // The null default tells a theme that was never saved apart from a saved one.
        String themeJson = spp.getString("sp_theme",null);
        ThemeJson tj = new ThemeJson();
        if (null != themeJson) {
            // The background is also copied into selectedColor, so saving without changes keeps
            // the stored background instead of white.
            selectedColor = tj.getBackgroundColor(themeJson);
            binding.editor.setBackgroundColor(tj.getBackgroundColor(themeJson));
            binding.editor.setTextColor(tj.getTextColor(themeJson));
            binding.editor.getLinePaint().setColor(tj.getLineColor(themeJson));

        }
    }

    private final void setupClickListeners() {
        // Keys: key2 background, key4 line, key5 text, key1 black preset, key7 white preset, key3
        // cancel, key6 save.
        binding.key2Button.setOnClickListener((view) -> onBackgroundColorClick(this, view));
        binding.key4Button.setOnClickListener((view) -> onLineColorClick(this, view));
        binding.key5Button.setOnClickListener((view) -> onTextColorClick(this, view));
        binding.key1Button.setOnClickListener((view) -> onBlackThemeClick(this, view));
        binding.key7Button.setOnClickListener((view) -> onWhiteThemeClick(this, view));
        binding.key3Button.setOnClickListener((view) -> onCancelClick(this, view));
        binding.key6Button.setOnClickListener((view) -> onSaveThemeClick(this, view));
    }

    /**
     * Records which button opened the picker so onColorSelected knows which colour to change.
     * Without the pro package it opens the free-version screen instead.
     */
    private static final void onBackgroundColorClick(ActivityTheme this$0, View v) {
        if (this$0.isProVersion) {
            this$0.selectedViewId = v.getId();
            // The picker always opens at red, not at the current colour; the choice comes back
            // through onColorSelected.
            ColorPickerDialog.newBuilder().setColor(Color.RED).show(this$0);
        } else {
            this$0.themeHelper.openFreeVersionActivity(this$0);
        }
    }

    /**
     * Same flow as the background key; only the recorded id differs.
     */
    private static final void onLineColorClick(ActivityTheme this$0, View v) {
        if (this$0.isProVersion) {
            this$0.selectedViewId = v.getId();
            ColorPickerDialog.newBuilder().setColor(Color.RED).show(this$0);
        } else {
            this$0.themeHelper.openFreeVersionActivity(this$0);
        }
    }

    /**
     * Same flow again; onColorSelected tells this key apart by its id.
     */
    private static final void onTextColorClick(ActivityTheme this$0, View v) {
        if (this$0.isProVersion) {
            this$0.selectedViewId = v.getId();
            ColorPickerDialog.newBuilder().setColor(Color.RED).show(this$0);
        } else {
            this$0.themeHelper.openFreeVersionActivity(this$0);
        }
    }

    private static final void onBlackThemeClick(ActivityTheme this$0, View view) {
        // Opaque black background with opaque white text and lines.
        this$0.selectedColor = Color.BLACK;
        this$0.binding.editor.setBackgroundColor(this$0.selectedColor);
        this$0.binding.editor.setTextColor(Color.WHITE);
        this$0.binding.editor.getLinePaint().setColor(Color.WHITE);
        // invalidate is needed because changing the line paint does not redraw the view by itself.
        this$0.binding.editor.invalidate();
    }

    private static final void onWhiteThemeClick(ActivityTheme this$0, View view) {
        this$0.selectedColor = Color.WHITE;
        this$0.binding.editor.setBackgroundColor(Color.WHITE);
        this$0.binding.editor.setTextColor(Color.BLACK);
        // White preset: black text with blue lines.
        this$0.binding.editor.getLinePaint().setColor(Color.BLUE);
        this$0.binding.editor.invalidate();
    }

    private static final void onCancelClick(ActivityTheme this$0, View view) {
        // Leaves without writing anything, so the preview changes are dropped.
        this$0.finish();
    }

    private static final void onSaveThemeClick(ActivityTheme this$0, View view) {
        SharedPreferences spp = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this$0.getApplicationContext());
        SharedPreferences.Editor spe = spp.edit();
        ThemeJson themeJson = new ThemeJson();
        // Background comes from selectedColor; text and line colours come from the editor's
        // current state. apply updates the in-memory preferences at once and writes to disk in the
        // background.
        spe.putString("sp_theme",themeJson.toJsonString(this$0.selectedColor, this$0.binding.editor.getCurrentTextColor(), this$0.binding.editor.getLinePaint().getColor())).apply();
        this$0.finish();
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = KeypadBinding.inflate(getLayoutInflater());
        this.setContentView(binding.getRoot());
        this.setTitle(StringRes.title_theme);
        // Must run after binding is assigned, because loadTheme writes to binding.editor.
        this.loadTheme();
        this.setupClickListeners();
    }

    public void onColorSelected(int dialogId, int color) {
        // Uses the key recorded when the picker opened. Only a background choice updates
        // selectedColor, and only a line change needs invalidate to redraw.
        if (selectedViewId == binding.key2Button.getId()) {
            binding.editor.setBackgroundColor(color);
            selectedColor = color;
        } else if (selectedViewId == binding.key5Button.getId()) {
            binding.editor.setTextColor(color);
        } else if (selectedViewId == binding.key4Button.getId()) {
            binding.editor.getLinePaint().setColor(color);
            binding.editor.invalidate();
        }
    }
}
