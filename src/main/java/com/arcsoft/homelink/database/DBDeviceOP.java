/*
 * Maintains the peer table through the link data provider. A P2P device row stores its own id in
 * both devid and p2pdevid. Each DMS row stores its own id in devid and its P2P parent's id in
 * p2pdevid. So reads and deletes keyed by p2pdevid reach a P2P device together with the DMS rows
 * under it.
 */
package com.arcsoft.homelink.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.arcsoft.engine.data.PeerMessage;
import com.arcsoft.homelink.LinkDataProvider;
import com.arcsoft.homelink.dbhelper.LinkServerDataHelper;
import com.arcsoft.homelink.entity.ExPeerDevInfo;

import java.util.ArrayList;
import java.util.List;

public class DBDeviceOP {

    /**
     * Projection for getDevsInP2P, whose result is read by column index 0, so devid must stay
     * first.
     */
    private static final String DevIDColumns[] = {
            PeerEntry.Columns.DEVFLAG
    };
    private static final String dmsColumns[] = {
            PeerEntry.Columns.DEVFLAG
    };

    public static void clearAllDevices(Context ctx) {
        ctx.getContentResolver().delete(LinkDataProvider.PEERS_URI, null, null);
    }

    /**
     * Adds the row only once: if isExist finds a row for devId, nothing is written and the stored
     * name, location and platform stay as they were.
     */
    public static void insertP2PDevice(Context ctx, ExPeerDevInfo devInfo) {
        if (isExist(ctx, devInfo.devId)) {
            return;
        }
        ContentValues devContentVal = new ContentValues();
        devContentVal.put(PeerEntry.Columns.DEVFLAG, devInfo.devId);
        devContentVal.put(PeerEntry.Columns.TYPE, PeerEntry.PeerType.Type_P2P);
        devContentVal.put(PeerEntry.Columns.NAME, devInfo.devName);
        devContentVal.put(PeerEntry.Columns.LOCATION, devInfo.devLocation);
        devContentVal.put(PeerEntry.Columns.P2PDEVID, devInfo.devId);
        devContentVal.put(PeerEntry.Columns.PLATFORM, devInfo.platform);
        ctx.getContentResolver().insert(LinkDataProvider.PEERS_URI, devContentVal);
    }

    /**
     * Returns true when the server-info lookup yields a cursor with at least one row; a null or
     * empty cursor means absent. The finally block closes the cursor even if moveToFirst throws.
     */
    private static boolean isExist(Context context, String p2pDevID){
        boolean rets = false;
        Cursor cur = null;
        try{
            cur = LinkServerDataHelper.getServerInfo(context,p2pDevID);
            if(cur != null && cur.moveToFirst()){
                rets = true;
            }
        }finally {
            if(cur != null){
                cur.close();
            }
        }
        return rets;
    }

    /**
     * Returns the devid of every row whose p2pdevid matches, in no set order. The P2P device's own
     * id is included, since its row matches itself, and the list is empty, not null, when nothing
     * matches.
     */
    public static List<String> getDevsInP2P(Context ctx, String p2pDevID) {
        List<String> rets = new ArrayList<String>();
        Cursor devCursor = null;
        try {
            String params[] = {
                p2pDevID
            };
            devCursor = ctx.getContentResolver().query(LinkDataProvider.PEERS_URI,
                    DevIDColumns, PeerEntry.Columns.P2PDEVID + "=?", params, null);
            if (devCursor != null) {
                while (devCursor.moveToNext()) {
                    String dmsDevID = devCursor.getString(0);
                    rets.add(dmsDevID);
                }
            }
        } finally {
            if (devCursor != null) {
                devCursor.close();
            }
        }
        return rets;
    }

    /**
     * Removes the P2P device row and every DMS row under it, since all of them carry p2pDevID in
     * p2pdevid.
     */
    public static void removeP2PDevice(Context ctx, String p2pDevID) {
        String params[] = {
            p2pDevID
        };
        ctx.getContentResolver().delete(LinkDataProvider.PEERS_URI,
                PeerEntry.Columns.P2PDEVID + "=?", params);
    }

    /**
     * Keeps the P2P row and deletes only its DMS rows: for id "A", rows with p2pdevid "A" are
     * removed unless their devid is also "A".
     */
    public static void deleteP2PDMSDevs(Context ctx, String p2pDevID) {
        String params[] = {
                p2pDevID, p2pDevID
        };
        ctx.getContentResolver().delete(LinkDataProvider.PEERS_URI,
                PeerEntry.Columns.P2PDEVID + "=? AND " + PeerEntry.Columns.DEVFLAG + " <> ?", params);
    }

    /**
     * A null or empty list writes nothing. Unlike insertP2PDevice, no check for existing rows is
     * made before the bulk insert.
     */
    public static void insertDMSDevices(Context ctx, String p2pDevID, List<PeerMessage.PeerDevInfo> devs) {
        if (devs == null || devs.size() == 0) {
            return;
        }
        ContentValues[] insertContentVals = new ContentValues[devs.size()];
        final int devCount = devs.size();
        for (int i = 0; i < devCount; i++) {
            insertContentVals[i] = fillDMSDevice(p2pDevID, devs.get(i));
        }
        ctx.getContentResolver().bulkInsert(LinkDataProvider.PEERS_URI, insertContentVals);
    }

    public static void deleteDmsDevices(Context ctx, String dmsID) {
        String[] params = {
            dmsID
        };
        ctx.getContentResolver()
                .delete(LinkDataProvider.PEERS_URI, PeerEntry.Columns.DEVFLAG + "=?", params);
    }

    /**
     * Selects devid for rows under p2pDevID whose devid is one of the listed ids. For devices "x"
     * and "y" the selection is "(devid=? or devid=?) AND p2pdevid=?" with parameters {"x", "y",
     * p2pDevID}. The caller must close the cursor.
     */
    private static Cursor getExistDMSIDs(Context ctx, String p2pDevID, List<PeerMessage.PeerDevInfo> devs) {
        StringBuilder queryStrBuilder = new StringBuilder();
        queryStrBuilder.append("(");
        final int devCount = devs.size();
        // One slot per device id, plus a last slot for the p2pdevid parameter.
        String[] params = new String[devCount + 1];
        for (int i = 0; i < devCount; i++) {
            queryStrBuilder.append(PeerEntry.Columns.DEVFLAG + "=?");
            if (i < devCount - 1) {
                queryStrBuilder.append(" or ");
            }
            params[i] = devs.get(i).devId;
        }
        queryStrBuilder.append(")").append(" AND ")
                .append(PeerEntry.Columns.P2PDEVID + "=?");
        String queryStr = queryStrBuilder.toString();
        params[devCount] = p2pDevID;
        Cursor rets = ctx.getContentResolver().query(LinkDataProvider.PEERS_URI, dmsColumns,
                queryStr, params, null);
        return rets;
    }

    /**
     * Builds a DMS row: devid is the DMS device's own id, p2pdevid links it to its P2P parent, and
     * platform is always stored as 101.
     */
    private static ContentValues fillDMSDevice(String p2pDevID, PeerMessage.PeerDevInfo devInfo) {
        ContentValues devContentVal = new ContentValues();
        devContentVal.put(PeerEntry.Columns.DEVFLAG, devInfo.devId);
        devContentVal.put(PeerEntry.Columns.TYPE, PeerEntry.PeerType.Type_DMS);
        devContentVal.put(PeerEntry.Columns.NAME, devInfo.devName);
        devContentVal.put(PeerEntry.Columns.LOCATION, devInfo.devLocation);
        devContentVal.put(PeerEntry.Columns.P2PDEVID, p2pDevID);
        devContentVal.put(PeerEntry.Columns.PLATFORM, 101);
        return devContentVal;
    }

}
