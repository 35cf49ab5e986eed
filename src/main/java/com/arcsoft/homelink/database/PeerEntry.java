/*
 * Declares the peer table, holding P2P and DMS device rows; SCHEMA is built from this class for
 * ManagerDBHelper.
 */
package com.arcsoft.homelink.database;

import com.arcsoft.homerun.commondef.Entry;
import com.arcsoft.homerun.commondef.EntrySchema;

@Entry.Table("peer")
public class PeerEntry extends Entry {
    public static final EntrySchema SCHEMA = new EntrySchema(PeerEntry.class);

    /**
     * Values of devtype: DBDeviceOP writes 1 for a P2P device and 2 for a DMS device.
     */
    public static final class PeerType {
        public static final int Type_P2P = 1;
        public static final int Type_DMS = 2;
    }

    public static final class Columns {
        public static final String DEVFLAG = "devid";
        public static final String TYPE = "devtype";
        public static final String NAME = "name";
        public static final String LOCATION = "location";
        /**
         * For a P2P row this equals its own devid; for a DMS row it holds the devid of the P2P
         * device it belongs to.
         */
        public static final String P2PDEVID = "p2pdevid";
        public static final String PLATFORM = "platform";
    }

    @Column(Columns.DEVFLAG)
    public String devID;

    @Column(Columns.TYPE)
    public int devType;

    @Column(Columns.NAME)
    public String name;

    @Column(Columns.LOCATION)
    public int location;

    @Column(Columns.P2PDEVID)
    public String p2pDevID;

    @Column(Columns.PLATFORM)
    public int platform;
}
