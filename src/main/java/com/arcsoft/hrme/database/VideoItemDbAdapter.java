/*
 * Stores video records in the SQLite table "videoitem" and reads them back, either straight from
 * the table or through the view "videoview". The view joins each row to a "server" table, matching
 * serverflag against uuid, and keeps only rows where invalid = 1. createTable must run before any
 * insert or query. Each query method picks the table or the view by passing its selection
 * arguments to GroupUtils.isGetDownloadedItem. formatItemInfo turns a row laid out as
 * VIDEO_COLUMNS into a VideoInfo.
 */
package com.arcsoft.hrme.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.arcsoft.hrme.mock.VideoInfo;
import com.arcsoft.hrme.utilis.GroupUtils;

public class VideoItemDbAdapter {
	private static final String TABLE_NAME = "videoitem";
	private static final String TABLE_VIEW = "videoview";
	/**
	 * One open database handle shared by every method; the class never closes it.
	 */
	private final SQLiteDatabase db;

	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_PATH = "path";
	public static final String KEY_TYPE = "type";
	public static final String KEY_GROUPNAME = "gpname";
	public static final String KEY_DATE = "date";
	public static final String KEY_TIMESTAMP = "timestamp";
	public static final String KEY_SIZE = "size";
	public static final String KEY_RESOLUTION = "resolution";
	public static final String KEY_DURATION = "duration";
	public static final String KEY_GENRE = "genre";
	public static final String KEY_CREATOR = "creator";
	public static final String KEY_BIT_RATE = "bit_rate";
	public static final String KEY_MIMETYPE = "mtype";
	public static final String KEY_PROFILE = "profile";
	public static final String KEY_THUMBPATH = "thumbpath";
	public static final String FOREIGN_KEY_SERVERTYPE = "svrtype";
	public static final String FOREIGN_KEY_SERVERFLAG = "serverflag";

	public static final String PATH_VIDEOS = "videos";
	public static final String PATH_VIDEO_DATES = "videos/dates";
	public static final String PATH_VIDEO_ID = "videos/id/";
	public static final String PATH_VIDEO_PATH = "videos/path/";
	public static final String PATH_VIDEO_SERVER = "videos/server/";
	public static final String PATH_VIDEO_TITLEALPHAS = "videos/titlealphas";

	private static final String T_KEY_GROUPDATE = "gpdate";

	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ "com.arcsoft.provider.hitachi.liveviewer" + "/" + PATH_VIDEOS);
	public static final Uri CONTENT_URI_MATCHER = Uri.parse(PATH_VIDEOS);

	public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://"
			+ "com.arcsoft.provider.hitachi.liveviewer" + "/" + PATH_VIDEO_ID);

	public static final Uri CONTENT_PATH_URI = Uri.parse("content://"
			+ "com.arcsoft.provider.hitachi.liveviewer" + "/" + PATH_VIDEO_PATH);
	public static final Uri CONTENT_PATH_MATCHER = Uri.parse(PATH_VIDEO_PATH
			+ "*");

	public static final Uri CONTENT_DATES_URI = Uri.parse("content://"
			+ "com.arcsoft.provider.hitachi.liveviewer" + "/" + PATH_VIDEO_DATES);
	public static final Uri CONTENT_DATE_MATCHER = Uri
			.parse(PATH_VIDEO_DATES);

	public static final Uri CONTENT_TITLEALPHAS_URI = Uri.parse("content://"
			+ "com.arcsoft.provider.hitachi.liveviewer" + "/" + PATH_VIDEO_TITLEALPHAS);
	public static final Uri CONTENT_TITLEALPHA_MATCHER = Uri
			.parse(PATH_VIDEO_TITLEALPHAS);

	/**
	 * formatItemInfo reads these by position, so the order is a contract: 0 _id, 1 name, 2 type, 3
	 * path, 4 a constant single-space idkey, 5 thumbpath, 6 date, 7 a constant 1 as svrtype, 8
	 * serverflag, then timestamp through profile at 9 to 17.
	 */
	public static final String[] VIDEO_COLUMNS = new String[] { KEY_ROWID,
			KEY_NAME, KEY_TYPE, KEY_PATH, "' ' as idkey",
			KEY_THUMBPATH, KEY_DATE, "1 as " + FOREIGN_KEY_SERVERTYPE,
			FOREIGN_KEY_SERVERFLAG, KEY_TIMESTAMP, KEY_SIZE, KEY_RESOLUTION,
			KEY_DURATION, KEY_GENRE, KEY_CREATOR, KEY_BIT_RATE, KEY_MIMETYPE,
			KEY_PROFILE };

	/**
	 * Rows are grouped on gpdate, the "YYYY-MM" part of date, so each result row is one month and
	 * Count(*) holds how many videos fall in it; the other plain columns take their values from
	 * one row of that group.
	 */
	private static final String[] VIDEO_DATE_COLUMNS = new String[] {
			KEY_ROWID,
			"strftime('%Y-%m', " + KEY_DATE + ") as "
					+ T_KEY_GROUPDATE, "Count(*)", KEY_THUMBPATH,
			"1 as svrType", FOREIGN_KEY_SERVERFLAG, KEY_NAME,
			"' ' as idkey" };

	/**
	 * Same shape as the date columns, but the grouping key is gpname, so each result row is one
	 * group name with its video count.
	 */
	private static final String[] VIDEO_TITLE_COLUMNS = new String[] {
			KEY_ROWID, KEY_GROUPNAME, "Count(*)", KEY_THUMBPATH,
			"1 as svrType", FOREIGN_KEY_SERVERFLAG, KEY_NAME,
			"' ' as idkey" };

	public VideoItemDbAdapter(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Opens a writable database at once, so construction can fail if the database cannot be
	 * opened.
	 */
	public VideoItemDbAdapter(SQLiteOpenHelper mContext) {
		this.db = mContext.getWritableDatabase();
	}

	/**
	 * No IF NOT EXISTS is used, so calling this when the table or view already exists makes
	 * execSQL throw; dropTable must come first on a rebuild.
	 */
	public void createTable() {
		String query = "CREATE TABLE " + TABLE_NAME + " (" + KEY_ROWID
				+ " INTEGER PRIMARY KEY," + FOREIGN_KEY_SERVERFLAG + " TEXT,"
				+ KEY_NAME + " TEXT," + KEY_PATH + " TEXT," + KEY_TYPE
				+ " INTEGER," + KEY_THUMBPATH + " TEXT," + KEY_DATE + " TEXT,"
				+ KEY_GROUPNAME + " TEXT," + KEY_TIMESTAMP
				+ " TEXT," + KEY_SIZE + " INTEGER," + KEY_BIT_RATE
				+ " INTEGER," + KEY_DURATION + " INTEGER," + KEY_GENRE
				+ " TEXT," + KEY_CREATOR + " TEXT," + KEY_RESOLUTION
				+ " TEXT," + KEY_MIMETYPE + " TEXT," + KEY_PROFILE + " TEXT);";
		db.execSQL(query);
		// Index on path speeds up lookups and deletes that select rows by file path.
		db.execSQL("create index if not exists videopath_index on "
				+ TABLE_NAME + "(" + KEY_PATH + ");");
		// invalid is not a column of videoitem, so it resolves to the server table; a video shows
		// in the view only while its server row matches and has invalid = 1.
		query = "CREATE VIEW " + TABLE_VIEW + " AS SELECT a.* FROM "
				+ TABLE_NAME + " a, server"
				+ " b WHERE a." + FOREIGN_KEY_SERVERFLAG + " = b."
				+ "uuid" + " and invalid = 1;";
		db.execSQL(query);
	}

	public void dropTable() {
		// The view is dropped before the table it selects from.
		db.execSQL("DROP VIEW IF EXISTS " + TABLE_VIEW);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	public void clearTable() {
		// Removes every row but keeps the table, index and view in place.
		String query = "delete from " + TABLE_NAME;
		db.execSQL(query);
	}

	/**
	 * Values are read by column index, so the cursor must follow VIDEO_COLUMNS order; each
	 * nullable column is checked first so a NULL leaves the VideoInfo default rather than storing
	 * 0 or null.
	 */
	public static VideoInfo formatItemInfo(Cursor cursor) {
		VideoInfo info = new VideoInfo();
		if (!cursor.isNull(0)) {
			info.setDBId(cursor.getInt(0));
		}
		if (!cursor.isNull(1)) {
			info.setName(cursor.getString(1));
		}
		// The stored type column is ignored; every item is tagged 2, the value of
		// IXMediaDefinition.Media_Type_Video.
		info.setType(2);
		if (!cursor.isNull(3)) {
			info.setPath(cursor.getString(3));
		}
        // Read without a null check, as are the server type at index 7; with VIDEO_COLUMNS these
        // are the constants ' ' and 1.
        info.setIDKey(cursor.getString(4));
		if (!cursor.isNull(5)) {
			info.setThumbPath(cursor.getString(5));
		}
		if (!cursor.isNull(6)) {
			info.setCreateTime(cursor.getString(6));
		}
		info.setServerType(cursor.getInt(7));
		if (!cursor.isNull(8)) {
			info.setServerUUID(cursor.getString(8));
		}
		if (!cursor.isNull(9)) {
			info.setTimeStamp(cursor.getString(9));
		}
		if (!cursor.isNull(10)) {
			info.setSize(cursor.getLong(10));
		}
		if (!cursor.isNull(11)) {
			info.setResolution(cursor.getString(11));
		}
		if (!cursor.isNull(12)) {
			info.setDuration(cursor.getLong(12));
		}
		if (!cursor.isNull(13)) {
			info.setGenre(cursor.getString(13));
		}
		if (!cursor.isNull(14)) {
			info.setCreator(cursor.getString(14));
		}
		if (!cursor.isNull(15)) {
			info.setBitrate(cursor.getLong(15));
		}
		if (!cursor.isNull(16)) {
			info.setMimetype(cursor.getString(16));
		}
		if (!cursor.isNull(17)) {
			info.setProfile(cursor.getString(17));
		}
		return info;
	}

	/**
	 * Copies the caller's values so the insert works on its own ContentValues; null input becomes
	 * an empty set.
	 */
	public Uri insert(ContentValues values) {
		if (values != null) {
			values = new ContentValues(values);
		} else {
			values = new ContentValues();
		}
		long rowId = db.insert(TABLE_NAME, null, values);
		// SQLiteDatabase.insert returns -1 on failure, so only a positive id counts; a row id of 5
		// yields CONTENT_ID_URI_BASE with 5 appended as the last path segment, and anything else
		// throws SQLException.
		if (rowId > 0) {
			Uri noteUri = ContentUris.withAppendedId(CONTENT_ID_URI_BASE,
					rowId);
			return noteUri;
		}
		throw new SQLException("Failed to insert row into server db");
	}

	public int updateItem(ContentValues values, String selection,
			String[] selectionArgs) {
		return db.update(TABLE_NAME, values, selection, selectionArgs);
	}

	/**
	 * Deletes every video whose serverflag equals the given uuid and reports true when at least
	 * one row was removed, false when none matched.
	 */
	public boolean deleteItems(String serveruuid) {
		return (db.delete(TABLE_NAME, FOREIGN_KEY_SERVERFLAG + "=?",
				new String[] { serveruuid }) > 0);
	}

	public int deleteItems(String selection, String[] selectionArgs) {
		return db.delete(TABLE_NAME, selection, selectionArgs);
	}

	/**
	 * A null column list falls back to VIDEO_COLUMNS, the layout formatItemInfo needs; callers
	 * passing their own columns must not feed the cursor to formatItemInfo unless the order
	 * matches.
	 */
	public Cursor getVideos(String selection, String[] columns,
			String[] selectionArgs, String sortOrder) {
		if (columns == null) {
			columns = VIDEO_COLUMNS;
		}
		return db.query(
				GroupUtils.isGetDownloadedItem(selectionArgs) ? TABLE_NAME
						: TABLE_VIEW, columns, selection, selectionArgs, null,
				null, sortOrder);
	}

	/**
	 * Grouped on the gpdate alias with no HAVING clause; sortOrder may refer to gpdate to order
	 * the months.
	 */
	public Cursor getDates(String selection, String[] selectionArgs,
			String sortOrder) {
		return db
				.query(GroupUtils.isGetDownloadedItem(selectionArgs) ? TABLE_NAME
						: TABLE_VIEW, VIDEO_DATE_COLUMNS, selection,
						selectionArgs, T_KEY_GROUPDATE, null, sortOrder);
	}

	/**
	 * Grouped on gpname, giving one row per distinct group name, with NULL names forming a single
	 * group.
	 */
	public Cursor getTitleAlphas(String selection, String[] selectionArgs,
			String sortOrder) {
		return db
				.query(GroupUtils.isGetDownloadedItem(selectionArgs) ? TABLE_NAME
						: TABLE_VIEW, VIDEO_TITLE_COLUMNS, selection,
						selectionArgs, KEY_GROUPNAME, null,
						sortOrder);
	}

}
