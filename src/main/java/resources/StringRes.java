package resources;

import com.evnedor.notebook.R;

/** Resource ids of com.evnedor.notebook.R under the names this code uses. */
public final class StringRes {
    private StringRes() {
    }

    public static final int TITLE_DRAWING_SETTING = R.string.title_drawing_setting;
    public static final int modifiedPlaceholder = R.string.modifiedPlaceholder;
}
