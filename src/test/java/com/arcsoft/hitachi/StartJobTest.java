/*
 * Drives the app from launch: a projector is started through AppHost, the splash activity is set
 * up, and the intent it started next is checked to target HomeActivity. That same intent then
 * builds the home screen, whose pager and visible texts are inspected. tearDown stops the
 * projectors AppHost started, so one test's servers do not carry into the next.
 */
package com.arcsoft.hitachi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.arcsoft.hitachi.activity.HomeActivity;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.projector.ProjectorStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app's start: the splash screen leads to the home screen, whose projector tab lists the projector. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @After
    public void tearDown() {
        AppHost.stopProjectors();
    }

    @Test
    public void splashLeadsHomeWhichListsTheProjector() throws Exception {
        ProjectorStandIn projector = AppHost.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The intent the splash screen fired is reused as is, so the home screen gets whatever
        // extras the splash put on it.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        ViewPager pager = home.get().findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The projector listing arrives asynchronously, so the name is polled with await; the
        // address is asserted only after the name has shown up.
        AppHost.await("the projector in the list", () -> AppHost.texts(home.get()).contains(projector.name));
        assertTrue(AppHost.texts(home.get()).contains(projector.address));
        home.pause().stop().destroy();
    }
}
