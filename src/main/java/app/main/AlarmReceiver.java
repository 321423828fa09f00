/*
 * Turns an alarm broadcast into a visible screen by starting AlarmNotifyActivity with the same
 * JSON string extra. Broadcasts without that extra are ignored.
 */
package app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import alarm.AlarmNotifyActivity;

public final class AlarmReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        if (intent.hasExtra("in_json_data_for_alarm")) {
            Intent showIntent = new Intent(context, AlarmNotifyActivity.class);
            String jData = intent.getStringExtra("in_json_data_for_alarm");
            // A receiver's context is not an activity, so the activity started from here needs the
            // new-task flag.
            showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            showIntent.putExtra("in_json_data_for_alarm", jData);
            context.startActivity(showIntent);
        }
    }
}
