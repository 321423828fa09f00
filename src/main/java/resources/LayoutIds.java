package resources;

import com.evnedor.notebook.R;

/** Resource ids of com.evnedor.notebook.R under the names this code uses. */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int ACTIVITY_DRAWING_SETTING = R.layout.activity_drawing_setting;
}
