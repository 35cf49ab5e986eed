/*
 * Picks an IBitmapCache implementation from CACHE_TYPE in the constructor and forwards each add,
 * lookup and clear to it.
 */
package com.arcsoft.hitachi.activity.common.bitmap;

import android.graphics.Bitmap;

public class BitmapCacheManager implements IBitmapCache
{

	public enum CACHE_TYPE {SOFTREFERENCE, LRUCACHE};


	
	private IBitmapCache mBitmapCache;




	
	public BitmapCacheManager(int cacheMaxSize, CACHE_TYPE cacheType)
	{
		if(cacheType==CACHE_TYPE.SOFTREFERENCE)
        {
			mBitmapCache = new SoftReferCache(cacheMaxSize);
        }
		else if(cacheType==CACHE_TYPE.LRUCACHE)
		{
			mBitmapCache = new MemoryLruCache(cacheMaxSize);
		}
		
	}



	@Override
	public void addToCache(String key, Bitmap bitmap)
	{
		mBitmapCache.addToCache(key, bitmap);
		
	}



	@Override
	public Bitmap getBitmap(String key)
	{
		Bitmap bitmap = mBitmapCache.getBitmap(key);
		// A recycled bitmap can no longer be drawn, so it is returned as null like a missing key;
		// the entry stays in the backing cache.
		if(bitmap == null || bitmap.isRecycled())
		{
			bitmap = null;
		}
		
		return bitmap;
	}



	@Override
	public void clearCache()
	{
		mBitmapCache.clearCache();
		
	}

	
	
	
}
