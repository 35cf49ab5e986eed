/*
 * Stores path and album-art URI rows in one SQLite table, keyed by an integer _id and indexed on
 * path. Rows can be inserted, deleted by id or by path, and read back as cursors that are already
 * moved to their first row. Each adapter uses the single database it was given when it was built.
 */
package com.arcsoft.hrme.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class RemoteItemDbAdapter {
	public static final Uri CONTENT_URI = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/remotes");
	public static final String PATH_REMOTE = "remotes";
	public static final Uri CONTENT_URI_MATCHER = Uri.parse(PATH_REMOTE);

	/**
	 * Inserted rows get URIs made from this base plus the row id, so row 5 gives a URI ending in
	 * remotes/5.
	 */
	public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/remotes");

	public static final Uri CONTENT_PATH_URI = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/remotes/path");
	public static final String PATH_REMOTE_PATH = "remotes/path";
	public static final Uri CONTENT_PATH_MATCHER = Uri.parse(PATH_REMOTE_PATH);

	public static final String KEY_ROWID= "_id";
	public static final String KEY_PATH = "path";
	public static final String KEY_ALBUM_ART_URI = "albumarturi";


	private static final String TABLE_NAME = "remoteitem";

	private static final String[] RemoteColumns = new String[] { KEY_ROWID, KEY_PATH, KEY_ALBUM_ART_URI };

	private final SQLiteDatabase db;
	
	public RemoteItemDbAdapter(SQLiteDatabase sd) {
		db = sd;
	}
	
	public RemoteItemDbAdapter(SQLiteOpenHelper sqloh) {
		db = sqloh.getWritableDatabase();
	}
	
	public void createTable() {
		// The table statement has no IF NOT EXISTS, so a second call throws SQLException unless
		// dropTable ran first; only the index statement tolerates repeats.
		db.execSQL("CREATE TABLE remoteitem (_id INTEGER PRIMARY KEY,path TEXT, albumarturi TEXT);");
		db.execSQL("create index if not exists remotepath_index on remoteitem(path);");
	}
	
	public void dropTable() {
		db.execSQL("DROP TABLE IF EXISTS remoteitem");
	}
	
	public void clearTable() {
		db.execSQL("delete from remoteitem");
	}
	
	public Uri insert(ContentValues initialValues) {
		long rowId = 0;
		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
 
		rowId = db.insert(TABLE_NAME, null, values);
		// SQLiteDatabase.insert returns -1 on error, so only a positive id becomes a URI and
		// anything else raises SQLException.
		if (rowId > 0) {
			Uri noteUri = ContentUris.withAppendedId(CONTENT_ID_URI_BASE, rowId);
			return noteUri;
		}

		throw new SQLException("Failed to insert row into server db");
	}
	
	public boolean deleteItem(int rowId) {
		return db.delete(TABLE_NAME, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * String.valueOf turns a null path into the text "null", so a null argument only deletes rows
	 * whose path is that literal word.
	 */
	public boolean deleteItem(String imagePath) {
		return db.delete(TABLE_NAME, KEY_PATH + "=?", new String[]{String.valueOf(imagePath)}) > 0;
	}

	/**
	 * When no row matches, moveToFirst returns false and the cursor is empty, so callers should
	 * check getCount before reading columns.
	 */
	public Cursor fetchItem(int rowId) {
		Cursor mCursor = db.query(TABLE_NAME, RemoteColumns, KEY_ROWID + "=" + rowId, null, null, null, null);
		if (null != mCursor) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor fetchItem(String selection, String[] selectionArgs, String sortOrder) {
		Cursor mCursor = db.query(TABLE_NAME, RemoteColumns, selection, selectionArgs, null, null, sortOrder);
		if (null != mCursor) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
}
