/*
 * Collects R.id values as int constants under the names this code uses: five action_ menu ids, ids
 * for book creation and cover picking, sort controls, book search, list row views, the shelf and
 * font radio buttons, and the settings container. Each field holds the value of the R.id field it
 * reads.
 */
package res;

import com.evnedor.notebook.R;

/** Resource ids of com.evnedor.notebook.R under the names this code uses. */
public final class IdRes {
    /**
     * Private constructor: the class only holds static constants and is never instantiated.
     */
    private IdRes() {
    }

    /**
     * The five action_ ids cover close, delete, deselect all, restore and select all.
     */
    public static final int action_close = R.id.action_close;
    public static final int action_delete = R.id.action_delete;
    public static final int action_deselect_all = R.id.action_deselect_all;
    public static final int action_restore = R.id.action_restore;
    public static final int action_select_all = R.id.action_select_all;
    public static final int bookCoverImage = R.id.bookCoverImage;
    public static final int bookTitleEdit = R.id.bookTitleEdit;
    public static final int btnSortDown = R.id.btnSortDown;
    public static final int btnSortUp = R.id.btnSortUp;
    public static final int cb_row_list_view = R.id.cb_row_list_view;
    public static final int colorButton = R.id.colorButton;
    public static final int coverGrid = R.id.coverGrid;
    public static final int createItemId = R.id.createItemId;
    public static final int et_search_book = R.id.et_search_book;
    public static final int fab_search_book = R.id.fab_search_book;
    public static final int ivSort = R.id.ivSort;
    public static final int iv_row_list_view = R.id.iv_row_list_view;
    public static final int openItemId = R.id.openItemId;
    public static final int pickCoverButton = R.id.pickCoverButton;
    public static final int pickImageButton = R.id.pickImageButton;
    /**
     * These two field names differ from their resources. radio_book_shelf_default reads
     * R.id.rb_shelf_default and radio_font_default reads R.id.rb_font_default, so search layouts
     * for the rb_ names.
     */
    public static final int radio_book_shelf_default = R.id.rb_shelf_default;
    public static final int radio_font_default = R.id.rb_font_default;
    public static final int radio_group_book_shelf = R.id.radio_group_book_shelf;
    public static final int resetItemId = R.id.resetItemId;
    public static final int rv_search_book = R.id.rv_search_book;
    public static final int saveButton = R.id.saveButton;
    public static final int saveItemId = R.id.saveItemId;
    public static final int settingsContainer = R.id.settingsContainer;
    public static final int tvSortCrDate = R.id.tvSortCrDate;
    public static final int tvSortTitle = R.id.tvSortTitle;
    public static final int tv_row_list_view_note = R.id.tv_row_list_view_note;
    public static final int tv_row_list_view_title = R.id.tv_row_list_view_title;
}
