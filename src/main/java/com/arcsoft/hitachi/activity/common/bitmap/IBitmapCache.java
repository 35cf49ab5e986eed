/*
 * Declares the string-keyed bitmap cache contract that BitmapCacheManager and MemoryLruCache
 * implement.
 */
package com.arcsoft.hitachi.activity.common.bitmap;

import android.graphics.Bitmap;

public interface IBitmapCache
{
	//读取缓存中的图片
	public Bitmap getBitmap(String key);
	
	//添加图片到缓存
	public void addToCache(String key, Bitmap bitmap);
	
	//清除缓存中的所有数据
	public void clearCache();
	
}
