/*
 * Starts ProjectorStandIn instances on distinct loopback addresses, opens the app through
 * AppHost.startHome and taps projector icons in the discover list, then drives the play screens
 * through PresentJobHost. A projector's row is found by matching its IP address against the list's
 * items, and it counts as connected by the colour of its name text. What each projector shows is
 * read from its session screen and checked by prefix across all of them in awaitScreens, while the
 * commands a session received are checked in order, often only the last one. tearDown destroys the
 * home activity before stopping services and projectors, so nothing started here carries into the
 * next test.
 */
package com.arcsoft.multicast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.activity.HomeActivity;
import com.arcsoft.hitachi.activity.PlayActivity;
import com.arcsoft.hitachi.activity.PresentJobHost;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hrme.entity.IXServerInfo;
import com.arcsoft.hrme.mock.VideoInfo;
import com.arcsoft.projector.ProjectorStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Presenting on several projectors at once (projection mode 1), from the app's start: projectors
 * are picked in the discover list and join the session; the play screens' push checks ask each of
 * them, and every push, pause, resume and stop from the screen reaches each of them.
 */
@RunWith(RobolectricTestRunner.class)
public class MulticastJobTest {

    /**
     * Kept so that tearDown can destroy the home screen; it stays null if a test fails before
     * startApp.
     */
    private ActivityController<HomeActivity> mHome;

    @After
    public void tearDown() {
        if (mHome != null) {
            mHome.pause().stop().destroy();
        }
        AppHost.stopServices();
        AppHost.stopProjectors();
    }

    /** Splash, then the home screen it starts, whose projector tab shows the discover list. */
    private HomeActivity startApp() {
        mHome = AppHost.startHome();
        return mHome.get();
    }

    /** The projector's row in the discover list; null while it is not listed or scrolled to. */
    private static View row(HomeActivity home, ProjectorStandIn projector) {
        // Row views exist only for visible items, so the child index is the position minus the
        // first visible one, e.g. position 5 with 2 first visible is child 3; an item off screen
        // is scrolled to with setSelection and found on a later call.
        ListView list = home.findViewById(R.id.list_discoverlist);
        for (int i = 0; i < list.getCount(); i++) {
            if (((IXServerInfo) list.getItemAtPosition(i)).getIp().equals(projector.address)) {
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                if (row == null) {
                    list.setSelection(i);
                }
                return row;
            }
        }
        return null;
    }

    /** Taps the projector's icon in the discover list. */
    private static void tap(HomeActivity home, ProjectorStandIn projector) throws Exception {
        // The row is looked up again after the wait, because row scrolls to an item instead of
        // returning a view that is off screen.
        AppHost.await(projector.address + " listed", () -> row(home, projector) != null);
        row(home, projector).findViewById(R.id.dmr_icon).performClick();
    }

    /** The projector's row shown in the connected colour. */
    public static boolean shownConnected(HomeActivity home, ProjectorStandIn projector) {
        // A missing row counts as not connected; otherwise the name text must have the
        // render_select colour.
        View row = row(home, projector);
        return row != null && ((TextView) row.findViewById(R.id.dmr_name)).getCurrentTextColor() == home.getColor(R.color.render_select);
    }

    private static void awaitScreens(String what, String screen, ProjectorStandIn... projectors) throws Exception {
        AppHost.await(what, () -> {
            for (ProjectorStandIn p : projectors) {
                // Holds only when every given projector's screen starts with the prefix, so
                // "PLAYING VIDEO" matches whatever detail follows it.
                if (!p.session.screen().startsWith(screen)) {
                    return false;
                }
            }
            return true;
        });
    }

    private static boolean pushShown(Activity screen, int drawable) {
        // Compares the resource id that the push button's background was created from, which tells
        // the push drawable from the stop drawable.
        return shadowOf(screen.findViewById(R.id.title_push).getBackground()).getCreatedFromResId() == drawable;
    }

    private static String last(ProjectorStandIn p) {
        // The last command the session received; a session with none throws.
        List<String> commands = p.session.commands();
        return commands.get(commands.size() - 1);
    }

    @Test
    public void presentsOnTwoProjectorsAtOnce() throws Exception {
        ProjectorStandIn one = AppHost.start();
        ProjectorStandIn two = AppHost.startProjector("127.0.0.2");
        HomeActivity home = startApp();

        // the first tap connects one projector, the second puts both in one session
        tap(home, one);
        AppHost.await("the first projector connected", () -> shownConnected(home, one));
        tap(home, two);
        // Projection mode 1 alone is not enough: both sessions must report membership and both
        // rows must show connected.
        AppHost.await("both projectors in the session", () -> ConfigInit.getProjectionMode() == 1
                && one.session.member() && two.session.member() && shownConnected(home, one) && shownConnected(home, two));
        assertTrue(two.session.commands().get(0).startsWith("ADD_MEMBER;224.111.111.111;10000;" + ConfigInit.getDmcName() + ";"));

        // a photo opened from the list: the push checks ask both; while the second refuses, nothing goes
        File harbour = PresentJobHost.jpeg("harbour.jpg", 640);
        PlayActivity photo = PresentJobHost.play(1, false, PresentJobHost.photo(harbour));
        two.pushCheck.allowed = false;
        PresentJobHost.push(photo);
        AppHost.await("the refusal", () -> home.getString(R.string.push_error_projector_status_error).equals(AppHost.toast()));
        // The first projector's session still holds only its one earlier command, so the second
        // projector's refusal stopped the push for both.
        assertEquals(1, one.session.commands().size());
        two.pushCheck.allowed = true;
        PresentJobHost.push(photo);
        awaitScreens("the photo on both", "PLAYING IMAGE http://127.0.0.1:", one, two);
        for (ProjectorStandIn p : List.of(one, two)) {
            // Each projector received an ARC_REQUEST_PUSH and the photo at its exact length in
            // bytes.
            assertTrue(p.arcCommands.stream().anyMatch(c -> c.startsWith("ARC_REQUEST_PUSH;")));
            assertTrue(p.session.receivedFiles().get(0).endsWith("/harbour.jpg " + harbour.length() + " bytes image/jpeg"));
        }
        // While presenting, the push button shows stop, so the next push stops both projectors.
        assertTrue(pushShown(photo, R.drawable.title_stop_drawable));
        PresentJobHost.push(photo);
        awaitScreens("the photo stopped", "", one, two);
        photo.finish();

        // a video: the screen's pause, resume and stop reach both
        VideoInfo clip = new VideoInfo();
        clip.setPath(PresentJobHost.file("trip.mp4", 5000).getPath());
        clip.setName("trip.mp4");
        clip.setDuration(60000);
        // Registers the clip as local media with the same 60000 ms duration given to the
        // VideoInfo.
        PresentJobHost.local(clip.getPath(), 60000);
        PlayActivity video = PresentJobHost.play(3, false, clip);
        PresentJobHost.push(video);
        awaitScreens("the video on both", "PLAYING VIDEO", one, two);
        // Index 1 is the second file this projector received, after harbour.jpg.
        assertTrue(two.session.receivedFiles().get(1).endsWith("/trip.mp4 5000 bytes video/mp4"));
        // The play button toggles pause and resume, and the shown icon is the action it offers
        // next: play while paused, pause while playing.
        video.findViewById(R.id.play).performClick();
        awaitScreens("paused on both", "PAUSED VIDEO", one, two);
        assertEquals(R.drawable.video_play_drawable, PresentJobHost.shownState(video));
        video.findViewById(R.id.play).performClick();
        awaitScreens("playing again on both", "PLAYING VIDEO", one, two);
        assertEquals(R.drawable.video_pause_drawable, PresentJobHost.shownState(video));
        // Toasts are reset so that the awaited completed message must be a new one.
        ShadowToast.reset();
        PresentJobHost.push(video);
        awaitScreens("both cleared", "", one, two);
        AppHost.await("the screen told play ended", () -> home.getString(R.string.message_completed).equals(AppHost.toast()));
        assertTrue(pushShown(video, R.drawable.title_push_drawable));
        assertEquals("CLEAR", last(one));
        video.finish();

        // a song; the second projector reports its end: the first is cleared and the screen ends play
        PlayActivity song = PresentJobHost.play(2, false, PresentJobHost.song("tune.mp3"));
        PresentJobHost.push(song);
        awaitScreens("the song on both", "PLAYING AUDIO", one, two);
        assertTrue(last(one).startsWith("PLAY_AUDIO;http://127.0.0.1:"));
        assertEquals(R.drawable.video_pause_drawable, PresentJobHost.shownState(song));
        ShadowToast.reset();
        // Only the second projector reports the end; the first must still be cleared and the
        // screen must end play.
        two.session.complete();
        AppHost.await("the song's end clears the other and ends play on the screen",
                () -> one.session.screen().isEmpty() && home.getString(R.string.message_completed).equals(AppHost.toast()));
        assertEquals("CLEAR", last(one));
        assertEquals(R.drawable.video_play_drawable, PresentJobHost.shownState(song));
        assertTrue(pushShown(song, R.drawable.title_push_drawable));
        assertFalse(RemotePlayManager.getInstance().isRemotePlayEnabled());
        song.finish();

        // the second projector goes away during a push: the first is cleared and presents alone
        PlayActivity again = PresentJobHost.play(1, false, PresentJobHost.photo(harbour));
        PresentJobHost.push(again);
        awaitScreens("the photo on both again", "PLAYING IMAGE", one, two);
        // Stopping the second projector mid-presentation must drop the session back to mode 0 and
        // keep the first projector selected on its own.
        two.stop();
        AppHost.await("back to one projector", () -> ConfigInit.getProjectionMode() == 0 && !one.session.member());
        assertEquals(home.getString(R.string.message_release_multicast_mode), ShadowToast.getTextOfLatestToast());
        assertEquals(one.uuid, ConfigInit.getRecordDmrUuid());
        List<String> commands = one.session.commands();
        assertEquals(List.of("CLEAR", "REMOVE_MEMBER"), commands.subList(commands.size() - 2, commands.size()));
        assertTrue(one.session.screen().isEmpty());
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        assertTrue(PresentJobHost.dialogTexts().contains(home.getString(R.string.message_projector_lost)));
        AppHost.await("the first shown connected alone", () -> shownConnected(home, one) && !shownConnected(home, two));
    }

    @Test
    public void aFifthProjectorIsRefused() throws Exception {
        List<ProjectorStandIn> projectors = new ArrayList<ProjectorStandIn>();
        projectors.add(AppHost.start());
        for (int i = 2; i <= 5; i++) {
            projectors.add(AppHost.startProjector("127.0.0." + i));
        }
        HomeActivity home = startApp();
        // The first four are tapped one at a time, and each must show connected before the next
        // tap.
        for (ProjectorStandIn p : projectors.subList(0, 4)) {
            tap(home, p);
            AppHost.await(p.address + " selected", () -> shownConnected(home, p));
        }
        ProjectorStandIn fifth = projectors.get(4);
        tap(home, fifth);
        // a moment of real time, with the main looper running, for a command sent late from a background thread
        long later = System.currentTimeMillis() + 1500;
        // Waits on the wall clock for 1500 ms rather than on a condition that the app reports.
        AppHost.await("a moment", () -> System.currentTimeMillis() > later);
        assertEquals(home.getString(R.string.message_multicast_max), ShadowToast.getTextOfLatestToast());
        // The session holds four: the fifth gets the max toast, is not shown connected and
        // received no command.
        assertEquals(4, RemotePlayManager.getMulticastManager().getConnectedDMRenderCount());
        assertFalse(shownConnected(home, fifth));
        assertTrue(fifth.session.commands().isEmpty());
    }
}
