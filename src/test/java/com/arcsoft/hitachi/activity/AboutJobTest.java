/*
 * Checks the About screen's header. Services and the home screen are created first, so About is
 * launched from a running home context. Its icon resource, app name and version text are then read
 * back, and the home controller is torn down because the test owns its lifecycle.
 */
package com.arcsoft.hitachi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.liveviewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** About: the app's icon, name and version, opened by its intent from the running app, because no screen leads to it. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

    @Test
    public void aboutShowsIconNameAndVersion() {
        AppHost.createServices();
        ActivityController<HomeActivity> home = AppHost.startHome();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent(home.get(), AboutActivity.class)).setup().get();
        ImageView icon = about.findViewById(R.id.about_app_icon);
        // The drawable is compared by the resource id Robolectric recorded when it was created,
        // not by its pixels.
        assertEquals(R.drawable.about_app_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The name shown is expected to be the same string resource the home screen uses as its
        // title.
        assertEquals(about.getString(R.string.home_title), ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.about_app_version)).getText().toString());
        home.pause().stop().destroy();
    }
}
