/*
 * It follows only the first activity each screen starts, and stops when a screen starts nothing,
 * after ten screens, or when the next intent has no component or names another package; that
 * intent is printed instead of launched.
 */
package com.quavoza.chatbin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): launches the manifest's launcher activity as Android would, then each
 * activity of this app that the shown one starts, in turn, and saves a PNG of every screen under
 * target/screens/. Run with `mvn test -Dtest=StartApp`; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File screens = new File("target/screens");
        screens.mkdirs();
        Intent next = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The limit of ten ends the walk even if activities keep starting each other.
        for (int step = 1; next != null && step <= 10; step++) {
            // The next activity class comes from the intent's component name; asSubclass fails if
            // that class is not an Activity.
            Class<? extends Activity> type =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            // Width and height are at least 1 because Bitmap.createBitmap rejects a size of zero.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1),
                    Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(screens, step + "-" + type.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png);
            // Only the first intent the screen started is followed; any others stay queued.
            next = shadowOf(activity).getNextStartedActivity();
            // A null component means an implicit intent, which this loop cannot build directly.
            if (next != null && (next.getComponent() == null
                    || !context.getPackageName().equals(next.getComponent().getPackageName()))) {
                System.out.println("then starts: " + next);
                next = null;
            }
        }
    }
}
