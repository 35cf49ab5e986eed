/*
 * Routes content provider requests to per-table adapters that share one SQLite database. Each
 * request matches its URI through the subclass's UriMatcher to an integer code, looks up that code
 * in the map from getDBAdapters, and hands the work to that adapter; a code with no adapter raises
 * IllegalArgumentException. The inner helper uses the same adapter map to create every table when
 * the database is first created, and to drop and recreate all of them on any version change. One
 * ReentrantLock serialises insert, query, update, delete and batches, and a batch runs inside one
 * database transaction.
 */
package com.arcsoft.hitachi.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseContentProvider extends ContentProvider {

    /**
     * Opens the database named by the subclass and leaves all schema work to the provider's
     * adapters, so the schema is whatever their createTable calls build.
     */
    public class BaseSQLiteOpenHelper extends SQLiteOpenHelper {

        private BaseContentProvider provider;

        public BaseSQLiteOpenHelper(Context context, BaseContentProvider provider,
                String DB_NAME, int DB_VERSION) {
            super(context, DB_NAME, null, DB_VERSION);
            this.provider = provider;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Requests evaluate getSQLiteDatabase() before calling getDBAdapters, so on a first
            // open this call comes first, and an implementation that caches its map binds its
            // adapters to this db.
            HashMap<Integer, BaseContentProviderAdapter> map = provider
                    .getDBAdapters(db);
            if (map != null) {
                Iterator<Integer> iterator = map.keySet().iterator();
                while (iterator.hasNext()) {
                    // HashMap order is not defined, so tables are created in no fixed order and no
                    // createTable may rely on another table existing.
                    map.get(iterator.next()).createTable();
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            HashMap<Integer, BaseContentProviderAdapter> map = provider
                    .getDBAdapters(db);
            if (map != null) {
                Iterator<Integer> iterator = map.keySet().iterator();
                while (iterator.hasNext()) {
                    map.get(iterator.next()).dropTable();
                }
            }
            // Every table has just been dropped, so all stored rows are lost on any version
            // increase before the empty tables are rebuilt.
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            HashMap<Integer, BaseContentProviderAdapter> map = provider
                    .getDBAdapters(db);
            if (map != null) {
                Iterator<Integer> iterator = map.keySet().iterator();
                while (iterator.hasNext()) {
                    map.get(iterator.next()).dropTable();
                }
            }
            onCreate(db);
        }
    }

    private BaseSQLiteOpenHelper mOpenHelper;
    /**
     * Reentrant because super.applyBatch calls this provider's insert, update and delete, which
     * lock again on the same thread while applyBatch already holds the lock.
     */
    private final ReentrantLock lock = new ReentrantLock();

    protected abstract HashMap<Integer, BaseContentProviderAdapter> getDBAdapters(SQLiteDatabase db);

    protected abstract UriMatcher getUriMatcher();

    protected abstract String getDBName();

    protected abstract int getDBVersion();

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened on the first request, through
        // getWritableDatabase.
        mOpenHelper = new BaseSQLiteOpenHelper(getContext(), this, getDBName(), getDBVersion());
        return true;
    }

    private SQLiteDatabase getSQLiteDatabase() {
        return mOpenHelper.getWritableDatabase();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        lock.lock();
        try {
            HashMap<Integer, BaseContentProviderAdapter> dbAdapters = getDBAdapters(getSQLiteDatabase());
            // A URI the matcher does not know yields its default code, which has no adapter unless
            // a subclass maps it, so it ends in the exception below.
            int code = getUriMatcher().match(uri);
            if (dbAdapters != null && dbAdapters.containsKey(code)) {
                BaseContentProviderAdapter adatper = dbAdapters.get(code);
                // Observers are notified on the new row's URI, which the adapter forms by
                // appending the row id.
                Uri _uri = adatper.insert(initialValues);
                if (_uri != null) {
                    getContext().getContentResolver().notifyChange(_uri, null);
                }
                return _uri;
            } else {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        lock.lock();
        try {
            HashMap<Integer, BaseContentProviderAdapter> dbAdapters = getDBAdapters(getSQLiteDatabase());
            int code = getUriMatcher().match(uri);
            if (dbAdapters != null && dbAdapters.containsKey(code)) {
                BaseContentProviderAdapter adatper = dbAdapters.get(code);
                // The adapter takes selection before projection. The lock covers only building the
                // cursor; rows are read from it after the lock is released.
                Cursor c = adatper.query(selection, projection, selectionArgs, sortOrder);
                return c;
            } else {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        lock.lock();
        try {
            HashMap<Integer, BaseContentProviderAdapter> dbAdapters = getDBAdapters(getSQLiteDatabase());
            int code = getUriMatcher().match(uri);
            if (dbAdapters != null && dbAdapters.containsKey(code)) {
                BaseContentProviderAdapter adatper = dbAdapters.get(code);
                int count = adatper.delete(where, whereArgs);
                // A delete of zero rows still passes this test, so observers of the request URI
                // are notified even when nothing changed.
                if (count >= 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            } else {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        lock.lock();
        try {
            HashMap<Integer, BaseContentProviderAdapter> dbAdapters = getDBAdapters(getSQLiteDatabase());
            int code = getUriMatcher().match(uri);
            if (dbAdapters != null && dbAdapters.containsKey(code)) {
                BaseContentProviderAdapter adatper = dbAdapters.get(code);
                int count = adatper.update(values, selection, selectionArgs);
                if (count >= 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            } else {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        lock.lock();
        try {
            return applyBatchInternal(operations);
        } finally {
            lock.unlock();
        }
    }

    private ContentProviderResult[] applyBatchInternal(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // All operations in the batch reach the same database, so they share this transaction. If
        // any operation throws, setTransactionSuccessful is skipped, endTransaction rolls back
        // every change, and the exception propagates.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        ContentProviderResult[] results;
        db.beginTransaction();
        try {
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return results;
    }
}
