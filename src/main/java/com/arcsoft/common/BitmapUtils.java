package com.arcsoft.common;

import android.graphics.Bitmap;

import com.arcsoft.hitachi.activity.common.BitmapFunction;

public class BitmapUtils {

	/**
	 * Turns the bitmap as the file's EXIF orientation says; the work is BitmapFunction's.
	 */
	public static Bitmap judgeNeedRotate(Bitmap bitmap, String path) {
		return BitmapFunction.judgeNeedRotate(bitmap, path);
	}
}
