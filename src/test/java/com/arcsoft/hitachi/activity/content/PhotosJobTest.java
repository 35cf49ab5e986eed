/*
 * Walks the photo side of the contents tab as a new user. Four coloured JPEGs with MediaStore rows
 * are made on the host, plus a song and a video the picker must leave out. A folder is named
 * through a dialog that refuses blank and repeated names, and the photos are picked into it. They
 * are reordered by a long-press drag, then deleted both in the app and by removing a file on
 * storage. After each step the folder's order is read back from PhotoFileDB. The viewer is checked
 * through the colour at the middle of the shown bitmap and the scale after flings, double taps and
 * a pinch.
 */
package com.arcsoft.hitachi.activity.content;

import static com.arcsoft.hitachi.AppHost.find;
import static com.arcsoft.hitachi.AppHost.idle;
import static com.arcsoft.hitachi.AppHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.activity.content.view.ImageViewTouch;
import com.arcsoft.hitachi.db.PhotoFileDB;
import com.arcsoft.hitachi.liveviewer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Photos from the contents tab: a folder, photos picked into it, reorder, delete, then the viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-port")
public class PhotosJobTest {
    /**
     * The application used for the MediaStore, strings and the photo database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void folderPhotosAndViewer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        // The host's photos: files in its storage and their MediaStore rows (names p1.., newest first).
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.GREEN};
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DISPLAY_NAME, "p" + (i + 1) + ".jpg");
            v.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
            v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // Decreasing modification times make p1 the newest and p4 the oldest.
            v.put(MediaStore.Images.Media.DATE_MODIFIED, 1000 - i);
            Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
            try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
                // The DATA column gives the path the MediaStore chose; the JPEG is written there
                // next.
                paths.add(c.moveToFirst() ? c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)) : null);
            }
            // Widths 400, 500, 600 and 700 px, each filled with one colour; p2 and p4 are both
            // green.
            Bitmap b = Bitmap.createBitmap(400 + 100 * i, 300, Bitmap.Config.ARGB_8888);
            b.eraseColor(colours[i]);
            try (OutputStream o = new FileOutputStream(paths.get(i))) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, o);
            }
        }
        // a song and a video on the phone too: the photo picker leaves them out
        MusicJobTest.hostFile(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music", "song.mp3", "audio/mpeg", 180000, new ContentValues());
        MusicJobTest.hostFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies", "clip.mp4", "video/mp4", 90000, new ContentValues());
        AppHost.createServices();

        Activity home = AppHost.home();
        // Tile 1 of the home screen leads to the photo folders.
        AppHost.tapTile(home, 1);
        ActivityController<? extends Activity> main = next(home);

        // A blank name is refused; a new one opens the picker for that folder.
        main.get().findViewById(R.id.img_add).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // OK with an empty name shows the blank-name message and keeps the dialog open.
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
        assertEquals(app.getString(R.string.message_folder_name_blank), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.input_edit)).setText("Trip");
        dialog.findViewById(R.id.btn_ok).performClick();
        Activity picker = next(main.get()).get();
        GridView grid = (GridView) picker.findViewById(R.id.main_photo_view);
        // Exactly four items shows the song and the video were left out.
        AppHost.await("the photos in the picker", () -> grid.getCount() == 4);
        for (int i = 0; i < 4; i++) {
            grid.performItemClick(grid.getChildAt(i), i, 0);
        }
        picker.findViewById(R.id.addtolist).performClick();
        assertTrue(picker.isFinishing());
        // Pausing and resuming stands in for the folder screen coming back after the picker
        // finishes.
        main.pause().resume();
        idle();
        ListView folders = (ListView) main.get().findViewById(R.id.photo_new_folder);
        assertEquals(Arrays.asList("Trip"), texts(folders));

        // A second folder named Trip is refused, and the dialog stays open until cancelled.
        main.get().findViewById(R.id.img_add).performClick();
        idle();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_edit)).setText("Trip");
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
        assertEquals(app.getString(R.string.message_folder_exists_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_cancel).performClick();
        idle();

        folders.performItemClick(folders.getChildAt(0), 0, 0);
        ActivityController<? extends Activity> photos = next(main.get());
        RecyclerView recycler = (RecyclerView) photos.get().findViewById(R.id.recy_photo_grid_view);
        AppHost.await("the folder's photos", () -> recycler.getChildCount() == 4);
        // Picked in grid order, the folder holds p1 to p4.
        assertEquals(Arrays.asList("p1", "p2", "p3", "p4"), paths("Trip"));

        // Long press the first photo and drag it onto the third; leaving saves the order.
        drag(recycler, recycler.getChildAt(0), recycler.getChildAt(2));
        photos.get().findViewById(R.id.title_back_indicator).performClick();
        assertEquals(Arrays.asList("p2", "p3", "p1", "p4"), paths("Trip"));
        assertTrue(photos.get().isFinishing());

        folders.performItemClick(folders.getChildAt(0), 0, 0);
        photos = next(main.get());
        RecyclerView grid2 = (RecyclerView) photos.get().findViewById(R.id.recy_photo_grid_view);
        AppHost.await("the folder's photos", () -> grid2.getChildCount() == 4);
        // The first img_delete click turns on delete mode, the item's delete removes p2, and the
        // second click leaves the mode.
        photos.get().findViewById(R.id.img_delete).performClick();
        idle();
        grid2.getChildAt(0).findViewById(R.id.item_delete).performClick();
        photos.get().findViewById(R.id.img_delete).performClick();
        idle();
        assertEquals(3, grid2.getChildCount());
        assertEquals(Arrays.asList("p3", "p1", "p4"), paths("Trip"));
        // The second photo's file deleted on storage while the folder is open: it leaves the folder.
        assertTrue(new File(paths.get(0)).delete());
        AppHost.await("the deleted photo gone", () -> grid2.getChildCount() == 2);
        assertEquals(Arrays.asList("p3", "p4"), paths("Trip"));

        // Child 1 is p4, a green photo; the title shows its file name.
        grid2.getChildAt(1).performClick();
        Activity play = next(photos.get()).get();
        ImageViewTouch photo = (ImageViewTouch) play.findViewById(R.id.photo_view);
        TextView title = (TextView) play.findViewById(R.id.title_name);
        AppHost.await("the photo", () -> shown(photo) == Color.GREEN);
        assertEquals(new File(paths.get(3)).getName(), title.getText().toString());
        // A fling moves to the previous photo and back; double tap zooms to 4x and back; a pinch zooms.
        swipe(photo, 1);
        AppHost.await("the previous photo", () -> shown(photo) == Color.BLUE);
        assertEquals(new File(paths.get(2)).getName(), title.getText().toString());
        swipe(photo, -1);
        AppHost.await("the next photo", () -> shown(photo) == Color.GREEN);
        assertEquals(1f, photo.getScale(), 0.01f);
        tap(photo, 2);
        assertEquals(4f, photo.getScale(), 0.01f);
        tap(photo, 2);
        assertEquals(1f, photo.getScale(), 0.01f);
        pinch(photo);
        assertTrue(photo.getScale() > 1.1f);
    }

    /** The pure colour nearest the middle of the shown bitmap, or 0. */
    private static int shown(ImageViewTouch view) {
        // Reads only the middle pixel: one channel above 200 with the other two below 60 counts as
        // that pure colour. Anything else, or a drawable that is not a bitmap, gives 0.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60 ? Color.RED
                : Color.blue(p) > 200 && Color.red(p) < 60 && Color.green(p) < 60 ? Color.BLUE
                : Color.green(p) > 200 && Color.red(p) < 60 && Color.blue(p) < 60 ? Color.GREEN : 0;
    }

    /**
     * A single-pointer event at (x, y) that shares the gesture's down time.
     */
    private static MotionEvent event(long down, int action, float x, float y) {
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    private static void drag(RecyclerView list, View from, View to) {
        // Starts at the centre of the source view; the offset ends the finger a third of a width
        // past the target's left edge.
        float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
        float dx = to.getLeft() - from.getLeft() + from.getWidth() / 3f, dy = to.getTop() - from.getTop();
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x, y));
        // Holding still for 1000 ms makes the press a long press before any move.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Ten moves 50 ms apart, each a tenth of the way.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10));
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        list.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, x + dx, y + dy));
        // 1000 ms after UP lets the row settle into place.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    private static void tap(View v, int times) {
        // Each tap is DOWN, 50 ms, UP, then 60 ms before the next, so two taps fall close enough
        // together to count as a double tap; the final 500 ms lets the zoom finish.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        for (int i = 0; i < times; i++) {
            long down = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x, y));
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            v.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, x, y));
            ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private static void swipe(View v, int direction) {
        // Direction 1 starts 150 px left of centre and moves right, -1 is the mirror image; five
        // 60 px moves 10 ms apart and an UP 300 px away make a fast fling.
        float x = v.getWidth() / 2f - direction * 150, y = v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x, y));
        for (int i = 1; i <= 5; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            v.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, x + direction * 60 * i, y));
        }
        v.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, x + direction * 300, y));
        idle();
    }

    /** Two fingers spread apart from the middle. */
    private static void pinch(View v) {
        // Pointer 0 goes down 20 px left of centre. Pointer 1 then comes down 20 px right of it
        // (index 1 in the action's pointer bits), and both move 20 px outward per step. Pointer 1
        // lifts at step 6, when they are 280 px apart, and pointer 0 lifts last at x - 140.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        props[0].toolType = props[1].toolType = MotionEvent.TOOL_TYPE_FINGER;
        v.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x - 20, y));
        for (int i = 0; i <= 6; i++) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
            a.x = x - 20 - 20 * i;
            b.x = x + 20 + 20 * i;
            a.y = b.y = y;
            a.pressure = b.pressure = a.size = b.size = 1;
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : i == 6 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, props,
                    new MotionEvent.PointerCoords[] {a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        v.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, x - 140, y));
        idle();
    }
    private List<String> paths(String folder) {
        List<String> out = new ArrayList<>();
        // Reads the folder's rows from PhotoFileDB in stored order; column 1 is the path, and the
        // first two letters of its file name, p1 to p4, survive any suffix the MediaStore added.
        try (Cursor c = new PhotoFileDB(app).select(folder)) {
            while (c.moveToNext()) {
                out.add(new File(c.getString(1)).getName().substring(0, 2));
            }
        }
        return out;
    }

    private static List<String> texts(ViewGroup list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's text is that of the TextView that find returns under the row.
            out.add(find(list.getChildAt(i), TextView.class).getText().toString());
        }
        return out;
    }
}
