package com.arcsoft.hitachi.activity;

import static com.arcsoft.hitachi.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hrme.mock.VideoInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Push checks before a push (PushProcess): refusal, switch to LAN, presentation password, four screens. */
public class PushChecksJobTest extends PresentJobHost {
    @Test
    public void pushChecks() throws Exception {
        startAndConnect("presentationPassword", "4321");

        // the recorded projector unknown (gone): a push sends nothing and does not crash
        ConfigInit.setRecordDmrUuid("uuid:gone");
        PlayActivity gone = play(1, false, photo(file("a.jpg", 1000)));
        push(gone);
        AppHost.idle();
        assertFalse(RemotePlayManager.getInstance().isRemotePlayEnabled());
        gone.finish();
        ConfigInit.setRecordDmrUuid(projector.uuid);

        projector.pushCheck.allowed = false;
        PlayActivity screen = play(1, false, photo(file("a.jpg", 1000)));

        // the projector refuses pushes
        push(screen);
        AppHost.await("the refusal", () -> text(R.string.push_error_projector_status_error).equals(toast()));
        assertFalse(RemotePlayManager.getInstance().isRemotePlayEnabled());

        // allowed, but its input is HDMI: the switch-to-LAN dialog; yes switches it over the control port
        projector.pushCheck.allowed = true;
        projector.input = 3;
        push(screen);
        AppHost.await("the LAN dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogTexts().contains(text(R.string.dialog_switch_lan_message)));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        AppHost.await("the input switched to LAN", () -> projector.input == 11);

        // then the presentation password: a wrong one is refused, the right one kept for the projector
        AppHost.await("the password dialog", () -> ShadowDialog.getLatestDialog().isShowing()
                && dialogTexts().contains(text(R.string.options_password_title)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password_edit)).setText("1111");
        dialog.findViewById(R.id.password_ok).performClick();
        AppHost.await("the wrong password said", () -> text(R.string.message_password_error).equals(toast()));
        // the projector leaves the request unanswered: after 15 s the timeout is said and the dialog works again
        projector.settings.setProperty("unanswered", "ARC_REQUEST_PUSH");
        ((EditText) dialog.findViewById(R.id.password_edit)).setText("4321");
        long requests = requests();
        dialog.findViewById(R.id.password_ok).performClick();
        long clicked = SystemClock.uptimeMillis();
        AppHost.await("the request sent", () -> requests() > requests);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clicked + 14900 - SystemClock.uptimeMillis()));
        assertFalse(dialog.findViewById(R.id.password_ok).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(text(R.string.message_connect_timeout), toast());
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.password_ok).isEnabled());
        projector.settings.remove("unanswered");
        dialog.findViewById(R.id.password_ok).performClick();
        AppHost.await("the photo shown", () -> projector.currentUri().contains("a.jpg"));
        assertFalse(dialog.isShowing());
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertNotEquals(text(R.string.message_connect_timeout), toast());
        assertEquals("4321", RemotePlayManager.getInstance().getRenderByUUID(projector.uuid).getPJPushPwd());
        push(screen);
        AppHost.await("stopped", () -> !RemotePlayManager.getInstance().isRemotePlayEnabled());
        // the next push goes with the kept password, without asking
        push(screen);
        AppHost.await("pushing again", () -> RemotePlayManager.getInstance().isRemotePlayEnabled());
        assertTrue(ShadowDialog.getLatestDialog() == dialog && !dialog.isShowing());
        screen.finish();

        // four screens on the projector: a video is not pushed
        ConfigInit.setMultiScreenMode(ConfigInit.MULTI_SCREEN_MODE_FOUR);
        ConfigInit.saveDisplayMode(3);
        VideoInfo clip = new VideoInfo();
        clip.setPath(file("c.mp4", 3000).getPath());
        PlayActivity video = play(3, false, clip);
        push(video);
        assertEquals(text(R.string.message_four_mode_push_not_allowed), toast());
        assertFalse(RemotePlayManager.getInstance().isRemotePlayEnabled());
    }

    private long requests() {
        return projector.arcCommands.stream().filter(c -> c.startsWith("ARC_REQUEST_PUSH;")).count();
    }
}
