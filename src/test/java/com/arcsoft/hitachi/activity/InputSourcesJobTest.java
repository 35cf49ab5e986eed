/*
 * Exercises the remote-control screen's input list against a projector started with its input set
 * to 0. The steps run in order: list the inputs, tap two grid items and wait for the projector's
 * input field to change, then open the rename screen from the intent the remote started for a
 * result. The rename result is passed back through a parcel round trip. Last, the projector's
 * input list is stopped, so a reopened remote screen can only show the kept list. tearDown closes
 * every activity RemoteControlJobTest opened.
 */
package com.arcsoft.hitachi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.projector.ProjectorStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** The input sources of the remote-control screen: listed from the projector, switched, renamed, cached. */
@RunWith(RobolectricTestRunner.class)
public class InputSourcesJobTest {

    @After
    public void tearDown() {
        RemoteControlJobTest.closeAll();
    }

    /** The names the input grid shows (the screen shortens long ones). */
    private static List<String> inputs(Activity activity) {
        // The grid's names are taken as up to seven texts after the input-source label. If the
        // label is missing, indexOf gives -1 and at becomes 0, and Math.min keeps the sublist
        // inside the list.
        List<String> texts = AppHost.texts(activity);
        int at = texts.indexOf(activity.getString(R.string.remote_input_source)) + 1;
        return texts.subList(at, Math.min(at + 7, texts.size()));
    }

    /** The intent as the system hands it from one screen to another: written to a parcel and read back. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Writing leaves the parcel positioned at its end, so it must be rewound to 0 before
        // reading or the copy would read nothing.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The parcel goes back to the pool only after the copy has been read out of it.
        parcel.recycle();
        return copy;
    }

    @Test
    public void inputsAreListedSwitchedRenamedAndCached() throws Exception {
        ProjectorStandIn projector = AppHost.startProjector(RemoteControlJobTest.ADDRESS, "input", "0");
        AppHost.connectWifi("127.0.0.1");
        AppHost.createServices();
        HomeActivity home = RemoteControlJobTest.startConnected();
        RemoteActivity remote = RemoteControlJobTest.open(home, R.id.title_projector_control, RemoteActivity.class);
        // Two entries share the same shortened text, so the list is compared in order rather than
        // as a set.
        List<String> listed = List.of("COMPUTER I...", "COMPUTER I...", "HDMI 1", "HDMI 2", "VIDEO", "USB TYPE A", "LAN");
        AppHost.await("the inputs listed", () -> inputs(remote).equals(listed));

        // tapping HDMI 2 switches the projector to it
        GridView grid = (GridView) ((ViewGroup) remote.findViewById(R.id.remote_input_source_group)).getChildAt(0);
        // Waiting until the remote is not busy keeps the tap from landing while the first volume
        // read is still running.
        AppHost.await("the volume read", () -> !RemoteControlJobTest.busy(remote));
        // performItemClick takes the view, its position and an id; position 3 is the fourth entry,
        // HDMI 2.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        // The projector's recorded input is polled until it holds the code this test expects for
        // HDMI 2; the LAN tap below expects a different one.
        AppHost.await("the input switched", () -> projector.input == 0x0D);
        AppHost.await("the switch ended", () -> !RemoteControlJobTest.busy(remote));
        grid.performItemClick(grid.getChildAt(6), 6, 6);
        AppHost.await("the input switched to LAN", () -> projector.input == 0x0B);

        // renaming the first input
        remote.findViewById(R.id.title_more).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(remote).getNextStartedActivityForResult();
        // The intent goes through a parcel so the rename screen reads its extras the way they
        // arrive between screens.
        ActivityController<RemoteInputSourceActivity> rename = Robolectric.buildActivity(RemoteInputSourceActivity.class, parcelled(asked.intent)).setup();
        RemoteInputSourceActivity names = rename.get();
        ViewGroup rows = names.findViewById(R.id.inputsource_layout);
        // One row per listed input: seven rows, matching the grid.
        assertEquals(7, rows.getChildCount());
        ((EditText) rows.getChildAt(0).findViewById(R.id.name)).setText("  Desk PC ");
        ((EditText) rows.getChildAt(1).findViewById(R.id.name)).setText("   ");
        // Padded spaces in row 0 and a blank row 1 check trimming and blank handling: the renamed
        // list below expects the trimmed name in row 0 and the old name kept in row 1.
        names.findViewById(R.id.title_back_indicator).performClick();
        assertTrue(names.isFinishing());
        Intent result = parcelled(shadowOf(names).getResultIntent());
        rename.pause().stop().destroy();
        // The result reaches the remote only after the rename controller is destroyed, the order
        // in which the system hands a finished screen's result back.
        shadowOf(remote).receiveResult(asked.intent, shadowOf(names).getResultCode(), result);
        List<String> renamed = List.of("Desk PC", "COMPUTER I...", "HDMI 1", "HDMI 2", "VIDEO", "USB TYPE A", "LAN");
        AppHost.await("the new name shown", () -> inputs(remote).equals(renamed));

        // with the projector's page off line the kept list shows, with the new name
        remote.finish();
        // With the input list served no more, the reopened screen can only show names kept from
        // before, which is how the cache is checked.
        projector.inputList.stop();
        RemoteActivity again = RemoteControlJobTest.open(home, R.id.title_projector_control, RemoteActivity.class);
        AppHost.await("the kept inputs listed", () -> inputs(again).equals(renamed));
    }
}
