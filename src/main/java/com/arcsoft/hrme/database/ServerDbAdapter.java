/*
 * Keeps known servers in a SQLite table with name, uuid, network mark, serial number, thumbnail
 * path, type, sort order, pin, lock, pin status, an upload flag and ip. insert fills in an order
 * of 30 when none is given and returns a row URI. Rows are removed by id or by uuid, and changed
 * through updateServer or updateItem. Cursors follow SERVER_COLUMNS order. formatServerInfo reads
 * a row by those positions into a ServerInfoMock, which fetchServer returns after closing its
 * cursor.
 */
package com.arcsoft.hrme.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.arcsoft.hrme.entity.IXServerInfo;
import com.arcsoft.hrme.mock.ServerInfoMock;

public class ServerDbAdapter {
	public static final String PATH_SERVERS = "servers";
	public static final Uri CONTENT_URI = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/" + PATH_SERVERS);
	public static final Uri CONTENT_URI_MATCHER = Uri.parse(PATH_SERVERS);

	public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/servers/id/");
	public static final String PATH_SERVER_ID = "servers/id/";

	public static final Uri CONTENT_CLEAR_URI = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/servers/clear");
	public static final String PATH_SERVER_CLEAR = "servers/clear";
	public static final Uri CONTENT_CLEAR_MATCHER = Uri.parse(PATH_SERVER_CLEAR);

	public static final Uri CONTENT_INIT_URI = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/servers/init");
	public static final String PATH_SERVER_INIT = "servers/init";
	public static final Uri CONTENT_INIT_MATCHER = Uri.parse(PATH_SERVER_INIT);

	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_UUID = "uuid";
	public static final String KEY_SERIALNUMBER = "serialnumber";
	public static final String KEY_NETWORKMARK = "netmark";
	public static final String KEY_THUMBPATH = "thumbpath";
	public static final String KEY_INVALID = "invalid";
	public static final String KEY_TYPE = "type";
	public static final String KEY_ORDER = "orderflag";
	public static final String KEY_PIN = "pin";
	public static final String KEY_LOCK = "locked";
	public static final String KEY_PINSTATUS = "pinstatus";
	public static final String KEY_ISUPLOAD = "isupload";
	public static final String KEY_IP = "ip";
	public static final String TABLE_NAME = "server";
	/**
	 * formatServerInfo depends on these positions, for example 7 for orderflag and 12 for ip; the
	 * invalid column is created but never selected.
	 */
	private static final String[] SERVER_COLUMNS = new String[] { KEY_ROWID, KEY_NAME, KEY_UUID, KEY_NETWORKMARK, KEY_SERIALNUMBER,KEY_THUMBPATH, KEY_TYPE, KEY_ORDER, KEY_PIN, KEY_LOCK, KEY_PINSTATUS, KEY_ISUPLOAD, KEY_IP};

	private final SQLiteDatabase db;

	public ServerDbAdapter(SQLiteDatabase sd) {
		db = sd;
	}

	public ServerDbAdapter(SQLiteOpenHelper sqloh) {
		db = sqloh.getWritableDatabase();
	}

	public void createTable() {
		// Without IF NOT EXISTS, calling this when the server table already exists throws
		// SQLException.
		db.execSQL("CREATE TABLE server (_id INTEGER PRIMARY KEY,name TEXT, uuid TEXT, netmark TEXT, serialnumber TEXT, thumbpath TEXT, orderflag INTEGER, type INTEGER, "+KEY_INVALID+" INTEGER, "+KEY_PIN+" TEXT, "+KEY_LOCK+" INTEGER, "+KEY_PINSTATUS+" INTEGER, "+KEY_ISUPLOAD+ " INTEGER, "+KEY_IP+ " IP);");
	}
	
	public void dropTable() {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}
	
	public void clearTable() {
		db.delete(TABLE_NAME,null,null);
	}
	
	/**
	 * Copies the values and defaults orderflag to 30, then turns a positive row id into a URI; id
	 * 12, for example, ends in servers/id/12. The -1 that SQLiteDatabase.insert returns on error
	 * raises SQLException instead.
	 */
	public Uri insert(ContentValues initialValues) {
		long rowId = 0;
		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		if (!values.containsKey(KEY_ORDER)) {
			values.put(KEY_ORDER, 30);
		}

		rowId = db.insert(TABLE_NAME, null, values);
		if (rowId > 0) {
			Uri noteUri = ContentUris.withAppendedId(CONTENT_ID_URI_BASE, rowId);
			return noteUri;
		}

		throw new SQLException("Failed to insert row into server db");
	}
	
	public boolean deleteServer(int rowId) {
		return db.delete(TABLE_NAME, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Returns how many rows had this uuid, which can be more than one because uuid is not unique;
	 * a null argument becomes the text "null".
	 */
	public int deleteServer(String strFlag) {
		return db.delete(TABLE_NAME, KEY_UUID + "=?", new String[]{String.valueOf(strFlag)});
	}
	
	/**
	 * A null projection falls back to SERVER_COLUMNS. A custom one shifts the column positions, so
	 * such cursors must not be passed to formatServerInfo.
	 */
	public Cursor getServers(String selection, String[] projection, String[] selectionArgs, String sortOrder) {
		
		Cursor cursor = db.query(TABLE_NAME
				, projection==null?SERVER_COLUMNS:projection
				, selection
				, selectionArgs
				, null, null, sortOrder);
		
		return cursor;
	}

	public Cursor fetchAllServers() {
		// With the default order of 30, a server stored with orderflag 2 is listed ahead of it,
		// and ties are ordered by name.
		Cursor mCursor = db.query(TABLE_NAME, SERVER_COLUMNS, null, null, null, null, "orderflag ASC,name ASC");
		return mCursor;
	}

	/**
	 * Returns the raw cursor already on its first row, or an empty one when nothing matches. The
	 * caller must close it.
	 */
	public Cursor fetchServerC(String strServerUUID) {
		Cursor mCursor = db.query(TABLE_NAME, SERVER_COLUMNS, KEY_UUID+"=?", new String[]{strServerUUID}, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}

	
	/**
	 * Returns null when no row has the uuid. With several matches, only the first row is
	 * converted.
	 */
	public IXServerInfo fetchServer(String strServerUUID) {
		Cursor cursor = db.query(TABLE_NAME,
				SERVER_COLUMNS
				, KEY_UUID +"=?"
				, new String[]{strServerUUID}, null, null, null);
		
		IXServerInfo result = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = formatServerInfo(cursor);
			}
			cursor.close();
		}
		
		return result;
	}
	
	/**
	 * The cursor must use SERVER_COLUMNS order and sit on a row. Locked and upload are integer
	 * flags that count as true only when they equal 1.
	 */
	public static ServerInfoMock formatServerInfo(Cursor cursor) {
		ServerInfoMock result = new ServerInfoMock(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(5), cursor.getInt(6), cursor.getString(8), cursor.getString(12));

		// orderflag 2 marks a local server
		result.setLocal(cursor.getInt(7) == 2);
		result.setLocked(cursor.getInt(9) == 1);
		result.setPinStatus(cursor.getInt(10));
		result.setNetworkMark(cursor.getString(3));
		result.setSerialNumber(cursor.getString(4));
		result.setIsSupportUploader(cursor.getInt(11) == 1);
		return result;
	}
	
	/**
	 * Overwrites name, uuid and thumbnail path of the row with this id and leaves all other
	 * columns alone. True when that row existed.
	 */
	public boolean updateServer(int rowId, String strName, String strFlag, String strThumbPath) {
		ContentValues args = new ContentValues();
		args.put(KEY_NAME, strName);
		args.put(KEY_UUID, strFlag);
		args.put(KEY_THUMBPATH, strThumbPath);
		return db.update(TABLE_NAME, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Returns the number of rows changed; a null where clause updates every row.
	 */
	public int updateItem(ContentValues values, String where, String[] whereArgs) {
		return db.update(TABLE_NAME, values, where, whereArgs);
	}
}
