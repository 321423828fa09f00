package resource;

import com.evnedor.notebook.R;

/** Resource ids of com.evnedor.notebook.R under the names this code uses. */
public final class BackgroundRes {
    private BackgroundRes() {
    }

    public static final int selectedTool = R.drawable.selected_tool;
    public static final int toolbar = R.drawable.toolbar;
}
