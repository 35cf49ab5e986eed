/*
 * Tests moderator mode, entered from the options screen with the password the projector object was
 * started with. The first test retries a wrong password, sends blank, freeze and clear, then
 * leaves. The second leaves the moderator request unanswered and steps the main looper to check
 * the 15-second timeout. The third connects a Guest over a raw socket, assigns it to screen slots,
 * and toggles output and enlargement. Screens started for a result are found with next and built
 * with started, which adds each controller to RemoteControlJobTest.OPENED so tearDown closes them.
 */
package com.arcsoft.hitachi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.projector.ProjectorStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

/** Moderator mode from the options screen, with the projector stand-in's moderator password. */
@RunWith(RobolectricTestRunner.class)
public class ModeratorJobTest {

    @After
    public void tearDown() {
        RemoteControlJobTest.closeAll();
    }

    @Test
    public void moderatorPasswordOpensModeratorModeWhichControlsAndLeaves() throws Exception {
        ProjectorStandIn projector = AppHost.startProjector(RemoteControlJobTest.ADDRESS, "moderatorPassword", "chair");
        AppHost.connectWifi("127.0.0.1");
        AppHost.createServices();
        OptionsActivity options = RemoteControlJobTest.open(RemoteControlJobTest.startConnected(), R.id.title_more, OptionsActivity.class);
        // The app's own controller id is read once; each ARC command the projector logs from the
        // app is expected to carry it.
        String dmc = ConfigInit.getDmcUuid();

        options.findViewById(R.id.moderator_setting_btn).performClick();
        Dialog asked = ShadowDialog.getLatestDialog();
        EditText password = asked.findViewById(R.id.password_edit);
        password.setText("guess");
        asked.findViewById(R.id.password_ok).performClick();
        String wrong = options.getString(R.string.message_password_error);
        // A wrong password must show the error toast and leave the same dialog open, so it can be
        // retried with the right one.
        AppHost.await("the wrong password told", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(asked.isShowing());
        password.setText("chair");
        asked.findViewById(R.id.password_ok).performClick();
        ModeratorActivity moderator = started(options, ModeratorActivity.class);
        // The projector logs each ARC command as text: the command name, the app's id and the
        // password, each followed by a semicolon.
        assertTrue(projector.arcCommands.contains("ARC_SET_MODERATOR;" + dmc + ";chair;"));

        // blank and freeze go to the projector's control port
        moderator.findViewById(R.id.blank_button).performClick();
        AppHost.await("blank", () -> projector.blank);
        // Freeze is sent only after the remote controller reports no command in flight, so the
        // blank command has finished first.
        AppHost.await("the command ended", () -> !ModeratorJobTest.busy(moderator));
        moderator.findViewById(R.id.freeze_button).performClick();
        AppHost.await("freeze", () -> projector.freeze);

        moderator.findViewById(R.id.clear_button).performClick();
        AppHost.await("the screen cleared", () -> projector.arcCommands.contains("ARC_CLEAR;" + dmc + ";"));

        // leaving moderator mode
        moderator.findViewById(R.id.title_off_btn).performClick();
        assertTrue(moderator.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(moderator).getResultCode());
        // Robolectric does not route results by itself, so the moderator screen's result is handed
        // to the options screen by hand; the stop command is awaited only after this.
        shadowOf(options).receiveResult(moderator.getIntent(), Activity.RESULT_OK, new Intent());
        AppHost.await("moderator mode left", () -> projector.arcCommands.contains("ARC_STOP_MODERATOR;" + dmc + ";"));
        // The moderator mode reads 0 once mode is left; the third test waits for 1 while
        // moderating.
        AppHost.await("the moderator gone", () -> ConfigInit.getDMCModeratorMode() == 0);
    }

    @Test
    public void unansweredModeratorRequestTimesOutAfter15Seconds() throws Exception {
        // A separate loopback address is used, and the projector leaves ARC_SET_MODERATOR
        // unanswered, so only the app's timeout can end the wait.
        ProjectorStandIn projector = AppHost.startProjector("127.0.11.1", "moderatorPassword", "chair", "unanswered", "ARC_SET_MODERATOR");
        AppHost.connectWifi("127.0.0.1");
        AppHost.createServices();
        OptionsActivity options = RemoteControlJobTest.open(RemoteControlJobTest.startConnected(), R.id.title_more, OptionsActivity.class);
        Dialog asked = askModerator(options, "chair");
        EditText password = asked.findViewById(R.id.password_edit);
        // Real time is polled, up to 200 times 20 ms or about 4 s, because the command reaches the
        // projector over a socket that the paused main looper does not drive.
        for (int i = 0; i < 200 && projector.arcCommands.stream().noneMatch(c -> c.startsWith("ARC_SET_MODERATOR;")); i++) {
            Thread.sleep(20);
        }
        assertTrue(projector.arcCommands.stream().anyMatch(c -> c.startsWith("ARC_SET_MODERATOR;")));
        String timeout = options.getString(R.string.message_connect_timeout);
        // The looper is advanced 14.9 s of clock time: still under 15 s, the field stays disabled
        // and no timeout toast has shown. The next 200 ms cross 15 s, and the toast and re-enabled
        // field must appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14900));
        assertFalse(password.isEnabled());
        assertNotEquals(timeout, ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(timeout, ShadowToast.getTextOfLatestToast());
        assertTrue(asked.isShowing() && password.isEnabled());
        // After a timeout, no moderator screen may have been started.
        assertEquals(null, next(options, ModeratorActivity.class));
    }

    @Test
    public void participantsGoToSlotsWithOutputAndEnlarge() throws Exception {
        ProjectorStandIn projector = AppHost.startProjector("127.0.11.4", "moderatorPassword", "chair");
        AppHost.connectWifi("127.0.0.1");
        AppHost.createServices();
        Guest guest = new Guest(projector.address);
        // The guest registers with the projector before the app connects, and its reply is checked
        // exactly.
        assertEquals("ARC_DMC_NOTIFY;null;0", guest.ask("ARC_DMC_NOTIFY;guest-1;Guest;127.0.11.9;02-00-00-00-00-09;"));
        OptionsActivity options = RemoteControlJobTest.open(RemoteControlJobTest.startConnected(), R.id.title_more, OptionsActivity.class);
        String dmc = ConfigInit.getDmcUuid();
        askModerator(options, "chair");
        ModeratorActivity moderator = started(options, ModeratorActivity.class);
        // The test proceeds only once the app records moderator mode as 1.
        AppHost.await("the moderator known", () -> ConfigInit.getDMCModeratorMode() == 1);

        // four screens; user 1 picks the guest from the controllers the projector lists
        moderator.findViewById(R.id.button_four).performClick();
        // In the command the projector logs, four screens is sent as display mode 1, while two
        // screens below is sent as 2.
        AppHost.await("four screens", () -> projector.arcCommands.contains("ARC_SET_DISPLAY_MODE;1;" + dmc + ";"));
        ((ViewGroup) moderator.findViewById(R.id.user_layout)).getChildAt(0).findViewById(R.id.user_info).performClick();
        ParticipantsActivity participants = started(moderator, ParticipantsActivity.class);
        ListView list = participants.findViewById(R.id.participant_list);
        AppHost.await("the guest listed", () -> AppHost.row(list, "Guest") != null);
        // The list holds three rows; pick treats row 0 as the None entry.
        assertEquals(3, list.getChildCount());
        View row = AppHost.row(list, "Guest");
        list.performItemClick(row, list.indexOfChild(row), 0);
        participants.findViewById(R.id.title_back_indicator).performClick();
        // The participants result is handed back by hand, as with the options screen in the first
        // test.
        shadowOf(moderator).receiveResult(participants.getIntent(), Activity.RESULT_OK, shadowOf(participants).getResultIntent());
        Button slot = moderator.findViewById(R.id.display_four_1);
        assertEquals("Guest", slot.getText().toString());
        // Assignment is checked from the guest's side. In the guest's entry of the listing, the
        // last field goes from 0 to 1 when output is turned on and back to 0 after off.
        AppHost.await("the guest on slot 1", () -> guest.ask("ARC_GET_DMC_LIST;").contains("guest-1,Guest,1,127.0.11.9,0"));

        // output on for slot 1: the guest is shown and told so
        slot.performClick();
        moderator.findViewById(R.id.on_button).performClick();
        View enlarge = moderator.findViewById(R.id.btn_fto_display_four_1);
        AppHost.await("output on", () -> enlarge.getVisibility() == View.VISIBLE);
        assertTrue(guest.ask("ARC_GET_DMC_LIST;").contains("guest-1,Guest,1,127.0.11.9,1"));
        // The notice arrives on the guest's reader thread as an EVT line, so its collected lines
        // are polled.
        AppHost.await("the guest told", () -> guest.lines.contains("EVT\tINFO\tARC_MODERATOR_CMD_TO_LINKPLUS;" + projector.uuid + ";" + dmc + ";guest-1;1"));

        // the quarter enlarged to full and back
        enlarge.performClick();
        TextView full = moderator.findViewById(R.id.display_four_enlarge);
        AppHost.await("enlarged", () -> full.getVisibility() == View.VISIBLE);
        assertEquals("Guest", full.getText().toString());
        // While a quarter is enlarged, the off button is expected to be disabled.
        assertFalse(moderator.findViewById(R.id.off_button).isEnabled());
        assertTrue(projector.arcCommands.contains("ARC_SCREEN_TO_FULL;guest-1;1;"));
        moderator.findViewById(R.id.btn_otf_display).performClick();
        AppHost.await("back to four", () -> full.getVisibility() == View.GONE);
        assertTrue(projector.arcCommands.contains("ARC_SCREEN_TO_ORIGINAL;guest-1;1;"));
        // Returning to the original size must show the small four-screen layout again.
        assertEquals(View.VISIBLE, moderator.findViewById(R.id.display_small_four_layout).getVisibility());

        // output off again
        slot.performClick();
        moderator.findViewById(R.id.off_button).performClick();
        AppHost.await("output off", () -> enlarge.getVisibility() == View.GONE);
        assertTrue(guest.ask("ARC_GET_DMC_LIST;").contains("guest-1,Guest,1,127.0.11.9,0"));
        assertTrue(guest.lines.contains("EVT\tINFO\tARC_MODERATOR_CMD_TO_LINKPLUS;" + projector.uuid + ";" + dmc + ";guest-1;0"));

        // two screens: the guest on the left slot (5), then set back to None
        moderator.findViewById(R.id.button_two).performClick();
        AppHost.await("two screens", () -> projector.arcCommands.contains("ARC_SET_DISPLAY_MODE;2;" + dmc + ";"));
        Button left = moderator.findViewById(R.id.display_two_1);
        pick(moderator, "Guest");
        assertEquals("Guest", left.getText().toString());
        pick(moderator, null);
        // Picking the None row clears the slot's text to empty.
        assertEquals("", left.getText().toString());
        assertFalse(moderator.isFinishing());
        // Closing the socket makes readLine fail or return null, which ends the guest's reader
        // thread.
        guest.socket.close();
    }

    /** Taps user row 1 and picks the participant of the name (null: the None row) on the participants screen. */
    private static void pick(ModeratorActivity moderator, String name) throws Exception {
        ((ViewGroup) moderator.findViewById(R.id.user_layout)).getChildAt(0).findViewById(R.id.user_info).performClick();
        ParticipantsActivity participants = started(moderator, ParticipantsActivity.class);
        ListView list = participants.findViewById(R.id.participant_list);
        AppHost.await("the guest listed", () -> AppHost.row(list, "Guest") != null);
        View row = name == null ? list.getChildAt(0) : AppHost.row(list, name);
        list.performItemClick(row, list.indexOfChild(row), 0);
        participants.findViewById(R.id.title_back_indicator).performClick();
        shadowOf(moderator).receiveResult(participants.getIntent(), Activity.RESULT_OK, shadowOf(participants).getResultIntent());
    }

    /** Asks for moderator mode with the password; returns the password dialog. */
    private static Dialog askModerator(OptionsActivity options, String password) {
        options.findViewById(R.id.moderator_setting_btn).performClick();
        Dialog asked = ShadowDialog.getLatestDialog();
        ((EditText) asked.findViewById(R.id.password_edit)).setText(password);
        asked.findViewById(R.id.password_ok).performClick();
        return asked;
    }

    /** Another phone on the projector's DLNA control channel, speaking its line protocol (ProjectorLink). */
    static final class Guest {
        /**
         * Kept open so the test can close it at the end.
         */
        final Socket socket;
        private final PrintWriter mOut;
        /**
         * A copy-on-write list, because the reader thread appends while ask and the test iterate
         * over it.
         */
        final List<String> lines = new CopyOnWriteArrayList<String>();
        /**
         * The request id, raised on each ask so that every answer can be matched to its request.
         */
        private int mId;

        Guest(String address) throws Exception {
            socket = new Socket(address, ProjectorStandIn.DEFAULT_CONTROL_PORT);
            mOut = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // The daemon reader thread stores every incoming line until the stream ends; an
            // exception such as a closed socket just ends the loop.
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = in.readLine()) != null; ) {
                        lines.add(line);
                    }
                } catch (Exception closed) {
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        /** Sends an ARC_* command and returns the projector's answer. */
        String ask(String command) {
            // On the first call the id becomes 1: the request line is REQ, 1, Command and the
            // command, joined by tabs. A reply line matches only if it starts with RES, 1 and 0,
            // tab separated, and the rest of that line is returned.
            String answer = "RES\t" + ++mId + "\t0\t";
            mOut.print("REQ\t" + mId + "\tCommand\t" + command + "\n");
            mOut.flush();
            // The lines are scanned first and the thread parks 20 ms after each pass; 250 passes
            // give about 5 s before the AssertionError.
            for (int i = 0; i < 250; i++, LockSupport.parkNanos(20000000L)) {
                for (String line : lines) {
                    if (line.startsWith(answer)) {
                        return line.substring(answer.length());
                    }
                }
            }
            throw new AssertionError("no answer to " + command);
        }
    }

    /** Once the activity has started the screen for a result, builds that screen. */
    static <T extends Activity> T started(Activity from, Class<T> type) throws Exception {
        // A one-element array lets the lambda store the found intent, since a lambda cannot assign
        // a local variable.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // Each poll calls next, which removes the queued intents it looks at.
        AppHost.await(type.getSimpleName() + " started", () -> (next[0] = next(from, type)) != null);
        ActivityController<T> controller = Robolectric.buildActivity(type, next[0].intent).setup();
        RemoteControlJobTest.OPENED.add(controller);
        return controller.get();
    }

    /** The next screen of the given class the activity started for a result, or null. */
    static ShadowActivity.IntentForResult next(Activity activity, Class<?> type) {
        // The queue is drained as it is scanned: intents for other classes met before a match are
        // dropped, and null is returned once the queue is empty.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (i.intent.getComponent() != null && i.intent.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }

    /**
     * Reads the private mRemoteController field by reflection and reports whether a command is in
     * flight; the tests wait on it between commands.
     */
    static boolean busy(ModeratorActivity moderator) {
        return org.robolectric.util.ReflectionHelpers.<com.arcsoft.hitachi.activity.manager.socket.RemoteController>getField(
                moderator, "mRemoteController").isCommandBusy();
    }
}
