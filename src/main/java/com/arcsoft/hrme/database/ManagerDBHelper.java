/*
 * Builds the SQLite database behind six adapters and keeps their tables in step with DB_VERSION.
 * onCreate asks each adapter to create its tables. onUpgrade and onDowngrade both drop all six
 * adapters' tables and then call onCreate, so any version change in either direction rebuilds the
 * schema and discards every stored row. The adapters receive the open SQLiteDatabase directly, so
 * they work inside the helper's own open and upgrade call.
 */
package com.arcsoft.hrme.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ManagerDBHelper extends SQLiteOpenHelper {

    private static final String LOG_TAG = ManagerDBHelper.class.getSimpleName();
    private static final String DB_NAME = "dlnainfos";
    
    /**
     * Any change to this number makes the helper run onUpgrade or onDowngrade on the next open,
     * which wipes all six adapters' tables.
     */
    private static final int DB_VERSION = 37;

    public ManagerDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The server table is created first, so it exists when the music and photo views that join
        // "server" are created after it.
        new ServerDbAdapter(db).createTable();
        new PhotoItemDbAdapter(db).createTable();
        new VideoItemDbAdapter(db).createTable();
        new MusicItemDbAdapter(db).createTable();
        new RenderDbAdapter(db).createTable();
        new RemoteItemDbAdapter(db).createTable();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        new ServerDbAdapter(db).dropTable();
        new PhotoItemDbAdapter(db).dropTable();
        new VideoItemDbAdapter(db).dropTable();
        new MusicItemDbAdapter(db).dropTable();

        new RenderDbAdapter(db).dropTable();
        new RemoteItemDbAdapter(db).dropTable();
        // Rebuilding through onCreate keeps one definition of the schema for both fresh installs
        // and version changes.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Downgrades use the same drop-and-recreate path, so the helper opens instead of refusing
        // an older DB_VERSION.
        new ServerDbAdapter(db).dropTable();
        new PhotoItemDbAdapter(db).dropTable();
        new VideoItemDbAdapter(db).dropTable();
        new MusicItemDbAdapter(db).dropTable();

        new RenderDbAdapter(db).dropTable();
        new RemoteItemDbAdapter(db).dropTable();
        onCreate(db);

    }


}
