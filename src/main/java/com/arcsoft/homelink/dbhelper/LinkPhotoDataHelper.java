/*
 * Builds the photo browse queries on the MVPS content table, each bound to mvptype "2" and one
 * synDevID, and returns the open cursor for the caller to close. getPhotoDates lists month groups
 * derived from createtime, and getDatePhotos lists the photos in one of those months. getPhotos
 * and getPhotoInfo return all photos, or only those at one path.
 */
package com.arcsoft.homelink.dbhelper;

import android.content.Context;
import android.database.Cursor;

import com.arcsoft.homelink.LinkDataProvider;

public class LinkPhotoDataHelper {
    /**
     * Newest photos come first, and _id breaks ties between photos with the same createtime so the
     * order is repeatable.
     */
    private static final String DEFAULT_PHOTO_ORDER = "createtime DESC,_id ASC";

    /**
     * Groups with a month label sort ahead of any group whose label is null (no createtime),
     * because SQLite puts nulls last in DESC. Among labelled months, later createtime comes first.
     */
    private static final String dateAlphaOrder = "length(gpdate) DESC,createtime DESC";
    /**
     * Reads createtime as Unix seconds and formats it in the local time zone of the process
     * running the query as a four-digit year, a dash and a two-digit month. Photos from the same
     * local month therefore share one label.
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
        "edittime as idkey"
    };

    private static final String[] PhotoColumns = {
        "_id",
        "name",
        "3 as itemtype",
        "path",
        "edittime as idkey",
        "path as thumbpath",
        "createtime",
        "2 as svrtype",
        "synDevID",
        "1 as timestamp",
        "fsize",
        "mimetype",
        "' ' as profile"
    };

    public static Cursor getPhotoDates(Context context, String serverID) {
        Cursor item = null;
        String[] args = new String[]{"2", serverID};
        String where = "mvptype=? AND synDevID=? GROUP BY gpdate";
        item = context.getContentResolver().query(
                LinkDataProvider.MVPS_URI, dateAlphaColumns, where, args, dateAlphaOrder);
        return item;
    }

    public static Cursor getDatePhotos(Context context, String serverID, String dateAlphaName) {
        Cursor item = null;
        String[] args = new String[]{"2", serverID, dateAlphaName};
        // The expression is repeated instead of using the gpdate alias, so dateAlphaName must be a
        // gpdate value from getPhotoDates to match.
        String where = "mvptype=? AND synDevID=? AND " + dateAlphaColumnName + "=?";
        item = context.getContentResolver().query(
                LinkDataProvider.MVPS_URI, PhotoColumns, where, args, DEFAULT_PHOTO_ORDER);
        return item;
    }

    public static Cursor getPhotos(Context context, String serverID) {
        Cursor item = null;
        String[] args = new String[]{"2", serverID};
        String where = "mvptype=? AND synDevID=?";
        item = context.getContentResolver().query(
                LinkDataProvider.MVPS_URI, PhotoColumns, where, args, DEFAULT_PHOTO_ORDER);
        return item;
    }

    public static Cursor getPhotoInfo(Context context, String serverID, String filePath) {
        Cursor item = null;
        String[] args = new String[]{"2", serverID, filePath};
        String where = "mvptype=? AND synDevID=? AND path=?";
        item = context.getContentResolver().query(
                LinkDataProvider.MVPS_URI, PhotoColumns, where, args, DEFAULT_PHOTO_ORDER);
        return item;
    }
}
