/*
 * Keeps the photoitem table and the photoview view that joins it to the server table. createTable
 * and dropTable manage the schema, and insert, updateItem and deleteItems change rows. getPhotos
 * lists rows with PHOTO_COLUMNS or a caller's projection, and getDates groups rows by the year and
 * month of their date. Both reads pass the selection arguments to GroupUtils.isGetDownloadedItem
 * to choose the raw table or the view. formatItemInfo maps one PHOTO_COLUMNS row to a PhotoInfo by
 * position, leaving fields unset for NULL cells.
 */
package com.arcsoft.hrme.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.arcsoft.hrme.mock.PhotoInfo;
import com.arcsoft.hrme.utilis.GroupUtils;

public class PhotoItemDbAdapter {
    /**
     * The primary key.
     */
    public static final String KEY_ROWID = "_id";

    /**
     * photo name key.
     */
    public static final String KEY_NAME = "name";

    /**
     * photo type.
     */
    public static final String KEY_TYPE = "type";

    /**
     * photo content url. photo path or url.
     */
    public static final String KEY_PATH = "path";

    /**
     * photo thumb path.
     */
    public static final String KEY_THUMBPATH = "thumbpath";

    /**
     * photo create time.
     */
    public static final String KEY_DATE = "date";

    /**
     *  photo/视频列表更新时间
     */
    public static final String KEY_TIMESTAMP = "timestamp";

    /**
     *  photo大小
     */
    public static final String KEY_SIZE = "size";

    /**
     *  photo mimetype
     */
    public static final String KEY_MIMETYPE = "mtype";

    /**
     *  photo profile
     */
    public static final String KEY_PROFILE = "profile";

    /**
     * foreign key. from server table.
     */
    public static final String FOREIGN_KEY_SERVERFLAG = "serverflag";
    /**
     * No table column has this name; the projections produce svrtype as the literal 1.
     */
    public static final String FOREIGN_KEY_SERVERTYPE = "svrtype";

    /**
     * group by key.
     */
    private static final String T_KEY_GROUPDATE = "gpdate";

    private static final String TABLE_NAME = "photoitem";// TABLE

    /**
     * View of photo rows whose serverflag matches a server uuid; createTable defines the filter.
     */
    private static final String TABLE_VIEW = "photoview";

    /**
     * Relative paths joined to the provider authority by the URIs below; paths ending in "/"
     * expect a trailing value.
     */
    public static final String PATH_PHOTOS = "photos";
    public static final String PATH_PHOTO_ID = "photos/id/";
    public static final String PATH_PHOTO_SERVER = "photos/server/";
    public static final String PATH_PHOTO_PATH = "photos/path/";
    public static final String PATH_PHOTO_DATES = "photos/dates";

    public static final Uri CONTENT_URI = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/"
            + PATH_PHOTOS);
    /**
     * Path-only form with no scheme or authority, like the other matcher URIs.
     */
    public static final Uri CONTENT_URI_MATCHER = Uri.parse(PATH_PHOTOS);

    /**
     * insert appends the new row id to this base.
     */
    public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/"
            + PATH_PHOTO_ID);

    public static final Uri CONTENT_SERVER_URI = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/"
            + PATH_PHOTO_SERVER);

    /**
     * Server path with a literal trailing "*" segment.
     */
    public static final Uri CONTENT_SERVER_MATCHER = Uri.parse(PATH_PHOTO_SERVER + "*");

    public static final Uri CONTENT_PATH_URI = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/"
            + PATH_PHOTO_PATH);

    public static final Uri CONTENT_PATH_MATCHER = Uri.parse(PATH_PHOTO_PATH + "*");

    public static final Uri CONTENT_DATES_URI = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/"
            + PATH_PHOTO_DATES);

    public static final Uri CONTENT_DATE_MATCHER = Uri.parse(PATH_PHOTO_DATES);


    /**
     * Thirteen columns read by position in formatItemInfo. idkey and svrtype are literals, so they
     * hold a space and 1 on every row.
     */
    private static final String[] PHOTO_COLUMNS = new String[] { KEY_ROWID, KEY_NAME, KEY_TYPE, KEY_PATH, "' ' as idkey",KEY_THUMBPATH, KEY_DATE, "1 as svrtype",
            FOREIGN_KEY_SERVERFLAG, KEY_TIMESTAMP, KEY_SIZE,KEY_MIMETYPE,KEY_PROFILE};

    /**
     * strftime('%Y-%m') turns each date into a four-digit year and two-digit month joined by "-",
     * and getDates groups on that. Dates SQLite cannot parse yield NULL and form a single NULL
     * group. Count(*) gives the photos per month.
     */
    private static final String[] PHOTO_DATA_COLUMNS = new String[] { KEY_ROWID, "strftime('%Y-%m', "
            + KEY_DATE + ") as " + T_KEY_GROUPDATE, "Count(*)", KEY_THUMBPATH,
        "1 as svrType", FOREIGN_KEY_SERVERFLAG, KEY_NAME, "' ' as idkey" };

    /**
     * Shared by all methods and never closed here.
     */
    private final SQLiteDatabase db;


    /**
     * The cursor must sit on a row laid out as PHOTO_COLUMNS; a custom projection passed to
     * getPhotos shifts these positions.
     */
    public static PhotoInfo formatItemInfo(final Cursor cursor) {

        final PhotoInfo itemInfo = new PhotoInfo();
        // Each NULL check leaves the field at its PhotoInfo default instead of copying a null or
        // zero.
        if (!cursor.isNull(0)) {
            itemInfo.setDBId(cursor.getInt(0));
        }

        if (!cursor.isNull(1)) {
            itemInfo.setName(cursor.getString(1));
        }
        // photo item type
        itemInfo.setType(3);

        if (!cursor.isNull(3)) {
            itemInfo.setPath(cursor.getString(3));
        }

        // Index 4 is the literal idkey, never NULL, so it needs no check.
        itemInfo.setIDKey(cursor.getString(4));

        if (!cursor.isNull(5)) {
            itemInfo.setThumbPath(cursor.getString(5));
        }

        if (!cursor.isNull(6)) {
            itemInfo.setCreateTime(cursor.getString(6));
        }

        // Index 7 is the literal 1, so it is read without a NULL check.
        itemInfo.setServerType(cursor.getInt(7));
        if (!cursor.isNull(8)) {
            itemInfo.setServerUUID(cursor.getString(8));
        }
        if (!cursor.isNull(9)) {
            itemInfo.setTimeStamp(cursor.getString(9));
        }

        if (!cursor.isNull(10)) {
            itemInfo.setSize(cursor.getLong(10));
        }

        if (!cursor.isNull(11)) {
            itemInfo.setMimetype(cursor.getString(11));
        }

        if (!cursor.isNull(12)) {
            itemInfo.setProfile(cursor.getString(12));
        }

        return itemInfo;
    }
    /**
     * Uses an already open database, as ManagerDBHelper does while creating or upgrading.
     */
    public PhotoItemDbAdapter(final SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * getWritableDatabase may first run the helper's create or upgrade path.
     */
    public PhotoItemDbAdapter(final SQLiteOpenHelper dbHelper) {
        this.db = dbHelper.getWritableDatabase();
    }


    /**
     * Creates the table, a path index and the view. Plain CREATE statements throw when these
     * already exist, so an existing schema needs dropTable first.
     */
    public void createTable() {

        String strSql = "CREATE TABLE " + TABLE_NAME + " (" + KEY_ROWID + " INTEGER PRIMARY KEY,"
                + FOREIGN_KEY_SERVERFLAG + " TEXT," + KEY_NAME + " TEXT,"
                + KEY_PATH + " TEXT," + KEY_TYPE + " INTEGER," + KEY_THUMBPATH
                + " TEXT," + KEY_DATE + " TEXT," +KEY_TIMESTAMP + " TEXT," + KEY_SIZE + " INTEGER," + KEY_MIMETYPE + " TEXT," + KEY_PROFILE + " TEXT);";

        db.execSQL(strSql);
        // Index on path for lookups filtered by path.
        db.execSQL("create index if not exists photopath_index on photoitem(path);");
        
        // Only items whose serverflag equals a server.uuid and where the invalid column equals 1
        // appear in the view.
        strSql = "CREATE VIEW " + TABLE_VIEW + " AS " + "SELECT  a.* FROM "
                + TABLE_NAME + " a, server b "
                + "WHERE a."+FOREIGN_KEY_SERVERFLAG +" = " + "b.uuid and invalid = 1;";
        db.execSQL(strSql);
    }

    /**
     * Drops the view before its base table. IF EXISTS makes both steps no-ops on an empty schema.
     */
    public void dropTable() {

        String strSql = "DROP VIEW IF EXISTS " + TABLE_VIEW;
        db.execSQL(strSql);
        strSql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(strSql);
    }

    /**
     * Deletes all rows while keeping the schema.
     */
    public void clearTable() {

        String strSql = "delete from " + TABLE_NAME;
        db.execSQL(strSql);

    }


    /**
     * Copies the values, or uses an empty set for null, and returns the new row's URI built on
     * CONTENT_ID_URI_BASE.
     */
    public Uri insert(ContentValues initValues) {

        final ContentValues values;
        if (initValues != null) {
            values = new ContentValues(initValues);
        }
        else {
            values = new ContentValues();
        }

        // With no nullColumnHack, an empty value set cannot be inserted and yields -1.
        final long rowID = db.insert(TABLE_NAME, null, values);

        // Rowids start at 1, and insert reports errors as -1, so only positive ids count as
        // stored.
        if (rowID > 0) {
            final Uri url = ContentUris.withAppendedId(CONTENT_ID_URI_BASE, rowID);
            return url;
        }
        throw new SQLException("Failed to insert row into server db");
    }

    /**
     * Returns how many rows changed. A null selection touches every row.
     */
    public int updateItem(final ContentValues values, final String selection,
            final String[] selectionArgs) {

        return db.update(TABLE_NAME, values, selection, selectionArgs);

    }

    /**
     * True when at least one photo with this serverflag was deleted; the uuid is bound as an
     * argument.
     */
    public boolean deleteItems(final String serverUUID) {
        return db.delete(TABLE_NAME, FOREIGN_KEY_SERVERFLAG + "=?",
                new String[] { serverUUID }) > 0;
    }

    /**
     * Returns the deleted count. A null where empties the table.
     */
    public int deleteItems(final String where, final String[] whereArgs) {
        return db.delete(TABLE_NAME, where, whereArgs);
    }

    /**
     * A null projection uses PHOTO_COLUMNS, the layout formatItemInfo expects.
     */
    public Cursor getPhotos(final String selection, final String[] projection,
            final String[] selectionArgs, final String sortOrder) {

        // A true result from isGetDownloadedItem reads the raw table, including rows with no valid
        // server. Otherwise the query reads the filtered view.
        final String tableName = GroupUtils.isGetDownloadedItem(selectionArgs) ? TABLE_NAME
                        : TABLE_VIEW;
        return db.query(tableName, (projection == null ? PHOTO_COLUMNS : projection), selection,
                selectionArgs, null, null, sortOrder);

    }

    /**
     * Returns one row per year-month value with the photo count for it.
     */
    public Cursor getDates(final String selection,
            final String[] selectionArgs, final String sortOrder) {

        final String tableName = GroupUtils.isGetDownloadedItem(selectionArgs) ? TABLE_NAME
                        : TABLE_VIEW;
        // Groups on the gpdate alias defined in PHOTO_DATA_COLUMNS, so that projection must keep
        // producing it.
        return db.query(tableName, PHOTO_DATA_COLUMNS, selection, selectionArgs,
                T_KEY_GROUPDATE, null, sortOrder);

    }

}
