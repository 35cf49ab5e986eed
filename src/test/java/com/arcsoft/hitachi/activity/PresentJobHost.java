package com.arcsoft.hitachi.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.activity.manager.PlayStatusHelper;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hrme.entity.IXMediaInfo;
import com.arcsoft.hrme.mock.MusicInfo;
import com.arcsoft.hrme.mock.PhotoInfo;
import com.arcsoft.projector.ProjectorStandIn;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The host and the user's steps shared by the presenting job tests (each in a class of its own, so
 * that each starts in a fresh process as a new user would): the app's start against a projector
 * stand-in, the tap that connects it, media on the host, the play screens and their push button.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PresentJobHost {
    /** A loopback address of its own, so that runs of other tests on this machine do not collide. */
    static final String ADDRESS = "127.0.0.12";
    final Application app = RuntimeEnvironment.getApplication();
    ProjectorStandIn projector;

    @After
    public void tearDown() {
        AppHost.stopProjectors();
    }

    /** The app's start against a projector stand-in with the given settings, and the tap on its row's icon; returns the home screen. */
    Activity startAndConnect(String... settings) throws Exception {
        projector = AppHost.start(ADDRESS, settings);
        Activity home = AppHost.startHome().get();
        AppHost.await("the projector listed", () -> AppHost.texts(home).contains(projector.name));
        View row = find(home.getWindow().getDecorView(), projector.name);
        while (row.findViewById(R.id.dmr_icon) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.dmr_icon).performClick();
        AppHost.await("the projector connected", () -> projector.uuid.equals(RemotePlayManager.getInstance().getDMRenderUUID()));
        return home;
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A file of the host's external storage. */
    public static File file(String name, int size) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    /** The play screen, opened as the list screens open it: the play list, then the activity. */
    public static PlayActivity play(int mode, boolean push, IXMediaInfo... list) {
        return play(mode, push, list[0].getPath(), list);
    }

    static PlayActivity play(int mode, boolean push, String path, IXMediaInfo... list) {
        List<IXMediaInfo> items = new ArrayList<IXMediaInfo>();
        for (IXMediaInfo each : list) {
            items.add(each);
        }
        PlayStatusHelper.getInstance().setMeidaPlayList(items);
        PlayStatusHelper.getInstance().setCurrentPosition(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
                .putExtra("DISPLAY_MODE", mode).putExtra("MEIDA_TEXT", path).putExtra("PUSH_MODE", push);
        return Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
    }

    public static PhotoInfo photo(File f) {
        PhotoInfo info = new PhotoInfo();
        info.setPath(f.getPath());
        info.setName(f.getName());
        return info;
    }

    public static void push(Activity screen) throws Exception {
        View button = screen.findViewById(R.id.title_push);
        AppHost.await("the push button enabled", button::isEnabled);
        button.performClick();
    }

    String text(int id) {
        return app.getString(id);
    }

    /** A real JPEG picture of the host's external storage. */
    public static File jpeg(String name, int width) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        ImageIO.write(new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    static void doubleTap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** What the projector shows now: the name of the file it plays, or null. */
    String playing() {
        String uri = Uri.decode(projector.currentUri());
        return projector.transportState().equals("PLAYING") ? uri.substring(uri.lastIndexOf('/') + 1, uri.indexOf('?') < 0 ? uri.length() : uri.indexOf('?')) : null;
    }

    /** A text document of the host's external storage, three pages long. */
    static File document() throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 100; i++) {
            text.append("line ").append(i).append('\n');
        }
        Files.write(f.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        return f;
    }

    static void swipe(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** Waits until the projector fetched the given number of files and shows the last one, a picture of the screen. */
    void awaitPictures(String what, int count) throws Exception {
        AppHost.await(what, () -> projector.receivedFiles().size() == count && playing() != null);
        assertTrue(playing().endsWith(".jpg"));
    }

    public static MusicInfo song(String name) throws Exception {
        MusicInfo info = new MusicInfo();
        info.setPath(file(name, 5000).getPath());
        info.setName(name);
        info.setDuration(200000);
        local(info.getPath(), 200000);
        return info;
    }

    /** The phone's own player knows the file (the host's media framework). */
    public static void local(String path, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    public static int shownState(Activity screen) {
        return shadowOf(screen.findViewById(R.id.play).getBackground()).getCreatedFromResId();
    }

    /** A drag of the seek bar to the given share of the whole, as the user's finger does it. */
    static void drag(SeekBar bar, float share) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress((int) (bar.getMax() * share));
        listener.onStopTrackingTouch(bar);
    }

    public static List<String> dialogTexts() {
        List<String> out = new ArrayList<String>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out;
    }

    static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
