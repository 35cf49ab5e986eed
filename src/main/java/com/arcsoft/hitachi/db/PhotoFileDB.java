/*
 * Stores photo entries (a path, a numeric dbid and a folder id) in their own SQLite file and ties
 * them to folders kept by PhotoFolderDB. select turns a folder name into its id by scanning the
 * folder cursor, then queries the photos that have that id. insertPhoto reuses select to skip a
 * photo already listed under the same path and folder id before it inserts. Photos can be removed
 * by path and folder, by folder id alone, or all at once.
 */
package com.arcsoft.hitachi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PhotoFileDB extends SQLiteOpenHelper
{
	private static final String DB_NAME = "PhotoFile.db";

	private static final int DB_VERSION = 1;

	public static final String TABLE_NAME = "photo_table";
	public static final String PHOTO_ID = "photo_id";
	public static final String PHOTO_PATH = "photo_path";
	public static final String PHOTO_DBID = "photo_dbid";
	public static final String FOLDER_ID = "folder_id";

	/**
	 * Kept so that select can open a PhotoFolderDB helper whenever it needs to look up a folder.
	 */
	private Context ctx;

	public PhotoFileDB(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
		ctx = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The photo_folder table is created by PhotoFolderDB in a separate database file. When
		// folders are deleted, PhotoFolderDB removes their photos explicitly through
		// deleteByForeignId.
		String sql = "CREATE TABLE photo_table ( " + PHOTO_ID + " INTEGER primary key autoincrement, "
				+ PHOTO_PATH + " TEXT, " + PHOTO_DBID + " INTEGER, " + FOLDER_ID + " INTEGER, " +
				"foreign key(" + FOLDER_ID + ")" + "references photo_folder(folder_id) " +
				"on delete cascade on update cascade)";

		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

	public Cursor select(String foldername)
	{
		// Stays -1 when no folder has this name, and the query then matches no photos, since
		// autoincrement ids are positive. If several folders share the name, the last one scanned
		// wins.
		int folderid = -1;
		SQLiteDatabase db = this.getReadableDatabase();
		PhotoFolderDB foldersql = new PhotoFolderDB(ctx);
		Cursor cursor1 = null;
		try  {

			cursor1 = foldersql.select();
			if (cursor1.moveToFirst()) {
				cursor1.moveToFirst();
				while (!cursor1.isAfterLast()) {
					String temp = cursor1.getString(1);
					if (temp.equals(foldername)) {
						folderid = cursor1.getInt(0);
					}
					cursor1.moveToNext();
				}
			}
		} catch (Exception e) {
			// Lookup errors are only logged. The photo query still runs with whatever id had been
			// found by then.
			e.printStackTrace();
		} finally {
			if(cursor1 != null) {
				cursor1.close();
			}
			foldersql.close();
		}
		// folderid is an int, so the spliced SQL reads, for example, "where folder_id = 5". The
		// database stays open for the returned cursor.
		String sql = "select * from photo_table where folder_id = " + folderid;
		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	}

	/**
	 * Returns the new row id. Returns 0 when the path is already stored under folderid or when any
	 * exception occurs, and -1 when SQLite rejects the insert. foldername chooses which rows are
	 * scanned, while folderid is what gets compared and stored.
	 */
	public long insertPhoto(String path, int dbid,int folderid, String foldername)
	{
		boolean flag = false;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;
		long row = 0;
		try {
			cursor = select(foldername);
			if (cursor.moveToFirst()) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Column 1 is the path and column 3 the folder id, following the CREATE order.
					String temp = cursor.getString(1);
					int temp3 = cursor.getInt(3);
					if (temp.equals(path) && (temp3 == folderid)) {
						flag = true;
						break;
					} else {
						cursor.moveToNext();
					}
				}
			}
			if (flag != true) {
				ContentValues cv = new ContentValues();
				cv.put(PHOTO_PATH, path);
				cv.put(PHOTO_DBID, dbid);
				cv.put(FOLDER_ID, folderid);
				row = db.insert(TABLE_NAME, null, cv);
			}
			return row;
		} catch (Exception e) {
			e.printStackTrace();
			return row;
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}

	public void deleteByPath(String path, int folderid)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String where = PHOTO_PATH + " = ?" + "and " + FOLDER_ID + " = ?";
		// The folder id is turned into text, so 7 becomes "7".
		String[] whereValue = { path, folderid+""};
		db.delete(TABLE_NAME, where, whereValue);
		db.close();
	}

	/**
	 * Removes every photo of one folder. PhotoFolderDB.deleteByNmae calls this for each folder id
	 * it deletes.
	 */
	public void deleteByForeignId(int id)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FOLDER_ID + " = ?";
		String[] whereValue = { Integer.toString(id) };
		db.delete(TABLE_NAME, where, whereValue);
		db.close();
	}

	public synchronized void deletePhotoInfoTable()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
		db.close();
	}
}
