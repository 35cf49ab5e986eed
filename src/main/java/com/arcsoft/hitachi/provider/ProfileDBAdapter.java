/*
 * Declares the schema of the "profile" table for BaseContentProviderAdapter: its content URI,
 * column list and each column's SQL type, all passed to the base class on construction.
 * ProfileColumns names the same columns for callers such as ProfileManager, which reach the table
 * through CONTENT_URI.
 */
package com.arcsoft.hitachi.provider;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ProfileDBAdapter extends BaseContentProviderAdapter {
    public static final String PATH = "profile";
    public static final Uri CONTENT_URI;
    /**
     * _id is listed first; ProfileManager.update compares column 0 of a full-row query with a
     * profile's _id.
     */
    private static final String[] COLUMNS = new String[]{"_id", "uuid", "name", "device", "ip_addr", "present_pwd", "control_pwd", "serial_number"};
    private static final String TABLE_NAME = "profile";
    private static final String[][] COLUMN_TO_TYPE;
    
    static {
        CONTENT_URI = Uri.parse("content://" + "com.arcsoft.hitachi.liveviewer.provider.media" + "/" + "profile");
        
        // serial_number is INTEGER while ProfileManager writes and reads it as a String; with
        // SQLite's integer affinity, numeric text is stored as an integer.
        COLUMN_TO_TYPE = new String[][] {{"_id", "INTEGER PRIMARY KEY AUTOINCREMENT"},
                {"uuid", "TEXT"},
                {"name", "TEXT"},
                {"device", "TEXT"},
                {"ip_addr", "TEXT"},
                {"present_pwd", "TEXT"},
                {"control_pwd", "TEXT"},
                {"serial_number", "INTEGER"}
                };
    }
    
    public ProfileDBAdapter(SQLiteDatabase db) {
        super(db, TABLE_NAME, COLUMNS, COLUMN_TO_TYPE, CONTENT_URI);
    }
    
    public interface ProfileColumns {
        String _ID = "_id";
        String UUID = "uuid";
        String NAME = "name";
        String DEVICE = "device";
        String PRESENT_PASSWORD = "present_pwd";
        String CONTROL_PASSWORD = "control_pwd";
        String IP_ADDRESS = "ip_addr";
        String SERIAL_NUMBER = "serial_number";
    }
}
