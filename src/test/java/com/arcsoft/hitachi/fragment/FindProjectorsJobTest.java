/*
 * Starts projectors on loopback addresses and checks the home activity's discover list. It polls
 * for rows by name, and AppHost.row returns null while a row is absent. A second projector is
 * added and then stopped while the activity runs. The list is therefore checked both for adding a
 * row with its own IP and for dropping only the gone projector.
 */
package com.arcsoft.hitachi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.activity.HomeActivity;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.projector.ProjectorStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Find projectors: the discover list shows each projector's name and IP, and follows them coming and going. */
@RunWith(RobolectricTestRunner.class)
public class FindProjectorsJobTest {
    private ActivityController<HomeActivity> home;

    @After
    public void tearDown() {
        if (home != null) {
            home.pause().stop().destroy();
        }
        AppHost.stopProjectors();
    }

    @Test
    public void discoverListShowsProjectorsAsTheyComeAndGo() throws Exception {
        ProjectorStandIn one = AppHost.start("127.0.9.1");
        home = AppHost.startHome();
        View screen = home.get().getWindow().getDecorView();
        AppHost.await("the first projector listed", () -> AppHost.row(screen, one.name) != null);

        ProjectorStandIn two = AppHost.startProjector("127.0.9.2", "name", "Room 2");
        AppHost.await("the second projector listed", () -> AppHost.row(screen, two.name) != null);
        TextView ip = AppHost.row(screen, two.name).findViewById(R.id.dmr_ipaddress);
        assertEquals("127.0.9.2", ip.getText().toString());
        // Each IP is read from its own row's view, so rows that were swapped or mixed up would
        // fail.
        ip = AppHost.row(screen, one.name).findViewById(R.id.dmr_ipaddress);
        assertEquals("127.0.9.1", ip.getText().toString());

        // Stopping one projector must drop only its row; the other stays listed.
        two.stop();
        AppHost.await("the gone projector dropped", () -> AppHost.row(screen, two.name) == null);
        assertNotNull(AppHost.row(screen, one.name));
    }
}
