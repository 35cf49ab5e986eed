/*
 * Drives the video feature end to end under Robolectric. The first test registers four videos, a
 * song and a photo in the MediaStore, then moves through the list screen, the picker, the list
 * again, the player, the options screen and back to the player. Each screen is paused and stopped
 * before the next one is taken, and `backTo` returns to the earlier one. Repeat mode is checked in
 * both `ConfigInit` and the `PlayStatusHelper` singleton, which the player and the options screen
 * share. The second test checks that play-list rows written straight into `VideoFileDB` survive
 * the list screen being destroyed while external storage is unmounted.
 */
package com.arcsoft.hitachi.activity.content;

import static com.arcsoft.hitachi.activity.content.MusicJobTest.app;
import static com.arcsoft.hitachi.activity.content.MusicJobTest.backTo;
import static com.arcsoft.hitachi.activity.content.MusicJobTest.drag;
import static com.arcsoft.hitachi.activity.content.MusicJobTest.host;
import static com.arcsoft.hitachi.activity.content.MusicJobTest.hostFile;
import static com.arcsoft.hitachi.activity.content.MusicJobTest.later;
import static com.arcsoft.hitachi.activity.content.MusicJobTest.next;
import static com.arcsoft.hitachi.activity.content.MusicJobTest.openTileFromStart;
import static com.arcsoft.hitachi.activity.content.MusicJobTest.plain;
import static com.arcsoft.hitachi.activity.content.MusicJobTest.recycler;
import static com.arcsoft.hitachi.activity.content.MusicJobTest.rows;
import static com.arcsoft.hitachi.activity.content.MusicJobTest.swipe;
import static com.arcsoft.hitachi.activity.content.MusicJobTest.tap;
import static com.arcsoft.hitachi.activity.content.MusicJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.activity.MainActivity;
import com.arcsoft.hitachi.activity.OptionsActivity;
import com.arcsoft.hitachi.activity.PlayActivity;
import com.arcsoft.hitachi.activity.SecondMainActivity;
import com.arcsoft.hitachi.activity.manager.PlayStatusHelper;
import com.arcsoft.hitachi.db.VideoFileDB;
import com.arcsoft.hitachi.liveviewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Video: a new user builds a play list from the device's videos and plays it in the video player. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobTest {

    @Test
    public void buildPlayListAndPlayVideos() throws Exception {
        // Runs before any media is registered or any screen opens.
        host();
        Map<String, String> path = new HashMap<>();
        // Each video is registered with a duration of 90000 ms, which is why the player later
        // shows "01:30". Only the wmv file gets its own MIME type.
        for (String name : new String[] {"beach.mp4", "city.mp4", "forest.mp4", "old.wmv"}) {
            path.put(name, hostFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies", name,
                    name.endsWith("wmv") ? "video/x-ms-wmv" : "video/mp4", 90000, new ContentValues()).getPath());
        }
        // a song and a photo on the phone too: the video picker leaves them out
        hostFile(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music", "song.mp3", "audio/mpeg", 180000, new ContentValues());
        // The photo's duration is 0, since a still image has no length.
        hostFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures", "photo.jpg", "image/jpeg", 0, new ContentValues());
        ActivityController<MainActivity> list = openTileFromStart(MainActivity.class, R.string.video_title);
        AppHost.await("the play list", () -> recycler(list.get(), R.id.recy_video_list_view) != null);

        // the picker offers the videos except the wmv one; all three go to the list
        list.get().findViewById(R.id.img_add).performClick();
        // The list is paused and stopped as the picker covers it, matching the lifecycle a device
        // runs when a new screen opens on top.
        list.pause().stop();
        ActivityController<SecondMainActivity> picker = next(SecondMainActivity.class);
        ListView videos = (ListView) picker.get().findViewById(R.id.main_video_view);
        AppHost.await("the picker", () -> videos.getAdapter() != null && videos.getAdapter().getCount() > 0);
        // The count is 3 because the four videos lose the wmv one, and the song and the photo were
        // never offered.
        assertEquals(3, videos.getAdapter().getCount());
        // Clicking rows 0, 1 and 2 selects every offered video before they are added.
        for (int i = 0; i < 3; i++) {
            shadowOf(videos).performItemClick(i);
        }
        picker.get().findViewById(R.id.addtolist).performClick();
        backTo(list, picker);
        RecyclerView r = recycler(list.get(), R.id.recy_video_list_view);
        // The rows keep the order in which they were picked.
        assertEquals(Arrays.asList("beach.mp4", "city.mp4", "forest.mp4"), names(list.get()));

        // drag beach below city, swipe forest away
        drag(r, 0, 1);
        swipe(r, 2);
        assertEquals(Arrays.asList("city.mp4", "beach.mp4"), names(list.get()));

        // tap city: the video player shows it
        r.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.pause().stop();
        // Adapter position 0 is city.mp4 after the reorder, so the player is expected to receive
        // city's stored path.
        ActivityController<PlayActivity> play = next(PlayActivity.class);
        Activity screen = play.get();
        VideoView view = (VideoView) screen.findViewById(R.id.surfaceView1);
        ShadowVideoView video = shadowOf(view);
        later(400);
        assertEquals(path.get("city.mp4"), video.getVideoPath());
        assertTrue(view.isPlaying());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("city.mp4", plain(text(screen, R.id.play_video_name)));
        // The shadow view has no decoder. The test sets the 90000 ms duration and fires
        // `onPrepared` itself, and the screen then formats it as "01:30".
        video.setDuration(90000);
        video.getOnPreparedListener().onPrepared(null);
        later(400);
        assertEquals("01:30", text(screen, R.id.duration));

        // pause, then resume
        screen.findViewById(R.id.play).performClick();
        later(400);
        // The first tap on `play` pauses, and the second tap resumes.
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        screen.findViewById(R.id.play).performClick();
        later(400);
        assertTrue(view.isPlaying());

        // drag the seek bar to a third
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekBar1);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        // The test expects a third of the bar's maximum to land at 30000 of the 90000 ms, shown as
        // "00:30".
        bar.setProgress(bar.getMax() / 3);
        seek.onStopTrackingTouch(bar);
        assertEquals(30000, view.getCurrentPosition());
        later(400);
        assertEquals("00:30", text(screen, R.id.positionTime));

        // next and previous follow the list's order
        screen.findViewById(R.id.NextOne).performClick();
        later(400);
        assertEquals(path.get("beach.mp4"), video.getVideoPath());
        // Beach is the last of the two rows, so `NextOne` is disabled once it plays.
        assertFalse(screen.findViewById(R.id.NextOne).isEnabled());
        screen.findViewById(R.id.Previous).performClick();
        later(400);
        assertEquals(path.get("city.mp4"), video.getVideoPath());
        assertEquals("city.mp4", plain(text(screen, R.id.play_video_name)));

        // video options: repeat on
        assertEquals(PlayStatusHelper.RepeatMode.NoRepeat, PlayStatusHelper.getInstance().getRepeatMode());
        screen.findViewById(R.id.title_more).performClick();
        play.pause().stop();
        ActivityController<OptionsActivity> options = next(OptionsActivity.class);
        options.get().findViewById(R.id.options_video).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The repeat toggle only takes effect once OK is pressed.
        tap(dialog.findViewById(R.id.repeat));
        dialog.findViewById(R.id.btn_ok).performClick();
        options.get().onBackPressed();
        backTo(play, options);
        // One tap must reach both the stored setting and the singleton the player reads.
        assertTrue(ConfigInit.getVideoRepeat());
        assertEquals(PlayStatusHelper.RepeatMode.RepeatOne, PlayStatusHelper.getInstance().getRepeatMode());
        assertTrue(view.isPlaying());

        // the video plays to its end: the player stops and hides the picture
        video.getOnCompletionListener().onCompletion(null);
        // Completion is fired by hand, because the shadow never reaches the end of a video. The
        // test expects playback to stop, the view to be hidden and the position to reset to
        // "00:00".
        later(400);
        assertFalse(view.isPlaying());
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals("00:00", text(screen, R.id.positionTime));
    }

    @Test
    public void leavingBeforeTheListIsBuiltKeepsThePlayList() throws Exception {
        host();
        VideoFileDB db = new VideoFileDB(app());
        db.insert("/sdcard/Movies/a.mp4", 0);
        db.insert("/sdcard/Movies/b.mp4", 1);
        // With storage unmounted, the list screen cannot read the device's videos while the two
        // rows sit in the database.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ActivityController<MainActivity> list = openTileFromStart(MainActivity.class, R.string.video_title);
        // The screen is torn down straight away, before any list can be built.
        list.pause().stop().destroy();
        try (Cursor c = db.select()) {
            // Both inserted rows must still be there.
            assertEquals(2, c.getCount());
        }
    }

    /**
     * Collects the name text of each play-list row, passed through `plain`, in adapter order.
     */
    private static List<String> names(Activity list) {
        List<String> names = new ArrayList<>();
        for (String name : rows(list, R.id.recy_video_list_view, R.id.video_name)) {
            names.add(plain(name));
        }
        return names;
    }
}
