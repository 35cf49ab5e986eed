/*
 * Tests the app's browser screen against a real `HttpServer` on the loopback address, with the
 * WebView replaced by the `Engine` shadow. `Engine` fetches each page with `HttpURLConnection` and
 * parses its `<title>`. It then calls the app's clients in a fixed order: `onPageStarted`,
 * `onProgressChanged` at 100, `onReceivedTitle`, then `onPageFinished`. A 401 is sent instead to
 * `onReceivedHttpAuthRequest`, and a refused connection to `onReceivedError`. A fresh server is
 * started before each test and stopped after it; `site` holds its address without a scheme. The
 * tests go from `HomeActivity` into `PlayActivity`, check history, bookmarks and the home page
 * through their managers and `ConfigInit`, and open a new window through the app's chrome client.
 */
package com.arcsoft.hitachi.activity.content;

import static com.arcsoft.hitachi.AppHost.idle;
import static com.arcsoft.hitachi.activity.content.MusicJobTest.app;
import static com.arcsoft.hitachi.activity.content.MusicJobTest.backTo;
import static com.arcsoft.hitachi.activity.content.MusicJobTest.host;
import static com.arcsoft.hitachi.activity.content.MusicJobTest.next;
import static com.arcsoft.hitachi.activity.content.MusicJobTest.tapTile;
import static com.arcsoft.hitachi.activity.content.MusicJobTest.text;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.activity.HomeActivity;
import com.arcsoft.hitachi.activity.PlayActivity;
import com.arcsoft.hitachi.activity.dialog.HttpAuthDialog;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.provider.WebBookmarkManager;
import com.arcsoft.hitachi.provider.WebHistoryManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Web: a new user browses pages of a server on this machine with the app's browser. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebJobTest.Engine.class)
public class WebJobTest {

    /**
     * The host's browser engine: fetches pages over HTTP and reports them to the WebView's clients as
     * a real engine does, takes the frame the window lays out and scrolls by pages. Scripts the app runs in
     * a page do not navigate.
     */
    @Implements(WebView.class)
    public static class Engine extends ShadowWebView {
        /**
         * The real `WebView` this shadow stands behind, which is passed to every client callback.
         */
        @RealObject
        private WebView view;
        /**
         * Holds the title parsed from the last fetched page. It is "" before any page has loaded
         * and for pages without a title.
         */
        private String title = "";

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // `javascript:` URLs skip even `super`, so they neither change the URL nor enter the
            // history.
            if (!url.startsWith("javascript:")) {
                super.loadUrl(url);
                // Only `loadUrl` passes `newEntry` true. Back and forward pass false, so moving
                // through the history never adds to it.
                open(url, null, true);
            }
        }

        @Implementation
        @Override
        protected void goBack() {
            // `super` moves to the previous history entry, and `getUrl` then names that entry,
            // which is fetched again.
            super.goBack();
            open(getUrl(), null, false);
        }

        @Implementation
        @Override
        protected void goForward() {
            super.goForward();
            open(getUrl(), null, false);
        }

        @Implementation
        @Override
        protected String getTitle() {
            // Returns what the last `open` parsed, not anything `super` stored.
            return title;
        }

        /** The window's layout gives the engine its frame; it keeps it as a real engine does. */
        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Hands the frame to the `View` implementation through `WebView`'s private access, so
            // the view's size and `getHeight` follow the layout.
            return view.new PrivateAccess().super_setFrame(left, top, right, bottom);
        }

        /** Scrolls a screenful up or down (the pages are taller than the screen). */
        @Implementation
        protected boolean pageUp(boolean top) {
            // The top flag is not consulted. The result is clamped at 0: for example, scrollY 300
            // with height 480 gives max(0, -180) = 0.
            view.scrollTo(0, Math.max(0, view.getScrollY() - view.getHeight()));
            return true;
        }

        @Implementation
        protected boolean pageDown(boolean bottom) {
            // Scrolls one view height down with no lower clamp; the bottom flag is not consulted.
            view.scrollBy(0, view.getHeight());
            return true;
        }

        /** A page asks for a new window and sends it to url: the engine asks the app for the window, then navigates it. */
        static void newWindow(WebView page, String url) {
            // The transport carries back whatever `WebView` the app supplies for the new window.
            // It rides in the message as its `obj`.
            WebView.WebViewTransport transport = page.new WebViewTransport();
            Message request = new Handler(Looper.getMainLooper()).obtainMessage(0, transport);
            // Arguments are isDialog false and isUserGesture true.
            shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, request);
            // Lets the app's handling of the request run before the transport is read.
            idle();
            WebView window = transport.getWebView();
            // The target is offered to the new window's client, as an engine does before it
            // navigates. The test then expects the main screen to show it.
            shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, url);
        }

        private void open(String url, String credentials, boolean newEntry) {
            // `about:` URLs skip the network, so the body stays "" and the title comes out "".
            String body = "";
            if (!url.startsWith("about:")) {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    if (credentials != null) {
                        // Credentials arrive as "user:password", for example "ann:pw", and are
                        // sent Base64-encoded as Basic authentication.
                        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(UTF_8)));
                    }
                    // The realm is pulled from the challenge: `Basic realm="Lab"` gives "Lab". The
                    // handler's `proceed` retries the same URL with the credentials and the same
                    // `newEntry`, and `cancel` leaves the page as it is.
                    if (c.getResponseCode() == 401) {
                        String realm = c.getHeaderField("WWW-Authenticate").replaceAll(".*realm=\"([^\"]*)\".*", "$1");
                        getWebViewClient().onReceivedHttpAuthRequest(view, new HttpAuthHandler() {
                            @Override
                            public void proceed(String user, String password) {
                                open(url, user + ":" + password, newEntry);
                            }

                            @Override
                            public void cancel() {
                            }
                        }, c.getURL().getHost(), realm);
                        // No page callbacks and no history entry while the credentials are
                        // pending.
                        return;
                    }
                    body = new String(c.getInputStream().readAllBytes(), UTF_8);
                } catch (ConnectException e) {
                    // no server there: the page fails, as a real engine reports it
                    getWebViewClient().onPageStarted(view, url, null);
                    // A refused connection reports start, error and finish, but never pushes a
                    // history entry.
                    getWebViewClient().onReceivedError(view, WebViewClient.ERROR_CONNECT, e.getMessage(), url);
                    getWebViewClient().onPageFinished(view, url);
                    return;
                } catch (IOException e) {
                    // Any other I/O failure fails the test outright.
                    throw new AssertionError(e);
                }
            }
            // The pattern is greedy, but the server's pages have one title each: "<title>Page
            // p3</title>" gives "Page p3".
            Matcher m = Pattern.compile("<title>(.*)</title>").matcher(body);
            title = m.find() ? m.group(1) : "";
            if (newEntry) {
                // The entry is pushed before the callbacks, so the back and forward state already
                // includes it when the app is notified.
                pushEntryToHistory(url);
            }
            getWebViewClient().onPageStarted(view, url, null);
            // Progress jumps straight to 100, because the fetch is already complete.
            getWebChromeClient().onProgressChanged(view, 100);
            getWebChromeClient().onReceivedTitle(view, title);
            getWebViewClient().onPageFinished(view, url);
        }
    }

    private HttpServer server;
    private String site;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and `site` is built from the port actually
        // bound.
        server = serve();
        site = "127.0.0.1:" + server.getAddress().getPort() + "/";
        host();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for exchanges in progress.
        server.stop(0);
    }

    /** A web server on this machine: page /NAME is titled "Page NAME"; /secret wants ann's password. */
    public static HttpServer serve() throws IOException {
        return serve(0);
    }

    /**
     * Takes an explicit port so a test can bring a server up on a port it found free earlier.
     */
    private static HttpServer serve(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // `/secret` succeeds only with the exact Basic header for ann:pw. Otherwise it answers
            // 401 with realm Lab, and the length -1 means there is no body.
            if (path.equals("/secret") && !("Basic " + Base64.getEncoder().encodeToString("ann:pw".getBytes(UTF_8))).equals(auth)) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"Lab\"");
                exchange.sendResponseHeaders(401, -1);
            } else {
                // The title is "Page " plus the path without its slash: `/p3` gives "Page p3".
                byte[] page = ("<html><head><title>Page " + path.substring(1) + "</title></head><body>hi</body></html>").getBytes(UTF_8);
                exchange.sendResponseHeaders(200, page.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(page);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void browseWithHistoryBookmarksHomePageAndAuthentication() throws Exception {
        // The browser is reached from the home screen's tile, as a user would reach it.
        ActivityController<HomeActivity> home = AppHost.startHome();
        tapTile(home, R.string.Web_title);
        ActivityController<PlayActivity> web = next(PlayActivity.class);
        Activity screen = web.get();
        // A new browser shows `about:blank`, which `Engine` loads without any fetch.
        assertEquals("about:blank", text(screen, R.id.web_address_text));

        // an address without a scheme gets http://
        go(screen, site + "p1");
        assertEquals("http://" + site + "p1", text(screen, R.id.web_address_text));
        go(screen, site + "p2");
        // After two pages, back is enabled and forward is not.
        assertTrue(screen.findViewById(R.id.title_web_back).isEnabled());
        assertFalse(screen.findViewById(R.id.title_web_forward).isEnabled());

        // back and forward
        screen.findViewById(R.id.title_web_back).performClick();
        assertEquals("http://" + site + "p1", text(screen, R.id.web_address_text));
        assertTrue(screen.findViewById(R.id.title_web_forward).isEnabled());
        screen.findViewById(R.id.title_web_forward).performClick();
        assertEquals("http://" + site + "p2", text(screen, R.id.web_address_text));

        // history keeps the last ten pages, newest first
        for (int i = 3; i <= 12; i++) {
            // A short pause keeps each visit's time apart from the last, so the newest-first order
            // the assertions check cannot tie.
            Thread.sleep(2);
            go(screen, site + "p" + i);
        }
        List<WebHistoryManager.WebHistory> history = new WebHistoryManager(app()).getWebHistory(null);
        // Twelve pages p1 to p12 were visited, plus back and forward to p1 and p2, which are
        // older. The ten kept are p12 down to p3.
        assertEquals(10, history.size());
        assertEquals("Page p12", history.get(0).title);
        assertEquals("http://" + site + "p3", history.get(9).url);
        Dialog dialog = menu(screen, R.id.web_menu_history_item);
        ListView rows = (ListView) dialog.findViewById(R.id.web_record_list);
        assertEquals(10, rows.getAdapter().getCount());
        // Row 9 is p3, the oldest entry kept, and tapping it loads that page again.
        shadowOf(rows).performItemClick(9);
        assertEquals("http://" + site + "p3", text(screen, R.id.web_address_text));

        // bookmark the page, then delete the bookmark
        dialog = menu(screen, R.id.web_menu_bookmark_item);
        // Adds the page now shown, p3, with the title `Engine` reported.
        dialog.findViewById(R.id.web_record_add_btn).performClick();
        List<WebBookmarkManager.WebBookmark> marks = new WebBookmarkManager(app()).getWebBookmark(null);
        assertEquals(1, marks.size());
        assertEquals("http://" + site + "p3", marks.get(0).url);
        assertEquals("Page p3", marks.get(0).title);
        rows = (ListView) dialog.findViewById(R.id.web_record_list);
        // Makes the list build its row views, so `getChildAt(0)` exists.
        shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.web_record_item_delete).performClick();
        // The delete asks for confirmation, and the bookmark goes only after OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        idle();
        assertEquals(0, new WebBookmarkManager(app()).getWebBookmark(null).size());
        // The open dialog's list must empty along with the stored bookmarks.
        assertEquals(0, rows.getAdapter().getCount());
        dialog.dismiss();

        // this page becomes the home page
        dialog = menu(screen, R.id.web_menu_setting_item);
        // p3 is the current page here, because the history tap loaded it.
        dialog.findViewById(R.id.web_setting_setcurrenthome).performClick();
        dialog.findViewById(R.id.web_setting_ok).performClick();
        assertEquals("http://" + site + "p3", ConfigInit.getWebHomePage());

        // a page behind HTTP authentication asks for the user name and password
        go(screen, site + "secret");
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HttpAuthDialog && dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.httpauth_username_edit)).setText("ann");
        ((EditText) dialog.findViewById(R.id.httpauth_password_edit)).setText("pw");
        // OK leads to `proceed`, which retries with ann:pw, gets a 200, and records "Page secret"
        // as the newest history entry.
        dialog.findViewById(R.id.httpauth_ok).performClick();
        assertEquals("Page secret", new WebHistoryManager(app()).getWebHistory(null).get(0).title);
        assertEquals("http://" + site + "secret", text(screen, R.id.web_address_text));

        // leaving and starting the app again opens the home page
        screen.onBackPressed();
        // Back is pressed until the browser activity is finishing, however many presses that
        // takes.
        while (!screen.isFinishing()) {
            screen.onBackPressed();
        }
        backTo(home, web);
        home.get().finish();
        home.pause().stop().destroy();
        // A fresh start must open the saved home page, p3, instead of `about:blank`.
        home = AppHost.startHome();
        tapTile(home, R.string.Web_title);
        ActivityController<PlayActivity> again = next(PlayActivity.class);
        assertEquals("http://" + site + "p3", text(again.get(), R.id.web_address_text));
        again.get().finish();
        backTo(home, again);

        // the settings tab clears the history
        ((ViewPager) home.get().findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        home.get().findViewById(R.id.clear_history).performClick();
        // The clear runs only after the confirmation's OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertEquals(0, new WebHistoryManager(app()).getWebHistory(null).size());
    }

    @Test
    public void aPageThatFailedIsKeptOnceItLoadsAndANewWindowOpensHere() throws Exception {
        ActivityController<HomeActivity> home = AppHost.startHome();
        tapTile(home, R.string.Web_title);
        Activity screen = next(PlayActivity.class).get();

        // an address typed without a scheme and entered from the keyboard fails while its server is down
        int port;
        // Binding port 0 finds a free port, and closing the socket straight away leaves nothing
        // listening there, so the fetch is refused.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        EditText address = (EditText) screen.findViewById(R.id.web_address_text);
        address.setText("127.0.0.1:" + port + "/later");
        // The Enter key's key-up goes through the address field's own handling instead of the go
        // button.
        address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
        // A refused page is never pushed, so the history stays empty.
        assertEquals(0, new WebHistoryManager(app()).getWebHistory(null).size());
        // entered again once the server is up, it loads and is kept in the history
        HttpServer later = serve(port);
        try {
            address.setText("127.0.0.1:" + port + "/later");
            address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            idle();
        } finally {
            // The server is stopped even if the load throws; the fetch has already finished by
            // then, because `open` runs inside `loadUrl`.
            later.stop(0);
        }
        assertEquals("Page later", new WebHistoryManager(app()).getWebHistory(null).get(0).title);

        // a page's link to a new window opens its target in the browser
        Engine.newWindow((WebView) screen.findViewById(R.id.web), "http://" + site + "p9");
        assertEquals("http://" + site + "p9", text(screen, R.id.web_address_text));
        assertEquals("Page p9", new WebHistoryManager(app()).getWebHistory(null).get(0).title);
    }

    /** Types an address in the address bar and taps its go button. */
    public static void go(Activity screen, String address) {
        ((EditText) screen.findViewById(R.id.web_address_text)).setText(address);
        // The address is set first, because the go button reads whatever is in the field.
        screen.findViewById(R.id.web_address_btn).performClick();
        // Lets anything the click posted run before the caller checks.
        idle();
    }

    /** Opens the browser menu and picks an item; returns the dialog it shows. */
    private static Dialog menu(Activity screen, int item) {
        screen.findViewById(R.id.web_menu_btn).performClick();
        // The menu is a popup, found through the application's shadow as the newest popup.
        PopupWindow window = shadowOf(app()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        window.getContentView().findViewById(item).performClick();
        idle();
        // The dialog the menu item opened is the newest one shown.
        return ShadowDialog.getLatestDialog();
    }
}
