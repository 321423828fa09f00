/*
 * Gives the view ids of the app's generated R class that this code uses, under the same names.
 * Each field copies its R.id value, and the constructor is private so the class is never
 * instantiated.
 */
package ui;

import com.evnedor.notebook.R;

/** Resource ids of com.evnedor.notebook.R under the names this code uses. */
public final class IdRes {
    private IdRes() {
    }

    public static final int alarmImage = R.id.alarmImage;
    public static final int alarmText = R.id.alarmText;
    public static final int dateButton = R.id.dateButton;
    public static final int dateText = R.id.dateText;
    public static final int dismissFab = R.id.dismissFab;
    public static final int saveFab = R.id.saveFab;
    public static final int timeButton = R.id.timeButton;
    public static final int timeText = R.id.timeText;
}
