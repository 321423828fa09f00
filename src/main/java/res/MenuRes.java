package res;

import com.evnedor.notebook.R;

/** Resource ids of com.evnedor.notebook.R under the names this code uses. */
public final class MenuRes {
    private MenuRes() {
    }

    public static final int menu_list_view = R.menu.menu_list_view;
    public static final int menu_list_view_pro = R.menu.menu_list_view_pro;
    public static final int recycle_bin = R.menu.recycle_bin;
}
