/*
 * Looks up the stored media record for one path on one sync device in the MVPS content table and
 * copies its columns into a new PeerMessage.PeerMVPInfo. Each read uses an index from
 * FileInfoColumnsIndex, so that interface and FileInfoColumns must change together. The result is
 * null when the query returns no cursor or no row, and the cursor is closed on every path.
 */
package com.arcsoft.homelink.dbhelper;

import android.content.Context;
import android.database.Cursor;

import com.arcsoft.engine.data.PeerMessage;
import com.arcsoft.homelink.LinkDataProvider;

public class InnerMVPDataHelper {
    /**
     * The order of this projection is significant because values are read by position; for
     * example, "name" at position 1 is read through NAME = 1.
     */
    private static final String[] FileInfoColumns = {
        "path",
        "name",
        "fsize",
        "edittime",
        "artist",
        "album",
        "duration",
        "createtime",
        "mvptype",
        "width",
        "height"
    };

    // Positions of the entries in FileInfoColumns
    private interface FileInfoColumnsIndex {
        int PATH = 0;
        int NAME = 1;
        int SIZE = 2;
        int DATE_MODIFIED = 3;
        int ARTIST = 4;
        int ALBUM = 5;
        int DURATION = 6;
        int DATE_ADDED = 7;
        int MVP_TYPE = 8;
        int WIDTH = 9;
        int HEIGHT = 10;
    }

    /**
     * Only the first matching row is read if several share the path and device. Exceptions from
     * the query or the getters still propagate after the cursor is closed.
     */
    public static PeerMessage.PeerMVPInfo loadMVPInfo(Context ctx, String devID, String filePath) {
        Cursor item = null;
        PeerMessage.PeerMVPInfo result = null;
        try {
            // The arguments bind in the order of the placeholders: filePath to path=? and then
            // devID to synDevID=?.
            String[] args = new String[]{filePath, devID};
            String where = "path=? AND synDevID=?";
            item = ctx.getContentResolver().query(LinkDataProvider.MVPS_URI, FileInfoColumns, where,
                                                  args, null);
            if (item != null && item.moveToFirst()) {
                result = new PeerMessage.PeerMVPInfo();
                PeerMessage.PeerFileInfo fileInfo = result.peerFileInfo;
                fileInfo.bFile = 1;
                // fullPath is taken from the argument, which equals the matched path column.
                fileInfo.fullPath = filePath;
                fileInfo.fileName = item.getString(FileInfoColumnsIndex.NAME);
                fileInfo.llSize = item.getLong(FileInfoColumnsIndex.SIZE);
                fileInfo.editTime = item.getLong(FileInfoColumnsIndex.DATE_MODIFIED);
                result.artist = item.getString(FileInfoColumnsIndex.ARTIST);
                result.album = item.getString(FileInfoColumnsIndex.ALBUM);
                result.nDuration = item.getInt(FileInfoColumnsIndex.DURATION);
                result.nCreateTime = item.getInt(FileInfoColumnsIndex.DATE_ADDED);
                result.mvpType = item.getInt(FileInfoColumnsIndex.MVP_TYPE);
                result.width = item.getInt(FileInfoColumnsIndex.WIDTH);
                result.height = item.getInt(FileInfoColumnsIndex.HEIGHT);
            }
        } finally {
            if (item != null) {
                item.close();
            }
        }
        return result;
    }
}
