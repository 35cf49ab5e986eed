/*
 * Keeps a list of documents (name, size, path, type and date) in its own SQLite file, in one
 * table. select returns every row, sorted by an ORDER BY clause that ConfigInit picks from the
 * current document sort setting. insert walks that cursor and skips any entry whose name, path and
 * type all match an existing row. delete removes rows by path. Any version upgrade drops the table
 * and recreates it, so stored documents are lost.
 */
package com.arcsoft.hitachi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.arcsoft.hitachi.ConfigInit;

public class DocumentFileDB extends SQLiteOpenHelper
{
	public static final String DB_NAME = "documentlist.db";
	public static final int DB_VERSION = 2;
	public static final String TABLE_NAME = "document_table";
	public static final String DOC_ID = "doc_id";
	public static final String DOC_NAME = "doc_name";
	public static final String DOC_SIZE = "doc_size";
	public static final String DOC_PATH = "doc_path";
	public static final String DOC_TYPE = "doc_type";
	public static final String DOC_DATE = "doc_date";

	public DocumentFileDB(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		String sql = "CREATE TABLE document_table (doc_id INTEGER primary key autoincrement, doc_name text, doc_size INTEGER, doc_path text, doc_type text, doc_date INTEGER" + ");";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// A version increase discards every row instead of migrating it, and then rebuilds the
		// empty table through onCreate.
		String sql = "DROP TABLE IF EXISTS document_table";
		db.execSQL(sql);
		onCreate(db);
	}

	public Cursor select()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// The sort clause is taken from a ConfigInit array at the index getSortDoc returns, so
		// that index must be in range. The database is left open so the caller can read the
		// returned cursor, and the caller must close it.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, ConfigInit.LIST_SETTINGS_SORT_SELECT_DOC[ConfigInit.getSortDoc()]);
		return cursor;
	}

	/**
	 * Returns the new row id. Returns 0 when a row with equal name, path and type already exists,
	 * for example a second insert of ("a.pdf", "/sdcard/a.pdf", "pdf"), and -1 when the SQLite
	 * insert fails.
	 */
	public long insert(String name, long size, String path, String type, long date)
	{
		// set when an entry with the same name, path and type already exists
		boolean flag = false;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = select();
		if(cursor.moveToFirst()) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Columns are read by their position in the CREATE order: 1 is the name, 3 the
				// path, 4 the type. equals is called on the stored value, so these columns must
				// hold non-null text.
				String temp = cursor.getString(1);
				String temp2 = cursor.getString(3);
				String temp3 = cursor.getString(4);
				if (temp.equals(name) && temp2.equals(path) && temp3.equals(type)) {
					flag = true;
					break;
				} else {
					cursor.moveToNext();
				}
			}
		}
		long row = 0;
		if(flag != true) {
			ContentValues cv = new ContentValues();
			cv.put(DOC_NAME, name);
			cv.put(DOC_SIZE, size);
			cv.put(DOC_PATH, path);
			cv.put(DOC_TYPE, type);
			cv.put(DOC_DATE, date);
			row = db.insert(TABLE_NAME, null, cv);
		}

		if(cursor != null) {
			cursor.close();
		}
		db.close();
		return row;
	}

	/**
	 * Removes every row with this path, whatever its name or type.
	 */
	public void delete(String path)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String where = DOC_PATH + " = ?";
		String[] whereValue = { path };
		db.delete(TABLE_NAME, where, whereValue);
		db.close();
	}
}
