/*
 * Names nine R.layout resources as int constants, mixing camelCase and snake_case field names.
 */
package res;

import com.evnedor.notebook.R;

/** Resource ids of com.evnedor.notebook.R under the names this code uses. */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int activityCoverSelectionGrid = R.layout.activity_cover_selection_grid;
    public static final int activityCreateBook = R.layout.activity_create_book;
    public static final int activityFreeVsPro = R.layout.activity_free_vs_pro;
    public static final int activitySettings = R.layout.activity_settings;
    public static final int activity_preference_book_shelf = R.layout.activity_preference_book_shelf;
    public static final int activity_search_note = R.layout.activity_search_note;
    public static final int part_item = R.layout.part_item;
    public static final int row_list_view = R.layout.row_list_view;
    /**
     * sortItem reads R.layout.sort_item. The other camelCase fields likewise drop the underscores
     * of their resource names.
     */
    public static final int sortItem = R.layout.sort_item;
}
