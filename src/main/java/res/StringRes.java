/*
 * Maps string resources to int constants, each equal to the R.string field of the same name. Pass
 * one to Context.getString or TextView.setText to get the text for the current locale. Another
 * StringRes, in package app.res, holds a different set of ids, so the import decides which class
 * is meant.
 */
package res;

import com.evnedor.notebook.R;

/** Resource ids of com.evnedor.notebook.R under the names this code uses. */
public final class StringRes {
    /**
     * Private constructor: the class only holds static constants and is never instantiated.
     */
    private StringRes() {
    }

    /**
     * Fields are in ASCII order of their names, so a capital letter sorts before an underscore;
     * for example, emptyTitleMessage comes before empty_note. Placing a new field by the same rule
     * keeps the list searchable.
     */
    public static final int aboutTextFree = R.string.aboutTextFree;
    public static final int aboutTextPro = R.string.aboutTextPro;
    public static final int aboutTitle = R.string.aboutTitle;
    /**
     * The backup group is backup, backup_and_restore, backup_failed and no_backup. The restore
     * entries further down, restore through restoring, form their own group.
     */
    public static final int backup = R.string.backup;
    public static final int backup_and_restore = R.string.backup_and_restore;
    public static final int backup_failed = R.string.backup_failed;
    public static final int cancel = R.string.cancel;
    public static final int cannot_delete_empty_note = R.string.cannot_delete_empty_note;
    public static final int chooseLanguage = R.string.chooseLanguage;
    public static final int createBookTitle = R.string.createBookTitle;
    /**
     * The deletion texts are delete, delete_message, delete_title, delete_notes_message,
     * delete_notes_title and notes_deleted, with cannot_delete_empty_note above them.
     */
    public static final int delete = R.string.delete;
    public static final int delete_message = R.string.delete_message;
    public static final int delete_notes_message = R.string.delete_notes_message;
    public static final int delete_notes_title = R.string.delete_notes_title;
    public static final int delete_title = R.string.delete_title;
    public static final int done = R.string.done;
    public static final int drawings = R.string.drawings;
    public static final int emptyTitleMessage = R.string.emptyTitleMessage;
    public static final int empty_note = R.string.empty_note;
    public static final int error = R.string.error;
    public static final int exportPdf = R.string.exportPdf;
    public static final int export_error = R.string.export_error;
    public static final int fingerDrawingLabel = R.string.fingerDrawingLabel;
    public static final int free = R.string.free;
    public static final int freeVsProTitle = R.string.freeVsProTitle;
    public static final int in_progress = R.string.in_progress;
    public static final int loadingMessage = R.string.loadingMessage;
    public static final int moveNoteTitle = R.string.moveNoteTitle;
    public static final int no_backup = R.string.no_backup;
    /**
     * no_item_selected and no_note_selected are separate resources with separate ids, so changing
     * one text leaves the other unchanged.
     */
    public static final int no_item_selected = R.string.no_item_selected;
    public static final int no_note_selected = R.string.no_note_selected;
    public static final int no_notes_found = R.string.no_notes_found;
    public static final int not_supported = R.string.not_supported;
    public static final int not_supported_message = R.string.not_supported_message;
    public static final int noteEditorTitle = R.string.noteEditorTitle;
    public static final int notes_deleted = R.string.notes_deleted;
    public static final int notes_label = R.string.notes_label;
    public static final int permissionMessage = R.string.permissionMessage;
    public static final int permissionTitle = R.string.permissionTitle;
    public static final int photoNoteLabel = R.string.photoNoteLabel;
    public static final int photos = R.string.photos;
    public static final int please_wait = R.string.please_wait;
    public static final int pro = R.string.pro;
    public static final int recycle_bin = R.string.recycle_bin;
    public static final int reminderTone = R.string.reminderTone;
    public static final int restore = R.string.restore;
    public static final int restore_failed = R.string.restore_failed;
    public static final int restore_message = R.string.restore_message;
    public static final int restore_success = R.string.restore_success;
    /**
     * The field name matches the R.string entry exactly. Renaming the field alone does not rename
     * the resource.
     */
    public static final int restore_summery = R.string.restore_summery;
    public static final int restore_title = R.string.restore_title;
    public static final int restoring = R.string.restoring;
    public static final int sameBookMessage = R.string.sameBookMessage;
    public static final int savedAt = R.string.savedAt;
    public static final int saved_to = R.string.saved_to;
    public static final int search_notes = R.string.search_notes;
    public static final int selectCoverTitle = R.string.selectCoverTitle;
    public static final int sendEmail = R.string.sendEmail;
    public static final int settings = R.string.settings;
    public static final int shareTitle = R.string.shareTitle;
    public static final int sortBooksTitle = R.string.sortBooksTitle;
    public static final int sortNotesTitle = R.string.sortNotesTitle;
    /**
     * title and the title_ fields are distinct resources; title_book_shelf, title_font and
     * title_theme each get their own id.
     */
    public static final int title = R.string.title;
    public static final int title_book_shelf = R.string.title_book_shelf;
    public static final int title_font = R.string.title_font;
    public static final int title_theme = R.string.title_theme;
    public static final int total_items = R.string.total_items;
    public static final int untitled = R.string.untitled;
}
