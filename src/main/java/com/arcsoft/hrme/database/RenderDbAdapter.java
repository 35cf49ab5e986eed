/*
 * Keeps the known renderers in a SQLite table: name, uuid, thumbnail path, a running flag, sort
 * order, type, ip and serial number. Rows arrive through insert or createRender, both of which
 * fall back to an order of 30. They change through updateRender, either by row id or by uuid, and
 * are read as cursors in RENDER_COLUMNS order. formatRenderInfo converts the current row of such a
 * cursor into a ServerInfoMock, so it depends on that order. The schema does not make uuid unique,
 * and isRenderExist lets callers test for a uuid before adding it.
 */
package com.arcsoft.hrme.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.arcsoft.hrme.mock.ServerInfoMock;

public class RenderDbAdapter {
	public static final Uri CONTENT_URI = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/renders");
	public static final String PATH_RENDERS = "renders";
	public static final Uri CONTENT_URI_MATCHER = Uri.parse(PATH_RENDERS);

	public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/renders/id/");
	public static final String PATH_RENDER_ID = "renders/id/";

	public static final Uri CONTENT_CLEAR_URI = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/renders/clear");
	public static final String PATH_RENDER_CLEAR = "renders/clear";
	public static final Uri CONTENT_CLEAR_MATCHER = Uri.parse(PATH_RENDER_CLEAR);

	public static final Uri CONTENT_INIT_URI = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/renders/init");
	public static final String PATH_RENDER_INIT = "renders/init";
	public static final Uri CONTENT_INIT_MATCHER = Uri.parse(PATH_RENDER_INIT);

	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_UUID = "uuid";
	public static final String KEY_THUMBPATH = "thumbpath";
	public static final String KEY_DMR_RUNNING = "dmr_running";
	public static final String KEY_ORDER = "orderflag";
	public static final String KEY_TYPE = "type";
	public static final String KEY_IP = "ip";
	public static final String KEY_SERIALNUMBER = "serialnumber";
	/**
	 * Listings sort by orderflag ascending and then by name, so rows with a value below 30 come
	 * before rows that got this default.
	 */
	private static final int DEFAULT_ORDER = 30;

	private static final String TABLE_NAME = "render";
	/**
	 * dmr_running and orderflag are stored but not selected here, so cursors from this adapter
	 * cannot read them.
	 */
	private static final String[] RENDER_COLUMNS = new String[] { KEY_ROWID, KEY_NAME, KEY_UUID, KEY_THUMBPATH, KEY_TYPE, KEY_IP, KEY_SERIALNUMBER };

	private final SQLiteDatabase db;
	
	public RenderDbAdapter(SQLiteDatabase sd) {
		db = sd;
	}
	
	public RenderDbAdapter(SQLiteOpenHelper sqloh) {
		db = sqloh.getWritableDatabase();
	}
	
	public void createTable() {
		// Without IF NOT EXISTS this throws SQLException when the render table already exists;
		// call dropTable first when rebuilding.
		db.execSQL("CREATE TABLE render (_id INTEGER PRIMARY KEY,name TEXT, uuid TEXT, thumbpath TEXT, dmr_running INTEGER, orderflag INTEGER, type INTEGER, ip TEXT, serialnumber TEXT );");
	}
	
	public void dropTable() {
		db.execSQL("DROP TABLE IF EXISTS render");
	}
	
	public void clearTable() {
		db.delete(TABLE_NAME,null,null);
	}
	
	/**
	 * Works on a copy of the values and adds orderflag 30 only when the caller gave none. For
	 * example, row id 7 gives a URI ending in renders/id/7, while the -1 that
	 * SQLiteDatabase.insert returns on error becomes SQLException.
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
			values.put(KEY_ORDER, DEFAULT_ORDER);
		}

		rowId = db.insert(TABLE_NAME, null, values);
		if (rowId > 0) {
			Uri noteUri = ContentUris.withAppendedId(CONTENT_ID_URI_BASE, rowId);
			return noteUri;
		}

		throw new SQLException("Failed to insert row into render db");
	}
	
	/**
	 * Returns true once a single matching row is seen. Any exception from the query is printed and
	 * reported as false, and the finally block closes the cursor whenever one was opened.
	 */
	public boolean isRenderExist(String strRenderUUID) {
		boolean bRet = false;
		Cursor cursor = null;
		String selection=KEY_UUID+"=?";
		
		try {
			cursor =db.query(TABLE_NAME
					, RENDER_COLUMNS
					, selection
					, new String[]{strRenderUUID}
					, null, null, (KEY_NAME + " ASC"));
			
			while (cursor.moveToNext()) {
				bRet = true;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return bRet;
	}
	
	/**
	 * Unlike insert, this never throws on failure; it returns the new row id, or -1 from
	 * SQLiteDatabase.insert. The running flag is stored as 1 or 0, and fetchAllRunningRenders
	 * matches on 1. Type, ip and serial number stay NULL.
	 */
	private long createRender(String strName, boolean bDMR_running, String strFlag, String strThumbPath, int iOrder) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, strName);
		initialValues.put(KEY_DMR_RUNNING, bDMR_running?1:0);
		initialValues.put(KEY_UUID, strFlag);
		initialValues.put(KEY_THUMBPATH, strThumbPath);
		initialValues.put(KEY_ORDER, iOrder);

		return db.insert(TABLE_NAME, null, initialValues);
	}

	/**
	 * Reads by position, so the cursor must come from a query using RENDER_COLUMNS and must sit on
	 * a valid row.
	 */
	public static ServerInfoMock formatRenderInfo(Cursor cursor) {
		//KEY_ROWID, KEY_NAME, KEY_UUID, KEY_THUMBPATH, KEY_TYPE, KEY_IP, KEY_SERIALNUMBER
		ServerInfoMock result = new ServerInfoMock(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), "", cursor.getString(5));
		result.setSerialNumber(cursor.getString(6));
		return result;
	}

	public long createRender(String strName, String strFlag, String strThumbPath, boolean bDMR_running) {
		int iOrder = DEFAULT_ORDER;

		return createRender(strName, bDMR_running, strFlag, strThumbPath, iOrder);
	}
	
	public boolean deleteRender(int rowId) {
		return db.delete(TABLE_NAME, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Returns the number of rows removed; a null selection removes every row, just as clearTable
	 * does.
	 */
	public int deleteRender(String selection, String[] selectionArgs) {
		return db.delete(TABLE_NAME, selection, selectionArgs);
	}
	
	/**
	 * Unlike fetchRender, the cursor is returned unmoved, so callers begin with moveToFirst or
	 * moveToNext.
	 */
	public Cursor getRenders(String selection, String[] selectionArgs, String sortOrder) {
		Cursor mCursor = db.query(TABLE_NAME, RENDER_COLUMNS, selection, selectionArgs, null, null, sortOrder);
		
		return mCursor;
	}

	public Cursor fetchAllRunningRenders() {
		// Rows added through insert without dmr_running hold NULL there, and NULL never equals 1,
		// so those rows are left out.
		Cursor mCursor = db.query(TABLE_NAME, RENDER_COLUMNS, KEY_DMR_RUNNING + "=1", null, null, null, KEY_ORDER+" ASC,"+KEY_NAME + " ASC");
		return mCursor;
	}

	public Cursor fetchAllRenders() {
		Cursor mCursor = db.query(TABLE_NAME, RENDER_COLUMNS, null, null, null, null, KEY_ORDER+" ASC,"+KEY_NAME + " ASC");
		return mCursor;
	}

	public Cursor fetchRender(int rowId) {
		Cursor mCursor = db.query(TABLE_NAME, RENDER_COLUMNS, KEY_ROWID + "=" + rowId, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor fetchRender(String strServerUUID) {
		// There is no sort order, so when several rows share the uuid, which one comes first is
		// not defined.
		Cursor mCursor = db.query(TABLE_NAME, RENDER_COLUMNS, KEY_UUID+"=?", new String[]{strServerUUID}, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Type, ip, serial number and order keep their old values. Returns true only when a row with
	 * this id existed.
	 */
	public boolean updateRender(int rowId, String strName, String strFlag, String strThumbPath, boolean bDMR_running) {
		ContentValues args = new ContentValues();
		args.put(KEY_NAME, strName);
		args.put(KEY_DMR_RUNNING, bDMR_running?1:0);
		args.put(KEY_UUID, strFlag);
		args.put(KEY_THUMBPATH, strThumbPath);
		return db.update(TABLE_NAME, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Changes only the name and running flag of every row with this uuid; returns true if at least
	 * one row was updated.
	 */
	public boolean updateRender(String strName, String strFlag, boolean bDMR_running) {
		ContentValues args = new ContentValues();
		args.put(KEY_NAME, strName);
		args.put(KEY_DMR_RUNNING, bDMR_running?1:0);
		return db.update(TABLE_NAME, args, KEY_UUID + "=?", new String[]{strFlag}) > 0;
	}

}
