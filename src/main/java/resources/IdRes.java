package resources;

import com.evnedor.notebook.R;

/** Resource ids of com.evnedor.notebook.R under the names this code uses. */
public final class IdRes {
    private IdRes() {
    }

    public static final int PENCIL_SEEKBAR = R.id.pencil_seekbar;
    public static final int PENCIL_SIZE_TEXT = R.id.pencil_size_text;
    public static final int RUBBER_SEEKBAR = R.id.rubber_seekbar;
    public static final int RUBBER_SIZE_TEXT = R.id.rubber_size_text;
}
