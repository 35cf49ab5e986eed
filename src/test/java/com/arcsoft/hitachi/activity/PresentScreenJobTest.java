package com.arcsoft.hitachi.activity;

import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.liveviewer.R;

import org.junit.Test;

/** A document page and a drawing on the projector: the screen's picture, again on the next page or stroke. */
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

        // a drawing on a photo: the board's picture, and again after a stroke
        PlayActivity screen = play(1, false, photo(jpeg("a.jpg", 640)));
        push(screen);
        AppHost.await("the photo shown", () -> "a.jpg".equals(playing()));
        screen.findViewById(R.id.title_draw).performClick();
        awaitPictures("the drawing board shown", 4);
        View board = screen.findViewById(R.id.draw_content);
        swipe(board, board.getWidth() * 0.2f, board.getWidth() * 0.7f);
        awaitPictures("the stroke shown", 5);
    }
}
