package resource;

import com.evnedor.notebook.R;

/** Resource ids of com.evnedor.notebook.R under the names this code uses. */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int menuLayout = R.layout.menu_layout;
}
