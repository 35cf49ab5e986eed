/*
 * Records recently visited web pages in the content provider at WebHistoryDBAdapter.CONTENT_URI,
 * keeping at most ten rows keyed by URL. Both updateVisitedHistory overloads look the URL up
 * first: a known URL gets a fresh date_added (and, in the two-argument form, a new title), while a
 * new URL is inserted after removeOldHistory drops the oldest row if the table is full.
 * getWebHistory reads rows newest first, and the delete methods remove rows by URL or by a raw
 * selection.
 */
package com.arcsoft.hitachi.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.arcsoft.hitachi.LOG;

import java.util.ArrayList;

public class WebHistoryManager {
    private static final int MAX_COUNT = 10;
    
    public static class WebHistory {
        public String url;
        public String title;
    }
    
    private static final String TAG = "WebHistoryManager";
    
    private Context mContext;
    
    public WebHistoryManager(Context context) {
	mContext = context;
    }
    
    private Context getContext() {
	return mContext;
    }
    
    /**
     * Ascending date order makes the first row the oldest; with ten rows, deleting it leaves nine
     * so the caller's insert brings the count back to ten. Trimming happens only at exactly
     * MAX_COUNT, and deleting by URL removes every row with that URL.
     */
    private void removeOldHistory() {
	Cursor cursor = getContext().getContentResolver().query(WebHistoryDBAdapter.CONTENT_URI, null, null, null, WebHistoryDBAdapter.KEY_DATE_ADDED + " ASC");
	if (cursor != null) {
	    if (cursor.getCount() == MAX_COUNT) {
		cursor.moveToFirst();
		String url = cursor.getString(cursor.getColumnIndex(WebHistoryDBAdapter.KEY_URL));
		deleteHistoryByUrl(url);
		LOG.d(TAG, "removeOldHistory url = " + url);
	    }
	    cursor.close();
	}
    }
    
    /**
     * This form leaves the stored title untouched when the URL exists, and inserts a new row
     * without a title value when it does not. If the lookup cursor is null nothing is written.
     */
    public void updateVisitedHistory(String url) {
	Cursor cursor = getContext().getContentResolver().query(WebHistoryDBAdapter.CONTENT_URI, null, WebHistoryDBAdapter.KEY_URL + "=?", new String[] { url }, WebHistoryDBAdapter.KEY_DATE_ADDED + " DESC");
	if (cursor != null) {
	    if (cursor.moveToFirst()) {
		ContentValues cv = new ContentValues();
		cv.put(WebHistoryDBAdapter.KEY_URL, url);
		cv.put(WebHistoryDBAdapter.KEY_DATE_ADDED, System.currentTimeMillis());
		getContext().getContentResolver().update(WebHistoryDBAdapter.CONTENT_URI, cv, WebHistoryDBAdapter.KEY_URL + "=?", new String[] { url });
		LOG.d(TAG, "updateVisitedHistory0 url = " + url);
	    } else {
		removeOldHistory();
		ContentValues cv = new ContentValues();
		cv.put(WebHistoryDBAdapter.KEY_URL, url);
		cv.put(WebHistoryDBAdapter.KEY_DATE_ADDED, System.currentTimeMillis());
		getContext().getContentResolver().insert(WebHistoryDBAdapter.CONTENT_URI, cv);
	    }
	    cursor.close();
	}
    }
    
    /**
     * Same lookup-then-update-or-insert flow as the one-argument form, but writes the title as
     * well, so a revisit replaces the old title with this one.
     */
    public void updateVisitedHistory(String url, String title) {
	Cursor cursor = getContext().getContentResolver().query(WebHistoryDBAdapter.CONTENT_URI, null, WebHistoryDBAdapter.KEY_URL + "=?", new String[] { url }, WebHistoryDBAdapter.KEY_DATE_ADDED + " DESC");
	if (cursor != null) {
	    if (cursor.moveToFirst()) {
		ContentValues cv = new ContentValues();
		cv.put(WebHistoryDBAdapter.KEY_URL, url);
		cv.put(WebHistoryDBAdapter.KEY_TITLE, title);
		cv.put(WebHistoryDBAdapter.KEY_DATE_ADDED, System.currentTimeMillis());
		getContext().getContentResolver().update(WebHistoryDBAdapter.CONTENT_URI, cv, WebHistoryDBAdapter.KEY_URL + "=?", new String[] { url });
		LOG.d(TAG, "updateVisitedHistory1 url = " + url);
	    } else {
		removeOldHistory();
		ContentValues cv = new ContentValues();
		cv.put(WebHistoryDBAdapter.KEY_URL, url);
		cv.put(WebHistoryDBAdapter.KEY_TITLE, title);
		cv.put(WebHistoryDBAdapter.KEY_DATE_ADDED, System.currentTimeMillis());
		getContext().getContentResolver().insert(WebHistoryDBAdapter.CONTENT_URI, cv);
	    }
	    cursor.close();
	}
    }
    
    /**
     * Besides the title, also refreshes date_added, so the row moves to the front of
     * getWebHistory's order.
     */
    private void updateHistoryTitle(String url, String title) {
	ContentValues cv = new ContentValues();
	cv.put(WebHistoryDBAdapter.KEY_URL, url);
	cv.put(WebHistoryDBAdapter.KEY_TITLE, title);
	cv.put(WebHistoryDBAdapter.KEY_DATE_ADDED, System.currentTimeMillis());
	getContext().getContentResolver().update(WebHistoryDBAdapter.CONTENT_URI, cv, WebHistoryDBAdapter.KEY_URL + "=?", new String[] { url });
    }
    
    public void deleteHistoryByUrl(String url) {
	getContext().getContentResolver().delete(WebHistoryDBAdapter.CONTENT_URI, WebHistoryDBAdapter.KEY_URL + "=?", new String[] { url });
    }
    
    /**
     * Static so it can run without a manager instance; the selection is used as given with no
     * arguments, so any values must be written into it.
     */
    public static void deleteHistory(Context context, String selection) {
	context.getContentResolver().delete(WebHistoryDBAdapter.CONTENT_URI, selection, null);
    }
    
    /**
     * Walks the cursor by position, newest date_added first. Returns an empty list, not null, when
     * the cursor is null, and the finally block closes the cursor even if reading a column throws.
     */
    public ArrayList<WebHistory> getWebHistory(String selection) {
	ArrayList<WebHistory> webHistorys = new ArrayList<WebHistory>();
	Cursor cursor = getContext().getContentResolver().query(WebHistoryDBAdapter.CONTENT_URI, null, selection, null, WebHistoryDBAdapter.KEY_DATE_ADDED + " DESC");
	try {
	if (cursor != null) {
	    LOG.d(TAG, "getCount = " + cursor.getCount());
	    int count = cursor.getCount();
	    for (int i = 0; i < count; i++) {
		cursor.moveToPosition(i);
		WebHistory webHistory = new WebHistory();
		webHistory.url = cursor.getString(cursor.getColumnIndex(WebHistoryDBAdapter.KEY_URL));
		webHistory.title = cursor.getString(cursor.getColumnIndex(WebHistoryDBAdapter.KEY_TITLE));
		webHistorys.add(webHistory);
	    }
	}
	} finally {
	    if (cursor != null) {
		cursor.close();
	    }
	}
	return webHistorys;
    }
    
}
