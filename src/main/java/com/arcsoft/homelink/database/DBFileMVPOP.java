/*
 * Mirrors the media lists reported by DMS devices into the mvp table through the link data
 * provider. insertDMSMVPs looks up which reported files are already stored for the device and
 * type, matched on path and edit time. It stamps matches with the new timestamp in one batch
 * update and bulk-inserts the rest. removeExpiredItems with that same timestamp then drops the
 * rows the sync did not touch.
 */
package com.arcsoft.homelink.database;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.arcsoft.engine.data.PeerMessage;
import com.arcsoft.homelink.LinkDataProvider;
import com.arcsoft.homerun.commondef.GroupOPUtils;
import com.arcsoft.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBFileMVPOP {

    /**
     * getExistMVPs reads this projection by position: index 1 is path and index 2 is edit time, so
     * the order must stay.
     */
    private static final String mvpColumns[] = {
            "_id",
            MVPEntry.Columns.PATH,
            MVPEntry.Columns.EDITTIME,
    };

    // SQLite's default host parameter limit is 999; getMVPs binds two more besides the paths.
    private static final int MAX_PATHS_PER_QUERY = 999 - 2;

    public static void clearAll(Context ctx) {
        ctx.getContentResolver().delete(LinkDataProvider.MVPS_URI, null, null);
    }

    /**
     * Deletes rows for the device and media type whose timestamp is below ts and returns how many
     * went. Rows that insertDMSMVPs stamped or inserted with ts are kept.
     */
    public static int removeExpiredItems(Context ctx, String dmsID, int mvpType, long ts){
        String params[] = {
            dmsID,
            "" + mvpType,
            "" + ts
        };
        int retvalue = ctx.getContentResolver().delete(LinkDataProvider.MVPS_URI,
                MVPEntry.Columns.SYNC_DEVID + "=? AND " + MVPEntry.Columns.MVPTYPE
                        + "=? AND " + MVPEntry.Columns.TIMESTAMP + " <?", params);

        return retvalue;
    }

    /**
     * Returns true only when new rows were bulk-inserted; a list made only of known files is
     * updated in place and yields false. A stored path whose edit time differs is no match, so the
     * file is inserted again as a new row, and the old row keeps its older timestamp.
     */
    public static boolean insertDMSMVPs(Context ctx, String dmsDevID, int mvpType,
                                        List<PeerMessage.PeerMVPInfo> mvpList, long timestamp) {
        ArrayList<ContentValues> mvpValueList = new ArrayList<ContentValues>();
        ArrayList<ContentProviderOperation> mvpUpdateList = new ArrayList<ContentProviderOperation>();
        Map<String,Long> curExistMVPs = getExistMVPs(ctx, dmsDevID, mvpType, mvpList);
        final int mvpCount = mvpList.size();
        for (int i = 0; i < mvpCount; i++) {
            PeerMessage.PeerMVPInfo curMvpInfo = mvpList.get(i);
            if (!isExist(curMvpInfo, curExistMVPs)) {
                mvpValueList.add(fillMVPFile(dmsDevID, curMvpInfo, timestamp));
            } else {
                //update timestamp
                mvpUpdateList.add(updateVideo(dmsDevID,curMvpInfo,timestamp));
            }
        }
        // A failing batch is only logged, so the inserts below still run and the return value does
        // not reflect the failure.
        if(mvpUpdateList.size() > 0){
            try {
                ctx.getContentResolver().applyBatch("com.arcsoft.provider.linkdata", mvpUpdateList);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        boolean rets = false;
        if (mvpValueList.size() > 0) {
            ContentValues[] mvpContentVals = new ContentValues[mvpValueList.size()];
            mvpValueList.toArray(mvpContentVals);
            // Any media type other than music or video gets the letter "p".
            String typeStr = null;
            if(mvpType == MVPEntry.Type.Type_Music){
                typeStr = "m";
            }
            else if(mvpType == MVPEntry.Type.Type_Video){
                typeStr = "v";
            }
            else{
                typeStr = "p";
            }
            // insert URI carries the device id followed by a one-letter media type
            Uri baseUri = Uri.withAppendedPath(LinkDataProvider.MVPS_URI, Uri.encode(dmsDevID + typeStr));
            ctx.getContentResolver().bulkInsert(baseUri, mvpContentVals);
            rets = true;
        }
        return rets;
    }

    private static boolean isExist(PeerMessage.PeerMVPInfo mvpInfo, Map<String, Long> curExistMVPs) {
        // A missing path gives null and counts as new. A stored path counts as existing only when
        // its edit time equals the reported one.
        Long rets = curExistMVPs.get(mvpInfo.peerFileInfo.fullPath);
        return (rets != null && rets == mvpInfo.peerFileInfo.editTime);
    }

    /**
     * Builds a map from stored path to edit time; a path stored twice keeps the edit time of the
     * last row read.
     */
    private static Map<String, Long> getExistMVPs(Context ctx, String dmsDevID, int mvpType, List<PeerMessage.PeerMVPInfo> mvpList) {
        Map<String, Long> rets = null;
        Cursor cur = null;
        try {
            rets = new HashMap<String, Long>();
            final int mvpCount = mvpList.size();
            // Paths are queried in chunks of MAX_PATHS_PER_QUERY. For 2000 items the chunks start
            // at 0, 997 and 1994, and the last one covers 6 items.
            for (int start = 0; start < mvpCount; start += MAX_PATHS_PER_QUERY) {
                cur = getMVPs(ctx, dmsDevID, mvpType,
                        mvpList.subList(start, Math.min(start + MAX_PATHS_PER_QUERY, mvpCount)));
                while (cur.moveToNext()) {
                    String path = cur.getString(1);
                    Long editTime = cur.getLong(2);
                    rets.put(path, editTime);
                }
                // Each chunk's cursor is closed and cleared at once, so finally only closes a
                // cursor left open when a query or read throws.
                cur.close();
                cur = null;
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return rets;
    }

    /**
     * For two files the selection is "(path=? or path=?) AND synDevID=? AND mvptype=?" with
     * parameters {path1, path2, dmsDevID, type as text}. The caller closes the returned cursor.
     */
    private static Cursor getMVPs(Context ctx, String dmsDevID, int mvpType, List<PeerMessage.PeerMVPInfo> mvpList) {
        StringBuilder queryStrBuilder = new StringBuilder();
        queryStrBuilder.append("(");
        final int mvpCount = mvpList.size();
        String[] params = new String[mvpCount + 2];
        for (int i = 0; i < mvpCount; i++) {
            queryStrBuilder.append(MVPEntry.Columns.PATH + "=?");
            if (i < mvpCount - 1) {
                queryStrBuilder.append(" or ");
            }
            params[i] = mvpList.get(i).peerFileInfo.fullPath;
        }
        queryStrBuilder.append(")")
                .append(" AND ").append(MVPEntry.Columns.SYNC_DEVID + "=?")
                .append(" AND ").append(MVPEntry.Columns.MVPTYPE + "=?");
        String queryStr = queryStrBuilder.toString();
        params[mvpCount] = dmsDevID;
        params[mvpCount + 1] = "" + mvpType;
        Cursor rets = ctx.getContentResolver().query(LinkDataProvider.MVPS_URI, mvpColumns,
                queryStr, params,
                MVPEntry.Columns.NAME + " ASC");
        return rets;
    }

    /**
     * The mvptype column takes the file's own type, not the type passed to insertDMSMVPs. The
     * group columns come from GroupOPUtils for album, artist and file name.
     */
    private static ContentValues fillMVPFile(String dmsDevID, PeerMessage.PeerMVPInfo mvpFile, long ts) {
        ContentValues mvpContentVal = new ContentValues();
        mvpContentVal.put(MVPEntry.Columns.SYNC_DEVID, dmsDevID);
        mvpContentVal.put(MVPEntry.Columns.ARTIST, mvpFile.artist);
        mvpContentVal.put(MVPEntry.Columns.ALBUM, mvpFile.album);
        mvpContentVal.put(MVPEntry.Columns.DURATION, mvpFile.nDuration);
        mvpContentVal.put(MVPEntry.Columns.CREATETIME, mvpFile.nCreateTime);
        mvpContentVal.put(MVPEntry.Columns.EDITTIME, mvpFile.peerFileInfo.editTime);
        mvpContentVal.put(MVPEntry.Columns.MVPTYPE, mvpFile.mvpType);
        mvpContentVal.put(MVPEntry.Columns.WIDTH, mvpFile.width);
        mvpContentVal.put(MVPEntry.Columns.HEIGHT, mvpFile.height);
        mvpContentVal.put(MVPEntry.Columns.SIZE, mvpFile.peerFileInfo.llSize);
        mvpContentVal.put(MVPEntry.Columns.NAME, mvpFile.peerFileInfo.fileName);
        mvpContentVal.put(MVPEntry.Columns.PATH, mvpFile.peerFileInfo.fullPath);
        mvpContentVal.put(MVPEntry.Columns.ALBUMGP, GroupOPUtils.getGroupName(mvpFile.album));
        mvpContentVal.put(MVPEntry.Columns.ARTISTGP, GroupOPUtils.getGroupName(mvpFile.artist));
        mvpContentVal.put(MVPEntry.Columns.NAMEGP, GroupOPUtils.getGroupName(mvpFile.peerFileInfo.fileName));
        mvpContentVal.put(MVPEntry.Columns.MIMETYPE, getMIMEType(mvpFile.peerFileInfo.fullPath));
        mvpContentVal.put(MVPEntry.Columns.TIMESTAMP, ts);
        return mvpContentVal;
    }

    /**
     * The extension is the text after the last dot, so "/music/a.mp3" gives "mp3". A path with no
     * dot passes the whole path, because lastIndexOf returns -1.
     */
    private static String getMIMEType(String path) {
        int xpos = path.lastIndexOf(".");
        String ext = path.substring(xpos + 1);
        String mimeType = CommonUtils.getMimeType(ext);
        return mimeType;
    }

    /**
     * Builds an update that rewrites only the timestamp, passed as text, for the row matching the
     * device, the file's own media type and its path.
     */
    private static ContentProviderOperation updateVideo(String dmsID, PeerMessage.PeerMVPInfo mvpFile, long ts)
    {
        String params[] = {
          dmsID,
          "" + mvpFile.mvpType,
          mvpFile.peerFileInfo.fullPath
        };
        ContentProviderOperation.Builder updateBuilder = ContentProviderOperation.newUpdate(LinkDataProvider.MVPS_URI);
        updateBuilder.withSelection(MVPEntry.Columns.SYNC_DEVID + "=? AND " + MVPEntry.Columns.MVPTYPE
                + "=? AND " + MVPEntry.Columns.PATH + " =?", params);
        updateBuilder.withValue(MVPEntry.Columns.TIMESTAMP, "" + ts);
        return updateBuilder.build();
    }
}
