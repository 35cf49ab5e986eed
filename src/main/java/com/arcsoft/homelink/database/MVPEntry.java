/*
 * Declares the mvp table, one row per media file reported by a DMS device. SCHEMA is built from
 * this class and is what ManagerDBHelper uses to create and drop the table.
 */
package com.arcsoft.homelink.database;

import com.arcsoft.homerun.commondef.Entry;
import com.arcsoft.homerun.commondef.EntrySchema;

@Entry.Table("mvp")
public class MVPEntry extends Entry {
    public static final EntrySchema SCHEMA = new EntrySchema(MVPEntry.class);

    /**
     * Values of the mvptype column. For its insert URI, insertDMSMVPs turns music into "m", video
     * into "v" and anything else into "p".
     */
    public static final class Type{
        public static final int Type_Video = 0;
        public static final int Type_Music = 1;
        public static final int Type_Photo = 2;
    }

    public static final class Columns{
        public static final String SYNC_DEVID = "synDevID";
        public static final String ALBUM = "album";
        public static final String ARTIST = "artist";
        public static final String DURATION = "duration";
        public static final String CREATETIME = "createtime";
        public static final String EDITTIME = "edittime";
        public static final String MVPTYPE = "mvptype";
        public static final String WIDTH = "width";
        public static final String HEIGHT = "height";
        public static final String SIZE = "fsize";
        public static final String NAME = "name";
        public static final String PATH = "path";
        public static final String ALBUMGP = "gpalbum";
        public static final String ARTISTGP = "gpartist";
        public static final String NAMEGP = "gpname";
        public static final String MIMETYPE = "mimetype";
        public static final String TIMESTAMP = "timestamp";
    }

    @Column(Columns.SYNC_DEVID)
    public String syncDevID;

    @Column(Columns.ALBUM)
    public String album;

    @Column(Columns.ARTIST)
    public String artist;

    @Column(Columns.DURATION)
    public int duration;

    @Column(Columns.CREATETIME)
    public long createtime;

    /**
     * Compared with a reported file's edit time to choose between inserting a new row and updating
     * the timestamp of an existing one.
     */
    @Column(Columns.EDITTIME)
    public long edittime;

    @Column(Columns.WIDTH)
    public int width;

    @Column(Columns.HEIGHT)
    public int height;

    @Column(Columns.MVPTYPE)
    public int mvpType;

    @Column(Columns.SIZE)
    public long fsize;

    @Column(Columns.NAME)
    public String name;

    @Column(Columns.PATH)
    public String path;

    @Column(Columns.ALBUMGP)
    public String gpalbum;

    @Column(Columns.ARTISTGP)
    public String gpartist;

    @Column(Columns.NAMEGP)
    public String gpname;

    @Column(Columns.MIMETYPE)
    public String mimeType;

    /**
     * Sync stamp; removeExpiredItems deletes a device's rows of one type whose value is below a
     * given one.
     */
    @Column(Columns.TIMESTAMP)
    public long timestamp;
}
