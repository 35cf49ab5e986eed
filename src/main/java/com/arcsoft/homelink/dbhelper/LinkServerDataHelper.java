/*
 * Queries PEERS_URI for the rows whose devid equals svrID and projects their id, devid, name and
 * p2pdevid. The caller must close the returned cursor, which may be empty.
 */
package com.arcsoft.homelink.dbhelper;

import android.content.Context;
import android.database.Cursor;

import com.arcsoft.homelink.LinkDataProvider;

public class LinkServerDataHelper {
    private static final String[] linkSvrColumns = {
        "_id",
        "devid",
        "name",
        "p2pdevid"
    };

    public static Cursor getServerInfo(Context context, String svrID) {
        Cursor item = null;
        String[] selectArgs = new String[]{svrID};
        item = context.getContentResolver().query(LinkDataProvider.PEERS_URI, linkSvrColumns, "devid=?", selectArgs, null);
        return item;
    }
}
