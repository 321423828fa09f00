/*
 * Seven icon ids copied from R.drawable under camelCase names. The class in package res with the
 * same name holds book covers and file drawables instead.
 */
package resource;

import com.evnedor.notebook.R;

/** Resource ids of com.evnedor.notebook.R under the names this code uses. */
public final class DrawableRes {
    /**
     * Private constructor: only static constants live here.
     */
    private DrawableRes() {
    }

    public static final int colorIcon = R.drawable.color_icon;
    public static final int menuIcon = R.drawable.menu_icon;
    public static final int pencilIcon = R.drawable.pencil_icon;
    public static final int rubberIcon = R.drawable.rubber_icon;
    public static final int saveIcon = R.drawable.save_icon;
    public static final int separatorIcon = R.drawable.separator_icon;
    public static final int settingIcon = R.drawable.setting_icon;
}
