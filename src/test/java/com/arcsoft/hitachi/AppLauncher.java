/*
 * A single Robolectric test serves as the launcher. It prepares the host, walks the activities
 * started from the splash screen, waits a set time, then dumps the last screen's texts and
 * picture. It makes no assertions of its own.
 */
package com.arcsoft.hitachi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way its host does: `mvn test -Dtest=AppLauncher`. The host's part (AppHost):
 * Wi-Fi connected on 127.0.0.1, the services, a projector stand-in there. Then the launcher
 * activity, followed to the activity it starts; prints what the screen shows and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Runs before any activity, so the splash screen already finds Wi-Fi connected and the
        // engine bound.
        AppHost.start();
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next;
            // Each started activity is built with its own intent. The walk stops at an activity
            // that starts nothing or starts one through an implicit intent.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
                activity = (Activity) Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            // The wait comes from the launcher.seconds property, 8 by default;
            // -Dlauncher.seconds=20 gives 20000 ms.
            long end = System.currentTimeMillis() + Long.getLong("launcher.seconds", 8) * 1000;
            while (System.currentTimeMillis() < end) {
                AppHost.await("a moment", () -> true);
                Thread.sleep(100);
            }
            System.out.println("Screen: " + activity.getClass().getName());
            for (String text : AppHost.texts(activity)) {
                System.out.println("  " + text);
            }
            View root = activity.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/screen.png");
        } finally {
            AppHost.stopProjectors();
        }
    }
}
