package com.arcsoft.hitachi.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.arcsoft.hitachi.activity.common.BitmapFunction;
import com.arcsoft.hitachi.activity.common.bitmap.BitmapCacheManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows photo files as thumbnails in list and grid items. The file is decoded down-sampled and
 * turned upright on a worker thread, kept in a memory cache, and set on the main thread only if
 * the ImageView still asks for that path (item views are reused while loads are running).
 * An empty path loads nothing, so the view keeps what the caller put in it.
 */
public class ImageLoader {

	private static final int THUMB_SIZE = 256;

	private static ImageLoader mInstance;

	private final BitmapCacheManager mCache;

	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private ImageLoader() {
		// An eighth of the heap, in bytes, for the decoded thumbnails.
		int maxBytes = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new BitmapCacheManager(maxBytes, BitmapCacheManager.CACHE_TYPE.LRUCACHE);
	}

	public static synchronized ImageLoader with(Context context) {
		if (mInstance == null) {
			mInstance = new ImageLoader();
		}
		return mInstance;
	}

	public void load(final String path, final ImageView imageView) {
		imageView.setTag(path);
		if (TextUtils.isEmpty(path)) {
			return;
		}
		Bitmap cached = mCache.getBitmap(path);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (!path.equals(imageView.getTag())) {
					return;
				}
				final Bitmap bitmap = decode(path);
				if (bitmap == null) {
					return;
				}
				mCache.addToCache(path, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = BitmapFunction.computeSampleSize(options, THUMB_SIZE, THUMB_SIZE);
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFunction.judgeNeedRotate(BitmapFactory.decodeFile(path, options), path);
	}
}
