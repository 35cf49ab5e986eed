/*
 * Builds the video browse queries on the MVPS content table, each bound to mvptype "0" and one
 * synDevID, and returns the open cursor for the caller to close. Videos can be browsed by local
 * creation month (getVideoDates, then getDateVideos) or by title letter group
 * (getVideoTitleAlphas, then getTitleAlphaVideos). getVideos and getVideoInfo return all videos,
 * or only those at one path. Every video-level query shares the VideoColumns projection and
 * newest-first order.
 */
package com.arcsoft.homelink.dbhelper;

import android.content.Context;
import android.database.Cursor;

import com.arcsoft.homelink.LinkDataProvider;

public class LinkVideoDataHelper {
    private static final String DEFAULT_VIDEO_ORDER = "createtime DESC,_id ASC";
    /**
     * Uses the same month ordering as the photo helper: labelled months first, and later
     * createtime first among them.
     */
    private static final String dateAlphaOrder = "length(gpdate) DESC,createtime DESC";
    /**
     * Formats createtime, read as Unix seconds, as year-month in local time, so that getDateVideos
     * can match against gpdate labels.
     */
    private static final String dateAlphaColumnName = "strftime('%Y-%m', datetime(createtime, 'unixepoch', 'localtime'))";
    private static final String[] dateAlphaColumns = {
        "_id",
        dateAlphaColumnName + " as gpdate",
        "count(*)",
        "path as thumbpath",
        "2 as svrType",
        "synDevID",
        "name",
        "edittime as idkey",
    };

    private static final String titleAlphaOrder = "length(gpname) DESC,gpname ASC";
    /**
     * Joins width and height with an "x", so a width of 1920 and a height of 1080 give
     * "1920x1080". If either value is null the whole result is null. Without an alias, the cursor
     * column is named by this expression text.
     */
    private static final String resolutionColumnName = "(width || 'x' || height)";
    /**
     * Row shape for single videos, where itemtype 2 marks video rows. genre, creator, bitrate and
     * profile are a single space on each row.
     */
    private static final String[] VideoColumns = {
        "_id",
        "name",
        "2 as itemtype",
        "path",
        "edittime as idkey",
        "path as thumbpath",
        "createtime",
        "2 as svrtype",
        "synDevID",
        "1 as timestamp",
        "fsize",
        resolutionColumnName,
        "duration",
        "' ' as genre",
        "' ' as creator",
        "' ' as bitrate",
        "mimetype",
        "' ' as profile"
    };

    /**
     * Returns one row per gpname group, where count(*) is the number of videos in the group and
     * bare columns come from a row SQLite picks.
     */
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

    public static Cursor getVideoDates(Context context, String serverID) {
        Cursor item = null;
        // Binding "0" to mvptype selects videos in every query of this helper.
        String[] args = new String[]{"0", serverID};
        String where = "mvptype=? AND synDevID=? GROUP BY gpdate";
        item = context.getContentResolver().query(
                LinkDataProvider.MVPS_URI, dateAlphaColumns, where, args, dateAlphaOrder);
        return item;
    }

    public static Cursor getDateVideos(Context context, String serverID, String dateAlphaName) {
        Cursor item = null;
        String[] args = new String[]{"0", serverID, dateAlphaName};
        // dateAlphaName must be a gpdate value from getVideoDates, because this filter repeats the
        // same expression.
        String where = "mvptype=? AND synDevID=? AND " + dateAlphaColumnName + "=?";
        item = context.getContentResolver().query(
                LinkDataProvider.MVPS_URI, VideoColumns, where, args, DEFAULT_VIDEO_ORDER);
        return item;
    }

    public static Cursor getVideoTitleAlphas(Context context, String serverID) {
        Cursor item = null;
        String[] args = new String[]{"0", serverID};
        String where = "mvptype=? AND synDevID=? GROUP BY gpname";
        item = context.getContentResolver().query(
                LinkDataProvider.MVPS_URI, titleAlphaColumns, where, args, titleAlphaOrder);
        return item;
    }

    public static Cursor getTitleAlphaVideos(Context context, String serverID, String titleAlphaName) {
        Cursor item = null;
        String[] args = new String[]{"0", serverID, titleAlphaName};
        // Unlike the song lists, videos in a title group are sorted newest first by createtime,
        // not by name.
        String where = "mvptype=? AND synDevID=? AND gpname=?";
        item = context.getContentResolver().query(
                LinkDataProvider.MVPS_URI, VideoColumns, where, args, DEFAULT_VIDEO_ORDER);
        return item;
    }

    public static Cursor getVideos(Context context, String serverID) {
        Cursor item = null;
        String[] args = new String[]{"0", serverID};
        String where = "mvptype=? AND synDevID=?";
        item = context.getContentResolver().query(
                LinkDataProvider.MVPS_URI, VideoColumns, where, args, DEFAULT_VIDEO_ORDER);
        return item;
    }

    public static Cursor getVideoInfo(Context context, String serverID, String filePath) {
        Cursor item = null;
        String[] args = new String[]{"0", serverID, filePath};
        // Normally this returns one row; rows that share the path and device come back newest
        // first.
        String where = "mvptype=? AND synDevID=? AND path=?";
        item = context.getContentResolver().query(
                LinkDataProvider.MVPS_URI, VideoColumns, where, args, DEFAULT_VIDEO_ORDER);
        return item;
    }
}
