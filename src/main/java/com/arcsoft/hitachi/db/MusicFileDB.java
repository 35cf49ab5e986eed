/*
 * Stores a music list as (path, index) rows in its own SQLite file. insert appends a row without
 * checking for duplicates, delete removes the rows that match both path and index, and
 * deleteMusicInfoTable empties the table. select returns all rows in no set order and leaves the
 * database open for the caller's cursor. Any version upgrade drops and recreates the table, losing
 * its rows.
 */
package com.arcsoft.hitachi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MusicFileDB extends SQLiteOpenHelper
{
	public static final String DB_NAME = "musiclist.db";

	public static final int DB_VERSION = 3;

	public static final String TABLE_NAME = "music_table";

	public static final String ITEM_ID = "item_id";
	public static final String ITEM_PATH = "item_path";
	public static final String ITEM_INDEX = "item_index";

	public MusicFileDB(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		String sql = "create table if not exists " + TABLE_NAME + " (" + ITEM_ID + " integer " + "primary key autoincrement, " + ITEM_PATH + " VARCHAR(80), " + ITEM_INDEX + " integer)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		String sql = "DROP TABLE IF EXISTS music_table";
		db.execSQL(sql);
		onCreate(db);
	}

	public  Cursor select()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		return cursor;
	}

	/**
	 * Returns the new row id, or -1 on failure. The same path may be stored many times, with the
	 * same index or different ones.
	 */
	public long insert(String path, int index)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(ITEM_PATH, path);
		cv.put(ITEM_INDEX, index);
		long row = db.insert(TABLE_NAME, null, cv);
		db.close();
		return row;
	}

	public void delete(String path, int index)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// The index goes in as a string argument. The column's integer affinity converts it before
		// comparing, so index 3 is passed as "3" and still matches a stored 3.
		String where = ITEM_PATH + " = ? and " + ITEM_INDEX + " = ?";
		String[] whereValue = { path, String.valueOf(index) };
		db.delete(TABLE_NAME, where, whereValue);
		db.close();
	}

	/**
	 * The lock is on this helper instance only. Other MusicFileDB instances can still write at the
	 * same time.
	 */
	public synchronized void deleteMusicInfoTable()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
		db.close();
	}
}
