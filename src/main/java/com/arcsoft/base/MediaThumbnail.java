package com.arcsoft.base;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.arcsoft.hitachi.activity.common.BitmapFunction;

/**
 * Media store thumbnails by row id; BitmapFunction holds the same helpers and does the work.
 */
public class MediaThumbnail {

	public static Bitmap GetImageThumbnail(ContentResolver cr, long origId, int kind, BitmapFactory.Options options) {
		return BitmapFunction.GetImageThumbnail(cr, origId, kind, options);
	}

	public static Bitmap GetVideoThumbnail(ContentResolver cr, long origId, int kind, BitmapFactory.Options options) {
		return BitmapFunction.GetVideoThumbnail(cr, origId, kind, options);
	}
}
