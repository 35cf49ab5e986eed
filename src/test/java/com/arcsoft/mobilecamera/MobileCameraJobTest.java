/*
 * Builds a host in Robolectric and drives the camera screen through clicks. The host has Wi-Fi on
 * the projector's own address, the engine services, a back camera with two preview sizes and four
 * focus modes, an AVC encoder and a paced microphone. Frames never arrive on their own: frame
 * passes a zeroed buffer through the camera shadow's preview callback, and stream keeps doing so
 * inside AppHost.await until the CameraStreamSink's counters reach a goal. The Manager view, its
 * CamEngine and its ArcRecorder are reached through the content view and through reflection on
 * private fields. Main-looper time passes only through idle, so popup clicks and the gaps between
 * record taps are advanced explicitly.
 */
package com.arcsoft.mobilecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hrme.entity.IXServerInfo;
import com.arcsoft.mobilecamera.engine.ArcRecorder;
import com.arcsoft.mobilecamera.engine.CamEngine;
import com.arcsoft.mobilecamera.manager.Manager;
import com.arcsoft.mobilecamera.ui.TitlePopup;
import com.arcsoft.projector.CameraStreamSink;
import com.arcsoft.projector.ProjectorStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The video camera item: preview, its settings, and the live stream to the projector stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-port")
public class MobileCameraJobTest {
    /**
     * Serves both as the projector's address and in connectWifi, so the phone's Wi-Fi address and
     * the projector share one loopback address.
     */
    private static final String ADDRESS = "127.0.0.15";
    private final Application app = RuntimeEnvironment.getApplication();
    private ProjectorStandIn projector;
    private CameraStreamSink sink;

    @Before
    public void startProjector() throws Exception {
        projector = AppHost.startProjector(ADDRESS);
        // The projector's receiver for the live stream; the test reads its commands, frame counts
        // and connected phone count.
        sink = projector.camera;
    }

    @After
    public void stopProjector() {
        AppHost.stopProjectors();
    }

    /** The host's parts: Wi-Fi on this machine, the engine service, a camera, an H.264 encoder, a microphone. */
    private void host() throws Exception {
        AppHost.connectWifi(ADDRESS);
        AppHost.createServices();
        // Both permissions are granted before any screen opens, because the preview needs the
        // camera and the asserted audio frames need the microphone.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Registers camera id 0 as back-facing with a 90 degree orientation, in line with the
        // portrait qualifiers on the class.
        ShadowCamera.addCameraInfo(0, back);
        // The camera is opened only to add the supported preview sizes and focus modes to its
        // parameters, then released so the screen can open it; the screen's default is expected to
        // be the larger size, 1920x1080.
        Camera camera = Camera.open(0);
        Camera.Parameters params = camera.getParameters();
        shadowOf(params).addSupportedPreviewSize(1280, 720);
        shadowOf(params).addSupportedPreviewSize(1920, 1080);
        shadowOf(params).setSupportedFocusModes("auto", "macro", "infinity", "continuous-video");
        camera.release();

        // Registers an encoder for video/avc up to 1920x1080 with YUV420 semi-planar input. Its
        // input buffer holds one such picture, 1920 * 1080 * 3 / 2 = 3,110,400 bytes, and its
        // 64-byte output fits the six bytes written per picture: the 0, 0, 0, 1 start code, 0x65
        // and the first input byte.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                .build());
        // one access unit per picture
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1920 * 1080 * 3 / 2, 64,
                (in, out) -> out.put(new byte[] {0, 0, 0, 1, 0x65, in.get(0)})));
        // 10 ms of silence per read
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ignored) {
                }
                // Reports up to 960 bytes read without writing to data, so the buffer keeps its
                // contents; a smaller request returns its own size.
                return Math.min(size, 960);
            }
        });
    }

    @Test
    public void previewSettingsAndLiveStream() throws Exception {
        host();
        Activity home = AppHost.home();
        RemotePlayManager remote = RemotePlayManager.getInstance();
        AppHost.await("the projector found", () -> {
            for (IXServerInfo render : remote.getRenderList(app)) {
                if (render.getUUId().equals(projector.uuid)) {
                    return true;
                }
            }
            return false;
        });

        // no projector selected yet
        ActivityController<? extends Activity> screen = openCameraScreen(home);
        // With no projector chosen, record only shows a toast; the screen is then destroyed so
        // that the next open starts afresh.
        recordButton(screen).performClick();
        assertEquals(app.getString(R.string.message_no_projector_connected), ShadowToast.getTextOfLatestToast());
        screen.pause().stop().destroy();

        // the user picks the projector, as the projector list does
        ConfigInit.setRecordDmrUuid(projector.uuid);
        // Together with the line above, these are the three calls the projector list makes: record
        // the uuid, reselect the render, then send it the DMC state.
        remote.updateSelectedRender();
        remote.sendDmcState(remote.getDMRender());

        screen = openCameraScreen(home);
        Camera camera = camera(screen);
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(1920, camera.getParameters().getPreviewSize().width);
        screen.get().findViewById(R.id.image_preview_resolution).performClick();
        TitlePopup popup = (TitlePopup) shadowOf(app).getLatestPopupWindow();
        int i = 0;
        // The entry is found by its title rather than a fixed position, so an entry reading
        // 1280x720 must exist in the popup.
        while (!popup.getAction(i).mTitle.toString().equals("1280x720")) {
            i++;
        }
        pick(popup, i);
        assertEquals(720, camera.getParameters().getPreviewSize().height);
        screen.get().findViewById(R.id.image_preview_focus_mode).performClick();
        // Position 1 is expected to give macro, the second of the focus modes registered in host.
        pick((TitlePopup) shadowOf(app).getLatestPopupWindow(), 1);
        assertEquals("macro", camera.getParameters().getFocusMode());
        screen.get().findViewById(R.id.image_preview_mute).performClick();
        screen.pause().stop().destroy();

        // the choices are kept
        screen = openCameraScreen(home);
        // The camera is fetched again from the new screen; the raw preview-size string below shows
        // that the size chosen before destroy was applied again on reopening.
        camera = camera(screen);
        assertEquals("1280x720", camera.getParameters().get("preview-size"));
        assertEquals("macro", camera.getParameters().getFocusMode());

        View record = recordButton(screen);
        record.performClick();
        // Streaming starts only after the push check; the first command begins with 4096 and the
        // phone's DMC uuid, and the stop command later begins with 4097.
        AppHost.await("the stream started after the push check", sink::streaming);
        assertTrue(sink.commands().get(0).startsWith("4096;" + ConfigInit.getDmcUuid() + ";"));
        stream(camera, () -> sink.videoFrames() >= 3 && sink.audioFrames() >= 3);

        // Advances three seconds of main-looper time before the button is required to be enabled
        // again.
        idle(Duration.ofSeconds(3));
        assertTrue(record.isEnabled());
        record.performClick();
        AppHost.await("the stop command", () -> !sink.streaming() && sink.commands().get(1).startsWith("4097;"));
        AppHost.await("disconnected", () -> sink.phones() == 0);
        assertFalse(remote.isRemotePlayEnabled());

        idle(Duration.ofSeconds(3));
        record.performClick();
        AppHost.await("streaming again", sink::streaming);
        stream(camera, () -> sink.videoFrames() >= 6);

        // STOP_DATA from the projector halts the recorder, which shows as getStatus turning false.
        sink.send(CameraStreamSink.STOP_DATA);
        ArcRecorder recorder = ReflectionHelpers.getField(manager(screen), "mArcRecorder");
        AppHost.await("the data stopped", () -> !recorder.getStatus());
        // The pauses let frames already in flight land before the count is taken, and again after
        // ten more preview frames; the count must not change while data is stopped.
        Thread.sleep(200);
        int frames = sink.videoFrames();
        for (int n = 0; n < 10; n++) {
            frame(camera);
        }
        Thread.sleep(200);
        assertEquals(frames, sink.videoFrames());
        sink.send(CameraStreamSink.START_DATA);
        // After START_DATA, the count must exceed its value at the stop by more than two.
        stream(camera, () -> sink.videoFrames() > frames + 2);

        // STOP_MIRROR from the projector ends the stream and disconnects the phone, and that also
        // turns remote play off.
        sink.send(CameraStreamSink.STOP_MIRROR);
        AppHost.await("stopped by the projector", () -> !sink.streaming());
        AppHost.await("disconnected by the projector", () -> sink.phones() == 0);
        assertFalse(remote.isRemotePlayEnabled());
        screen.pause().stop().destroy();
    }

    private ActivityController<? extends Activity> openCameraScreen(Activity home) throws Exception {
        // Tile 6 opens the camera screen; AppHost.next returns a controller for the activity
        // started from home.
        AppHost.tapTile(home, 6);
        return AppHost.next(home);
    }

    private static Manager manager(ActivityController<? extends Activity> screen) {
        return (Manager) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static View recordButton(ActivityController<? extends Activity> screen) {
        // The record button is the first ImageView among the Manager's direct children; if there
        // is none, an AssertionError fails the test.
        Manager m = manager(screen);
        for (int i = 0; i < m.getChildCount(); i++) {
            if (m.getChildAt(i) instanceof ImageView) {
                return m.getChildAt(i);
            }
        }
        throw new AssertionError("no record button");
    }

    /** The camera the screen opened (the host delivers its frames). */
    private static Camera camera(ActivityController<? extends Activity> screen) {
        return ((CamEngine) ReflectionHelpers.getField(manager(screen), "mCamEngine")).getCamera();
    }

    private static void frame(Camera camera) {
        // The buffer is sized for one YUV420 picture at the current preview size, e.g. 1280x720
        // gives 1,382,400 bytes, so it follows a resolution change.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
    }

    private static void stream(Camera camera, BooleanSupplier done) throws Exception {
        // Each poll delivers one more frame before testing done, so frames keep flowing at the
        // polling rate until done holds.
        AppHost.await("frames on the projector", () -> {
            frame(camera);
            return done.getAsBoolean();
        });
    }

    private static void pick(TitlePopup popup, int position) {
        // Idling before the click lets the popup's list lay out its rows, and idling after runs
        // what the click posted; getChildAt(position) assumes the list is scrolled to the top.
        idle(Duration.ZERO);
        ListView list = (ListView) popup.getContentView().findViewById(R.id.title_list);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle(Duration.ZERO);
    }

    private static void idle(Duration d) {
        // Runs main-looper tasks due within d and advances the looper clock by d; Duration.ZERO
        // runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }
}
