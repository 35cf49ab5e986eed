/*
 * Declares the web_history table's name, its four columns with their SQL types and its content
 * URI, and hands them with the database to BaseContentProviderAdapter through the constructor.
 */
package com.arcsoft.hitachi.provider;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class WebHistoryDBAdapter extends BaseContentProviderAdapter {

    public static final String KEY_ROWID = "_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";
    public static final String KEY_DATE_ADDED = "date_added";
    public static final String PATH = "web_history";

    private static final String TABLE_NAME = "web_history";

    private static final String[] COMLUNMS = { KEY_ROWID, KEY_TITLE, KEY_URL, KEY_DATE_ADDED };

    /**
     * Each pair maps a column to its SQL type; date_added is INTEGER because WebHistoryManager
     * stores System.currentTimeMillis() in it.
     */
    private static final String[][] COLUMN_TO_TYPE = new String[][] { { KEY_ROWID, "INTEGER PRIMARY KEY" }, { KEY_TITLE, "TEXT" }, { KEY_URL, "TEXT" },
        { KEY_DATE_ADDED, "INTEGER" } };

    public static final Uri CONTENT_URI = Uri.parse("content://com.arcsoft.hitachi.liveviewer.provider.media/" + PATH);

    public WebHistoryDBAdapter(SQLiteDatabase db) {
    	super(db, TABLE_NAME, COMLUNMS, COLUMN_TO_TYPE, CONTENT_URI);
    }

}
