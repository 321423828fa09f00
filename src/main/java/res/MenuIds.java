package res;

import com.evnedor.notebook.R;

/** Resource ids of com.evnedor.notebook.R under the names this code uses. */
public final class MenuIds {
    private MenuIds() {
    }

    public static final int sortMenu = R.menu.sort_menu;
    public static final int textEditorMenu = R.menu.text_editor_menu;
}
