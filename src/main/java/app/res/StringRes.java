package app.res;

import com.evnedor.notebook.R;

/** Resource ids of com.evnedor.notebook.R under the names this code uses. */
public final class StringRes {
    private StringRes() {
    }

    public static final int inputsMismatch = R.string.inputsMismatch;
    public static final int passwordTitle = R.string.passwordTitle;
    public static final int tagRequired = R.string.tagRequired;
    public static final int titleRequired = R.string.titleRequired;
}
