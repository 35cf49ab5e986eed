/*
 * Declares the schema of the "web_bookmark" table for BaseContentProviderAdapter: its content URI,
 * column list and SQL types, passed to the base class on construction. The KEY_ constants name the
 * same columns for callers. _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so under SQLite
 * rules the id of a deleted highest row can be given out again, unlike in the profile table.
 */
package com.arcsoft.hitachi.provider;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class WebBookmarkDBAdapter extends BaseContentProviderAdapter {
    public static final String PATH = "web_bookmark";
    public static final Uri CONTENT_URI;
    public static final String KEY_ROWID = "_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";
    public static final String KEY_DATE_ADDED = "date_added";
    
    private static final String[] COLUMNS = new String[]{"_id", "title", "url", "date_added"};
    private static final String TABLE_NAME = "web_bookmark";
    private static final String[][] COLUMN_TO_TYPE;
    
    static {
        CONTENT_URI = Uri.parse("content://" + "com.arcsoft.hitachi.liveviewer.provider.media" + "/" + "web_bookmark");
        
        COLUMN_TO_TYPE = new String[][] {{"_id", "INTEGER PRIMARY KEY"},
                {"title", "TEXT"},
                {"url", "TEXT"},
                {"date_added", "INTEGER"},
                };
    }
    
    public WebBookmarkDBAdapter(SQLiteDatabase db) {
        super(db, TABLE_NAME, COLUMNS, COLUMN_TO_TYPE, CONTENT_URI);
    }
}
