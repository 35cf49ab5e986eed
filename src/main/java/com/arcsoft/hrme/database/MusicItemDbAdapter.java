/*
 * Owns the musicitem table and the musicview view over it. createTable and dropTable set up and
 * tear down the schema, insert, updateItem and deleteItems write rows, and the get methods read
 * them back as cursors. Every read passes the selection arguments to
 * GroupUtils.isGetDownloadedItem to pick the raw table or the view, then either lists songs with
 * MUSIC_COLUMNS or groups rows by album, artist or a gp key with a count column. formatItemInfo
 * reads one song row by column position into a MusicInfo, so it depends on MUSIC_COLUMNS keeping
 * its order.
 */
package com.arcsoft.hrme.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.arcsoft.hrme.mock.MusicInfo;
import com.arcsoft.hrme.utilis.GroupUtils;

public class MusicItemDbAdapter {
    /**
     * The primary key.
     */
    public static final String KEY_ROWID = "_id";

    /**
     * music name key.
     */
    public static final String KEY_NAME = "name";

    /**
     * music path key.
     */
    public static final String KEY_PATH = "path";

    /**
     * music type key.
     */
    public static final String KEY_TYPE = "type";

    /**
     * music Thumbnail path key.
     */
    public static final String KEY_THUMBPATH = "thumbpath";

    /**
     * music create or modify time key.
     */
    public static final String KEY_DATE = "date";

    /**
     * 音频长度
     */
    public static final String KEY_DURATION = "duration";

    /**
     * 音频歌曲流派
     */
    public static final String KEY_GENRE = "genre";

    /**
     * 专辑
     */
    public static final String KEY_ALBUM = "album";

    /**
     * 音频作者
     */
    public static final String KEY_ARTIST = "artist";

    /**
     *  音频/视频列表更新时间
     */
    public static final String KEY_TIMESTAMP = "timestamp";

    /**
     *  音频/视频大小
     */
    public static final String KEY_SIZE = "size";

    /**
     *  音频/视频mimetype
     */
    public static final String KEY_MIMETYPE = "mtype";

    /**
     *  音频/视频profile
     */
    public static final String KEY_PROFILE = "profile";

    /**
     * group by key.
     */
    private static final String T_KEY_GROUPDATE = "gpdate";
    /**
     * Per-row grouping columns; getTitleAlphas, getAlbumAlphas and getArtistAlphas group by
     * gpname, gpalbum and gpartist respectively.
     */
    public static final String KEY_GROUPNAME = "gpname";  
    public static final String KEY_GROUPALBUM = "gpalbum";
    public static final String KEY_GROUPARTIST = "gpartist";


    /**
     * foreign key. from server table.
     */
    public static final String FOREIGN_KEY_SERVERFLAG = "serverflag";
    /**
     * createTable makes no svrtype column; the projections below produce a column of this name as
     * the literal 1.
     */
    public static final String FOREIGN_KEY_SERVERTYPE = "svrtype";

    private static final String TABLE_NAME = "musicitem";// TABLE

    /**
     * View over musicitem joined to the server table; createTable gives its filter.
     */
    private static final String TABLE_VIEW = "musicview"; // VIEW

    /**
     * Relative paths that the CONTENT_ URIs below append to the provider authority; the ones
     * ending in "/" expect a trailing value.
     */
    public static final String PATH_MUSICS = "musics";
    public static final String PATH_MUSIC_ID = "musics/id/";
    public static final String PATH_MUSIC_SONGS = "musics/songs/";
    public static final String PATH_MUSIC_PATH = "musics/path/";
    public static final String PATH_MUSIC_ALBUMS = "musics/albums";
    public static final String PATH_MUSIC_ARTISTS = "musics/artists";    
    public static final String PATH_MUSIC_TITLEALPHAS = "musics/titlealphas";
    public static final String PATH_MUSIC_ALBUMALPHAS = "musics/albumalphas";
    public static final String PATH_MUSIC_ALPHAALBUMS = "musics/alphaalbums";
    public static final String PATH_MUSIC_ARTISTALPHAS = "musics/artistalphas";    
    public static final String PATH_MUSIC_ALPHAARTIST = "musics/alphaartists";
    public static final String PATH_MUSIC_ARTISTALBUMS = "musics/artistalbums";

    public static final Uri CONTENT_URI = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/"
            + PATH_MUSICS);

    /**
     * Matcher forms hold only the path, with no scheme or authority, unlike the full content URIs.
     */
    public static final Uri CONTENT_URI_MATCHER = Uri.parse(PATH_MUSICS);

    /**
     * Base for per-row URIs: insert appends the new row id to it.
     */
    public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/"
            + PATH_MUSIC_ID);

    public static final Uri CONTENT_SONG_URI = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/"
            + PATH_MUSIC_SONGS);
    
    /**
     * Same song path, with a literal "*" as an extra trailing segment.
     */
    public static final Uri CONTENT_SONG_MATCHER = Uri.parse(PATH_MUSIC_SONGS + "*");

    public static final Uri CONTENT_PATH_URI = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/"
            + PATH_MUSIC_PATH);

    public static final Uri CONTENT_PATH_MATCHER = Uri.parse(PATH_MUSIC_PATH + "*");
    
    public static final Uri CONTENT_ALBUM_URI = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/"
            + PATH_MUSIC_ALBUMS);
    
    public static final Uri CONTENT_ALBUM_MATCHER = Uri.parse(PATH_MUSIC_ALBUMS);
    
    public static final Uri CONTENT_ARTIST_URI = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/"
            + PATH_MUSIC_ARTISTS);
    
    public static final Uri CONTENT_ARTIST_MATCHER = Uri.parse(PATH_MUSIC_ARTISTS);
    
    public static final Uri CONTENT_TITLEALPHAS_URI = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/"
            + PATH_MUSIC_TITLEALPHAS);
        
    public static final Uri CONTENT_TITLEALPHA_MATCHER = Uri.parse(PATH_MUSIC_TITLEALPHAS);
            
    public static final Uri CONTENT_ALBUMALPHAS_URI = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/"
            + PATH_MUSIC_ALBUMALPHAS);
        
    public static final Uri CONTENT_ALBUMALPHA_MATCHER = Uri.parse(PATH_MUSIC_ALBUMALPHAS);
        
    public static final Uri CONTENT_ALPHAALBUMS_URI = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/"
            + PATH_MUSIC_ALPHAALBUMS);
        
    public static final Uri CONTENT_ALPHAALBUM_MATCHER = Uri.parse(PATH_MUSIC_ALPHAALBUMS);
                
    public static final Uri CONTENT_ARTISTALPHAS_URI = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/"
            + PATH_MUSIC_ARTISTALPHAS);
        
    public static final Uri CONTENT_ARTISTALPHA_MATCHER = Uri.parse(PATH_MUSIC_ARTISTALPHAS);
        
    public static final Uri CONTENT_ALPHAARTISTS_URI = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/"
            + PATH_MUSIC_ALPHAARTIST);
        
    public static final Uri CONTENT_ALPHAARTIST_MATCHER = Uri.parse(PATH_MUSIC_ALPHAARTIST);        

    public static final Uri CONTENT_ARTISTALBUMS_URI = Uri.parse("content://com.arcsoft.provider.hitachi.liveviewer/"
            + PATH_MUSIC_ARTISTALBUMS);
        
    public static final Uri CONTENT_ARTISTALBUM_MATCHER = Uri.parse(PATH_MUSIC_ARTISTALBUMS);        

    /**
     * Seventeen columns whose positions formatItemInfo reads one by one. idkey and svrtype are
     * literal expressions, so every row carries a single space and 1 there. Reordering this array
     * shifts every index in formatItemInfo.
     */
    private static final String[] MUSIC_COLUMNS = new String[] { KEY_ROWID, KEY_NAME, KEY_TYPE, KEY_PATH, "' ' as idkey",KEY_THUMBPATH, KEY_DATE, "1 as svrtype",
            FOREIGN_KEY_SERVERFLAG, KEY_DURATION, KEY_GENRE, KEY_ALBUM, KEY_ARTIST,KEY_TIMESTAMP, KEY_SIZE, KEY_MIMETYPE,KEY_PROFILE};

    /**
     * The grouped projections share an eight-column shape: id, group value, count, thumbpath, a
     * literal 1 as svrType, serverflag, a name column and a literal space as idkey. Id, thumbpath
     * and name are bare columns in an aggregate query, so SQLite fills them from one row of each
     * group.
     */
    private static final String[] MUSIC_ALBUM_COLUMNS = new String[] { KEY_ROWID, KEY_ALBUM, "Count(*) as ncount", KEY_THUMBPATH,
        "1 as svrType", FOREIGN_KEY_SERVERFLAG, KEY_NAME, "' ' as idkey"};
    
    private static final String[] MUSIC_ARTIST_COLUMNS = new String[] { KEY_ROWID, KEY_ARTIST, "Count(*) as ncount", KEY_THUMBPATH,
            "1 as svrType", FOREIGN_KEY_SERVERFLAG, KEY_NAME, "' ' as idkey"};

    private static final String[] MUSIC_TITLE_ALPHAS = new String[] { KEY_ROWID, KEY_GROUPNAME, "Count(*)", KEY_THUMBPATH,
            "1 as svrType", FOREIGN_KEY_SERVERFLAG, KEY_NAME, "' ' as idkey"};
    
    /**
     * Counts distinct albums inside each gpalbum group. Rows whose albums are X, X and Y give 2
     * for that group.
     */
    private static final String[] MUSIC_ALBUM_ALPHAS = new String[] { KEY_ROWID, KEY_GROUPALBUM, "Count(distinct("+KEY_ALBUM+"))", KEY_THUMBPATH,
            "1 as svrType", FOREIGN_KEY_SERVERFLAG, KEY_ALBUM, "' ' as idkey"};
    
    /**
     * Used by getAlphaAlbums, which groups by album, so this counts distinct artists per album.
     */
    private static final String[] MUSIC_ALPHA_ALBUM_COLUMNS = new String[] { KEY_ROWID, KEY_ALBUM, "Count(distinct("+KEY_ARTIST+"))", KEY_THUMBPATH,
            "1 as svrType", FOREIGN_KEY_SERVERFLAG, KEY_ARTIST, "' ' as idkey"};    

    /**
     * Counts distinct artists inside each gpartist group.
     */
    private static final String[] MUISC_ARTIST_ALPHA_COLUMNS = new String[] { KEY_ROWID, KEY_GROUPARTIST, "Count(distinct("+KEY_ARTIST+"))", KEY_THUMBPATH,
            "1 as svrType", FOREIGN_KEY_SERVERFLAG, KEY_ARTIST, "' ' as idkey"};

    /**
     * Used by getAlphaArtists, which groups by artist, so this counts distinct albums per artist.
     */
    private static final String[] MUISC_ALPHA_ARTIST_COLUMNS = new String[] { KEY_ROWID, KEY_ARTIST, "count(distinct("+KEY_ALBUM+"))", KEY_THUMBPATH,
        "1 as svrType", FOREIGN_KEY_SERVERFLAG, KEY_NAME, "' ' as idkey"};

    /**
     * Used by getArtistAlbum, which groups by album and counts all rows per album.
     */
    private static final String[] MUSIC_ARTIST_ALBUM_COLUMNS = new String[] { KEY_ROWID, KEY_ALBUM, "count(*)", KEY_THUMBPATH,
        "1 as svrType", FOREIGN_KEY_SERVERFLAG, KEY_NAME, "' ' as idkey"};
    
    /**
     * Shared by every method. No method here closes it, so its lifetime belongs to whoever
     * supplied it.
     */
    private final SQLiteDatabase db;

    /**
     * The cursor must be positioned on a row with the getMusics layout; grouped cursors have only
     * eight columns, so their positions do not match.
     */
    public static MusicInfo formatItemInfo(final Cursor cursor) {
        final MusicInfo itemInfo = new MusicInfo();
        // The type column at index 2 is never read. The item type is always set to the fixed value
        // below instead.
        itemInfo.setDBId(cursor.getInt(0));

        itemInfo.setName(cursor.getString(1));
        // music item type
        itemInfo.setType(1);

        itemInfo.setPath(cursor.getString(3));
        // Index 4 is the literal ' ' from MUSIC_COLUMNS, so IDKey is always a single space for
        // rows from getMusics.
        itemInfo.setIDKey(cursor.getString(4));

        itemInfo.setThumbPath(cursor.getString(5));

        itemInfo.setCreateTime(cursor.getString(6));
        // Index 7 is the literal 1 from the projection, not a stored value.
        itemInfo.setServerType(cursor.getInt(7));
        itemInfo.setServerUUID(cursor.getString(8));
        
        itemInfo.setDuration(cursor.getLong(9));
        itemInfo.setGenre(cursor.getString(10));
        itemInfo.setAlbum(cursor.getString(11));
        itemInfo.setArtist(cursor.getString(12));
        itemInfo.setTimeStamp(cursor.getString(13));
        itemInfo.setSize((cursor.getLong(14)));
        itemInfo.setMimetype(cursor.getString(15));
        itemInfo.setProfile(cursor.getString(16));
        return itemInfo;
    }

    /**
     * Wraps a database that is already open. ManagerDBHelper uses this during onCreate and
     * onUpgrade, when the helper is itself opening the database.
     */
    public MusicItemDbAdapter(final SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * getWritableDatabase may create or upgrade the file first, running ManagerDBHelper's onCreate
     * or onUpgrade.
     */
    public MusicItemDbAdapter(final SQLiteOpenHelper dbHelper) {
        this.db = dbHelper.getWritableDatabase();
    }

    /**
     * Creates the table, an index on path and the view. _id is INTEGER PRIMARY KEY, so it aliases
     * SQLite's rowid and inserts without _id get the next id. Plain CREATE statements throw if the
     * objects already exist, so dropTable must run first on an existing schema.
     */
    public void createTable() {

        String strSql = "CREATE TABLE " + TABLE_NAME + " (" + KEY_ROWID + " INTEGER PRIMARY KEY,"
                + FOREIGN_KEY_SERVERFLAG + " TEXT," + KEY_NAME + " TEXT,"
                + KEY_PATH + " TEXT," + KEY_TYPE + " INTEGER," + KEY_GENRE
                + " TEXT," + KEY_ALBUM + " TEXT," + KEY_ARTIST + " TEXT," 
                + KEY_THUMBPATH + " TEXT," + KEY_DATE + " TEXT," + KEY_DURATION
                + " INTEGER," + KEY_GROUPNAME + " TEXT," + KEY_GROUPALBUM + " TEXT," +KEY_GROUPARTIST + " TEXT," 
                + KEY_TIMESTAMP + " TEXT," + KEY_SIZE + " INTEGER," + KEY_MIMETYPE + " TEXT," + KEY_PROFILE + " TEXT);";

        db.execSQL(strSql);
        // Index on path for queries that filter by path.
        db.execSQL("create index if not exists musicpath_index on musicitem(path);");

        // The view keeps an item only when its serverflag equals some server.uuid and the invalid
        // column equals 1. An item with no matching server row leaves the view but stays in the
        // table.
        strSql = "CREATE VIEW " + TABLE_VIEW + " AS " + "SELECT a.* FROM " + TABLE_NAME
                + " a, server b "
                + "WHERE a."+FOREIGN_KEY_SERVERFLAG+" = b.uuid and invalid = 1;";
        db.execSQL(strSql);
    }

    /**
     * IF EXISTS makes this a no-op when the schema is absent. The view is dropped before the table
     * it selects from.
     */
    public void dropTable() {
        String strSql = "DROP VIEW IF EXISTS " + TABLE_VIEW;
        db.execSQL(strSql);
        strSql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(strSql);
    }
    /**
     * Removes every row but keeps the table, index and view.
     */
    public void clearTable() {
        String strSql = "delete from " + TABLE_NAME;
        db.execSQL(strSql);

    }

    /**
     * Copies the caller's values, or uses an empty set when they are null, then inserts into the
     * raw table. The result is the row's URI.
     */
    public Uri insert(ContentValues initValues) {
        final ContentValues values;
        if (initValues != null) {
            values = new ContentValues(initValues);
        }
        else {
            values = new ContentValues();
        }
        // A null nullColumnHack means an empty value set has no column to insert, so SQLite
        // rejects the row.
        final long rowID = db.insert(TABLE_NAME, null, values);

        // SQLiteDatabase.insert returns -1 on failure, and rowids start at 1, so a positive id
        // means the row was stored.
        if (rowID > 0) {
            // For example, id 42 becomes the id base URI with "/42" appended.
            final Uri noteUri = ContentUris.withAppendedId(CONTENT_ID_URI_BASE, rowID);
            return noteUri;
        }

        throw new SQLException("Failed to insert row into server db");
    }

    /**
     * Returns the number of rows changed. A null selection updates every row.
     */
    public int updateItem(final ContentValues values, final String selection,
            final String[] selectionArgs) {
        return db.update(TABLE_NAME, values, selection, selectionArgs);
    }

    /**
     * Binds the uuid as an argument instead of concatenating it. Returns true when at least one
     * row matched serverflag.
     */
    public boolean deleteItems(final String serverUUID) {
        return db.delete(TABLE_NAME, FOREIGN_KEY_SERVERFLAG + "=?",
                new String[] { serverUUID }) > 0;
    }

    /**
     * A null where deletes every row. Returns the deleted count.
     */
    public int deleteItems(final String where, final String[] whereArgs) {
        return db.delete(TABLE_NAME, where, whereArgs);
    }

    /**
     * Lists individual songs in the MUSIC_COLUMNS layout that formatItemInfo expects.
     */
    public Cursor getMusics(final String selection,
            final String[] selectionArgs, final String sortOrder) {
        // When isGetDownloadedItem returns true, the query reads the raw table and includes rows
        // with no valid server. Otherwise it reads the server-filtered view.
        final String tableName = GroupUtils.isGetDownloadedItem(selectionArgs) ? TABLE_NAME
                        : TABLE_VIEW;
        return db.query(tableName, MUSIC_COLUMNS, selection, selectionArgs,
                null, null, sortOrder);
    }
    
    /**
     * Groups by album. A null projection falls back to MUSIC_ALBUM_COLUMNS. Three rows on album A
     * and two on B give two result rows with ncount 3 and 2.
     */
    public Cursor getAlbums(final String selection,final String[] projection,
            final String[] selectionArgs, final String sortOrder) {
        final String tableName = GroupUtils.isGetDownloadedItem(selectionArgs) ? TABLE_NAME
                        : TABLE_VIEW;
        return db.query(tableName, (projection == null? MUSIC_ALBUM_COLUMNS : projection), selection, selectionArgs,        
                KEY_ALBUM, null, sortOrder);
    }
    
    /**
     * One row per distinct artist, with ncount holding that artist's row count.
     */
    public Cursor getArtists(final String selection,
            final String[] selectionArgs, final String sortOrder) {
        final String tableName = GroupUtils.isGetDownloadedItem(selectionArgs) ? TABLE_NAME
                        : TABLE_VIEW;
        return db.query(tableName, MUSIC_ARTIST_COLUMNS, selection, selectionArgs,        
                KEY_ARTIST, null, sortOrder);
    }    

    /**
     * One row per gpname value, with the number of songs holding it.
     */
    public Cursor getTitleAlphas(final String selection,
                                final String[] selectionArgs, final String sortOrder) {
        final String tableName = GroupUtils.isGetDownloadedItem(selectionArgs) ? TABLE_NAME
                        : TABLE_VIEW;
        return db.query(tableName, MUSIC_TITLE_ALPHAS, selection, selectionArgs,        
                KEY_GROUPNAME, null, sortOrder);
    }
    
    /**
     * One row per gpalbum value, with the distinct album count in that group.
     */
    public Cursor getAlbumAlphas(final String selection,
                                 final String[] selectionArgs, final String sortOrder) {
        final String tableName = GroupUtils.isGetDownloadedItem(selectionArgs) ? TABLE_NAME
                        : TABLE_VIEW;
        return db.query(tableName, MUSIC_ALBUM_ALPHAS, selection, selectionArgs,        
                KEY_GROUPALBUM, null, sortOrder);
    }    
    
    /**
     * One row per album, counting distinct artists on it.
     */
    public Cursor getAlphaAlbums(final String selection,
                                 final String[] selectionArgs, final String sortOrder) {
        final String tableName = GroupUtils.isGetDownloadedItem(selectionArgs) ? TABLE_NAME
                        : TABLE_VIEW;
        return db.query(tableName, MUSIC_ALPHA_ALBUM_COLUMNS, selection, selectionArgs,        
                KEY_ALBUM, null, sortOrder);
    }    

    /**
     * One row per gpartist value, counting distinct artists in it.
     */
    public Cursor getArtistAlphas(final String selection,
                                 final String[] selectionArgs, final String sortOrder) {
        final String tableName = GroupUtils.isGetDownloadedItem(selectionArgs) ? TABLE_NAME
                        : TABLE_VIEW;
        return db.query(tableName, MUISC_ARTIST_ALPHA_COLUMNS, selection, selectionArgs,        
                KEY_GROUPARTIST, null, sortOrder);
    }
            
    /**
     * One row per artist, counting the distinct albums that artist appears on.
     */
    public Cursor getAlphaArtists(final String selection, 
                                  final String[] selectionArgs, final String sortOrder) { 
        final String tableName = GroupUtils.isGetDownloadedItem(selectionArgs) ? TABLE_NAME
                        : TABLE_VIEW;
        return db.query(tableName, MUISC_ALPHA_ARTIST_COLUMNS, selection, selectionArgs,        
                KEY_ARTIST, null, sortOrder);
    }
    
    /**
     * One row per album, counting all matching rows. The caller's selection decides which rows,
     * for example one artist's songs.
     */
    public Cursor getArtistAlbum(final String selection, 
                                 final String[] selectionArgs, final String sortOrder) { 
        final String tableName = GroupUtils.isGetDownloadedItem(selectionArgs) ? TABLE_NAME
                        : TABLE_VIEW;
        return db.query(tableName, MUSIC_ARTIST_ALBUM_COLUMNS, selection, selectionArgs,        
                KEY_ALBUM, null, sortOrder);
    }
}
