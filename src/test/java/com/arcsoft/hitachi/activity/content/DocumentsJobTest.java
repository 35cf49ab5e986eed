package com.arcsoft.hitachi.activity.content;

import static com.arcsoft.hitachi.AppHost.find;
import static com.arcsoft.hitachi.AppHost.idle;
import static com.arcsoft.hitachi.AppHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.activity.content.view.HorizontialListView;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.provider.LocalFileManager;
import com.arcsoft.hitachi.provider.MediaScanService;
import com.arcsoft.office.system.view.PageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Documents from the contents tab: scan, pick, delete, vanish on storage, open and page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp-port")
public class DocumentsJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void scanPickDeleteAndOpenDocuments() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "Docs");
        dir.mkdirs();
        // Eight of the nine files are documents. i.jpg is not, so the picker later lists eight
        // names without it.
        for (String n : new String[] {"a.txt", "c.doc", "d.docx", "e.xls", "f.xlsx", "g.ppt", "h.pptx", "i.jpg"}) {
            write(new File(dir, n), "one line\n");
        }
        // The PDF has three objects typed /Page besides the /Pages root, matching the three
        // thumbnails awaited later.
        write(new File(dir, "b.pdf"), "%PDF-1.4\n1 0 obj <</Type /Pages>>\n2 0 obj <</Type /Page>>\n"
                + "3 0 obj <</Type /Page>>\n4 0 obj <</Type /Page>>\n%%EOF\n");
        AppHost.createServices();
        AppHost.await("the first scan", () -> scansFinished() == 1);
        // A rescan of unchanged files announces nothing; a touched file is rewritten and announced.
        rescan();
        // A rescan of unchanged files sends no new finish broadcast, so the count stays at 1.
        assertEquals(1, scansFinished());
        File touched = new File(dir, "d.docx");
        // The modification time is moved back a minute, so it no longer matches the stored one and
        // the next rescan picks the file up.
        touched.setLastModified(touched.lastModified() - 60000);
        rescan();
        AppHost.await("the touched file's rescan", () -> scansFinished() == 2);
        // The database keys files by path and keeps their modification time in seconds, so the
        // file's milliseconds divided by 1000 must match.
        assertEquals(touched.lastModified() / 1000,
                (long) new LocalFileManager(app).getFileFromDB(null).get(touched.getPath()));

        Activity home = AppHost.home();
        AppHost.tapTile(home, 0);
        ActivityController<? extends Activity> main = next(home);

        main.get().findViewById(R.id.img_add).performClick();
        Activity picker = next(main.get()).get();
        ListView found = (ListView) picker.findViewById(R.id.main_file_view);
        AppHost.await("the scanned documents", () -> found.getCount() == 8);
        assertEquals(Arrays.asList("a.txt", "b.pdf", "c.doc", "d.docx", "e.xls", "f.xlsx", "g.ppt", "h.pptx"), names(found, R.id.file_name, true));
        // Four of the eight are picked, and the list checked below must hold exactly these four.
        for (String n : new String[] {"a.txt", "b.pdf", "d.docx", "h.pptx"}) {
            tap(found, n);
        }
        picker.findViewById(R.id.addtolist).performClick();
        assertTrue(picker.isFinishing());
        // Pausing and resuming the main screen makes it reload its list with the picked files.
        main.pause().resume();
        idle();
        ListView list = (ListView) main.get().findViewById(R.id.local_doc_list);
        assertEquals(Arrays.asList("a.txt", "b.pdf", "d.docx", "h.pptx"), names(list, R.id.file_name, true));

        main.get().findViewById(R.id.img_add).performClick();
        picker = next(main.get()).get();
        ListView again = (ListView) picker.findViewById(R.id.main_file_view);
        AppHost.await("the scanned documents", () -> again.getCount() == 8);
        // Tapping an already listed file in the picker and adding again removes it, so d.docx
        // leaves the list.
        tap(again, "d.docx");
        picker.findViewById(R.id.addtolist).performClick();
        main.pause().resume();
        idle();
        assertEquals(Arrays.asList("a.txt", "b.pdf", "h.pptx"), names(list, R.id.file_name, true));

        // The first click turns delete mode on, so each row's delete button works, and the second
        // click turns it off.
        main.get().findViewById(R.id.img_delete).performClick();
        idle();
        row(list, "h.pptx").findViewById(R.id.file_delete).performClick();
        main.get().findViewById(R.id.img_delete).performClick();
        idle();
        assertEquals(Arrays.asList("a.txt", "b.pdf"), names(list, R.id.file_name, true));

        new File(dir, "a.txt").delete();
        // A file deleted from storage leaves the list without a resume.
        AppHost.await("the deleted file to leave", () -> list.getCount() == 1);
        main.pause().resume();
        idle();
        assertEquals(Arrays.asList("b.pdf"), names(list, R.id.file_name, true));

        list.performItemClick(row(list, "b.pdf"), 0, 0);
        Activity play = next(main.get()).get();
        HorizontialListView thumbs = (HorizontialListView) play.findViewById(R.id.document_thumb_bottom);
        AppHost.await("the page thumbnails", () -> thumbs.getAdapter() != null && thumbs.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("1", "2", "3"), names(thumbs, R.id.item_page_index, false));
        for (int i = 0; i < 3; i++) {
            ImageView thumb = (ImageView) thumbs.getChildAt(i).findViewById(R.id.item_thumb);
            // A created-from resource id of -1 means the drawable was not loaded from a resource,
            // so a rendered page has replaced the placeholder.
            AppHost.await("the thumbnail picture", () -> shadowOf(thumb.getDrawable()).getCreatedFromResId() == -1);
        }
        assertEquals(0, selected(thumbs));
        thumbs.getChildAt(2).findViewById(R.id.item_area).performClick();
        // The main looper is run 200 ms ahead so the tapped page can settle as the selected one.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(2, selected(thumbs));
        // A fling in direction 1 moves back one page, from index 2 to 1.
        fling(find(play.findViewById(R.id.document_content), PageView.class), 1);
        assertEquals(1, selected(thumbs));
    }

    private static int selected(ViewGroup thumbs) {
        int selected = -1;
        for (int i = 0; i < thumbs.getChildCount(); i++) {
            View item = thumbs.getChildAt(i).findViewById(R.id.item_area);
            if (shadowOf(item.getBackground()).getCreatedFromResId() == R.drawable.document_thumb_select) {
                // At most one thumbnail may show the selected background. A second one fails here.
                assertEquals(-1, selected);
                selected = i;
            }
        }
        return selected;
    }

    private static void fling(View v, int direction) {
        long t = SystemClock.uptimeMillis();
        // For direction 1 the gesture starts 200 px left of centre. On a 400 px wide view it
        // starts at x = 0, moves 100 px every 10 ms for four steps, and lifts at x = 400 after 50
        // ms.
        float x = v.getWidth() / 2f - direction * 200, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + direction * 100 * i, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + direction * 400, y, 0));
        idle();
    }

    private int scansFinished() {
        int n = 0;
        // The shadow application keeps every broadcast sent, so the count covers all scans since
        // the test began.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            n += MediaScanService.ACTION_LOCAL_SCAN_FINISH.equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    private void rescan() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        // Twenty-five rounds of a 20 ms sleep and an idle give background scanning about half a
        // second to post its results to the main looper.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private static void write(File f, String text) throws Exception {
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(text.getBytes("UTF-8"));
        }
    }

    private static List<String> names(ViewGroup list, int textId, boolean sorted) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        if (sorted) {
            // Sorting makes the check independent of the order the list shows its rows in.
            java.util.Collections.sort(out);
        }
        return out;
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.file_name)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // A missing row fails the test with the file's name as the message.
        throw new AssertionError(name);
    }

    private static void tap(ListView list, String name) {
        View row = row(list, name);
        // Adding the first visible position turns the child index into the adapter position, which
        // stays right if the list is scrolled.
        list.performItemClick(row, list.getFirstVisiblePosition() + list.indexOfChild(row), 0);
        idle();
    }
}
