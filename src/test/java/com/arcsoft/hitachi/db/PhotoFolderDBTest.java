/*
 * Drives two database helpers that share the application context: it adds a folder, files one
 * photo under that folder's row id and name, deletes the folder by name, then counts what is left
 * with cursors.
 */
package com.arcsoft.hitachi.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Photo play-list folders: a name is kept once, and deleting a folder drops its photos. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFolderDBTest {

    @Test
    public void folderNameIsUniqueAndDeleteDropsItsPhotos() {
        PhotoFolderDB folders = new PhotoFolderDB(RuntimeEnvironment.getApplication());
        long id = folders.insertname("Trip");
        assertTrue(id > 0);
        // A second insert of the same name gets -1 back instead of a new row id.
        assertEquals(-1, folders.insertname("Trip"));

        PhotoFileDB photos = new PhotoFileDB(RuntimeEnvironment.getApplication());
        photos.insertPhoto("/sdcard/a.jpg", 7, (int) id, "Trip");
        try (Cursor c = photos.select("Trip")) {
            assertEquals(1, c.getCount());
        }
        folders.deleteByNmae("Trip");
        // The photo table is queried directly, so the check also covers rows that the folder
        // helper has no query for.
        try (Cursor c = folders.select();
                Cursor p = photos.getReadableDatabase().rawQuery("select * from photo_table", null)) {
            assertEquals(0, c.getCount());
            assertEquals(0, p.getCount());
        }
    }
}
