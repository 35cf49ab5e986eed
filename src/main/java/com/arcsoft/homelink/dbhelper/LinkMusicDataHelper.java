/*
 * Serves the music browse screens from the MVPS content table. Each method runs one query
 * restricted to mvptype "1" and the given synDevID, then hands the open cursor to the caller, who
 * must close it. Browsing runs in levels: a letter-group list (gpalbum, gpartist or gpname)
 * narrows to the albums or artists in that group, and then to songs. getMusicInfo fetches one song
 * by path. Grouped queries carry GROUP BY inside the selection string, so they depend on the
 * provider placing that selection last in its WHERE text, ahead of the sort order.
 */
package com.arcsoft.homelink.dbhelper;

import android.content.Context;
import android.database.Cursor;

import com.arcsoft.homelink.LinkDataProvider;

public class LinkMusicDataHelper {
    /**
     * upper() compares ASCII letters without regard to case, so "abc" and "ABC" sort side by side
     * instead of all capitals coming first.
     */
    private static final String DEFAULT_MUSIC_ORDER = "upper(name) ASC";
    private static final String albumOrder = "upper(album) ASC";
    /**
     * Longer group keys come first, then keys of equal length sort alphabetically, so "AB"
     * precedes "A", which precedes "B".
     */
    private static final String linkAlphaOrder = "length(gpalbum) DESC,gpalbum ASC";
    private static final String linkAlphaAlbumOrder = "upper(album) ASC";
    private static final String alphaArtistOrder = "upper(artist) ASC";

    /**
     * Returns one row per gpalbum group, where count(*) is the number of songs in the group. Bare
     * columns such as path, album and edittime come from a row of the group that SQLite picks, and
     * svrType is the constant 2 on every row.
     */
    private static final String[] linkAlphaColumns = {
        "_id",
        "gpalbum",
        "count(*)",
        "path as thumbpath",
        "2 as svrType",
        "synDevID",
        "album",
        "edittime as idkey"
    };

    private static final String[] linkAlphaAlbumColumns = {
        "_id",
        "album",
        "count(*)",
        "path as thumbpath",
        "2 as svrType",
        "synDevID",
        "artist",
        "edittime as idkey"
    };

    /**
     * Full row shape shared by every song-level query here. itemtype 1, svrtype 2 and timestamp 1
     * are constants, and genre and profile are a single space on each row.
     */
    private static final String[] MusicColumns = {
        "_id",
        "name",
        "1 as itemtype",
        "path",
        "edittime as idkey",
        "path as thumbpath",
        "createtime",
        "2 as svrtype",
        "synDevID",
        "duration",
        "' ' as genre",
        "album",
        "artist",
        "1 as timestamp",
        "fsize",
        "mimetype",
        "' ' as profile"
    };

    private static final String artistAlphaOrder = "length(gpartist) DESC,gpartist ASC";

    private static final String[] artistAlphaColumns = {
        "_id",
        "gpartist",
        "count(*)",
        "path as thumbpath",
        "2 as svrType",
        "synDevID",
        "artist",
        "edittime as idkey"
    };
    /**
     * count(distinct(album)) counts albums per artist, not songs, so an artist with five songs
     * spread over two albums shows 2.
     */
    private static final String[] alphaArtistColumns = {
        "_id",
        "artist",
        "count(distinct(album))",
        "path as thumbpath",
        "2 as svrType",
        "synDevID",
        "album",
        "edittime as idkey"
    };
    private static final String[] artistAlbumColumns = {
        "_id",
        "album",
        "count(*)",
        "path as thumbpath",
        "2 as svrType",
        "synDevID",
        "name",
        "edittime as idkey"
    };

    private static final String titleAlphaOrder = "length(gpname) DESC,gpname ASC";
    private static final String[] titleAlphaColumns = {
        "_id",
        "gpname",
        "count(*)",
        "path as thumbpath",
        "2 as svrType",
        "synDevID",
        "name",
        "edittime as idkey"
    };

    private static final String[] albumColumns = {
        "_id",
        "album",
        "count(*)",
        "path as thumbpath",
        "2 as svrType",
        "synDevID",
        "artist",
        "edittime as idkey"
    };

    public static Cursor getMusicAlbumAlpha(Context context, String serverID) {
        Cursor item = null;
        String[] args = new String[]{"1", serverID};
        // Binding "1" to mvptype is what limits results to music; the photo and video helpers bind
        // "2" and "0".
        String where = "mvptype=? AND synDevID=? GROUP BY gpalbum";
        item = context.getContentResolver().query(
                LinkDataProvider.MVPS_URI, linkAlphaColumns, where, args, linkAlphaOrder);
        return item;
    }

    public static Cursor getAlphaAlbums(Context context, String serverID, String alphaName) {
        Cursor item = null;
        String[] args = new String[]{"1", serverID, alphaName};
        // alphaName should be a gpalbum value returned by getMusicAlbumAlpha. The query returns
        // one row per album in that group.
        String where = "mvptype=? AND synDevID=? AND gpalbum=? GROUP BY album";
        item = context.getContentResolver().query(
                LinkDataProvider.MVPS_URI, linkAlphaAlbumColumns, where, args, linkAlphaAlbumOrder);
        return item;
    }

    public static Cursor getAlbumMusics(Context context, String serverID, String albumName) {
        Cursor item = null;
        String[] args = new String[]{"1", serverID, albumName};
        String where = "mvptype=? AND synDevID=? AND album=?";
        item = context.getContentResolver().query(
                LinkDataProvider.MVPS_URI, MusicColumns, where, args, DEFAULT_MUSIC_ORDER);
        return item;
    }

    public static Cursor getMusicArtistAlpha(Context context, String serverID) {
        Cursor item = null;
        String[] args = new String[]{"1", serverID};
        // Artist letter groups follow the same pattern as album groups: one row per gpartist, with
        // longer keys first.
        String where = "mvptype=? AND synDevID=? GROUP BY gpartist";
        item = context.getContentResolver().query(
                LinkDataProvider.MVPS_URI, artistAlphaColumns, where, args, artistAlphaOrder);
        return item;
    }

    public static Cursor getAlphaArtists(Context context, String serverID, String alphaName) {
        Cursor item = null;
        String[] args = new String[]{"1", serverID, alphaName};
        // alphaName should be a gpartist value from getMusicArtistAlpha. The query returns one row
        // per artist, with its album count.
        String where = "mvptype=? AND synDevID=? AND gpartist=? GROUP BY artist";
        item = context.getContentResolver().query(
                LinkDataProvider.MVPS_URI, alphaArtistColumns, where, args, alphaArtistOrder);
        return item;
    }

    public static Cursor getArtistAlbum(Context context, String serverID, String artistName) {
        Cursor item = null;
        String[] args = new String[]{"1", serverID, artistName};
        String where = "mvptype=? AND synDevID=? AND artist=? GROUP BY album";
        item = context.getContentResolver().query(
                LinkDataProvider.MVPS_URI, artistAlbumColumns, where, args, albumOrder);
        return item;
    }

    public static Cursor getArtistAlbumSongs(Context context, String serverID, String artistName, String albumName) {
        Cursor item = null;
        // The arguments follow the where clause order, album before artist, which is the reverse
        // of the parameter order. Swapping them would match nothing or the wrong rows.
        String[] args = new String[]{"1", serverID, albumName, artistName};
        String where = "mvptype=? AND synDevID=? AND album=? AND artist=?";
        item = context.getContentResolver().query(
                LinkDataProvider.MVPS_URI, MusicColumns, where, args, DEFAULT_MUSIC_ORDER);
        return item;
    }

    public static Cursor getArtistSongs(Context context, String serverID, String artistName) {
        Cursor item = null;
        String[] args = new String[]{"1", serverID, artistName};
        String where = "mvptype=? AND synDevID=? AND artist=?";
        item = context.getContentResolver().query(
                LinkDataProvider.MVPS_URI, MusicColumns, where, args, DEFAULT_MUSIC_ORDER);
        return item;
    }

    public static Cursor getMusicTitleAlpha(Context context, String serverID) {
        Cursor item = null;
        String[] args = new String[]{"1", serverID};
        // Title letter groups come from gpname and are sorted like the album groups.
        String where = "mvptype=? AND synDevID=? GROUP BY gpname";
        item = context.getContentResolver().query(
                LinkDataProvider.MVPS_URI, titleAlphaColumns, where, args, titleAlphaOrder);
        return item;
    }

    public static Cursor getTitleAlphaMusics(Context context, String serverID, String alphaName) {
        Cursor item = null;
        String[] args = new String[]{"1", serverID, alphaName};
        String where = "mvptype=? AND synDevID=? AND gpname=?";
        item = context.getContentResolver().query(
                LinkDataProvider.MVPS_URI, MusicColumns, where, args, DEFAULT_MUSIC_ORDER);
        return item;
    }

    /**
     * Unlike getMusicAlbumAlpha, this groups directly by album across all letter groups and sorts
     * by album name.
     */
    public static Cursor getMusicAlbums(Context context, String serverID) {
        Cursor item = null;
        String[] args = new String[]{"1", serverID};
        String where = "mvptype=? AND synDevID=? GROUP BY album";
        item = context.getContentResolver().query(
                LinkDataProvider.MVPS_URI, albumColumns, where, args, albumOrder);
        return item;
    }

    public static Cursor getMusicInfo(Context context, String serverID, String filePath) {
        Cursor item = null;
        String[] args = new String[]{"1", serverID, filePath};
        String where = "mvptype=? AND synDevID=? AND path=?";
        // Normally this returns one row; if several rows share the path and device, all of them
        // are returned in name order.
        item = context.getContentResolver().query(
                LinkDataProvider.MVPS_URI, MusicColumns, where, args, DEFAULT_MUSIC_ORDER);
        return item;
    }
}
