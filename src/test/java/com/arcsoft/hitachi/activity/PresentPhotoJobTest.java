package com.arcsoft.hitachi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.net.Uri;
import android.view.View;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.activity.content.view.ImageViewTouch;
import com.arcsoft.hitachi.activity.manager.PlayStatusHelper;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hrme.mock.MusicInfo;
import com.arcsoft.projector.ProjectorStandIn;

import org.junit.Test;

import java.io.File;
import java.util.Collections;

/** A photo on the projector: the file, the zoomed screen's picture, a slideshow with music, stop. */
public class PresentPhotoJobTest extends PresentJobHost {
    @Test
    public void presentPhotosAndSlideshow() throws Exception {
        Activity home = startAndConnect();
        // The widths 640, 320 and 160 give heights of 480, 240 and 120, so the three files differ
        // in size and name.
        File a = jpeg("a.jpg", 640), b = jpeg("b.jpg", 320), c = jpeg("c.jpg", 160);
        // Mode 1 is the photo screen, and a false push flag means nothing goes out until the push
        // button is tapped.
        PlayActivity screen = play(1, false, photo(a), photo(b));
        push(screen);
        AppHost.await("the photo shown", () -> "a.jpg".equals(playing()));
        assertTrue(projector.receivedFiles().get(0).endsWith(" " + a.length() + " bytes image/jpeg"));

        // zoomed in, the screen's picture goes instead of the file
        ImageViewTouch view = screen.findViewById(R.id.photo_view);
        AppHost.await("the photo on the screen", () -> view.getDrawable() != null);
        doubleTap(view);
        assertTrue(view.getScale() > 1);
        AppHost.await("the screen's picture shown", () -> playing() != null && !playing().equals("a.jpg") && playing().endsWith(".jpg"));
        assertEquals(2, projector.receivedFiles().size());
        push(screen);
        AppHost.await("the push stopped", () -> !projector.transportState().equals("PLAYING"));
        screen.finish();

        // slideshow of three selected photos every 7 s, with the background music on
        ConfigInit.setSlideshowInterval(7);
        ConfigInit.setSlideshowMusic(true);
        MusicInfo song = new MusicInfo();
        song.setPath(file("song.mp3", 4000).getPath());
        PlayStatusHelper.getInstance().setMusicList(Collections.singletonList(song));
        // With the push flag true the screen opens already pushing, so no button tap is needed
        // before the first photo shows.
        PlayActivity show = play(1, true, photo(a), photo(b), photo(c));
        AppHost.await("the first photo shown", () -> "a.jpg".equals(playing()));
        AppHost.await("the music on", () -> projector.backgroundMusic().size() == 1);
        assertTrue(Uri.decode(projector.backgroundMusic().get(0)).contains("song.mp3"));
        long start = SystemClock.uptimeMillis();
        AppHost.await("the second photo", () -> "b.jpg".equals(playing()));
        AppHost.await("the third photo", () -> "c.jpg".equals(playing()));
        // Between a.jpg being seen and c.jpg two 7 s intervals pass, which is 14000 ms. Allowing
        // 1000 ms for when the clock was read, at least 13000 ms must have elapsed.
        assertTrue(SystemClock.uptimeMillis() - start >= 2 * 7000 - 1000);
        push(show);
        AppHost.await("the slideshow stopped", () -> !projector.transportState().equals("PLAYING") && projector.backgroundMusic().isEmpty());
        assertFalse(RemotePlayManager.getInstance().isRemotePlayEnabled());

        // a second projector joins (projection mode 1); with no single projector selected the music goes to both
        ProjectorStandIn two = AppHost.startProjector("127.0.0.13");
        View decor = home.getWindow().getDecorView();
        AppHost.await("the second projector listed", () -> AppHost.row(decor, two.name) != null);
        AppHost.row(decor, two.name).findViewById(R.id.dmr_icon).performClick();
        AppHost.await("both projectors in the session", () -> ConfigInit.getProjectionMode() == 1
                && RemotePlayManager.getMulticastManager().getConnectedDMRenderCount() == 2);
        ConfigInit.setRecordDmrUuid("");
        RemotePlayManager.getInstance().updateSelectedRender();
        RemotePlayManager.getInstance().setBackgroundMusic(true, Collections.singletonList(song));
        AppHost.await("the music on both", () -> projector.backgroundMusic().size() == 1 && two.backgroundMusic().size() == 1);
    }
}
