package com.arcsoft.common;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.arcsoft.hitachi.activity.common.BitmapFunction;

public class FileInfoUtils {

	/**
	 * The media store _id of the file under uri as text, or null when it is not there. The lookup
	 * is BitmapFunction's.
	 */
	public static String getMediaTypeID(ContentResolver cr, String path, Uri uri) {
		long id = BitmapFunction.getMediaTypeID(cr, path, uri);
		return id < 0 ? null : String.valueOf(id);
	}

	/**
	 * The audio row of the file with its _id and album_id, or null; the caller closes it.
	 */
	public static Cursor getAudio(ContentResolver cr, String path) {
		return cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID},
				MediaStore.Audio.Media.DATA + "=?", new String[] {path}, null);
	}
}
