package ui;

import com.evnedor.notebook.R;

/** Resource ids of com.evnedor.notebook.R under the names this code uses. */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int activityAlarmNotify = R.layout.activity_alarm_notify;
    public static final int activityAlarmSet = R.layout.activity_alarm_set;
}
