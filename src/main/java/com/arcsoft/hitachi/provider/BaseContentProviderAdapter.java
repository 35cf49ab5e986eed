package com.arcsoft.hitachi.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.arcsoft.hitachi.LOG;

/**
 * Maps one table to CRUD calls on a database handle fixed at construction. COLUMN_TO_TYPE defines
 * the schema, and TABLE_COLUMNS is the default projection.
 */
public abstract class BaseContentProviderAdapter {

    private final SQLiteDatabase mDb;
    private static final String TAG = "DB";
    private final String TABLE_NAME;
    private final String[] TABLE_COLUMNS;
    private final String[][] COLUMN_TO_TYPE;
    private final Uri CONTENT_URI;

    public BaseContentProviderAdapter(SQLiteDatabase db,
                                      String tableName,
                                      String[] tableColumns,
                                      String[][] columnToType,
                                      Uri uri) {
        mDb = db;
        TABLE_NAME = tableName;
        TABLE_COLUMNS = tableColumns;
        COLUMN_TO_TYPE = columnToType;
        CONTENT_URI = uri;
    }

    /**
     * insert a row into the table
     * @param initialValues
     * @return Uri of inserted row
     */
    public Uri insert(ContentValues initialValues) {
        ContentValues values;

        if (initialValues != null) {
            // Works on a copy, so the caller's ContentValues are not changed.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // SQLiteDatabase.insert returns -1 on failure. With no nullColumnHack, an empty value set
        // cannot form a valid insert and fails as well.
        long rowId = mDb.insert(TABLE_NAME, null, values);
        // Never returns null; any non-positive row id throws instead.
        if (rowId > 0) {
            Uri noteUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
            return noteUri;
        }

        throw new SQLException("Failed to insert row into server db");
    }

    /**
     * update item by condition.
     * @param values to update
     * @param selection SQL where
     * @param selectionsArgs SQL where
     * @return the count of updated items
     */
    public int update(ContentValues values, String selection, String[] selectionsArgs) {
        return mDb.update(TABLE_NAME, values, selection, selectionsArgs);
    }

    /**
     * delete items from DB by condition
     * @param selection SQL WHERE
     * @param selectionArgs SQL WHERE
     * @return the count of deleted items
     */
    public int delete(String selection, String[] selectionArgs) {
        return mDb.delete(TABLE_NAME, selection, selectionArgs);
    }

    /**
     * query items by condition selection / selectionArgs and sort order
     */
    public Cursor query(String selection, String[] projection, String[] selectionArgs,
                        String sortOrder) {
        // A null projection reads the declared columns, not "*".
        String[] columns = projection == null ? TABLE_COLUMNS : projection;
        return mDb.query(TABLE_NAME, columns, selection, selectionArgs, null, null, sortOrder);
    }

    public void createTable() {
        LOG.d(TAG, "createTable " + TABLE_NAME);
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE " + TABLE_NAME + " (");
        // A comma goes between entries only. {{"_id","INTEGER PRIMARY KEY"},{"title","TEXT"}}
        // builds "CREATE TABLE t (_id INTEGER PRIMARY KEY,title TEXT);".
        for (int i = 0; i < COLUMN_TO_TYPE.length; i++) {
            if (i == COLUMN_TO_TYPE.length - 1) {
                sb.append(COLUMN_TO_TYPE[i][0] + " " + COLUMN_TO_TYPE[i][1]);
            } else {
                sb.append(COLUMN_TO_TYPE[i][0] + " " + COLUMN_TO_TYPE[i][1] + ",");
            }
        }
        sb.append(");");
        mDb.execSQL(sb.toString());
    }

    public void dropTable() {
        // IF EXISTS lets an upgrade run even when a table was never created.
        mDb.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public void clearTable() {
        // A null where clause deletes every row but keeps the table.
        mDb.delete(TABLE_NAME, null, null);
    }

}
