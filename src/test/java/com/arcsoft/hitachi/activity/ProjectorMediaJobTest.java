package com.arcsoft.hitachi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
import android.widget.TextView;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hrme.mock.VideoInfo;

import org.junit.Test;

/** Music and video on the projector's renderer: play, pause, seek, volume, next, previous; the screen follows. */
public class ProjectorMediaJobTest extends PresentJobHost {
    @Test
    public void musicAndVideoOnTheProjector() throws Exception {
        startAndConnect();
        // Mode 2 opens the music screen. The video part below uses mode 3.
        PlayActivity screen = play(2, false, song("one.mp3"), song("two.mp3"));
        push(screen);
        AppHost.await("the song playing", () -> "one.mp3".equals(playing()));
        // While the renderer plays, the play button shows the pause drawable.
        AppHost.await("the screen playing", () -> shownState(screen) == R.drawable.video_pause_drawable);
        // the screen follows the projector's position
        TextView position = screen.findViewById(R.id.positionTime);
        // Zero-padded mm:ss strings sort like times, so "00:05" compares at or above "00:02".
        AppHost.await("the position shown", () -> position.getText().toString().compareTo("00:02") >= 0);

        screen.findViewById(R.id.play).performClick();
        AppHost.await("paused", () -> projector.transportState().equals("PAUSED_PLAYBACK"));
        screen.findViewById(R.id.play).performClick();
        AppHost.await("playing again", () -> "one.mp3".equals(playing()));

        // the renderer knows no duration: the screen takes the song's, and follows the position
        drag(screen.findViewById(R.id.seekBar1), 0.45f);
        // Dragging to 0.45 of the 200 s song seeks to 90 s, and the screen then shows 01:30 to
        // 01:39.
        AppHost.await("seeked", () -> projector.positionSeconds() >= 90);
        AppHost.await("the new position shown", () -> position.getText().toString().startsWith("01:3"));
        // 200000 ms is 3 min 20 s, the length song() registered.
        assertEquals("03:20", ((TextView) screen.findViewById(R.id.duration)).getText().toString());

        screen.findViewById(R.id.volume).performClick();
        SeekBar volume = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.volumeBar);
        volume.setProgress(volume.getMax() * 3 / 10);
        AppHost.await("volume 30", () -> projector.volume() == 30);

        screen.findViewById(R.id.NextOne).performClick();
        AppHost.await("the next song", () -> "two.mp3".equals(playing()));
        screen.findViewById(R.id.Previous).performClick();
        AppHost.await("the song before", () -> "one.mp3".equals(playing()));

        push(screen);
        // Stopping has to turn remote play off and also leave the renderer out of PLAYING.
        AppHost.await("stopped", () -> !RemotePlayManager.getInstance().isRemotePlayEnabled() && !projector.transportState().equals("PLAYING"));
        screen.finish();

        VideoInfo clip = new VideoInfo();
        clip.setPath(file("clip.mp4", 8000).getPath());
        clip.setName("clip.mp4");
        clip.setDuration(60000);
        // Without this registration the phone's player has no 60 s duration for the clip.
        local(clip.getPath(), 60000);
        PlayActivity video = play(3, false, clip);
        push(video);
        AppHost.await("the video playing", () -> "clip.mp4".equals(playing()));
        AppHost.await("the screen playing", () -> shownState(video) == R.drawable.video_pause_drawable);
        TextView videoPosition = video.findViewById(R.id.positionTime);
        AppHost.await("the video's position shown", () -> videoPosition.getText().toString().compareTo("00:02") >= 0);
        video.findViewById(R.id.play).performClick();
        AppHost.await("the video paused", () -> projector.transportState().equals("PAUSED_PLAYBACK"));
        // Once paused, the button switches back to the play drawable.
        assertEquals(R.drawable.video_play_drawable, shownState(video));
    }
}
