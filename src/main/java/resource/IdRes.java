package resource;

import com.evnedor.notebook.R;

/** Resource ids of com.evnedor.notebook.R under the names this code uses. */
public final class IdRes {
    private IdRes() {
    }

    public static final int clearButton = R.id.clearButton;
}
