/*
 * Plays the host's camera app for the capture flow. The test registers an activity that answers
 * the image-capture intent and taps tile 5 on the home screen. From the queued capture intent it
 * writes a JPEG to the output path the app chose, then returns RESULT_OK to the home activity. It
 * follows the started activity into PlayActivity and waits until its view shows the decoded
 * bitmap. Native graphics mode makes the bitmap really encoded and decoded, so its pixels can be
 * checked.
 */
package com.arcsoft.hitachi.fragment;

import static com.arcsoft.hitachi.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.activity.PlayActivity;
import com.arcsoft.hitachi.activity.content.view.ImageViewTouch;
import com.arcsoft.hitachi.liveviewer.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The camera tile hands capture to the host's camera app; the photo it returns opens in the photo screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraCaptureJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void capturedPhotoOpensInPhotoScreen() throws Exception {
        // The host: a camera, and a camera app that answers the capture intent.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The capture intent resolves to this component only when both the activity and an intent
        // filter with the default category are registered.
        ComponentName camera = new ComponentName("host.camera", "host.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter answers = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        answers.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, answers);
        AppHost.createServices();

        Activity home = AppHost.home();
        AppHost.tapTile(home, 5);
        idle();

        // Activities started with plain startActivity come back with request code -1, so the loop
        // skips them until it reaches the one started for a result.
        ShadowActivity.IntentForResult capture;
        do {
            capture = shadowOf(home).getNextStartedActivityForResult();
        } while (capture.requestCode == -1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(output.getPath());
        // mkdirs makes sure the output file's folder exists before the JPEG is written there.
        photo.getParentFile().mkdirs();
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.MAGENTA);
        try (FileOutputStream o = new FileOutputStream(photo)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // The result intent carries no data, so the app has to find the photo through the output
        // path it put in the capture intent.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        idle();

        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), open.getComponent().getClassName());
        Activity play = Robolectric.buildActivity(PlayActivity.class, open).setup().get();
        ImageViewTouch view = (ImageViewTouch) play.findViewById(R.id.photo_view);
        // The check is polled rather than asserted once, so a photo that is decoded after setup
        // still passes.
        AppHost.await("the captured photo", () -> view.getDrawable() instanceof BitmapDrawable
                && isMagenta(((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1)));
        assertEquals(photo.getName(), ((TextView) play.findViewById(R.id.title_name)).getText().toString());
    }

    /**
     * JPEG at quality 90 need not keep pure magenta (255, 0, 255) exactly, so each channel gets a
     * margin; a pixel read back as (250, 6, 247) still passes.
     */
    private static boolean isMagenta(int p) {
        return Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) > 200;
    }
}
