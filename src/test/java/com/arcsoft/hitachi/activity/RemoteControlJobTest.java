package com.arcsoft.hitachi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.activity.dialog.DMRenderDialog;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.activity.manager.socket.RemoteController;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.projector.ProjectorStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Remote control from the title bar's projector-control button while connected to the projector stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlJobTest {
    /** The projector's address (one of its own, so that runs of other jobs on this machine do not collide). */
    static final String ADDRESS = "127.0.10.1";

    /** The screens a test opened, closed after it (last first) so the app's engine stops. */
    static final List<ActivityController<?>> OPENED = new ArrayList<ActivityController<?>>();

    @After
    public void tearDown() {
        // JUnit runs this even after a failed test. The static list and services would otherwise
        // leak into the next test.
        closeAll();
    }

    static void closeAll() {
        // Screens are closed newest first, so a screen opened from home goes before home does.
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            OPENED.get(i).pause().stop().destroy();
        }
        // The list is static and outlives the test instance, so it has to be emptied by hand.
        OPENED.clear();
        AppHost.stopServices();
        AppHost.stopProjectors();
    }

    /** The app's start with the projector connected by tapping its row's icon; returns the home screen. */
    static HomeActivity startConnected() throws Exception {
        ActivityController<HomeActivity> controller = AppHost.startHome();
        OPENED.add(controller);
        HomeActivity home = controller.get();
        // With several projectors listed, findViewById returns the first icon in the tree, so the
        // first listed projector gets connected.
        AppHost.await("the projector listed", () -> home.findViewById(R.id.dmr_icon) != null);
        home.findViewById(R.id.dmr_icon).performClick();
        AppHost.await("the projector connected", () -> RemotePlayManager.getInstance().hasSelectedRender());
        return home;
    }

    /** Opens the screen that the view of the activity starts. */
    static <T extends Activity> T open(Activity from, int view, Class<T> type) {
        // Each getNextStartedActivity call takes an intent off the shadow's queue, so a second
        // open from the same activity reads the newer start.
        from.findViewById(view).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup takes the screen through create, start and resume, as a launch would.
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** Once the app's last command has ended, taps the view and waits for its effect. */
    private static void press(RemoteActivity remote, int id, String what, BooleanSupplier done) throws Exception {
        // Waiting before the tap matters because a tap made while the previous command is busy
        // would be dropped and the wait would time out.
        awaitFree(remote);
        remote.findViewById(id).performClick();
        AppHost.await(what, done);
    }

    private static void awaitFree(RemoteActivity remote) throws Exception {
        AppHost.await("the last command ended", () -> !busy(remote));
    }

    /** Whether the screen's projector command is still under way (the app drops a tap meanwhile). */
    static boolean busy(RemoteActivity remote) {
        // The private mRemoteController field is read by reflection, so renaming it breaks this
        // check only at run time.
        return ReflectionHelpers.<RemoteController>getField(remote, "mRemoteController").isCommandBusy();
    }

    @Test
    public void buttonsAndVolumeReachTheProjector() throws Exception {
        ProjectorStandIn projector = AppHost.startProjector(ADDRESS, "volume", "30");
        AppHost.connectWifi("127.0.0.1");
        AppHost.createServices();
        RemoteActivity remote = open(startConnected(), R.id.title_projector_control, RemoteActivity.class);
        SeekBar bar = remote.findViewById(R.id.progressbar_updown);
        AppHost.await("the volume read", () -> bar.getProgress() == 30);
        // Each volume key moves the projector's volume by one, up to 31 and back to 30.
        press(remote, R.id.remote_sound_on, "volume up", () -> projector.controlVolume == 31);
        press(remote, R.id.remote_sound_off, "volume down", () -> projector.controlVolume == 30);
        assertEquals(30, bar.getProgress());
        awaitFree(remote);
        bar.setProgress(12);
        // setProgress alone sends nothing. The listener's onStopTrackingTouch is called as if a
        // finger left the bar at 12.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        AppHost.await("the volume set", () -> projector.controlVolume == 12);

        press(remote, R.id.remote_control_blank, "blank", () -> projector.blank);
        press(remote, R.id.remote_control_freeze, "freeze", () -> projector.freeze);
        press(remote, R.id.remote_control_mute, "mute", () -> projector.controlMute);
        int[] keys = {R.id.remote_control_btn_up, R.id.remote_control_btn_down, R.id.remote_control_btn_left,
                R.id.remote_control_btn_right, R.id.remote_control_btn_enter, R.id.remote_control_menu, R.id.remote_control_reset};
        for (int key : keys) {
            int count = projector.keys.size();
            // count is captured before each tap, so each wait ends only on a key sent after that
            // tap.
            press(remote, key, "a key", () -> projector.keys.size() > count);
        }
        // The ten codes are every key the projector recorded during the commands so far, in order,
        // so any change to what a button sends shows here.
        assertEquals(Arrays.asList(0x41, 0xB4, 0x52, 0x28, 0x2C, 0x2E, 0x2A, 0x21, 0x20, 0x22), projector.keys);
        // The volume is changed on the projector side, so the bar reaching 40 shows the screen
        // read it again after standby.
        projector.controlVolume = 40;
        press(remote, R.id.remote_control_standby, "power off", () -> !projector.power);
        AppHost.await("the volume read after power", () -> bar.getProgress() == 40);

        // a powered-off projector refuses the other keys
        String refused = remote.getString(R.string.error_projector_control);
        // Once the projector is powered off, blank is refused with the error toast and its blank
        // state stays on.
        press(remote, R.id.remote_control_blank, "the refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(projector.blank);
    }

    @Test
    public void controlPasswordIsAskedAndKept() throws Exception {
        ProjectorStandIn projector = AppHost.startProjector(ADDRESS, "controlPassword", "pj-1234", "volume", "7");
        AppHost.connectWifi("127.0.0.1");
        AppHost.createServices();
        HomeActivity home = startConnected();
        RemoteActivity remote = open(home, R.id.title_projector_control, RemoteActivity.class);
        SeekBar bar = remote.findViewById(R.id.progressbar_updown);
        // asked starts null, and each round waits for a dialog other than the last one. So the
        // wrong password must bring up a fresh dialog.
        Dialog asked = null;
        for (String typed : new String[] {"wrong", "pj-1234"}) {
            asked = awaitNewDialog(remote, asked);
            awaitFree(remote); // a tap while the last command ends is dropped
            ((EditText) asked.findViewById(R.id.password_edit)).setText(typed);
            asked.findViewById(R.id.password_ok).performClick();
        }
        AppHost.await("the volume read with the password", () -> bar.getProgress() == 7);
        press(remote, R.id.remote_control_freeze, "freeze", () -> projector.freeze);
        // The accepted password is stored on the projector's renderer entry.
        assertEquals("pj-1234", RemotePlayManager.getInstance().getRenderByUUID(projector.uuid).getPJControlPwd());

        // the password is kept for the projector: the screen opened again asks for none
        remote.finish();
        projector.controlVolume = 9;
        // The latest dialog is still the one answered before, so reopening the screen asked for no
        // password.
        RemoteActivity again = open(home, R.id.title_projector_control, RemoteActivity.class);
        SeekBar againBar = again.findViewById(R.id.progressbar_updown);
        AppHost.await("the volume read again", () -> againBar.getProgress() == 9);
        assertSame(asked, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pickerAsksWhichOfTwoProjectors() throws Exception {
        // The two projectors start at different volumes, so the bar shows which one the screen
        // controls.
        ProjectorStandIn one = AppHost.startProjector("127.0.11.2", "volume", "10");
        ProjectorStandIn two = AppHost.startProjector("127.0.11.3", "volume", "20");
        AppHost.connectWifi("127.0.0.1");
        AppHost.createServices();
        HomeActivity home = startConnected();
        // the second projector's icon puts both in one session (projection mode 1)
        View decor = home.getWindow().getDecorView();
        AppHost.await("the second projector listed", () -> AppHost.row(decor, two.name) != null);
        AppHost.row(decor, two.name).findViewById(R.id.dmr_icon).performClick();
        AppHost.await("both projectors in the session", () -> ConfigInit.getProjectionMode() == 1
                && one.session.member() && two.session.member() && RemotePlayManager.getMulticastManager().getConnectedDMRenderCount() == 2);
        RemoteActivity remote = open(home, R.id.title_projector_control, RemoteActivity.class);
        SeekBar bar = remote.findViewById(R.id.progressbar_updown);
        AppHost.await("the first projector's volume", () -> bar.getProgress() == 10);
        awaitFree(remote);
        remote.findViewById(R.id.remote_device).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof DMRenderDialog && picker.isShowing());
        ListView list = picker.findViewById(R.id.render_dmr_list);
        // populateItems lays out the rows so the list's child views exist to count and click.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        assertTrue(AppHost.row(list, one.name) != null);
        View row = AppHost.row(list, two.name);
        // Picking the second projector closes the picker, puts its name on the device label, and
        // switches reading and commands to it.
        list.performItemClick(row, list.indexOfChild(row), 0);
        assertFalse(picker.isShowing());
        assertEquals(two.name, ((TextView) remote.findViewById(R.id.remote_device)).getText().toString());
        AppHost.await("the second projector's volume", () -> bar.getProgress() == 20);
        press(remote, R.id.remote_control_freeze, "freeze on the second", () -> two.freeze);
        assertFalse(one.freeze);
        // The controlled projector's UUID is recorded in ConfigInit.
        assertEquals(two.uuid, ConfigInit.getControlDmrUUID());
    }

    @Test
    public void screenWithoutProjectorTakesAProjectorGone() throws Exception {
        AppHost.connectWifi("127.0.0.1");
        AppHost.createServices();
        // The screen is built with no starting intent and no projector connected.
        ActivityController<RemoteActivity> controller = Robolectric.buildActivity(RemoteActivity.class).setup();
        OPENED.add(controller);
        RemoteActivity remote = controller.get();
        // The broadcast uses type 2 for a UUID that no projector has.
        remote.sendBroadcast(new Intent("com.arcsoft.dlnaengine.renderchanged").putExtra("type", 2).putExtra("dmruuid", "uuid:gone"));
        AppHost.idle();
        assertFalse(remote.isFinishing());
    }

    private static Dialog awaitNewDialog(Activity activity, Dialog before) throws Exception {
        AppHost.await("the password dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must carry the password title, so a dialog of another kind does not pass as
        // the password prompt.
        assertEquals(activity.getString(R.string.remote_authentication_password),
                ((android.widget.TextView) dialog.findViewById(R.id.password_title)).getText().toString());
        return dialog;
    }
}
