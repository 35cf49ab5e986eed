/*
 * Describes the "file" table: its column names, the SQL type each is created with, the type
 * strings stored in it, and the content URI that MediaDataProvider maps to it. The constructor
 * hands these to BaseContentProviderAdapter, which builds CREATE TABLE from COLUMN_TO_TYPE, uses
 * COLUMNS when a query has no projection, and forms row URIs from insert ids.
 */
package com.arcsoft.hitachi.provider;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class LocalFileDBAdapter extends BaseContentProviderAdapter {

    // DB table name
    private static final String TABLE_NAME = LocalFileDBAdapter.PATH;
    /**
     * Serves as both the table name and the URI path, so renaming it changes both. Being a
     * compile-time constant, it is already set when TABLE_NAME above reads it.
     */
    public static final String PATH = "file";

    // DB column names
    public static final String KEY_ROWID = "_id";
    public static final String KEY_DATA = "_data";//column data is the path of file
    public static final String KEY_TITLE = "title";
    public static final String KEY_FILE_SIZE = "size";
    /**
     * LocalFileManager stores this value in seconds.
     */
    public static final String KEY_DATE_ADDED = "date_added";//modify file time
    public static final String KEY_MIME_TYPE = "mime_type";
    public static final String KEY_LOCAL = "local";

    /**
     * App-defined labels written into mime_type; getFileMimeType never returns MOV.
     */
    public static class MIME_TYPE{
        public static final String DOC = "file/doc";
        public static final String XLS = "file/xls";
        public static final String PPT = "file/ppt";
        public static final String PDF = "file/pdf";
        public static final String TXT = "file/txt";
        public static final String MOV = "video/mov";
    }

    public static final Uri CONTENT_URI = Uri.parse(MediaDataProvider.SCHEME +
            MediaDataProvider.AUTHORITY + "/" + PATH);

    // column of DB table
    private static final String[] COLUMNS = {
            KEY_ROWID,
            KEY_DATA,
            KEY_TITLE,
            KEY_FILE_SIZE,
            KEY_DATE_ADDED,
            KEY_MIME_TYPE,
            KEY_LOCAL};

    // DB table column and data type
    private static final String[][] COLUMN_TO_TYPE = new String[][] {
            {KEY_ROWID, "INTEGER PRIMARY KEY"},
            {KEY_DATA, "TEXT"},
            {KEY_TITLE, "TEXT"},
            {KEY_FILE_SIZE, "INTEGER"},
            {KEY_DATE_ADDED, "INTEGER"},
            {KEY_MIME_TYPE, "TEXT"},
            {KEY_LOCAL, "TEXT"}};


    public LocalFileDBAdapter(SQLiteDatabase database) {
        super(database, TABLE_NAME, COLUMNS, COLUMN_TO_TYPE, CONTENT_URI);
    }


}
