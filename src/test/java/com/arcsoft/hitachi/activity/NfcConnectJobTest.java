/*
 * Tests connecting by NFC. The application subclass turns on the NFC system feature before the app
 * starts, and the IsoDep shadow forwards each transceive to the static inField card, so a
 * ProjectorNfcTag answers the app's tag exchange. Each test sets the phone's Wi-Fi through the
 * shared Host, and startApp recreates the NFC manager singleton. touch builds the tech-discovered
 * intent from the app's foreground dispatch and starts NfcActivity with home paused; closed waits
 * for that screen to finish and resumes home. The @After method stops the host.
 */
package com.arcsoft.hitachi.activity;

import static com.arcsoft.hitachi.AppHost.await;
import static com.arcsoft.hitachi.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.widget.TextView;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.activity.manager.nfc.NfcManager;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.multicast.MulticastJobTest;
import com.arcsoft.projector.ProjectorNfcTag;
import com.arcsoft.projector.ProjectorStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Connecting to a projector by touching its NFC tag while the app is in front. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NfcConnectJobTest.NfcPhone.class,
        shadows = {QRCodeConnectJobTest.HostWifi.class, NfcConnectJobTest.TagField.class})
public class NfcConnectJobTest {
    /** The card in the phone's NFC field. */
    static ProjectorNfcTag inField;
    // An instance field, so each test method gets a fresh Host, because JUnit builds a new
    // instance per test.
    private final QRCodeConnectJobTest.Host host = new QRCodeConnectJobTest.Host();

    /** The app on a phone that has NFC. */
    public static class NfcPhone extends MainApp {
        @Override
        public void onCreate() {
            // Set before super.onCreate, so anything the app checks while it is created already
            // sees NFC.
            shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
            super.onCreate();
        }
    }

    /** The host's NFC: what the phone sends to an ISO-DEP tag reaches the card in the field. */
    @Implements(IsoDep.class)
    public static class TagField extends ShadowIsoDep {
        @Implementation
        protected byte[] transceive(byte[] data) {
            // Robolectric creates the shadow itself, so the test can reach it only through the
            // static inField.
            return inField.transceive(data);
        }
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Holds the card to the phone: Android fills the app's foreground dispatch intent. */
    private NfcActivity touch(HomeActivity home, ProjectorNfcTag card, boolean nfcB) {
        // Must be set before the activity starts, because the tag exchange runs while it is being
        // set up.
        inField = card;
        // techs: 3 ISO-DEP, 2 NFC-B (android.nfc.tech.TagTechnology)
        Tag tag = nfcB ? Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {3, 2}, new Bundle[] {new Bundle(), new Bundle()}, 1)
                : Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {3}, new Bundle[] {new Bundle()}, 1);
        // The pending intent the app registered for foreground dispatch is copied, and the action
        // and tag are added, giving the intent Android would fill.
        PendingIntent dispatch = shadowOf(NfcAdapter.getDefaultAdapter(home.getApplication())).getIntent();
        Intent intent = new Intent(shadowOf(dispatch).getSavedIntent()).setAction(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag);
        // Home is paused while the tag's screen is in front; closed resumes it.
        host.home.pause();
        return Robolectric.buildActivity(NfcActivity.class, intent).setup().get();
    }

    /** The tag's screen closes and the home screen is in front again. */
    private void closed(NfcActivity nfc) throws Exception {
        await("the tag's screen closed", nfc::isFinishing);
        host.home.resume();
    }

    private HomeActivity startApp() throws Exception {
        // a new process: the app's NFC manager made afresh, as MainApp.onCreate does
        ReflectionHelpers.setStaticField(NfcManager.class, "mInstance", null);
        // The manager is set up again on this test's application after the static instance is
        // cleared.
        NfcManager.init(host.app);
        return host.startApp();
    }

    @Test
    public void onItsNetworkTheTagConnectsTheProjector() throws Exception {
        // The phone is already on the tag's network, so the test expects no dialog and checks only
        // that the projector is connected.
        host.wifi("127.0.0.5", "PJ-AP", "Office", "PJ-AP");
        HomeActivity home = startApp();

        NfcActivity nfc = touch(home, new ProjectorNfcTag(ProjectorNfcTag.MODE_SOFT_AP, "127.0.0.1", "Room 1", "PJ-AP", "secret", 6), true);
        closed(nfc);
        assertTrue(host.connected());
    }

    @Test
    public void itsWifiSeenTheTagOffersToJoinIt() throws Exception {
        // The phone is on another network, and the tag's network is only visible to it, so the app
        // is expected to ask before switching.
        host.wifi("127.0.1.5", "Office", "Office", "PJ-AP");
        HomeActivity home = startApp();

        NfcActivity nfc = touch(home, new ProjectorNfcTag(ProjectorNfcTag.MODE_STATION, "127.0.0.1", "Room 1", "PJ-AP", "secret", 6), true);
        await("the connect dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.nfc_button_ok) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.nfc_message_change_wifi),
                ((TextView) dialog.findViewById(R.id.nfc_connect_message)).getText().toString());
        dialog.findViewById(R.id.nfc_button_ok).performClick();
        closed(nfc);
        assertEquals(home.getString(R.string.nfc_message_success), toast());
        WifiManager wm = home.getSystemService(WifiManager.class);
        // Wi-Fi SSIDs and keys are held as quoted strings, hence the escaped quotes.
        assertEquals("\"PJ-AP\"", wm.getConnectionInfo().getSSID());
        // The saved configuration for the tag's network must carry the key read from the tag.
        for (WifiConfiguration c : wm.getConfiguredNetworks()) {
            if (c.SSID.equals("\"PJ-AP\"")) {
                assertEquals("\"secret\"", c.preSharedKey);
            }
        }
        await("connected to the projector", host::connected);
    }

    @Test
    public void anotherProjectorsTagOnItsNetworkMovesTheConnectionThere() throws Exception {
        // projector A (the host's, Room 1) reached on one network, projector B on another
        ProjectorStandIn b = AppHost.startProjector("127.0.3.1", "name", "Hall");
        // Each network is tied to a phone address and a projector; the phone starts on the first,
        // which reaches projector A.
        host.network("Room1-net", "key-1", "127.0.0.5", host.projector.address);
        host.network("Hall-network", "key-2", "127.0.3.6", b.address);
        host.wifi("127.0.0.5", "Room1-net", "Room1-net", "Hall-network");
        HomeActivity home = startApp();
        closed(touch(home, new ProjectorNfcTag(ProjectorNfcTag.MODE_STATION, host.projector.address, "Room 1", "Room1-net", "key-1", 6), true));
        assertTrue(host.connected());

        NfcActivity nfc = touch(home, new ProjectorNfcTag(ProjectorNfcTag.MODE_STATION, b.address, "Hall", "Hall-network", "key-2", 6), true);
        await("the connect dialog", () -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.nfc_button_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.nfc_button_ok).performClick();
        closed(nfc);
        assertEquals(home.getString(R.string.nfc_message_success), toast());
        // B counts as connected only when both the play manager and the saved record hold B's
        // uuid.
        await("B connected", () -> b.uuid.equals(RemotePlayManager.getInstance().getDMRenderUUID())
                && b.uuid.equals(ConfigInit.getRecordDmrUuid()));
        await("B notified", () -> b.arcCommands.stream().anyMatch(c -> c.startsWith("ARC_DMC_NOTIFY;" + ConfigInit.getDmcUuid() + ";")));
        await("B's row shown connected", () -> MulticastJobTest.shownConnected(home, b));
        // Projector A's row must no longer be found on the home screen.
        assertEquals(null, AppHost.row(home.getWindow().getDecorView(), host.projector.name));
    }

    @Test
    public void aTagItCannotReadIsInvalid() throws Exception {
        host.wifi("127.0.0.5", "PJ-AP", "PJ-AP");
        HomeActivity home = startApp();
        ProjectorNfcTag card = new ProjectorNfcTag(ProjectorNfcTag.MODE_SOFT_AP, "127.0.0.1", "Room 1", "PJ-AP", "secret", 6);

        // A tag listing only ISO-DEP, without NFC-B, is expected to be reported invalid.
        NfcActivity nfc = touch(home, card, false);
        closed(nfc);
        assertEquals(home.getString(R.string.nfc_message_invalid), toast());

        // Cleared so the next check cannot pass on the first toast.
        ShadowToast.reset();
        // With a new MAC key on the card, the exchange is again expected to be invalid, this time
        // with NFC-B listed.
        card.macKey = new byte[16];
        nfc = touch(home, card, true);
        closed(nfc);
        assertEquals(home.getString(R.string.nfc_message_invalid), toast());
        assertFalse(host.connected());
    }
}
