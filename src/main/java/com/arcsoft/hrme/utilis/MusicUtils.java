package com.arcsoft.hrme.utilis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.arcsoft.hitachi.activity.common.BitmapFunction;
import com.arcsoft.hitachi.liveviewer.R;

public class MusicUtils {

	/**
	 * The album art of the song (looked up by BitmapFunction.getArtwork). When there is none and
	 * allowDefault is set, the app's default music picture is returned instead of null.
	 */
	public static Bitmap getArtwork(Context context, long songId, long albumId, boolean allowDefault) {
		Bitmap bm = BitmapFunction.getArtwork(context, songId, albumId);
		if (bm == null && allowDefault) {
			bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.common_default_music);
		}
		return bm;
	}
}
