package ui;

import com.evnedor.notebook.R;

/** Resource ids of com.evnedor.notebook.R under the names this code uses. */
public final class DrawableRes {
    private DrawableRes() {
    }

    public static final int errorRed = R.drawable.error_red;
}
