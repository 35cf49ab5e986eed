package com.arcsoft.multicast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.SplashActivity;
import com.arcsoft.hitachi.activity.HomeActivity;
import com.arcsoft.hitachi.activity.entity.IMediaPlay;
import com.arcsoft.hitachi.activity.entity.RemoteMusicPlay;
import com.arcsoft.hitachi.activity.entity.RemoteVideoPlay;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hrme.entity.IXServerInfo;
import com.arcsoft.projector.ProjectorStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Presenting on several projectors at once (projection mode 1), from the app's start: projectors
 * are picked in the discover list, join the session, and every push, pause, resume and stop
 * reaches each of them.
 */
@RunWith(RobolectricTestRunner.class)
public class MulticastJobTest {

    private ActivityController<HomeActivity> mHome;

    @After
    public void tearDown() {
        if (mHome != null) {
            mHome.pause().stop().destroy();
        }
        AppHost.stopProjectors();
    }

    /** Splash, then the home screen it starts, whose projector tab shows the discover list. */
    private HomeActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        mHome = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        return mHome.get();
    }

    /** The projector's row in the discover list; null while it is not listed or scrolled to. */
    private static View row(HomeActivity home, ProjectorStandIn projector) {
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
        AppHost.await(projector.address + " listed", () -> row(home, projector) != null);
        row(home, projector).findViewById(R.id.dmr_icon).performClick();
    }

    private static boolean shownConnected(HomeActivity home, ProjectorStandIn projector) {
        View row = row(home, projector);
        return row != null && ((TextView) row.findViewById(R.id.dmr_name)).getCurrentTextColor() == home.getColor(R.color.render_select);
    }

    private static void awaitScreens(String what, String screen, ProjectorStandIn... projectors) throws Exception {
        AppHost.await(what, () -> {
            for (ProjectorStandIn p : projectors) {
                if (!p.session.screen().startsWith(screen)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** A file the phone holds on its storage. */
    private static String media(String name, int size) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f.getPath();
    }

    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void presentsOnTwoProjectorsAtOnce() throws Exception {
        ProjectorStandIn one = AppHost.start();
        ProjectorStandIn two = AppHost.startProjector("127.0.0.2");
        Application app = RuntimeEnvironment.getApplication();
        List<Boolean> ended = new ArrayList<Boolean>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ended.add(intent.getBooleanExtra(MulticastManager.ACTION_MULTICAST_PLAY_END, false));
            }
        }, new IntentFilter(MulticastManager.ACTION_MULTICAST_PLAY_COMPLETED), Context.RECEIVER_NOT_EXPORTED);
        HomeActivity home = startApp();

        // the first tap connects one projector, the second puts both in one session
        tap(home, one);
        AppHost.await("the first projector connected", () -> shownConnected(home, one));
        tap(home, two);
        AppHost.await("both projectors in the session", () -> ConfigInit.getProjectionMode() == 1
                && one.session.member() && two.session.member() && shownConnected(home, one) && shownConnected(home, two));
        assertTrue(two.session.commands().get(0).startsWith("ADD_MEMBER;224.111.111.111;10000;" + ConfigInit.getDmcName() + ";"));

        // a photo, a video and a song each go to both; the screen's pause, resume and stop reach both
        RemotePlayManager manager = RemotePlayManager.getInstance();
        manager.setRemotePlayEnabled(true);
        manager.playPhotoToRender(media("DCIM/Camera/harbour.jpg", 3000));
        awaitScreens("the photo on both", "PLAYING IMAGE http://127.0.0.1:", one, two);
        assertTrue(one.session.receivedFiles().get(0).endsWith("/harbour.jpg 3000 bytes image/jpeg"));
        assertTrue(two.session.receivedFiles().get(0).endsWith("/harbour.jpg 3000 bytes image/jpeg"));

        IMediaPlay video = new RemoteVideoPlay();
        video.play(media("Movies/trip.mp4", 5000));
        awaitScreens("the video on both", "PLAYING VIDEO", one, two);
        assertTrue(two.session.receivedFiles().get(1).endsWith("/trip.mp4 5000 bytes video/mp4"));
        assertTrue(video.pause());
        awaitScreens("paused on both", "PAUSED VIDEO", one, two);
        assertTrue(video.resume());
        awaitScreens("playing again on both", "PLAYING VIDEO", one, two);
        video.stop();
        awaitScreens("both cleared", "", one, two);
        AppHost.await("the screen told play ended", () -> ended.contains(true));

        IMediaPlay song = new RemoteMusicPlay();
        song.play(media("Music/tune.mp3", 4000));
        awaitScreens("the song on both", "PLAYING AUDIO", one, two);
        assertTrue(one.session.commands().get(one.session.commands().size() - 1).startsWith("PLAY_AUDIO;http://127.0.0.1:"));
        ended.clear();
        two.session.complete();
        AppHost.await("the song's end clears the other and ends play", () -> ended.contains(true) && one.session.screen().isEmpty());
        assertEquals("CLEAR", one.session.commands().get(one.session.commands().size() - 1));

        // the second projector goes away during a push: the first is cleared and presents alone
        manager.playPhotoToRender(media("DCIM/Camera/harbour.jpg", 3000));
        awaitScreens("the photo on both again", "PLAYING IMAGE", one, two);
        two.stop();
        AppHost.await("back to one projector", () -> ConfigInit.getProjectionMode() == 0 && !one.session.member());
        assertEquals(home.getString(R.string.message_release_multicast_mode), ShadowToast.getTextOfLatestToast());
        assertEquals(one.uuid, ConfigInit.getRecordDmrUuid());
        List<String> commands = one.session.commands();
        assertEquals(List.of("CLEAR", "REMOVE_MEMBER"), commands.subList(commands.size() - 2, commands.size()));
        assertTrue(one.session.screen().isEmpty());
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        assertTrue(texts(box.getWindow().getDecorView(), new ArrayList<String>()).contains(home.getString(R.string.message_projector_lost)));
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
        for (ProjectorStandIn p : projectors.subList(0, 4)) {
            tap(home, p);
            AppHost.await(p.address + " selected", () -> shownConnected(home, p));
        }
        ProjectorStandIn fifth = projectors.get(4);
        tap(home, fifth);
        AppHost.await("a moment", () -> true);
        assertEquals(home.getString(R.string.message_multicast_max), ShadowToast.getTextOfLatestToast());
        assertEquals(4, RemotePlayManager.getMulticastManager().getConnectedDMRenderCount());
        assertFalse(shownConnected(home, fifth));
        assertTrue(fifth.session.commands().isEmpty());
    }
}
