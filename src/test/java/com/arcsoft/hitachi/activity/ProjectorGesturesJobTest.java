package com.arcsoft.hitachi.activity;

import android.view.ViewGroup;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.liveviewer.R;

import org.junit.Test;

/** The projector's left and right gestures page a full-screen photo or document push back and forward. */
public class ProjectorGesturesJobTest extends PresentJobHost {
    @Test
    public void projectorGesturesPage() throws Exception {
        startAndConnect();
        PlayActivity screen = play(1, false, photo(jpeg("a.jpg", 640)), photo(jpeg("b.jpg", 320)));
        push(screen);
        AppHost.await("the photo shown", () -> "a.jpg".equals(playing()));
        AppHost.await("the phone listening for gestures", () -> projector.gestures.phones() == 1);
        projector.gestures.gesture(false);
        AppHost.await("the next photo", () -> "b.jpg".equals(playing()));
        projector.gestures.gesture(true);
        AppHost.await("the photo before", () -> "a.jpg".equals(playing()));
        push(screen);
        AppHost.await("the phone no longer listening", () -> projector.gestures.phones() == 0);
        screen.finish();

        PlayActivity document = play(0, false, document().getPath());
        ViewGroup content = document.findViewById(R.id.document_content);
        AppHost.await("the document open", () -> content.getChildCount() > 0);
        push(document);
        awaitPictures("the first page shown", 4);
        AppHost.await("the phone listening for gestures", () -> projector.gestures.phones() == 1);
        projector.gestures.gesture(false);
        awaitPictures("the second page shown", 5);
        projector.gestures.gesture(true);
        awaitPictures("the first page again", 6);
        push(document);
        AppHost.await("stopped", () -> projector.gestures.phones() == 0);
        document.finish();
    }
}
