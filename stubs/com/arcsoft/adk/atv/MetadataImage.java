/*
 * Stand-in for the native UPnP/DLNA SDK's image record and its reader of image dimensions
 * (see Metadata).
 */
package com.arcsoft.adk.atv;

import android.graphics.BitmapFactory;

public class MetadataImage {

	public static class ImageInfo extends Metadata.MetadataInfo {
		public int lResolutionX;
		public int lResolutionY;
	}

	/** Reads the size of a local image without decoding its pixels; 0 when it cannot be read. */
	public static class LocalImageInfoManager {
		private final BitmapFactory.Options mOptions = new BitmapFactory.Options();

		public LocalImageInfoManager(String path) {
			mOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, mOptions);
		}

		public int getDimensionWidth() {
			return Math.max(mOptions.outWidth, 0);
		}

		public int getDimensionHeight() {
			return Math.max(mOptions.outHeight, 0);
		}
	}
}
