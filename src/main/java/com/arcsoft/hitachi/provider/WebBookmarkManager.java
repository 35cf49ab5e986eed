/*
 * Keeps a capped list of web bookmarks in the content provider at
 * WebBookmarkDBAdapter.CONTENT_URI, one row per URL with a title and a date_added time in
 * milliseconds. insertBookmark either refreshes an existing URL's row or, after removeOldBookmark
 * evicts the oldest row when the table is full, inserts a new one. getWebBookmark reads rows back
 * newest first as WebBookmark objects, and all access goes through the Context's ContentResolver.
 */
package com.arcsoft.hitachi.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.arcsoft.hitachi.LOG;

import java.util.ArrayList;

public class WebBookmarkManager {
    /**
     * Cap on stored bookmarks; removeOldBookmark evicts a row only when the row count equals this
     * value exactly.
     */
    public static final int MAX_COUNT = 10;
    
    /**
     * Plain holder for one row's url and title as read by getWebBookmark.
     */
    public static class WebBookmark {
        public String url;
        public String title;
    }
    
    private static final String TAG = "WebBookmarkManager";
    
    private Context mContext;
    
    public WebBookmarkManager(Context context) {
	mContext = context;
    }
    
    private Context getContext() {
	return mContext;
    }
    
    /**
     * Sorting by date_added ascending puts the oldest bookmark first, so with ten rows that row is
     * deleted, leaving nine before insertBookmark adds the tenth. Deletion goes by URL, so it
     * removes every row sharing that URL.
     */
    private void removeOldBookmark() {
	Cursor cursor = getContext().getContentResolver().query(WebBookmarkDBAdapter.CONTENT_URI, null, null, null, "date_added ASC");
	if (cursor != null) {
	    if (cursor.getCount() == MAX_COUNT) {
		cursor.moveToFirst();
		String url = cursor.getString(cursor.getColumnIndex("url"));
		deleteBookmarkByUrl(url);
		LOG.d(TAG, "removeOldFavorite url = " + url);
	    }
	    cursor.close();
	}
    }
    
    /**
     * A URL already stored has its title and date_added overwritten, which moves it to the top of
     * getWebBookmark's order without growing the table; an unknown URL is inserted after making
     * room. If the lookup cursor is null nothing is written.
     */
    public void insertBookmark(String url, String title) {
	Cursor cursor = getContext().getContentResolver().query(WebBookmarkDBAdapter.CONTENT_URI, null, "url=?", new String[] { url }, "date_added DESC");
	if (cursor != null) {
	    if (cursor.moveToFirst()) {
		ContentValues cv = new ContentValues();
		cv.put("url", url);
		cv.put("title", title);
		cv.put("date_added", System.currentTimeMillis());
		getContext().getContentResolver().update(WebBookmarkDBAdapter.CONTENT_URI, cv, "url=?", new String[] { url });
	    } else {
		removeOldBookmark();
		ContentValues cv = new ContentValues();
		cv.put("url", url);
		cv.put("title", title);
		cv.put("date_added", System.currentTimeMillis());
		getContext().getContentResolver().insert(WebBookmarkDBAdapter.CONTENT_URI, cv);
	    }
	    cursor.close();
	}
    }
    
    public void deleteBookmarkByUrl(String url) {
	getContext().getContentResolver().delete(WebBookmarkDBAdapter.CONTENT_URI, "url=?", new String[] { url });
    }
    
    private void deleteBookmark(String selection) {
	getContext().getContentResolver().delete(WebBookmarkDBAdapter.CONTENT_URI, selection, null);
    }
    
    /**
     * The selection is passed with no arguments, so any values must be written into it. Returns an
     * empty list rather than null when the cursor is null or has no rows.
     */
    public ArrayList<WebBookmark> getWebBookmark(String selection) {
	ArrayList<WebBookmark> webBookmarks = new ArrayList<WebBookmark>();
	Cursor cursor = getContext().getContentResolver().query(WebBookmarkDBAdapter.CONTENT_URI, null, selection, null, "date_added DESC");
	try {
	if (cursor != null) {
	    LOG.d(TAG, "getCount = " + cursor.getCount());
	    int count = cursor.getCount();
	    for (int i = 0; i < count; i++) {
		cursor.moveToPosition(i);
		WebBookmark webBookmark = new WebBookmark();
		webBookmark.url = cursor.getString(cursor.getColumnIndex("url"));
		webBookmark.title = cursor.getString(cursor.getColumnIndex("title"));
		webBookmarks.add(webBookmark);
	    }
	}
	} finally {
	    if (cursor != null) {
		cursor.close();
	    }
	}
	return webBookmarks;
    }
    
}
