/*
 * Holds bitmaps in a support LruCache that measures entries in bytes, so maxSize is a byte budget
 * and the least recently used bitmaps are evicted once it is exceeded.
 */
package com.arcsoft.hitachi.activity.common.bitmap;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class MemoryLruCache implements IBitmapCache
{

	private LruCache<String, Bitmap> mBitmapCache;
	

	protected MemoryLruCache(int maxSize)
	{
		mBitmapCache = new LruCache<String,Bitmap>(maxSize)
		{
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{
				int bytes = 0;
                if (bitmap != null)
                {
                    Bitmap.Config config = bitmap.getConfig();
                    // RGB_565 and ARGB_4444 count 2 bytes per pixel and any other config counts 4;
                    // e.g. a 200x100 RGB_565 bitmap counts 40000 bytes, while an ARGB_8888 one
                    // counts 80000.
                    if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444)
                    {
                        bytes = bitmap.getWidth() * bitmap.getHeight() * 2;
                    }
                    else {
                        bytes = bitmap.getWidth() * bitmap.getHeight() * 4;
                    }
                }
                return bytes;
			}
			
		};
	}
	
	
	@Override
	public void addToCache(String key, Bitmap bitmap)
	{
		// LruCache.put throws on a null key or value, so such calls are skipped silently.
		if(mBitmapCache != null	&& 
		   key != null && 
		   bitmap != null)
		{
			mBitmapCache.put(key, bitmap);
		}
	}

	@Override
	public Bitmap getBitmap(String key)
	{
		return mBitmapCache!=null?mBitmapCache.get(key):null;
	}

	@Override
	public void clearCache()
	{
		if(mBitmapCache != null)
		{
			mBitmapCache.evictAll();
		}
	}

}
