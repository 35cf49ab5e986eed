/*
 * Robolectric tests that press the home screen's QR button, pass a generated QR picture through
 * the ZXing capture screen, and check what the app does with each code. Depending on the code, it
 * connects the projector on the current network, asks for a Wi-Fi password and switches networks,
 * or shows a failure or invalid-code toast. HostWifi, tell and join stand in for the phone's
 * Wi-Fi: the static NETWORKS map decides which enableNetwork calls switch networks, and what
 * address and projector list a join sets. Host builds the surroundings for each test, scan and
 * back make one trip to the scanner and back, and stop tears everything down after each test.
 */
package com.arcsoft.hitachi.activity;

import static com.arcsoft.hitachi.AppHost.await;
import static com.arcsoft.hitachi.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.provider.ProfileManager;
import com.arcsoft.hrme.EngineService;
import com.arcsoft.hrme.entity.IXServerInfo;
import com.arcsoft.projector.ProjectorStandIn;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

/** Connecting to a projector by its QR code, from the title bar's QR button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = QRCodeConnectJobTest.HostWifi.class)
public class QRCodeConnectJobTest {
    /**
     * JUnit creates a new instance for each test, so this constructor clears NETWORKS and resets
     * canTurnOn before every test body runs.
     */
    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();

    /** The networks the host can join: SSID -> its key, the phone's address there, the projectors it reaches ("": all). */
    static final Map<String, String[]> NETWORKS = new HashMap<String, String[]>();

    /**
     * The host's Wi-Fi, as a phone's: enabling a saved network with the right key leaves the old
     * network, and the app is told that it joined the new one a moment later.
     */
    @Implements(WifiManager.class)
    public static class HostWifi extends ShadowWifiManager {
        /** Whether Wi-Fi comes on when the app turns it on (not in flight mode). */
        static boolean canTurnOn = true;

        /**
         * Turning Wi-Fi off always reaches the shadow. Turning it on returns false without
         * touching the shadow's state while canTurnOn is false, and the flight-mode test relies on
         * that.
         */
        @Implementation
        protected boolean setWifiEnabled(boolean enabled) {
            return (!enabled || canTurnOn) && super.setWifiEnabled(enabled);
        }

        /**
         * Only a saved network that meets three conditions makes the phone switch: its netId
         * matches, its unquoted SSID is a NETWORKS key, and its key equals that entry's key in
         * quotes. Then a disconnect is reported at once, the connection info moves to that SSID
         * and address, and a connect broadcast follows 500 ms later. Whether or not anything
         * matched, the call still goes to the shadow for its return value.
         */
        @Implementation
        protected boolean enableNetwork(int netId, boolean attemptConnect) {
            for (WifiConfiguration c : getConfiguredNetworks()) {
                // WifiConfiguration keeps SSIDs wrapped in double quotes but NETWORKS keys are
                // bare, so the quotes are stripped before the lookup.
                String[] network = NETWORKS.get(c.SSID.replace("\"", ""));
                // The key is compared in its quoted form, the way a saved config holds it. A wrong
                // password leaves the connection info on the old network.
                if (c.networkId == netId && network != null && ("\"" + network[0] + "\"").equals(c.preSharedKey)) {
                    tell(NetworkInfo.State.DISCONNECTED, 0);
                    join(c.SSID.replace("\"", ""), netId, network[1]);
                    tell(NetworkInfo.State.CONNECTED, 500);
                }
            }
            return super.enableNetwork(netId, attemptConnect);
        }
    }

    /**
     * The Wi-Fi state as the phone's connectivity reports it, and its broadcast after the delay
     * (the app's SystemClock.sleep moves the clock here instead of waiting, so the state is set at once).
     */
    static void tell(NetworkInfo.State state, long delay) {
        Application app = RuntimeEnvironment.getApplication();
        // The detailed state is looked up by the state's name, which works for the CONNECTED and
        // DISCONNECTED states passed here.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Only a connected state counts as the active network. A disconnect clears it, so a query
        // made during the switch sees no network at all.
        shadowOf(cm).setActiveNetworkInfo(state == NetworkInfo.State.CONNECTED ? info : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        // The broadcast is sticky, so a receiver registered later still gets the last state. Even
        // a delay of 0 only posts it, so it arrives when the main looper next runs.
        new Handler(Looper.getMainLooper()).postDelayed(() -> app.sendStickyBroadcast(
                new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info)), delay);
    }

    /** On the network: its address, and the projectors it reaches. */
    static void join(String ssid, int netId, String address) {
        String[] network = NETWORKS.get(ssid);
        // The projector list is set only when the entry names some projectors. An empty list,
        // meaning all of them, leaves the property as it was.
        if (network != null && !network[2].isEmpty()) {
            System.setProperty("upnp.standin.projectors", network[2]);
        }
        try {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setNetworkId(netId);
            // getByName parses a literal address without a lookup, but it still declares
            // UnknownHostException, hence the wrapping.
            shadowOf(info).setInetAddress(InetAddress.getByName(address));
            // Replacing the shadow's connection info makes getConnectionInfo report the joined
            // SSID, netId and address, which the password test later checks.
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(info);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The app's surroundings, also for NfcConnectJobTest: Wi-Fi, the services, a projector. */
    static class Host {
        final Application app = RuntimeEnvironment.getApplication();
        final ProjectorStandIn projector;
        ActivityController<HomeActivity> home;
        /** Times the engine opened on a network. */
        int opened;

        Host() {
            NETWORKS.clear();
            HostWifi.canTurnOn = true;
            network("PJ-AP", "secret", "127.0.0.2");
            try {
                projector = AppHost.startProjector("127.0.0.1", "name", "Room 1");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        void stop() {
            // home is still null when startApp never ran, as in a test that fails early.
            if (home != null) {
                home.pause().stop().destroy();
            }
            AppHost.stopServices();
            AppHost.stopProjectors();
        }

        /** A network it can join with the key: the phone's address there, the projectors it reaches (all when none). */
        void network(String ssid, String key, String address, String... projectors) {
            // The projectors are joined with commas. Passing none gives an empty string, which
            // join treats as reaching all projectors.
            NETWORKS.put(ssid, new String[] {key, address, String.join(",", projectors)});
        }

        /** Joins a saved network on address, and lets the named networks be seen in a scan. */
        void wifi(String address, String joined, String... seen) throws Exception {
            AppHost.connectWifi(address);
            WifiManager wm = app.getSystemService(WifiManager.class);
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + joined + "\"";
            // addNetwork returns the netId that join records as the current network, so
            // enableNetwork can later tell this saved config from the others.
            join(joined, wm.addNetwork(config), address);
            // Each scan result's BSSID ends in the SSID's length, so Office gets ...:06 and PJ-AP
            // gets ...:05. Two SSIDs of equal length would share a BSSID.
            shadowOf(wm).setScanResults(Arrays.asList(seen).stream()
                    .map(s -> ShadowScanResult.newInstance(s, "02:00:00:00:00:0" + s.length(), "", -50, 2437))
                    .collect(Collectors.toList()));
        }

        /** The app from its launcher screen, once the projector is listed. */
        HomeActivity startApp() throws Exception {
            // The receiver counts every ENGINE_STATUS_OPENED broadcast into opened. It is
            // registered before the services start, so the first open is counted too.
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    opened++;
                }
            }, new IntentFilter(EngineService.ENGINE_STATUS_OPENED));
            AppHost.createServices();
            home = AppHost.startHome();
            await("the projector listed", () -> {
                for (IXServerInfo render : RemotePlayManager.getInstance().getRenderList(app)) {
                    if (render.getUUId().equals(projector.uuid)) {
                        return true;
                    }
                }
                return false;
            });
            // The app must not be connected at start, so a later connected() shows that the
            // scanned code made the connection.
            assertFalse(connected());
            return home.get();
        }

        boolean connected() {
            // Both the manager's current renderer and the UUID recorded in ConfigInit must be the
            // projector's.
            return projector.uuid.equals(RemotePlayManager.getInstance().getDMRenderUUID())
                    && projector.uuid.equals(ConfigInit.getRecordDmrUuid());
        }
    }

    @After
    public void stop() {
        host.stop();
        // Clearing the picture path keeps the next test's scanner from finding this test's frame.
        System.clearProperty(CaptureActivity.PICTURE_PROPERTY);
    }

    /** Points the camera at a QR code of text (none when null), presses the QR button. */
    private CaptureActivity scan(HomeActivity home, String text) throws Exception {
        File picture = new File(app.getFilesDir(), "frame.png");
        int size = 240;
        int[] pixels = new int[size * size];
        // Every pixel starts white, so when text is null the frame holds no code at all.
        Arrays.fill(pixels, 0xFFFFFFFF);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            for (int i = 0; i < pixels.length; i++) {
                // Pixel i is read from column i % size and row i / size. For example, i = 245 with
                // size 240 is column 5 of row 1. Set modules become black and the rest white.
                pixels[i] = code.get(i % size, i / size) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scanner reads its camera frame from the file named by this property instead of a
        // camera.
        System.setProperty(CaptureActivity.PICTURE_PROPERTY, picture.getPath());
        // performClick returns true only if a click listener ran, so a QR button that does nothing
        // fails here.
        assertTrue(home.findViewById(R.id.title_qrcode).performClick());
        // The button must start the scanner for a result. Otherwise started is null and the next
        // line fails.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // Home is paused and stopped as it would be when the scanner covers it. back restarts it
        // in the matching order.
        host.home.pause().stop();
        return Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
    }

    /** Back on the home screen once the scanner finished, with its result. */
    private void back(HomeActivity home, CaptureActivity capture) {
        // The scanner's result code and intent are handed to home as its activity result before
        // home comes back to the front.
        shadowOf(home).receiveResult(new Intent(home, CaptureActivity.class),
                shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        host.home.restart().resume();
    }

    @Test
    public void onTheProjectorsNetworkTheCodeConnectsIt() throws Exception {
        // The phone has already joined PJ-AP, so the code needs no network switch.
        host.wifi("127.0.0.5", "PJ-AP", "Office", "PJ-AP");
        HomeActivity home = host.startApp();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        // Running the main looper lets the pager settle on page 1 before the scan, so the later
        // check for page 0 proves the scan moved it.
        shadowOf(Looper.getMainLooper()).idle();

        CaptureActivity capture = scan(home, "ip=127.0.0.1\nname=Room 1\nssid=PJ-AP\necr=6");
        await("the scanner closed", capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        back(home, capture);

        // A code that connects the projector brings the pager back to its first page.
        assertEquals(0, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        await("connected to the projector", host::connected);
    }

    @Test
    public void seenButNotJoinedItAsksThePasswordAndJoins() throws Exception {
        // The phone is on Office and only sees PJ-AP in the scan, so the app has to join PJ-AP
        // itself.
        host.wifi("127.0.1.5", "Office", "Office", "PJ-AP");
        ProfileManager.Profile profile = new ProfileManager.Profile();
        profile.name = "Meeting room";
        profile.device = "Room 1";
        profile.ip = "127.0.0.1";
        // A saved profile for the projector's address exists before the scan.
        ProfileManager.getInstance().update(profile);
        HomeActivity home = host.startApp();

        CaptureActivity capture = scan(home, "ip=127.0.0.1\nname=Room 1\nssid=PJ-AP\necr=6");
        // The dialog counts only once it shows a password field, so an earlier dialog without one
        // does not end the wait.
        await("the password dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.password) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("PJ-AP", ((TextView) dialog.findViewById(R.id.ssid)).getText().toString());
        ((EditText) dialog.findViewById(R.id.password)).setText("secret");
        // The count is taken before OK is pressed, so only an engine open after the join ends the
        // next wait.
        int opened = host.opened;
        dialog.findViewById(R.id.btn_ok).performClick();
        await("the scanner closed", capture::isFinishing);
        await("the engine open on the new network", () -> host.opened > opened);
        back(home, capture);

        WifiConfiguration saved = null;
        for (WifiConfiguration c : app.getSystemService(WifiManager.class).getConfiguredNetworks()) {
            if (c.SSID.equals("\"PJ-AP\"")) {
                saved = c;
            }
        }
        // The saved PJ-AP config holds the typed key in quotes, the form that
        // HostWifi.enableNetwork compares.
        assertEquals("\"secret\"", saved.preSharedKey);
        assertEquals("\"PJ-AP\"", app.getSystemService(WifiManager.class).getConnectionInfo().getSSID());
        await("connected to the projector", host::connected);
    }

    @Test
    public void wifiOffThatCannotComeOnShowsTheMessage() throws Exception {
        host.wifi("127.0.1.5", "Office", "Office", "PJ-AP");
        HomeActivity home = host.startApp();
        // Wi-Fi is switched off first, and then turning it on is blocked, so the app's attempt to
        // bring it back fails.
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        HostWifi.canTurnOn = false;

        CaptureActivity capture = scan(home, "ip=127.0.0.1\nname=Room 1\nssid=PJ-AP\necr=6");
        await("the scanner closed", capture::isFinishing);
        back(home, capture);
        assertEquals(app.getString(R.string.qrcode_message_fail), toast());
    }

    @Test
    public void aCodeItCannotUseShowsTheMessage() throws Exception {
        // No scan results are set, so the network named in the code cannot be seen.
        host.wifi("127.0.1.5", "Office", "Office");
        HomeActivity home = host.startApp();

        // The same code with a different ecr value is read as a code the app cannot use.
        CaptureActivity capture = scan(home, "ip=127.0.0.1\nname=Room 1\nssid=PJ-AP\necr=0");
        await("the scanner closed", capture::isFinishing);
        back(home, capture);
        assertEquals(app.getString(R.string.qrcode_message_fail), toast());

        // A code that is not in key=value lines yields the invalid-code message instead of the
        // failure one.
        capture = scan(home, "http://example.com/");
        await("the scanner closed", capture::isFinishing);
        back(home, capture);
        assertEquals(app.getString(R.string.qrcode_message_invalid), toast());

        // A blank frame keeps the scanner open with its no-code toast, and nothing is connected.
        capture = scan(home, null);
        await("the message", () -> app.getString(R.string.qrcapture_no_code).equals(toast()));
        assertFalse(capture.isFinishing());
        assertFalse(host.connected());
    }
}
