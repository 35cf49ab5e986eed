/*
 * Keeps photo folders, each a name and an image string, in their own SQLite file, and works with
 * PhotoFileDB so that photos follow their folder. select lists folders by name in descending,
 * locale-aware order. insertname adds a folder only when its name is new, while insertall inserts
 * without checking. deleteByNmae removes every folder with a given name together with the photos
 * tied to those ids. update rewrites a folder by its id.
 */
package com.arcsoft.hitachi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PhotoFolderDB extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "PhotoFolder.db";
	private static final int DATABASE_VERSION = 2;
	public static final String TABLE_NAME = "photo_folder";
	public static final String PHOTOFOLDER_ID = "folder_id";
	public static final String PHOTOFOLDER_NAME = "folder_name";
	public static final String PHOTOFOLDER_IMAGE = "folder_image";
	/**
	 * Kept so PhotoFileDB helpers can be opened to remove the photos of deleted folders.
	 */
	private Context ctx;

	public PhotoFolderDB(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		ctx = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		String sql = "CREATE TABLE photo_folder" + " (" + PHOTOFOLDER_ID + " INTEGER primary key autoincrement, " + PHOTOFOLDER_NAME + " TEXT, " + PHOTOFOLDER_IMAGE + " TEXT" + ");";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		String sql = "DROP TABLE IF EXISTS photo_folder";
		db.execSQL(sql);
		onCreate(db);
	}

	public Cursor select()
	{
		// COLLATE LOCALIZED is Android's collation for the current locale. desc puts, for example,
		// "b" before "a".
		String orderby = PHOTOFOLDER_NAME + " COLLATE LOCALIZED desc";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, orderby);
	    return cursor;
	}

	/**
	 * Inserts without checking the name, so it can add a second folder with an existing name.
	 * Returns the row id, or -1 on failure.
	 */
	public long insertall(String foldername, String folderimage)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(PHOTOFOLDER_NAME, foldername);
		cv.put(PHOTOFOLDER_IMAGE, folderimage);
		long row = db.insert(TABLE_NAME, null, cv);
		db.close();
		return row;
	}

	/**
	 * Returns the new folder id. Returns -1 both when the name already exists and when SQLite
	 * fails.
	 */
	public long insertname(String foldername)
	{
		boolean flag = false;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = select();
		if(cursor.moveToFirst()) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String temp = cursor.getString(1);
				if (temp.equals(foldername)) {
					flag = true;
					break;
				} else {
					cursor.moveToNext();
				}
			}
		}
		long row = -1;
		if(flag != true) {
			ContentValues cv = new ContentValues();
			cv.put(PHOTOFOLDER_NAME, foldername);
			cv.put(PHOTOFOLDER_IMAGE, "");
			row = db.insert(TABLE_NAME, null, cv);
		}
		if(cursor != null) {
			cursor.close();
		}
		db.close();
		return row;
	}

	public void deleteByNmae(String foldername)
	{
		// Holds the id of the most recent match and stays -1 until one is found. Each new match
		// first deletes the photos of the previous id. For example, folders with ids 3 then 8
		// under the same name lead to deleteByForeignId(3) inside the loop and
		// deleteByForeignId(8) after it.
		int temp = -1;
		Cursor cursor = select();
		if(cursor.moveToFirst()) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String name = cursor.getString(1);
				if (name.equals(foldername)) {
					if (temp != -1) {
						new PhotoFileDB(ctx).deleteByForeignId(temp);
					}
					temp = cursor.getInt(0);
				}
				cursor.moveToNext();
			}
		}

		// Deletes every folder row with this name. Photos of earlier matching ids were removed in the
		// loop above, and those of the last id found are removed below.
		SQLiteDatabase db = this.getWritableDatabase();
		String where = PHOTOFOLDER_NAME + " = ?";
		String[] whereValue = { foldername };
		db.delete(TABLE_NAME, where, whereValue);
		PhotoFileDB photoFileDb = new PhotoFileDB(ctx);
		// When no folder matched, temp is still -1, so this deletes no photos.
		photoFileDb.deleteByForeignId(temp);

		if(cursor != null) {
			cursor.close();
		}

		db.close();
	}

	/**
	 * Overwrites both the name and the image of the folder with this id. The new name is not
	 * checked against other folders.
	 */
	public void update(int id, String foldername, String folderimage)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String where = PHOTOFOLDER_ID + " = ?";
		String[] whereValue = { Integer.toString(id) };
		ContentValues cv = new ContentValues();
		cv.put(PHOTOFOLDER_NAME, foldername);
		cv.put(PHOTOFOLDER_IMAGE, folderimage);
		db.update(TABLE_NAME, cv, where, whereValue);
		db.close();
	}
}
