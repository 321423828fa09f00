package ui;

import com.evnedor.notebook.R;

/** Resource ids of com.evnedor.notebook.R under the names this code uses. */
public final class StringRes {
    private StringRes() {
    }

    public static final int alarmSaved = R.string.alarmSaved;
    public static final int alarmTimePassed = R.string.alarmTimePassed;
    public static final int setAlarmTitle = R.string.setAlarmTitle;
}
