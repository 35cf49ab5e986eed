/*
 * Runs the home activity against two projectors started through AppHost: one that accepts a
 * controller, and one whose maxControllers is 0. Tapping a row's icon drives the connect. The test
 * checks it through the toast, the row's text colour, the stored projector uuid and the commands
 * the projector recorded. A second tap sends the quit. Teardown destroys the activity before the
 * projectors stop.
 */
package com.arcsoft.hitachi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.activity.HomeActivity;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.projector.ProjectorStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Connect and disconnect one projector (single mode) by tapping its icon in the discover list. */
@RunWith(RobolectricTestRunner.class)
public class ConnectJobTest {
    private ActivityController<HomeActivity> controller;

    @After
    public void tearDown() {
        // The activity goes through pause, stop and destroy before the projectors stop. The null
        // check covers a test that failed before the home activity started.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AppHost.stopProjectors();
    }

    @Test
    public void tapConnectsKeepsNotifyingAndTapAgainDisconnects() throws Exception {
        ProjectorStandIn projector = AppHost.start("127.0.9.1");
        // maxControllers 0 makes this projector refuse every controller, which gives the
        // maximum-connections path.
        ProjectorStandIn full = AppHost.startProjector("127.0.9.2", "name", "Full room", "maxControllers", "0");
        controller = AppHost.startHome();
        Activity home = controller.get();
        View screen = home.getWindow().getDecorView();
        AppHost.await("both projectors listed",
                () -> AppHost.row(screen, projector.name) != null && AppHost.row(screen, full.name) != null);

        AppHost.row(screen, full.name).findViewById(R.id.dmr_icon).performClick();
        AppHost.await("the maximum connections message",
                () -> home.getString(R.string.message_connect_max_error).equals(ShadowToast.getTextOfLatestToast()));
        // A refused connect leaves no projector uuid recorded.
        assertEquals("", ConfigInit.getRecordDmrUuid());

        // Notify commands carry this phone's own uuid, so the prefix matches only this app's
        // notifies.
        String notify = "ARC_DMC_NOTIFY;" + ConfigInit.getDmcUuid() + ";";
        AppHost.row(screen, projector.name).findViewById(R.id.dmr_icon).performClick();
        AppHost.await("the row shown connected", () -> color(screen, projector) == home.getColor(R.color.render_select));
        assertEquals(home.getString(R.string.message_projector_connected), ShadowToast.getTextOfLatestToast());
        assertEquals(projector.uuid, ConfigInit.getRecordDmrUuid());
        assertTrue(projector.arcCommands.stream().anyMatch(c -> c.startsWith(notify)));
        // a projector in single mode, asked for its display mode, leaves the phone single
        AppHost.await("the display mode asked", () -> projector.arcCommands.contains("ARC_GET_DISPLAY_MODE;"));
        assertEquals(0, ConfigInit.getMultiScreenMode());

        // Counts the notifies so far, then advances the main looper's clock by 5 seconds so the
        // repeat can fire. It sleeps in real time so work on other threads can finish. Exactly one
        // more notify is expected.
        long sent = projector.arcCommands.stream().filter(c -> c.startsWith(notify)).count();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(1500);
        // the SDK's answers reach the app through its main looper; a phone handles this repeat's answer
        // at once, long before a second tap (handled after it, the app would take it for a new connect)
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent + 1, projector.arcCommands.stream().filter(c -> c.startsWith(notify)).count());

        // Tapping a connected row's icon disconnects it; the quit carries the same phone uuid as
        // the notify.
        AppHost.row(screen, projector.name).findViewById(R.id.dmr_icon).performClick();
        AppHost.await("the quit sent", () -> projector.arcCommands.contains("ARC_DMC_QUIT;" + ConfigInit.getDmcUuid() + ";"));
        AppHost.await("the row shown free", () -> color(screen, projector) == home.getColor(R.color.render_unselect));
        assertEquals("", ConfigInit.getRecordDmrUuid());
    }

    /**
     * The name's text colour is how the test reads a row as connected (render_select) or free
     * (render_unselect).
     */
    private static int color(View screen, ProjectorStandIn projector) {
        return ((TextView) AppHost.row(screen, projector.name).findViewById(R.id.dmr_name)).getCurrentTextColor();
    }
}
