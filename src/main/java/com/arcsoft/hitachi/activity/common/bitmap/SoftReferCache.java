package com.arcsoft.hitachi.activity.common.bitmap;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps at most maxSize bitmaps, each behind a SoftReference so the VM can reclaim them under
 * memory pressure. Past the limit the least recently used entry is dropped. Bitmaps are never
 * recycled here, because a view may still be showing them.
 */
public class SoftReferCache implements IBitmapCache
{

	private final Map<String, SoftReference<Bitmap>> mBitmapCache;

	protected SoftReferCache(final int maxSize)
	{
		mBitmapCache = new LinkedHashMap<String, SoftReference<Bitmap>>(maxSize, 0.75f, true)
		{
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest)
			{
				return size() > maxSize;
			}
		};
	}

	@Override
	public synchronized void addToCache(String key, Bitmap bitmap)
	{
		if (key != null && bitmap != null)
		{
			mBitmapCache.put(key, new SoftReference<Bitmap>(bitmap));
		}
	}

	@Override
	public synchronized Bitmap getBitmap(String key)
	{
		SoftReference<Bitmap> reference = mBitmapCache.get(key);
		if (reference == null)
		{
			return null;
		}
		Bitmap bitmap = reference.get();
		// A reclaimed entry is removed so it no longer counts toward the limit.
		if (bitmap == null)
		{
			mBitmapCache.remove(key);
		}
		return bitmap;
	}

	@Override
	public synchronized void clearCache()
	{
		mBitmapCache.clear();
	}

}
