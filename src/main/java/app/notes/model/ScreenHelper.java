/*
 * Reads the default display's pixel size for an activity and restarts an activity with its own
 * intent; no state is kept.
 */
package app.notes.model;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import kotlin.jvm.internal.Intrinsics;

public final class ScreenHelper {
    public final int getScreenHeight(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        // getMetrics fills the sizes for the current rotation, so width and height swap when the
        // device is rotated.
        display.getMetrics(metrics);
        return metrics.heightPixels;
    }

    public final int getScreenWidth(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Finishes the activity and starts it again with the same intent.
     */
    public final void restartActivity(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // The intent is read before finishing, so the new instance gets the same action and
        // extras.
        Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
        // Apart from this log line, this matches FileUtils.restartActivity.
        Log.v("Acme_Libs", "Activity " + activity.getClass().getName() + " restart from acme libs");
    }
}
