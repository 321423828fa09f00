package res;

import com.evnedor.notebook.R;

/** Resource ids of com.evnedor.notebook.R under the names this code uses. */
public final class AppIcons {
    private AppIcons() {
    }

    public static final int iconFree = R.drawable.icon_free;
    public static final int iconPro = R.drawable.icon_pro;
}
