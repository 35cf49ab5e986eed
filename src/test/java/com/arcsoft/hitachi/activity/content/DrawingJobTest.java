/*
 * Drives a document screen through a whole drawing job under Robolectric's native graphics. A
 * one-page pdf is opened the way a new user reaches it, and three strokes are drawn with the pen,
 * brush and rectangle tools. The last stroke is undone and the picture saved, then it is redone
 * and saved again. Each save is found through the media-scan broadcast it sends. Each line's width
 * is then estimated by counting pixels near its pure colour in the saved JPEG and dividing by the
 * stroke's length. The fixed 400x700dp portrait window keeps the board's size, and so those
 * lengths, the same from run to run.
 */
package com.arcsoft.hitachi.activity.content;

import static com.arcsoft.hitachi.AppHost.idle;
import static com.arcsoft.hitachi.AppHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.liveviewer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Drawing on a document screen: pen, brush and shape in chosen colours and widths, undo, redo, save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-port")
public class DrawingJobTest {
    /**
     * The application whose shadow records the broadcasts that each save sends.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void drawUndoRedoAndSave() throws Exception {
        Activity play = openDocument();
        View undo = play.findViewById(R.id.title_draw_undo), redo = play.findViewById(R.id.title_draw_redo);
        play.findViewById(R.id.title_draw).performClick();
        idle();
        View board = play.findViewById(R.id.draw_content);
        // Nothing is drawn yet, so there is nothing to undo.
        assertFalse(undo.isEnabled());

        // A red pen line 20 wide, a green brush line 25 wide, a blue rectangle 15 wide.
        pick(play, R.id.draw_pen, R.id.pen_width_seek_bar, 20, R.id.color_0);
        // A horizontal stroke from 20% to 80% of the width, so its length is 0.6 of the board's
        // width.
        stroke(board, 0.2f, 0.2f, 0.8f, 0.2f);
        pick(play, R.id.draw_brush, R.id.brush_width_seek_bar, 25, R.id.color_2);
        stroke(board, 0.2f, 0.4f, 0.8f, 0.4f);
        pick(play, R.id.draw_shape, R.id.shape_width_seek_bar, 15, R.id.color_4);
        // Dragged from (0.2, 0.6) to (0.8, 0.8), the rectangle tool gives a box 0.6 of the width
        // by 0.2 of the height.
        stroke(board, 0.2f, 0.6f, 0.8f, 0.8f);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        // Undo takes back the most recent action, the rectangle, and makes redo available.
        undo.performClick();
        idle();
        assertTrue(redo.isEnabled());
        File first = save(play);
        // The red and green lines are each 0.6 of the width long; the box's outline is its
        // perimeter. For a 600 by 1000 px board, line = 360 and outline = 2 * (360 + 200) = 1120.
        float line = 0.6f * board.getWidth(), outline = 2 * (line + 0.2f * board.getHeight());
        // The tolerances leave room for the lines' ends and for edges blurred by JPEG compression.
        assertEquals(20, width(first, Color.RED, line), 5);
        assertEquals(25, width(first, Color.GREEN, line), 6);
        // With the rectangle undone no blue pixel may remain, so the tolerance is zero.
        assertEquals(0, width(first, Color.BLUE, outline), 0);

        redo.performClick();
        idle();
        // After one redo there is nothing left to redo.
        assertFalse(redo.isEnabled());
        File second = save(play);
        // The second save holds all three strokes, and the red pen line still measures as before.
        assertEquals(15, width(second, Color.BLUE, outline), 4);
        assertEquals(20, width(second, Color.RED, line), 5);
    }

    private File save(Activity play) {
        // Advances the main looper by 1100 ms first, so delayed work posted by the earlier steps
        // has run before the save is tapped.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // Counting broadcasts before the tap lets the new one be found by index; the save must
        // send exactly one.
        int before = shadowOf(app).getBroadcastIntents().size();
        play.findViewById(R.id.title_draw_save).performClick();
        idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(before + 1, sent.size());
        Intent scan = sent.get(before);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The saved file's path comes from the scan intent's data URI.
        File saved = new File(scan.getData().getPath());
        assertTrue(saved.getName().endsWith(".jpg") && saved.length() > 0);
        return saved;
    }

    /** The width of lines of a pure colour and the given total length in the saved picture. */
    private static float width(File jpeg, int colour, float length) {
        Bitmap b = BitmapFactory.decodeFile(jpeg.getPath());
        int n = 0;
        for (int y = 0; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x += 2) {
                int p = b.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(colour)) < 60 && Math.abs(Color.green(p) - Color.green(colour)) < 60
                        && Math.abs(Color.blue(p) - Color.blue(colour)) < 60) {
                    n++;
                }
            }
        }
        return n * 4 / length;
    }

    /** Opens a tool's popup, sets its width bar, then opens the palette and picks a colour. */
    private static void pick(Activity play, int tool, int widthBar, int width, int colour) {
        // The colour ids passed in must give the pure red, green and blue that width() counts
        // later.
        play.findViewById(tool).performClick();
        idle();
        ((SeekBar) popupView(widthBar)).setProgress(width);
        // The brush also gets its alpha bar set to 0, and the shape tool gets the rectangle
        // chosen, before the palette is opened.
        if (tool == R.id.draw_brush) {
            ((SeekBar) popupView(R.id.brush_alpha_seek_bar)).setProgress(0);
        } else if (tool == R.id.draw_shape) {
            popupView(R.id.shape_rect).performClick();
        }
        // The palette opens only after the tool's popup is set, since popupView reads whichever
        // popup was shown last.
        play.findViewById(R.id.draw_color).performClick();
        idle();
        popupView(colour).performClick();
        idle();
    }

    private static View popupView(int id) {
        // Looks only in the popup window shown most recently, so each lookup must follow the click
        // that opened that popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** A finger drawn across the board, given in fractions of its size, through the activity's window. */
    private static void stroke(View board, float x0, float y0, float x1, float y1) {
        // Sends twelve events to the root view: DOWN at the start point, ten MOVEs each a tenth
        // further along, and UP at the end point, since min(i, 10) keeps f at 1 for i = 11. The
        // board's place in the window is added to each position because the root view, not the
        // board, receives the events.
        View window = board.getRootView();
        int[] at = new int[2];
        board.getLocationInWindow(at);
        float w = board.getWidth(), h = board.getHeight();
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, 10) / 10f;
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    at[0] + (x0 + (x1 - x0) * f) * w, at[1] + (y0 + (y1 - y0) * f) * h, 0));
            // Ten ms of looper time between events gives each one its own timestamp and lets
            // posted work run.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /** A new user's way to a document screen: the scan finds a pdf, the picker adds it, the list opens it. */
    private Activity openDocument() throws Exception {
        // Writes a tiny pdf at the top of the mounted external storage so the picker's scan has
        // exactly one document to find.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (FileOutputStream o = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "b.pdf"))) {
            o.write("%PDF-1.4\n1 0 obj <</Type /Page>>\n%%EOF\n".getBytes("UTF-8"));
        }
        AppHost.createServices();
        Activity home = AppHost.home();
        // Tile 0 of the home screen leads to the document list.
        AppHost.tapTile(home, 0);
        ActivityController<? extends Activity> main = next(home);
        main.get().findViewById(R.id.img_add).performClick();
        Activity picker = next(main.get()).get();
        ListView found = (ListView) picker.findViewById(R.id.main_file_view);
        // Waits for the picker's scan to list the single file.
        AppHost.await("the scanned document", () -> found.getChildCount() == 1);
        found.performItemClick(found.getChildAt(0), 0, 0);
        picker.findViewById(R.id.addtolist).performClick();
        // Pausing and resuming the list screen stands in for it coming back to the front after the
        // picker; the list is read only after that.
        main.pause().resume();
        idle();
        ListView list = (ListView) main.get().findViewById(R.id.local_doc_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity play = next(main.get()).get();
        // The document screen counts as ready once its bottom thumbnail strip holds the single
        // page.
        AppHost.await("the page", () -> ((ViewGroup) play.findViewById(R.id.document_thumb_bottom)).getChildCount() == 1);
        return play;
    }
}
