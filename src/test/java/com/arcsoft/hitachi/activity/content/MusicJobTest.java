/*
 * Walks the song play list as a new user would, with screens driven by hand through
 * ActivityControllers. next builds a screen from the intent the app last started, and backTo
 * replays the lifecycle when the top screen finishes. Before each test, host() mounts storage and
 * starts the services. Four songs, a photo and a video also get MediaStore rows and files, and
 * each song's length is registered with ShadowMediaPlayer. Every MediaPlayer the app creates is
 * caught in player. One test builds, reorders, plays and stores a list; the other checks the
 * 32-song limit. The static helpers are package-visible, and PhotosJobTest reuses hostFile.
 */
package com.arcsoft.hitachi.activity.content;

import static com.arcsoft.hitachi.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.activity.HomeActivity;
import com.arcsoft.hitachi.activity.MainActivity;
import com.arcsoft.hitachi.activity.OptionsActivity;
import com.arcsoft.hitachi.activity.PlayActivity;
import com.arcsoft.hitachi.activity.SecondMainActivity;
import com.arcsoft.hitachi.activity.content.view.HomeView;
import com.arcsoft.hitachi.activity.logic.MainDataManager;
import com.arcsoft.hitachi.activity.manager.PlayStatusHelper;
import com.arcsoft.hitachi.db.MusicFileDB;
import com.arcsoft.hitachi.recycler.helper.ItemTouchHelperAdapter;
import com.arcsoft.hitachi.recycler.helper.SimpleItemTouchHelperCallback;
import com.arcsoft.hitachi.liveviewer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Music: a new user builds a play list from the device's songs and plays it on the phone. */
@RunWith(RobolectricTestRunner.class)
public class MusicJobTest {

    /**
     * Set by the create listener to the MediaPlayer created last; assertions read whichever player
     * that is.
     */
    private MediaPlayer player;
    /**
     * Song title to the file path the MediaStore chose, for comparing with the player's data
     * source.
     */
    private final Map<String, String> paths = new HashMap<>();

    /** Four songs on the device, each with a title, an artist and a length the player reports. */
    @Before
    public void hostSongs() throws IOException {
        host();
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player = p);
        // Lengths in ms: Bravo's 200000 is 3 min 20 s, shown later as 03:20.
        String[][] songs = {{"Alpha", "180000"}, {"Bravo", "200000"}, {"Charlie", "220000"}, {"Delta", "240000"}};
        for (String[] s : songs) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Audio.Media.TITLE, s[0]);
            v.put(MediaStore.Audio.Media.ARTIST, "Band " + s[0]);
            File f = hostFile(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music", s[0].toLowerCase() + ".mp3",
                    "audio/mpeg", Integer.parseInt(s[1]), v);
            paths.put(s[0], f.getPath());
            // Registers the length under the file's path so the shadow player can prepare that
            // source and report its duration; the 0 is the preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()),
                    new ShadowMediaPlayer.MediaInfo(Integer.parseInt(s[1]), 0));
        }
        // a photo and a video on the phone too: the music picker leaves them out
        hostFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures", "photo.jpg", "image/jpeg", 0, new ContentValues());
        hostFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies", "clip.mp4", "video/mp4", 90000, new ContentValues());
    }

    /** A file on the host's storage with its row in the MediaStore. */
    static File hostFile(Uri table, String dir, String name, String mime, int duration, ContentValues v)
            throws IOException {
        // The MediaStore columns are added to the caller's ContentValues, so v comes back changed.
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        v.put(MediaStore.MediaColumns.RELATIVE_PATH, dir + "/");
        v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        v.put(MediaStore.MediaColumns.DURATION, duration);
        File f;
        // Reads the inserted row back to learn the DATA path the MediaStore assigned.
        try (Cursor c = app().getContentResolver().query(app().getContentResolver().insert(table, v), null, null, null, null)) {
            c.moveToFirst();
            f = new File(c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA)));
        }
        // Creates the folders and writes 4096 zero bytes, so a real non-empty file exists at that
        // path.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[4096]);
        }
        return f;
    }

    /** The host's part before the app starts: a mounted card and the services the app starts and binds. */
    static void host() {
        // Must run before the app starts: the media scan needs a mounted card, and the services
        // must exist to be started and bound.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost.createServices();
        // each test starts the app afresh: nothing cached from an earlier test's media in this JVM
        MainDataManager.getInstance().clearMediaCache();
    }

    @Test
    public void buildPlayListAndPlaySongs() throws Exception {
        ActivityController<MainActivity> list = openTileFromStart(MainActivity.class, R.string.music_title);
        AppHost.await("the play list", () -> recycler(list.get()) != null);
        // A new user's list starts empty.
        assertEquals(0, recycler(list.get()).getAdapter().getItemCount());

        // add the four songs from the picker
        list.get().findViewById(R.id.img_add).performClick();
        // ActivityController does not move the list screen to the background when another starts,
        // so the test does it.
        list.pause().stop();
        ActivityController<SecondMainActivity> picker = next(SecondMainActivity.class);
        ListView songs = (ListView) picker.get().findViewById(R.id.main_music_view);
        // Exactly 4 rows shows the picker lists only the songs, not the photo or the video.
        AppHost.await("the picker", () -> songs.getAdapter() != null && songs.getAdapter().getCount() == 4);
        for (int i = 0; i < 4; i++) {
            shadowOf(songs).performItemClick(i);
        }
        picker.get().findViewById(R.id.addtolist).performClick();
        backTo(list, picker);
        // The picker finished after add, and the list shows the four songs in picker order.
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie", "Delta"), rows(list.get()));

        // drag Alpha below Bravo, swipe Delta away
        RecyclerView r = recycler(list.get());
        // Moving row 0 onto row 1 gives Bravo, Alpha, Charlie, Delta; swiping row 3 then removes
        // Delta.
        drag(r, 0, 1);
        swipe(r, 3);
        assertEquals(Arrays.asList("Bravo", "Alpha", "Charlie"), rows(list.get()));

        // tap Bravo: it plays on the phone
        r.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.pause().stop();
        ActivityController<PlayActivity> play = next(PlayActivity.class);
        Activity screen = play.get();
        // 400 ms lets the player prepare and start.
        later(400);
        assertTrue(player.isPlaying());
        assertEquals(song("Bravo"), shadowOf(player).getDataSource());
        assertEquals("Bravo", text(screen, R.id.play_video_name));
        assertEquals("Band Bravo", text(screen, R.id.play_video_director));
        assertEquals("03:20", text(screen, R.id.duration));
        later(5000);
        // Five seconds of looper time move the shown position to 00:05.
        assertEquals("00:05", text(screen, R.id.positionTime));

        // pause, then resume
        screen.findViewById(R.id.play).performClick();
        later(400);
        assertFalse(player.isPlaying());
        // While paused, the position must not move over the next 2 s.
        int paused = player.getCurrentPosition();
        later(2000);
        assertEquals(paused, player.getCurrentPosition());
        screen.findViewById(R.id.play).performClick();
        later(400);
        assertTrue(player.isPlaying());

        // the volume popup shows the phone's volume and leaves it as it is
        AudioManager audio = app().getSystemService(AudioManager.class);
        // Volume 7 is set first so the popup can be checked for leaving it unchanged.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        screen.findViewById(R.id.volume).performClick();
        idle();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // drag the seek bar to the middle
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekBar1);
        // Calls the bar's own listener as a finger drag would: start tracking, move, stop
        // tracking.
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        bar.setProgress(bar.getMax() / 2);
        seek.onStopTrackingTouch(bar);
        later(10);
        // Half the bar's range is half of Bravo's 200000 ms, so the player should sit near 100000,
        // within 100 ms.
        assertEquals(100000, player.getCurrentPosition(), 100);
        later(600);
        assertEquals("01:41", text(screen, R.id.positionTime));

        // next and previous follow the list's order
        screen.findViewById(R.id.NextOne).performClick();
        later(400);
        assertEquals(song("Alpha"), shadowOf(player).getDataSource());
        assertEquals("Alpha", text(screen, R.id.play_video_name));
        screen.findViewById(R.id.Previous).performClick();
        later(400);
        assertEquals(song("Bravo"), shadowOf(player).getDataSource());
        assertFalse(screen.findViewById(R.id.Previous).isEnabled());
        // Leaves Alpha playing before the options screen opens.
        screen.findViewById(R.id.NextOne).performClick();
        later(400);

        // music options: shuffle and repeat on
        screen.findViewById(R.id.title_more).performClick();
        // The play screen goes to the background while the options screen is on top.
        play.pause().stop();
        ActivityController<OptionsActivity> options = next(OptionsActivity.class);
        options.get().findViewById(R.id.options_music).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // These switches get real down and up touch events through tap, then time for their
        // animations.
        tap(dialog.findViewById(R.id.shuffle));
        tap(dialog.findViewById(R.id.repeat));
        dialog.findViewById(R.id.btn_ok).performClick();
        options.get().onBackPressed();
        backTo(play, options);
        later(400);
        assertTrue(player.isPlaying());
        // One tap on repeat selects RepeatOne.
        assertEquals(PlayStatusHelper.RepeatMode.RepeatOne, PlayStatusHelper.getInstance().getRepeatMode());

        // shuffled: Alpha, the playing song, comes first; the other two follow once each
        assertFalse(screen.findViewById(R.id.Previous).isEnabled());
        List<String> heard = new ArrayList<>(Arrays.asList(text(screen, R.id.play_video_name)));
        // Steps with Next until it turns off, checking at each step that the player's source
        // matches the shown title.
        while (screen.findViewById(R.id.NextOne).isEnabled()) {
            screen.findViewById(R.id.NextOne).performClick();
            later(400);
            heard.add(text(screen, R.id.play_video_name));
            assertEquals(song(heard.get(heard.size() - 1)), shadowOf(player).getDataSource());
        }
        assertEquals("Alpha", heard.get(0));
        // Three songs heard in all: each song of the list once.
        assertEquals(3, heard.size());
        assertEquals(new HashSet<>(Arrays.asList("Bravo", "Alpha", "Charlie")), new HashSet<>(heard));

        // the last song plays to its end
        later(240000);
        assertFalse(player.isPlaying());
        assertEquals("00:00", text(screen, R.id.positionTime));

        // leaving the list keeps its new order
        screen.onBackPressed();
        // Backs out of the play screen and then the list, which is destroyed before its stored
        // order is read.
        backTo(list, play);
        list.get().onBackPressed();
        list.pause().stop().destroy();
        List<String> stored = new ArrayList<>();
        // Rows sorted by their third column; the second column (index 1) holds the file path,
        // whose MediaStore name plain turns back into the given one.
        try (Cursor c = new MusicFileDB(app()).getReadableDatabase().rawQuery("select * from music_table order by 3", null)) {
            while (c.moveToNext()) {
                stored.add(plain(new File(c.getString(1)).getName()));
            }
        }
        assertEquals(Arrays.asList("bravo.mp3", "alpha.mp3", "charlie.mp3"), stored);
    }

    @Test
    public void playListHoldsAtMost32Songs() throws Exception {
        // 29 more songs plus the four from hostSongs make 33.
        for (int i = 0; i < 29; i++) {
            hostFile(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music", "more" + i + ".mp3", "audio/mpeg", 1000, new ContentValues());
        }
        ActivityController<MainActivity> list = openTileFromStart(MainActivity.class, R.string.music_title);
        AppHost.await("the play list", () -> recycler(list.get()) != null);
        list.get().findViewById(R.id.img_add).performClick();
        list.pause().stop();
        ActivityController<SecondMainActivity> picker = next(SecondMainActivity.class);
        ListView songs = (ListView) picker.get().findViewById(R.id.main_music_view);
        AppHost.await("the picker", () -> songs.getAdapter() != null && songs.getAdapter().getCount() == 33);

        // all 33 are too many: the add button is off until one is left out
        View add = picker.get().findViewById(R.id.addtolist);
        // Selecting all 33 shows the limit message and turns add off; deselecting row 0 leaves 32,
        // which is allowed.
        picker.get().findViewById(R.id.title_select_all).performClick();
        assertEquals(app().getString(R.string.message_add_list_max), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isEnabled());
        shadowOf(songs).performItemClick(0);
        assertTrue(add.isEnabled());
        add.performClick();
        backTo(list, picker);
        assertEquals(32, recycler(list.get()).getAdapter().getItemCount());

        // a full list opens no picker
        ShadowToast.reset();
        list.get().findViewById(R.id.img_add).performClick();
        assertEquals(app().getString(R.string.message_add_list_max), ShadowToast.getTextOfLatestToast());
        idle();
        // No screen was started.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    // ---- helpers: the app from its start, screens as a user walks them ----

    static <T extends Activity> ActivityController<T> openTileFromStart(Class<T> screen, int tileName) {
        // Starts from the home screen, taps the named tile and returns the screen that tap starts,
        // asserting it is of the given class.
        ActivityController<HomeActivity> home = AppHost.startHome();
        tapTile(home, tileName);
        return next(screen);
    }

    /** Taps a tile of the home screen's contents tab; the home screen goes to the background. */
    static void tapTile(ActivityController<HomeActivity> home, int tileName) {
        // Finds the home view's ListView in the window and reads each row's name from a view the
        // adapter builds, not from laid-out children.
        ListView tiles = AppHost.find(AppHost.find(home.get().getWindow().getDecorView(), HomeView.class), ListView.class);
        String name = app().getString(tileName);
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            View row = tiles.getAdapter().getView(i, null, tiles);
            if (name.equals(((TextView) row.findViewById(R.id.home_item_name)).getText().toString())) {
                // Only the first row whose name matches is clicked; with no match nothing is
                // clicked and the following next() fails its check.
                tiles.performItemClick(row, i, tiles.getAdapter().getItemId(i));
                break;
            }
        }
        // The home screen is sent to the background by hand, as with the other screens.
        home.pause().stop();
    }

    static <T extends Activity> ActivityController<T> next(Class<T> screen) {
        // Idles first so the started intent is recorded; getNextStartedActivity takes it off the
        // queue, so each started screen is built once.
        idle();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the new screen through create, start and resume.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return c;
    }

    /** The top screen finished: the one below comes back, then the top one goes away. */
    static void backTo(ActivityController<?> below, ActivityController<?> top) {
        // The order follows Android's: the finishing top pauses, the one below restarts and
        // resumes, then the top stops and is destroyed.
        assertTrue(top.get().isFinishing());
        top.pause();
        below.restart().resume();
        top.stop().destroy();
        idle();
    }

    /** What ItemTouchHelper reports for a long-press drag and a sideways swipe on the list's rows. */
    static void drag(RecyclerView r, int from, int to) {
        // Calls the adapter's touch-helper callback directly, with no touch events: onMove from
        // one row's holder to another's.
        new SimpleItemTouchHelperCallback((ItemTouchHelperAdapter) r.getAdapter()).onMove(r,
                r.findViewHolderForAdapterPosition(from), r.findViewHolderForAdapterPosition(to));
        idle();
    }

    static void swipe(RecyclerView r, int row) {
        // onSwiped with END, as a swipe toward the end side would report.
        new SimpleItemTouchHelperCallback((ItemTouchHelperAdapter) r.getAdapter())
                .onSwiped(r.findViewHolderForAdapterPosition(row), ItemTouchHelper.END);
        idle();
    }

    private DataSource song(String title) {
        return DataSource.toDataSource(paths.get(title));
    }

    /** The MediaStore stores a file as NAME-NUMBER.EXT: the name the file was given is NAME.EXT. */
    static String plain(String fileName) {
        // Removes a dash and number just before the extension, allowing a second dash for
        // negatives: alpha-3.mp3 becomes alpha.mp3, and alpha.mp3 stays as it is.
        return fileName.replaceAll("-(-?\\d+)(?=\\.\\w+$)", "");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A finger tap: down and up on the view, then its animations run. */
    static void tap(View v) {
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 1, 1, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        later(300);
    }

    static void later(long ms) {
        // Advances the main looper's clock by ms, running each task that falls due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static RecyclerView recycler(Activity a) {
        return recycler(a, R.id.recy_music_list_view);
    }

    private static List<String> rows(Activity a) {
        return rows(a, R.id.recy_music_list_view, R.id.music_name);
    }

    static RecyclerView recycler(Activity a, int id) {
        RecyclerView r = (RecyclerView) a.findViewById(id);
        // A list that exists but is not visible counts as absent, so await conditions keep waiting
        // until it shows.
        return r != null && r.getVisibility() == View.VISIBLE ? r : null;
    }

    static List<String> rows(Activity a, int list, int name) {
        RecyclerView r = recycler(a, list);
        // Measures and lays out at 480 by 1600 px so the rows exist as children; only rows that
        // fit in that height are read.
        r.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 480, 1600);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < r.getChildCount(); i++) {
            names.add(((TextView) r.getChildAt(i).findViewById(name)).getText().toString());
        }
        return names;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
