/*
 * Drives the engine end to end against a ProjectorStandIn started through AppHost.
 * RemotePlayManager starts its engine, and the test waits for the projector's uuid in the render
 * list. It then selects the projector through ConfigInit and updateSelectedRender, pushes a photo
 * and a video, and checks pause, play, seek and volume as the projector reports them. Next, a DMC
 * state is sent and the engine's broadcast reply is matched by command id, and a folder pushed as
 * a video must end in a play error broadcast. The other two tests check CommFun's playlist
 * decoding and the RemoteItemDescUtils JSON round trip without any projector.
 */
package com.arcsoft.hrme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;

import com.arcsoft.adk.atv.UPnP;
import com.arcsoft.dlna.CommFun;
import com.arcsoft.dlna.DMRender;
import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.activity.manager.remote.RemoteCommandHelper;
import com.arcsoft.hrme.entity.IXServerInfo;
import com.arcsoft.hrme.utilis.RemoteItemDescUtils;
import com.arcsoft.projector.ProjectorStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The engine finds a projector stand-in, pushes media to it, controls it and talks ARC_* to it. */
@RunWith(RobolectricTestRunner.class)
public class ProjectorPushTest {
    /**
     * Runs after every test, so a projector started in one test does not outlive it.
     */
    @After
    public void stopProjector() {
        AppHost.stopProjectors();
    }

    /**
     * Writes size zero bytes to name under the app's files directory, replacing any earlier file
     * of that name; the size is what the projector reports back, e.g. 2345 gives a received entry
     * ending in " 2345 bytes image/jpeg".
     */
    private static File file(Context context, String name, int size) throws Exception {
        File f = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    @Test
    public void pushesToTheProjectorAndControlsIt() throws Exception {
        ProjectorStandIn projector = AppHost.start();
        Application app = RuntimeEnvironment.getApplication();
        RemotePlayManager manager = RemotePlayManager.getInstance();
        manager.startEngine();

        String uuid = projector.uuid;
        // Selection by uuid is attempted only once the engine lists a render with the projector's
        // uuid.
        AppHost.await("the projector in the renders table", () -> {
            for (IXServerInfo render : manager.getRenderList(app)) {
                if (render.getUUId().equals(uuid)) {
                    return true;
                }
            }
            return false;
        });
        // The uuid is recorded first so that updateSelectedRender has it to pick from, which the
        // assertion on getDMRenderUUID then confirms.
        ConfigInit.setRecordDmrUuid(uuid);
        manager.updateSelectedRender();
        assertEquals(uuid, manager.getDMRenderUUID());

        File photo = file(app, "slide.jpg", 2345);
        manager.playPhotoToRender(photo.getPath());
        AppHost.await("the photo on the projector", () -> projector.currentUri().contains("slide.jpg") && projector.transportState().equals("PLAYING"));
        // Index 0 is the photo, the first file this test pushed; each entry ends with the byte
        // count and the MIME type.
        assertTrue(projector.receivedFiles().get(0).endsWith(" 2345 bytes image/jpeg"));

        File video = file(app, "clip.mp4", 4096);
        manager.playVideoToRender(video.getPath());
        AppHost.await("the video playing", () -> projector.currentUri().contains("clip.mp4") && projector.transportState().equals("PLAYING"));
        // the phone takes Pause once its push is complete
        AppHost.await("Pause taken", () -> manager.setRenderPause());
        AppHost.await("paused", () -> projector.transportState().equals("PAUSED_PLAYBACK"));
        // Play is asserted at once, since the retried Pause already showed that the push was
        // complete.
        assertTrue(manager.setRenderPlay());
        AppHost.await("playing again", () -> projector.transportState().equals("PLAYING"));
        manager.setRenderPlayTime(90);
        // The check is at least 90 rather than exactly 90, because the position keeps advancing
        // while playing after the seek.
        AppHost.await("seeked", () -> projector.positionSeconds() >= 90);
        // Volume goes in as a fraction and comes back on a 0 to 100 scale: 0.4 becomes 40.
        manager.setRenderVolume(0.4f);
        AppHost.await("volume 40", () -> projector.volume() == 40);

        List<Intent> responses = new ArrayList<Intent>();
        // Registered before sendDmcState so that no reply broadcast goes unseen; it keeps every
        // command response, not only the notify reply.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                responses.add(intent);
            }
        }, new IntentFilter(EngineService.NOWPLAYING_COMMAND_RESPONSE));
        DMRender render = manager.getDMRender();
        RemoteCommandHelper.sendDmcState(render, "dmc-under-test", "Test; phone", "127.0.0.1", "02:00:00:00:00:01");
        // A one-element array lets the lambda store the matched intent, because captured locals
        // must be effectively final.
        Intent[] reply = new Intent[1];
        AppHost.await("the ARC_DMC_NOTIFY reply", () -> {
            for (Intent i : responses) {
                // Matching is by the commandid extra alone; if several responses match, the last
                // one is kept.
                if (i.getLongExtra("commandid", 0) == EngineService.NOTIFY_COMMAND_ID) {
                    reply[0] = i;
                }
            }
            return reply[0] != null;
        });
        // The default of -1 makes a reply with no errorcode extra fail instead of passing as 0.
        assertEquals(0, reply[0].getIntExtra("errorcode", -1));
        assertEquals(uuid, reply[0].getStringExtra("dmruuid"));
        assertEquals("ARC_DMC_NOTIFY;null;0", reply[0].getStringExtra("result"));

        // an item whose metadata cannot be read (a folder): a play error is reported, not a silent hang
        List<Integer> errors = new ArrayList<Integer>();
        // The same constant serves as the broadcast action and as the extra key; a broadcast
        // without the extra adds 0.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.add(intent.getIntExtra(EngineService.NOWPLAYING_RENDER_ERRORCODE, 0));
            }
        }, new IntentFilter(EngineService.NOWPLAYING_RENDER_ERRORCODE));
        manager.playVideoToRender(app.getFilesDir().getPath());
        AppHost.await("the play error", () -> errors.contains(DMRender.PLAY_ERROR));
    }

    @Test
    public void selfPlaylistKeepsEachEntrysUrl() {
        // The lines end in CRLF: the header, one EXTINF line, then two URLs; two items are
        // expected, so the second URL forms an entry without an EXTINF line of its own.
        String m3u = "#EXTM3U\r\n#EXTINF:t|a|b|1000\r\nhttp://h/1\r\nhttp://h/2\r\n";
        // The playlist is Base64-encoded with NO_WRAP, so no line break falls inside plinfo, and
        // it sits in an arcsoft desc in the dha-1-0 namespace.
        String meta = "<x><desc nameSpace=\"urn:schemas-arcsoft-com:dha-1-0/\"><arcsoft><plinfo>"
                + Base64.encodeToString(m3u.getBytes(), Base64.NO_WRAP) + "</plinfo></arcsoft></desc>";
        List<UPnP.SelfDMRPlaylistItem> list = CommFun.DMRGetSelfPlaylistInfo(meta).m_playlist;
        assertEquals(2, list.size());
        assertEquals("http://h/1", list.get(0).m_strUrl);
        assertEquals("http://h/2", list.get(1).m_strUrl);
    }

    @Test
    public void itemDescWithNullsSurvivesTheRoundTrip() throws Exception {
        UPnP.RemoteItemDesc d = new UPnP.RemoteItemDesc();
        d.m_strObjId = "1";
        d.m_strParentId = "0";
        d.m_strTitle = "t";
        d.m_PresentItem = new UPnP.PresentItem();
        // A null resource entry must come back as a null element, keeping the list size at 1.
        d.m_PresentItem.m_ResourceList.add(null);
        UPnP.RemoteItemDesc r = RemoteItemDescUtils.parse(RemoteItemDescUtils.formatJson(d).toString());
        assertEquals("t", r.m_strTitle);
        // m_strGenre is never set, so it must still be null after the round trip.
        assertNull(r.m_PresentItem.m_strGenre);
        assertEquals(1, r.m_PresentItem.m_ResourceList.size());
        assertNull(r.m_PresentItem.m_ResourceList.get(0));

        d.m_PresentItem = null;
        assertNull(RemoteItemDescUtils.parse(RemoteItemDescUtils.formatJson(d).toString()).m_PresentItem);
    }
}
