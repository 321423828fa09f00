/*
 * Gives the layout resource ids of the app's generated R class under camel-case names, for
 * inflation or setContentView. Each field copies the R.layout field whose snake-case name matches.
 * For example, editNoteLayout is R.layout.edit_note_layout.
 */
package s1;

import com.evnedor.notebook.R;

/** Resource ids of com.evnedor.notebook.R under the names this code uses. */
public final class LayoutIds {
    /**
     * The private constructor stops instances.
     */
    private LayoutIds() {
    }

    public static final int appBarListLayout = R.layout.app_bar_list_layout;
    public static final int editNoteLayout = R.layout.edit_note_layout;
    public static final int keypadLayout = R.layout.keypad_layout;
    public static final int listLayout = R.layout.list_layout;
    public static final int noteEditorLayout = R.layout.note_editor_layout;
    public static final int optionsLayout = R.layout.options_layout;
    public static final int progressButtonLayout = R.layout.progress_button_layout;
    public static final int radioGroupLayout = R.layout.radio_group_layout;
    public static final int relativeListItemLayout = R.layout.relative_list_item_layout;
    public static final int relativeListLayout = R.layout.relative_list_layout;
    public static final int settingsLayout = R.layout.settings_layout;
    public static final int statsLayout = R.layout.stats_layout;
}
