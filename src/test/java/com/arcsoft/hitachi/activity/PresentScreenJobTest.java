package com.arcsoft.hitachi.activity;

import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.activity.content.WebJobTest;
import com.arcsoft.hitachi.liveviewer.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A document page, a web page and a drawing on the projector: the screen's picture, again on the next page or stroke. */
@Config(shadows = WebJobTest.Engine.class)
public class PresentScreenJobTest extends PresentJobHost {
    @Test
    public void presentDocumentAndDrawing() throws Exception {
        startAndConnect();
        // a document: the page's picture, and again on the next page
        PlayActivity document = play(0, false, document().getPath());
        ViewGroup content = document.findViewById(R.id.document_content);
        AppHost.await("the document open", () -> content.getChildCount() > 0);
        push(document);
        awaitPictures("the first page shown", 1);
        swipe(content, content.getWidth() * 0.8f, content.getWidth() * 0.1f);
        awaitPictures("the second page shown", 2);
        push(document);
        AppHost.await("stopped", () -> !projector.transportState().equals("PLAYING"));
        document.finish();

        // a web page: its picture, and again when another page is loaded
        HttpServer server = WebJobTest.serve();
        String site = "127.0.0.1:" + server.getAddress().getPort() + "/";
        PlayActivity web = play(4, false, "about:blank");
        WebJobTest.go(web, site + "p1");
        push(web);
        awaitPictures("the web page shown", 3);
        WebJobTest.go(web, site + "p2");
        awaitPictures("the next web page shown", 4);
        push(web);
        AppHost.await("stopped", () -> !projector.transportState().equals("PLAYING"));
        web.finish();
        server.stop(0);

        // a drawing on a photo: the board's picture, and again after a stroke
        PlayActivity screen = play(1, false, photo(jpeg("a.jpg", 640)));
        push(screen);
        AppHost.await("the photo shown", () -> "a.jpg".equals(playing()));
        screen.findViewById(R.id.title_draw).performClick();
        awaitPictures("the drawing board shown", 6);
        View board = screen.findViewById(R.id.draw_content);
        swipe(board, board.getWidth() * 0.2f, board.getWidth() * 0.7f);
        awaitPictures("the stroke shown", 7);
    }
}
