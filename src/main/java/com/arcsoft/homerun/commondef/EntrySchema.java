package com.arcsoft.homerun.commondef;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The table of an Entry subclass: its @Table name and the @Column fields of the class and its
 * bases. String fields are TEXT columns, int and long fields INTEGER; _id is the row key.
 */
public final class EntrySchema {
	private final String mTableName;
	private final ArrayList<String> mColumnDefs = new ArrayList<String>();

	public EntrySchema(Class<? extends Entry> clazz) {
		Entry.Table table = clazz.getAnnotation(Entry.Table.class);
		mTableName = table == null ? null : table.value();
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Entry.Column column = field.getAnnotation(Entry.Column.class);
				if (column == null) {
					continue;
				}
				String name = column.value();
				if ("_id".equals(name)) {
					mColumnDefs.add(0, "_id INTEGER PRIMARY KEY AUTOINCREMENT");
				} else if (field.getType() == String.class) {
					mColumnDefs.add(name + " TEXT");
				} else if (field.getType() == int.class || field.getType() == long.class) {
					mColumnDefs.add(name + " INTEGER");
				} else {
					throw new IllegalArgumentException("unsupported column type: " + field);
				}
			}
		}
	}

	public String getTableName() {
		return mTableName;
	}

	public void createTables(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(mTableName).append(" (");
		for (int i = 0; i < mColumnDefs.size(); i++) {
			sql.append(i == 0 ? "" : ", ").append(mColumnDefs.get(i));
		}
		db.execSQL(sql.append(")").toString());
	}

	public void dropTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + mTableName);
	}
}
