/*
 * Gives the view ids of the app's generated R class under the names this code uses, so activities
 * and adapters find their views through one holder. Most fields copy the R.id field of the same
 * name. The seven optionButton fields are the exception: they map to R.id fields with different
 * names.
 */
package s1;

import com.evnedor.notebook.R;

/** Resource ids of com.evnedor.notebook.R under the names this code uses. */
public final class IdRes {
    /**
     * The private constructor stops instances; the class only holds static ids.
     */
    private IdRes() {
    }

    /**
     * Each id is used with findViewById inside the layout that declares it, so a rename in the
     * layout XML must also change the R field named here.
     */
    public static final int appBar = R.id.appBar;
    public static final int appBarRecyclerView = R.id.appBarRecyclerView;
    public static final int editNoteBodyInput = R.id.editNoteBodyInput;
    public static final int editNoteCategoryInput = R.id.editNoteCategoryInput;
    public static final int editNoteCategoryLabel = R.id.editNoteCategoryLabel;
    public static final int editNoteCategorySpinner = R.id.editNoteCategorySpinner;
    public static final int editNoteExplanation = R.id.editNoteExplanation;
    public static final int editNotePlaceholder = R.id.editNotePlaceholder;
    public static final int editNoteSaveButton = R.id.editNoteSaveButton;
    public static final int editNoteTitleInput = R.id.editNoteTitleInput;
    public static final int editNoteTitleLabel = R.id.editNoteTitleLabel;
    public static final int editNoteWordsLabel = R.id.editNoteWordsLabel;
    /**
     * key1 to key7 are seven separate ids, kept in the same numeric order as the R fields they
     * copy.
     */
    public static final int key1 = R.id.key1;
    public static final int key2 = R.id.key2;
    public static final int key3 = R.id.key3;
    public static final int key4 = R.id.key4;
    public static final int key5 = R.id.key5;
    public static final int key6 = R.id.key6;
    public static final int key7 = R.id.key7;
    public static final int keypadEditor = R.id.keypadEditor;
    public static final int listItemRecyclerView = R.id.listItemRecyclerView;
    public static final int listRecyclerView = R.id.listRecyclerView;
    public static final int noteEditor = R.id.noteEditor;
    /**
     * optionButton1 to optionButton7 take their values from rb_font_default and then rb_font_1 to
     * rb_font_6, in that order. So optionButton2 is R.id.rb_font_1, and optionButtonN is
     * rb_font_(N-1) for N from 2 to 7. Code that computes a button from an index must use this
     * offset of one.
     */
    public static final int optionButton1 = R.id.rb_font_default;
    public static final int optionButton2 = R.id.rb_font_1;
    public static final int optionButton3 = R.id.rb_font_2;
    public static final int optionButton4 = R.id.rb_font_3;
    public static final int optionButton5 = R.id.rb_font_4;
    public static final int optionButton6 = R.id.rb_font_5;
    public static final int optionButton7 = R.id.rb_font_6;
    /**
     * optionGroup is a separate id from the seven option buttons above. Code that reads the chosen
     * button gets back one of those seven values.
     */
    public static final int optionGroup = R.id.optionGroup;
    public static final int optionsButton = R.id.optionsButton;
    public static final int optionsFirstCheckBox = R.id.optionsFirstCheckBox;
    public static final int optionsFirstLabel = R.id.optionsFirstLabel;
    public static final int optionsSecondCheckBox = R.id.optionsSecondCheckBox;
    public static final int optionsSecondLabel = R.id.optionsSecondLabel;
    public static final int optionsThirdCheckBox = R.id.optionsThirdCheckBox;
    public static final int progressActionButton = R.id.progressActionButton;
    public static final int progressBar = R.id.progressBar;
    public static final int relativeRecyclerView = R.id.relativeRecyclerView;
    /**
     * sectionHeader1 to sectionHeader7 follow the same one-to-one numbering as the R fields of the
     * same names.
     */
    public static final int sectionHeader1 = R.id.sectionHeader1;
    public static final int sectionHeader2 = R.id.sectionHeader2;
    public static final int sectionHeader3 = R.id.sectionHeader3;
    public static final int sectionHeader4 = R.id.sectionHeader4;
    public static final int sectionHeader5 = R.id.sectionHeader5;
    public static final int sectionHeader6 = R.id.sectionHeader6;
    public static final int sectionHeader7 = R.id.sectionHeader7;
    /**
     * The settings ids keep their R names. Only the optionButton group above is renamed.
     */
    public static final int settingsEnabledCheckBox = R.id.settingsEnabledCheckBox;
    public static final int settingsFirstButton = R.id.settingsFirstButton;
    public static final int settingsSecondButton = R.id.settingsSecondButton;
    public static final int settingsSecondCheckBox = R.id.settingsSecondCheckBox;
    public static final int settingsSummary = R.id.settingsSummary;
    public static final int settingsThirdButton = R.id.settingsThirdButton;
    public static final int settingsTitle = R.id.settingsTitle;
    /**
     * The stats ids each mirror the R.id field of the same name.
     */
    public static final int statsActionButton = R.id.statsActionButton;
    public static final int statsCaptionText = R.id.statsCaptionText;
    public static final int statsDetailText = R.id.statsDetailText;
    public static final int statsFooterText = R.id.statsFooterText;
    public static final int statsHeaderText = R.id.statsHeaderText;
    public static final int statsIconImage = R.id.statsIconImage;
    public static final int statsSubtitleText = R.id.statsSubtitleText;
    public static final int statsTitleText = R.id.statsTitleText;
    public static final int statsValueText = R.id.statsValueText;
}
