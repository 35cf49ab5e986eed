/*
 * Opens the linkdbinfos SQLite database and creates the peer and mvp tables from their entry
 * schemas when it is first made.
 */
package com.arcsoft.homelink.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ManagerDBHelper extends SQLiteOpenHelper {

	private static final String LOG_TAG = ManagerDBHelper.class.getSimpleName();

	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "linkdbinfos";

    public ManagerDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

    @Override
    public void onCreate(SQLiteDatabase db) {
        PeerEntry.SCHEMA.createTables(db);
        MVPEntry.SCHEMA.createTables(db);
    }

    /**
     * Any upgrade drops both tables and recreates them, so all stored peers and media are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        PeerEntry.SCHEMA.dropTables(db);
        MVPEntry.SCHEMA.dropTables(db);
        onCreate(db);
    }
}
