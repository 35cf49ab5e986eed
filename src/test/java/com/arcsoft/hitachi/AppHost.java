package com.arcsoft.hitachi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.hitachi.activity.HomeActivity;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.provider.MediaScanService;
import com.arcsoft.hrme.EngineService;
import com.arcsoft.projector.ProjectorStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for runs of the app under Robolectric, as Android would on a phone: a
 * connected Wi-Fi with an address on this machine, the services that the app starts or binds,
 * and projector stand-ins on loopback addresses that the UPnP SDK stand-in is pointed at.
 */
public final class AppHost {
    private static final List<ProjectorStandIn> PROJECTORS = new ArrayList<ProjectorStandIn>();
    private static final List<ServiceController<EngineService>> ENGINES = new ArrayList<ServiceController<EngineService>>();

    private AppHost() {
    }

    /** Starts a projector stand-in on the given loopback address; further settings as KEY, VALUE pairs. */
    public static ProjectorStandIn startProjector(String address, String... settings) throws Exception {
        Properties p = new Properties();
        p.setProperty("address", address);
        p.setProperty("port", String.valueOf(ProjectorStandIn.DEFAULT_CONTROL_PORT));
        for (int i = 0; i + 1 < settings.length; i += 2) {
            p.setProperty(settings[i], settings[i + 1]);
        }
        ProjectorStandIn projector = new ProjectorStandIn(p).start();
        PROJECTORS.add(projector);
        StringBuilder addresses = new StringBuilder();
        for (ProjectorStandIn each : PROJECTORS) {
            addresses.append(addresses.length() == 0 ? "" : ",").append(each.address);
        }
        System.setProperty("upnp.standin.projectors", addresses.toString());
        System.setProperty("upnp.standin.port", String.valueOf(ProjectorStandIn.DEFAULT_CONTROL_PORT));
        return projector;
    }

    public static void stopProjectors() {
        for (ProjectorStandIn projector : PROJECTORS) {
            projector.stop();
        }
        PROJECTORS.clear();
        System.clearProperty("upnp.standin.projectors");
    }

    /** Wi-Fi connected with the given address, announced with the sticky broadcast a phone keeps. */
    public static NetworkInfo connectWifi(String ip) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(ip));
        shadowOf(wifiInfo).setSSID("\"projectors\"");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
        shadowOf(cm).setActiveNetworkInfo(connected);
        app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        return connected;
    }

    /**
     * Creates the services the app starts and binds, and hands the engine's binder to bindService.
     * Before them, the phone's media store: Robolectric's FakeMediaProvider answers the images,
     * audio and video tables all from one table, a phone each with its own kind (MediaByKind).
     */
    public static EngineService createServices() {
        Application app = RuntimeEnvironment.getApplication();
        ContentProvider store = ShadowContentResolver.getProvider(MediaStore.Files.getContentUri("external"));
        if (!(store instanceof MediaByKind)) {
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaByKind(store));
        }
        Robolectric.buildService(MediaScanService.class).create().startCommand(0, 1);
        ServiceController<EngineService> controller = Robolectric.buildService(EngineService.class).create().startCommand(0, 1);
        ENGINES.add(controller);
        EngineService engine = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EngineService.class),
                engine.onBind(new Intent(app, EngineService.class)));
        return engine;
    }

    /** Destroys the engines createServices made, as Android does once they stop themselves after the app unbinds. */
    public static void stopServices() {
        for (ServiceController<EngineService> controller : ENGINES) {
            controller.destroy();
        }
        ENGINES.clear();
    }

    /** Wi-Fi on 127.0.0.1, the services, and one projector stand-in there. */
    public static ProjectorStandIn start() throws Exception {
        return start("127.0.0.1");
    }

    /** One projector stand-in on the address (settings as for startProjector), Wi-Fi there, and the services. */
    public static ProjectorStandIn start(String address, String... settings) throws Exception {
        ProjectorStandIn projector = startProjector(address, settings);
        connectWifi(address);
        createServices();
        return projector;
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void await(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The texts the activity's window shows, in view order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The app as a new user starts it: the launcher activity, then the home screen it opens. */
    public static ActivityController<HomeActivity> startHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /** The home screen the launcher activity opens, once its start has run. */
    public static Activity home() throws Exception {
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get()).get();
    }

    /** Shows the home screen's contents tab and taps the tile at the position. */
    public static void tapTile(Activity home, int position) {
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        ListView tiles = find(home.findViewById(R.id.home_container), ListView.class);
        tiles.performItemClick(tiles.getChildAt(position), position, tiles.getItemIdAtPosition(position));
    }

    /** The activity the given one started, opened as Android would, once its start has run. */
    public static ActivityController<? extends Activity> next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
        idle();
        return controller;
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the type in the tree (depth first), or null. */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the latest toast, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    /** The message an alert dialog shows. */
    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(com.arcsoft.hrme.R.id.message)).getText().toString();
    }

    /** The row of a shown list (a child of an AdapterView) that shows the text, or null. */
    public static View row(View view, String text) {
        if (view.getVisibility() != View.VISIBLE || !(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            List<String> shown = new ArrayList<String>();
            collect(child, shown);
            View found = group instanceof AdapterView ? (shown.contains(text) ? child : null) : row(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The media store's tables of images, audio and video, each answering with rows of its own kind only. */
    private static final class MediaByKind extends ContentProvider {
        private final ContentProvider mStore;

        MediaByKind(ContentProvider store) {
            mStore = store;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal cancel) {
            List<String> path = uri.getPathSegments();
            String table = path.size() > 2 && path.get(2).equals("media") ? path.get(1) : "";
            String kind = table.equals("images") ? "image" : table.equals("audio") || table.equals("video") ? table : null;
            if (kind != null) {
                args = args == null ? new Bundle() : new Bundle(args);
                String selection = args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION);
                String[] values = args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS);
                List<String> all = new ArrayList<String>(values == null ? new ArrayList<String>() : Arrays.asList(values));
                all.add(kind + "/%");
                args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION,
                        (selection == null ? "" : "(" + selection + ") AND ") + MediaStore.MediaColumns.MIME_TYPE + " LIKE ?");
                args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, all.toArray(new String[0]));
            }
            return mStore.query(uri, projection, args, cancel);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), null);
        }

        @Override
        public String getType(Uri uri) {
            return mStore.getType(uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return mStore.insert(uri, values);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return mStore.delete(uri, selection, selectionArgs);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return mStore.update(uri, values, selection, selectionArgs);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return mStore.openFile(uri, mode);
        }
    }
}
