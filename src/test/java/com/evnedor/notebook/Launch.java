/*
 * Starts the activity the launcher intent names, found by reflection and laid out at the
 * configured phone size and density. It then walks the decor view tree depth first into one line
 * per view. The tree is written to views.txt and printed, and the drawn root is saved as
 * screen.png. Both go under a folder picked by whether the package name ends in ".pro".
 */
package com.evnedor.notebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app as its host does (the manifest's LAUNCHER activity, under Robolectric), prints the
 * screen's view tree with its texts and writes target/launch/free|pro/screen.png and views.txt.
 * Not part of `mvn test` (its name matches no test pattern); the README gives the commands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class Launch {
    @Test
    public void launch() throws Exception {
        Intent launcher = TestStart.launcherIntent();
        // The class named by the intent's component; asSubclass throws ClassCastException if it is
        // not an Activity.
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        StringBuilder tree = new StringBuilder();
        dump(root, 0, tree);
        // A package ending in ".pro" writes to "pro"; any other package writes to "free".
        String variant = RuntimeEnvironment.getApplication().getPackageName().endsWith(".pro") ? "pro" : "free";
        File out = new File("target/launch/" + variant);
        // Creates any missing parent folders; its boolean result is not checked, so the write
        // below would fail if creation failed.
        out.mkdirs();
        Files.writeString(new File(out, "views.txt").toPath(), tree);
        System.out.println(tree);
        // The bitmap takes the root's laid-out size; createBitmap throws if the width or height is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("screen: " + new File(out, "screen.png").getAbsolutePath());
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        // Each level of depth adds two spaces before the class name.
        sb.append("  ".repeat(depth)).append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                // Ids created at runtime have no resource entry, so getResourceEntryName throws
                // and the line simply has no "#name".
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException unnamed) {
                // an id without a resource name
            }
        }
        if (v instanceof TextView) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        // A line looks like "  android.widget.TextView #title "Hi" [300x48]", with " hidden" added
        // for any visibility other than VISIBLE.
        sb.append(" [").append(v.getWidth()).append('x').append(v.getHeight())
                .append(v.getVisibility() == View.VISIBLE ? "" : " hidden").append("]\n");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Children are dumped one level deeper and in child order, so the text matches the
                // drawing order.
                dump(((ViewGroup) v).getChildAt(i), depth + 1, sb);
            }
        }
    }
}
