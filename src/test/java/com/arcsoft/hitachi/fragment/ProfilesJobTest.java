/*
 * Exercises saved profiles through the home activity and the two profile screens it starts for a
 * result. The test runner does not chain activities, so open builds each started activity from its
 * queued intent, and back hands a finished activity's result code and data to its opener. Each
 * edit step therefore runs as open, fill, tap, back. Profiles are also written directly through
 * ProfileManager to set up lists, and rows are found by the profile name they show.
 */
package com.arcsoft.hitachi.fragment;

import static com.arcsoft.hitachi.AppHost.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.activity.HomeActivity;
import com.arcsoft.hitachi.activity.ProfileActivity;
import com.arcsoft.hitachi.activity.ProfilePasswordActivity;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.provider.ProfileManager;
import com.arcsoft.projector.ProjectorStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Saved profiles: save a found projector as a profile with its passwords, connect from the
 * profile list, edit, add and delete, and the checks a profile must pass.
 * The stand-ins sit on 127.0.9.x, apart from other tests' projectors.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesJobTest {
    /**
     * Set by startApp or by the test itself, and shared with the helper methods below.
     */
    private ProjectorStandIn projector;
    private ActivityController<HomeActivity> home;
    private View screen;

    @After
    public void tearDown() {
        // The null check covers a test that failed before the home activity started.
        if (home != null) {
            home.pause().stop().destroy();
        }
        AppHost.stopProjectors();
    }

    private void startApp() throws Exception {
        projector = AppHost.start("127.0.9.1");
        home = AppHost.startHome();
        screen = home.get().getWindow().getDecorView();
    }

    @Test
    public void saveConnectEditAddAndDeleteProfiles() throws Exception {
        startApp();
        AppHost.await("the projector found", () -> AppHost.row(screen, projector.name) != null);

        // the row's indicator saves the projector as a profile, with its passwords
        AppHost.row(screen, projector.name).findViewById(R.id.dmr_select).performClick();
        ProfileActivity edit = open(home.get(), ProfileActivity.class);
        EditText device = edit.findViewById(R.id.profile_projector);
        EditText ip = edit.findViewById(R.id.profile_ip);
        assertEquals(projector.name, device.getText().toString());
        assertEquals("127.0.9.1", ip.getText().toString());
        // A profile made from a found projector keeps that projector's IP, so the field is
        // read-only.
        assertFalse(ip.isEnabled());
        edit.findViewById(R.id.profile_title_password).performClick();
        ProfilePasswordActivity pwd = open(edit, ProfilePasswordActivity.class);
        ((EditText) pwd.findViewById(R.id.profile_password_present)).setText("show1");
        ((EditText) pwd.findViewById(R.id.profile_password_control)).setText("ctrl1");
        // The back indicator finishes the password screen. back then hands its result to the
        // profile screen, which is how the passwords reach the profile that save stores.
        pwd.findViewById(R.id.title_back_indicator).performClick();
        back(edit, pwd);
        ((EditText) edit.findViewById(R.id.profile_name)).setText("Meeting room");
        save(edit);
        // Passwords are looked up by the projector's uuid, not by the profile name.
        assertEquals("show1", ProfileManager.getInstance().queryPresentPwdbyUUID(projector.uuid));
        assertEquals("ctrl1", ProfileManager.getInstance().queryRemotePwdbyUUID(projector.uuid));
        AppHost.await("the profile listed", () -> AppHost.row(screen, "Meeting room") != null);
        // The standard normal icon is what a saved profile shows while its projector is found but
        // not connected.
        assertEquals(R.drawable.ic_device_standard_normal, icon("Meeting room"));

        // connect from the profile list; while connected it can be neither edited nor deleted
        AppHost.row(screen, "Meeting room").findViewById(R.id.icon).performClick();
        // Tapping the profile's icon connects to its projector and records its uuid, the same as a
        // tap in the discover list.
        AppHost.await("connected", () -> icon("Meeting room") == R.drawable.ic_device_standard_select);
        assertEquals(projector.uuid, ConfigInit.getRecordDmrUuid());
        AppHost.row(screen, "Meeting room").findViewById(R.id.select).performClick();
        assertEquals(home.get().getString(R.string.profile_warning_edit), ShadowToast.getTextOfLatestToast());
        // The dialog count is taken first so the test can show that a long press opens no delete
        // dialog while the profile is connected.
        int dialogs = ShadowDialog.getShownDialogs().size();
        longPress("Meeting room");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // A second icon tap disconnects, which the edit below needs.
        AppHost.row(screen, "Meeting room").findViewById(R.id.icon).performClick();
        AppHost.await("disconnected", () -> icon("Meeting room") == R.drawable.ic_device_standard_normal);

        // edit
        AppHost.row(screen, "Meeting room").findViewById(R.id.select).performClick();
        edit = open(home.get(), ProfileActivity.class);
        ((EditText) edit.findViewById(R.id.profile_name)).setText("Room A");
        // Renaming updates the same profile rather than adding one, so the old name's row is gone.
        save(edit);
        AppHost.await("the edited profile listed", () -> AppHost.row(screen, "Room A") != null);
        assertNull(AppHost.row(screen, "Meeting room"));

        // add one by hand, for a projector that is not up
        screen.findViewById(R.id.add_profile).performClick();
        // The IP of a profile added by hand is typed in, here an address where no projector
        // answers.
        edit = open(home.get(), ProfileActivity.class);
        ((EditText) edit.findViewById(R.id.profile_name)).setText("Spare");
        ((EditText) edit.findViewById(R.id.profile_projector)).setText("Other");
        ((EditText) edit.findViewById(R.id.profile_ip)).setText("127.0.9.9");
        save(edit);
        AppHost.await("the added profile listed", () -> AppHost.row(screen, "Spare") != null);
        // The disable icon is what a profile shows when its projector is not found.
        assertEquals(R.drawable.ic_device_standard_disable, icon("Spare"));

        // delete
        longPress("Spare");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(home.get().getString(R.string.profile_warning_delete), message(ask));
        // Confirming deletes the profile; one profile, Room A, remains.
        ask.findViewById(R.id.button_ok).performClick();
        AppHost.await("the deleted profile gone", () -> AppHost.row(screen, "Spare") == null);
        assertEquals(1, ProfileManager.getInstance().getProfileCount());
    }

    @Test
    public void profileChecksShowTheirMessages() throws Exception {
        startApp();
        listMeetingRoom();

        screen.findViewById(R.id.add_profile).performClick();
        ProfileActivity edit = open(home.get(), ProfileActivity.class);
        String[][] cases = {
                {" ", "127.0.9.5", R.string.profile_error_info_name + ""},
                {"Lab", "127.0.9.300", R.string.profile_error_info_ip + ""},
                {"Meeting room", "127.0.9.5", R.string.profile_error_info_name_duplicate + ""},
                {"Lab", "127.0.9.1", R.string.profile_ip_address_existed + ""},
        };
        for (String[] c : cases) {
            ((EditText) edit.findViewById(R.id.profile_name)).setText(c[0]);
            ((EditText) edit.findViewById(R.id.profile_projector)).setText("Lab projector");
            ((EditText) edit.findViewById(R.id.profile_ip)).setText(c[1]);
            // A refused save shows its message in a dialog. After OK the edit screen must still be
            // open, with nothing stored.
            edit.findViewById(R.id.profile_action_save).performClick();
            assertEquals(edit.getString(Integer.parseInt(c[2])), message(ShadowDialog.getLatestDialog()));
            ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
            assertFalse(edit.isFinishing());
        }
        // Only Meeting room is stored, because none of the four cases was saved.
        assertEquals(1, ProfileManager.getInstance().getProfileCount());

        // at 32 profiles no more can be added
        for (int i = 2; i <= ProfileManager.PROFILE_COUNT_MAX; i++) {
            // Counting from 2 adds PROFILE_COUNT_MAX - 1 profiles, each with its own address, so
            // together with Meeting room the store is full. update returns 0 when a profile is
            // stored.
            ProfileManager.Profile p = new ProfileManager.Profile();
            p.name = "Room " + i;
            p.device = "Projector";
            p.ip = "127.0.10." + i;
            assertEquals(0, ProfileManager.getInstance().update(p));
        }
        // Clearing the queued starts lets the null check below show that a full store keeps the
        // profile screen from opening.
        shadowOf(home.get()).clearNextStartedActivities();
        screen.findViewById(R.id.add_profile).performClick();
        assertEquals(home.get().getString(R.string.message_add_profile_max), message(ShadowDialog.getLatestDialog()));
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    /** A saved profile "Meeting room" for the projector at 127.0.9.1, shown in the profile list. */
    private void listMeetingRoom() throws Exception {
        ProfileManager.Profile saved = new ProfileManager.Profile();
        saved.name = "Meeting room";
        saved.device = projector.name;
        saved.ip = "127.0.9.1";
        assertEquals(0, ProfileManager.getInstance().update(saved));
        // The stored profile only shows once the profile list tab is opened, so the test polls for
        // its row there.
        screen.findViewById(R.id.goto_profile_list).performClick();
        AppHost.await("the profile listed", () -> AppHost.row(screen, "Meeting room") != null);
    }

    @Test
    public void passwordEditsAreNotDroppedAfterAFailedSave() throws Exception {
        startApp();
        listMeetingRoom();
        // Select on a free profile opens its edit screen, and a present password entered there
        // leaves an unsaved edit.
        AppHost.row(screen, "Meeting room").findViewById(R.id.select).performClick();
        ProfileActivity edit = open(home.get(), ProfileActivity.class);
        edit.findViewById(R.id.profile_title_password).performClick();
        ProfilePasswordActivity pwd = open(edit, ProfilePasswordActivity.class);
        ((EditText) pwd.findViewById(R.id.profile_password_present)).setText("show1");
        pwd.findViewById(R.id.title_back_indicator).performClick();
        back(edit, pwd);

        // a save refused for a wrong address, the address put back, then Back: the edits are not dropped unasked
        EditText ip = edit.findViewById(R.id.profile_ip);
        ip.setText("127.0.9.300");
        edit.findViewById(R.id.profile_action_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // Putting the saved address back must not count as having no edits. The password change is
        // still unsaved, so Back must ask to save instead of finishing.
        ip.setText("127.0.9.1");
        edit.onBackPressed();
        assertEquals(edit.getString(R.string.profile_warning_save), message(ShadowDialog.getLatestDialog()));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void aProjectorAtATypedAddressKeepsOneProfile() throws Exception {
        // A profile saved for the projector at its old address, and one typed for its new address
        // that learns the projector's uuid once it is found there: one of the two is dropped.
        projector = AppHost.start("127.0.9.1");
        // The old profile knows the projector's uuid but holds 127.0.9.8. The typed one holds the
        // projector's real address but has no uuid.
        ProfileManager.Profile old = new ProfileManager.Profile();
        old.uuid = projector.uuid;
        old.name = "A old";
        old.device = projector.name;
        old.ip = "127.0.9.8";
        assertEquals(0, ProfileManager.getInstance().update(old));
        ProfileManager.Profile typed = new ProfileManager.Profile();
        typed.name = "B new";
        typed.device = "Typed";
        typed.ip = "127.0.9.1";
        assertEquals(0, ProfileManager.getInstance().update(typed));

        // Home starts only after both profiles are stored, and discovery then finds the projector
        // at 127.0.9.1.
        home = AppHost.startHome();
        screen = home.get().getWindow().getDecorView();
        // The profile kept is the one with the uuid, moved to the found address; the typed one is
        // gone.
        AppHost.await("one profile at the new address", () -> AppHost.row(screen, "A old") != null
                && ((TextView) AppHost.row(screen, "A old").findViewById(R.id.device_ip)).getText().toString().equals("127.0.9.1"));
        assertEquals(1, ProfileManager.getInstance().getProfileCount());
        assertNull(AppHost.row(screen, "B new"));
    }

    /** The activity the screen started, opened as Android would. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Profile screens are started for a result, so the intent is taken from that queue. The
        // activity is built from it and run through setup.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The finished activity's result handed back to the one that started it. */
    private static void back(Activity to, Activity finished) {
        // The result code and data are what the finished activity set before finishing.
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private void save(ProfileActivity edit) {
        edit.findViewById(R.id.profile_action_save).performClick();
        // Home is paused while the result arrives and resumed afterwards, so the result and the
        // resume come in the order Android uses when a screen returns.
        home.pause();
        back(home.get(), edit);
        home.resume();
    }

    private int icon(String profile) {
        // Reads which drawable resource the icon's background was made from, so the profile states
        // are told apart by resource id.
        return shadowOf(AppHost.row(screen, profile).findViewById(R.id.icon).getBackground()).getCreatedFromResId();
    }

    /**
     * Calls the list's long-click listener directly with the row's position, which is passed as
     * the id too.
     */
    private void longPress(String profile) {
        View row = AppHost.row(screen, profile);
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
    }
}
