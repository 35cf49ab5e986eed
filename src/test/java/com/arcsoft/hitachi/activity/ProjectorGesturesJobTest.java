package com.arcsoft.hitachi.activity;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.activity.content.WebJobTest;
import com.arcsoft.hitachi.liveviewer.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The projector's left and right gestures page a full-screen photo, document or web push back and forward. */
@Config(shadows = WebJobTest.Engine.class)
public class ProjectorGesturesJobTest extends PresentJobHost {
    @Test
    public void projectorGesturesPage() throws Exception {
        startAndConnect();
        PlayActivity screen = play(1, false, photo(jpeg("a.jpg", 640)), photo(jpeg("b.jpg", 320)));
        push(screen);
        AppHost.await("the photo shown", () -> "a.jpg".equals(playing()));
        // A gesture sent before the phone has registered would go unheard, so the wait for one
        // listener comes first.
        AppHost.await("the phone listening for gestures", () -> projector.gestures.phones() == 1);
        projector.gestures.gesture(false);
        AppHost.await("the next photo", () -> "b.jpg".equals(playing()));
        projector.gestures.gesture(true);
        AppHost.await("the photo before", () -> "a.jpg".equals(playing()));
        push(screen);
        // Ending the push is expected to drop the phone's registration, and the document part
        // waits for it again.
        AppHost.await("the phone no longer listening", () -> projector.gestures.phones() == 0);
        screen.finish();

        PlayActivity document = play(0, false, document().getPath());
        ViewGroup content = document.findViewById(R.id.document_content);
        AppHost.await("the document open", () -> content.getChildCount() > 0);
        push(document);
        // The count continues from the photo part, so the document's first page is the fourth
        // received file, and each page turn adds one.
        awaitPictures("the first page shown", 4);
        AppHost.await("the phone listening for gestures", () -> projector.gestures.phones() == 1);
        projector.gestures.gesture(false);
        awaitPictures("the second page shown", 5);
        projector.gestures.gesture(true);
        awaitPictures("the first page again", 6);
        push(document);
        AppHost.await("stopped", () -> projector.gestures.phones() == 0);
        document.finish();

        // a web page: right scrolls a screenful down, left back up, each sending the picture again
        HttpServer server = WebJobTest.serve();
        PlayActivity web = play(4, false, "about:blank");
        WebView page = web.findViewById(R.id.web);
        WebJobTest.go(web, "127.0.0.1:" + server.getAddress().getPort() + "/p1");
        push(web);
        awaitPictures("the web page shown", 7);
        AppHost.await("the phone listening for gestures", () -> projector.gestures.phones() == 1);
        projector.gestures.gesture(false);
        awaitPictures("the page below", 8);
        // One forward gesture scrolls down by a screenful, the view's own height, and one back
        // gesture returns the scroll to 0.
        assertEquals(page.getHeight(), page.getScrollY());
        projector.gestures.gesture(true);
        awaitPictures("the page above", 9);
        assertEquals(0, page.getScrollY());
        server.stop(0);
    }
}
