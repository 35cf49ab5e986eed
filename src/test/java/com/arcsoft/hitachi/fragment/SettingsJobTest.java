/*
 * Drives the settings tab of the home activity. Two projectors and two profiles are stored up
 * front, so the discover and profile lists have known orders to compare. Each sort order is chosen
 * through its single-choice dialog and checked in ConfigInit; for the two lists it is also checked
 * in the list order. The dialogs are then reopened to see each stored choice checked. History and
 * cookies are checked both before and after the confirm button.
 */
package com.arcsoft.hitachi.fragment;

import static com.arcsoft.hitachi.AppHost.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.webkit.CookieManager;
import android.widget.ListView;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.activity.HomeActivity;
import com.arcsoft.hitachi.activity.dialog.CommonSingleChoiseDialog;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.provider.ProfileManager;
import com.arcsoft.hitachi.provider.WebHistoryManager;
import com.arcsoft.hrme.entity.IXServerInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/**
 * The settings tab: the five sort orders chosen, kept and applied to the projector and profile
 * lists; clearing web history and cookies after asking; the version. Stand-ins on 127.0.9.x.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    private ActivityController<HomeActivity> controller;
    private Activity home;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AppHost.stopProjectors();
    }

    @Test
    public void sortOrdersClearingAndVersion() throws Exception {
        // Names and addresses are crossed: sorting by name gives Alpha, Zeta, and sorting by IP
        // gives Zeta, Alpha.
        AppHost.startProjector("127.0.9.1", "name", "Zeta");
        AppHost.startProjector("127.0.9.2", "name", "Alpha");
        AppHost.connectWifi("127.0.9.1");
        AppHost.createServices();
        // Likewise, profile names run opposite to their projector names: Blue has Zed, and Cyan
        // has Ace.
        for (String[] p : new String[][] {{"Blue", "Zed", "127.0.9.7"}, {"Cyan", "Ace", "127.0.9.6"}}) {
            ProfileManager.Profile profile = new ProfileManager.Profile();
            profile.name = p[0];
            profile.device = p[1];
            profile.ip = p[2];
            assertEquals(0, ProfileManager.getInstance().update(profile));
        }
        controller = AppHost.startHome();
        home = controller.get();
        ListView found = home.findViewById(R.id.list_discoverlist);
        ListView profiles = home.findViewById(R.id.list_profilelist);
        // Reads the names from the list's adapter items, in adapter order.
        Supplier<List<String>> projectors = () -> {
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < found.getCount(); i++) {
                names.add(((IXServerInfo) found.getItemAtPosition(i)).getName());
            }
            return names;
        };
        AppHost.await("both projectors found", () -> projectors.get().size() == 2);
        // Before any choice is made, both lists are in name order.
        assertEquals(Arrays.asList("Alpha", "Zeta"), projectors.get());
        assertEquals(Arrays.asList("Blue", "Cyan"), profileNames(profiles));

        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        // Page 2 of the pager is the settings tab, and the version label shows once that tab is
        // built.
        AppHost.await("the settings tab", () -> AppHost.texts(home).contains(home.getString(R.string.setting_version)));
        assertTrue(AppHost.texts(home).contains("1.0"));

        choose(R.id.discovery, 1);
        assertEquals(1, ConfigInit.getSortDiscovery());
        AppHost.await("projectors by IP address", () -> projectors.get().equals(Arrays.asList("Zeta", "Alpha")));
        choose(R.id.profile, 1);
        assertEquals(1, ConfigInit.getSortProfile());
        // Choice 1 for profiles sorts by projector name, and Ace before Zed puts Cyan first.
        AppHost.await("profiles by projector", () -> profileNames(profiles).equals(Arrays.asList("Cyan", "Blue")));
        choose(R.id.document, 3);
        assertEquals(3, ConfigInit.getSortDoc());
        choose(R.id.video, 3);
        assertEquals(3, ConfigInit.getSortVideo());
        choose(R.id.music, 2);
        assertEquals(2, ConfigInit.getSortMusic());
        // kept: each dialog opens on the stored choice; cancel keeps it
        int[][] kept = {{R.id.discovery, 1}, {R.id.profile, 1}, {R.id.document, 3}, {R.id.video, 3}, {R.id.music, 2}};
        // Each dialog must open with the stored item checked. Item 0 is then picked and the dialog
        // cancelled, which must leave the stored value, as the two checks below show.
        for (int[] k : kept) {
            home.findViewById(k[0]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView list = dialog.findViewById(R.id.list);
            assertEquals(k[1], ((CommonSingleChoiseDialog.SingleChoiseAdapter) list.getAdapter()).getCheckedItem());
            list.performItemClick(null, 0, 0);
            dialog.findViewById(R.id.button_cancel).performClick();
        }
        assertEquals(1, ConfigInit.getSortDiscovery());
        assertEquals(2, ConfigInit.getSortMusic());

        // clear web history and cookies: asked first, cleared on the clear button
        new WebHistoryManager(home).updateVisitedHistory("http://127.0.9.1/", "Projector page");
        // One history entry and one cookie are stored so that each clear has something to remove.
        CookieManager.getInstance().setCookie("http://127.0.9.1/", "session=1");
        home.findViewById(R.id.clear_history).performClick();
        assertEquals(home.getString(R.string.setting_dialog_clearhistory), message(ShadowDialog.getLatestDialog()));
        // Before OK, the question is shown and the history entry is still there.
        assertEquals(1, new WebHistoryManager(home).getWebHistory(null).size());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertEquals(0, new WebHistoryManager(home).getWebHistory(null).size());
        home.findViewById(R.id.clear_cookies_data).performClick();
        assertEquals(home.getString(R.string.setting_dialog_clearcookie), message(ShadowDialog.getLatestDialog()));
        assertTrue(CookieManager.getInstance().hasCookies());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertFalse(CookieManager.getInstance().hasCookies());
    }

    /** Taps the settings row, picks the item in its dialog and confirms. */
    private void choose(int row, int item) {
        // The item's position is passed as its id too, and OK stores the picked item.
        home.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.list)).performItemClick(null, item, item);
        dialog.findViewById(R.id.button_ok).performClick();
    }

    /**
     * Profile names in the list's adapter order.
     */
    private static List<String> profileNames(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((ProfileManager.Profile) list.getItemAtPosition(i)).name);
        }
        return names;
    }
}
