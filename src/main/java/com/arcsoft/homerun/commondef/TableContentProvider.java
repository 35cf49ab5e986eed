/*
 * Subclasses call setDatabase and addMapping before any request; onCreate sets neither. Each
 * request matches its URI to a Mapping through mMatcher, takes that mapping's table name and runs
 * on the helper's readable or writable database. whereWithId adds the row id to the caller's
 * selection for item URIs.
 */
package com.arcsoft.homerun.commondef;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

/**
 * A provider over the tables of EntrySchemas. Each mapping answers content://authority/path
 * (the whole table) and content://authority/path/<segment>: the segment picks the row by _id in
 * query, update and delete, and is ignored by insert. Selections go to SQLiteDatabase.query as
 * they are, so a selection may end in GROUP BY, and projections may hold expressions.
 */
public abstract class TableContentProvider extends ContentProvider {
	protected SQLiteOpenHelper mDatabase;
	private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private final ArrayList<Mapping> mMappings = new ArrayList<Mapping>();

	private static final class Mapping {
		final String mimeSubtype;
		final EntrySchema schema;

		Mapping(String mimeSubtype, EntrySchema schema) {
			this.mimeSubtype = mimeSubtype;
			this.schema = schema;
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	public void setDatabase(SQLiteOpenHelper database) {
		mDatabase = database;
	}

	public void addMapping(String authority, String path, String mimeSubtype, EntrySchema schema) {
		// Mapping i gets code 2i for its table URI and 2i + 1 for its row URI, e.g. the third
		// mapping gets 4 and 5; getMapping divides by 2 to find it again.
		int code = mMappings.size() * 2;
		mMappings.add(new Mapping(mimeSubtype, schema));
		mMatcher.addURI(authority, path, code);
		mMatcher.addURI(authority, path + "/*", code + 1);
	}

	private Mapping getMapping(Uri uri) {
		int code = mMatcher.match(uri);
		// An unmatched URI gives NO_MATCH, which is -1.
		if (code < 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return mMappings.get(code / 2);
	}

	private static boolean isItem(Uri uri) {
		// Counts segments, not the matcher code, so table and row URIs are told apart only when
		// the mapping's path is a single segment.
		return uri.getPathSegments().size() > 1;
	}

	private static String whereWithId(Uri uri, String selection) {
		if (!isItem(uri)) {
			return selection;
		}
		// The matcher accepts any segment, so a non-numeric one makes parseLong throw. Example:
		// .../notes/7 with selection "title=?" gives "_id=7 AND (title=?)"; the parentheses keep
		// an OR in the selection from escaping the id test.
		String where = "_id=" + Long.parseLong(uri.getLastPathSegment());
		return selection == null ? where : where + " AND (" + selection + ")";
	}

	@Override
	public String getType(Uri uri) {
		return (isItem(uri) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/")
				+ getMapping(uri).mimeSubtype;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String table = getMapping(uri).schema.getTableName();
		SQLiteDatabase db = mDatabase.getReadableDatabase();
		return db.query(table, projection, whereWithId(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Mapping mapping = getMapping(uri);
		long id = mDatabase.getWritableDatabase().insert(mapping.schema.getTableName(), null, values);
		// SQLiteDatabase.insert returns -1 on failure, which becomes null here.
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		String table = getMapping(uri).schema.getTableName();
		SQLiteDatabase db = mDatabase.getWritableDatabase();
		int count = 0;
		// All inserts commit together. A row whose insert returns -1 is skipped and not counted.
		// An exception ends the transaction before setTransactionSuccessful, so none of the rows
		// are kept.
		db.beginTransaction();
		try {
			for (ContentValues value : values) {
				if (db.insert(table, null, value) >= 0) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = getMapping(uri).schema.getTableName();
		return mDatabase.getWritableDatabase().update(table, values, whereWithId(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = getMapping(uri).schema.getTableName();
		return mDatabase.getWritableDatabase().delete(table, whereWithId(uri, selection), selectionArgs);
	}
}
