/*
 * Concrete provider for one authority, storing four tables in the "cache" database, each reached
 * by its own URI path and integer code. The static matcher turns paths into codes, and
 * getDBAdapters builds one map from the same codes to adapters and reuses it for every later call.
 * The base class handles routing, locking, notification and schema creation from these pieces.
 */
package com.arcsoft.hitachi.provider;

import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class MediaDataProvider extends BaseContentProvider {
    public static final String SCHEME = "content://";
    public static final String AUTHORITY = "com.arcsoft.hitachi.liveviewer.provider.media";

    private static final String DB_NAME = "cache";
    /**
     * Changing this value in either direction makes the base helper drop and recreate all four
     * tables on the next open, erasing their rows.
     */
    private static final int DB_VERSION = 4;

    /**
     * Each code is both a matcher result and an adapter map key, so the two must agree; MOV_FILE
     * routes to the "file" table.
     */
    protected static final int MOV_FILE = 1;
    protected static final int WEB_HISTORY = 2;
    protected static final int WEB_BOOKMARK = 3;
    protected static final int PROFILE = 4;

    /**
     * Unmatched URIs return NO_MATCH, which has no adapter, so the base class throws
     * IllegalArgumentException.
     */
    protected static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sUriMatcher.addURI(AUTHORITY, LocalFileDBAdapter.PATH, MOV_FILE);
        sUriMatcher.addURI(AUTHORITY, "web_history", WEB_HISTORY);
        sUriMatcher.addURI(AUTHORITY, "web_bookmark", WEB_BOOKMARK);
        sUriMatcher.addURI(AUTHORITY, "profile", PROFILE);
    }

    private HashMap<Integer, BaseContentProviderAdapter> mMapDBAdapters = null;

    @Override
    public HashMap<Integer, BaseContentProviderAdapter> getDBAdapters(SQLiteDatabase db) {

        // Built once; later calls ignore their db argument, and the adapters keep the database
        // passed on the first call.
        if (mMapDBAdapters == null) {
            mMapDBAdapters = new HashMap<Integer, BaseContentProviderAdapter>();
            mMapDBAdapters.put(MOV_FILE, new LocalFileDBAdapter(db));
            mMapDBAdapters.put(WEB_HISTORY, new WebHistoryDBAdapter(db));
            mMapDBAdapters.put(WEB_BOOKMARK, new WebBookmarkDBAdapter(db));
            mMapDBAdapters.put(PROFILE, new ProfileDBAdapter(db));
        }
        return mMapDBAdapters;
    }

    @Override
    protected UriMatcher getUriMatcher() {
        return sUriMatcher;
    }

    @Override
    protected String getDBName() {
        return DB_NAME;
    }

    @Override
    protected int getDBVersion() {
        return DB_VERSION;
    }

}
