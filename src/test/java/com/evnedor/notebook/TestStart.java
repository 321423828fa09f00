package com.evnedor.notebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app in tests as a user does: from the launcher, through the licence screen (free). */
public final class TestStart {
    private TestStart() {
    }

    /** The launcher's intent for the app, from the manifest. */
    public static Intent launcherIntent() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Free: starts the app, ticks the licence box, presses Okay and returns the shelf it restarts into. */
    public static MainActivity acceptLicence() {
        MainActivity licence = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        licence.findViewById(R.id.cb_license_agree).performClick();
        licence.findViewById(R.id.btn_license_okay).performClick();
        return restarted(licence);
    }

    /** Pro: starts the app, which opens straight on the shelf. */
    public static MainActivity startShelf() {
        return Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
    }

    /** The activity a screen restarted into (it finished and started its own intent again). */
    public static MainActivity restarted(MainActivity old) {
        Intent again = shadowOf(old).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, again).setup().get();
    }

    /** Lets animations run to their end (a drawer closing), drawing the screen frame by frame as Android does. */
    public static void settle(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
    }
}
