/*
 * Builds read-only album group records from one database cursor row and exposes them through
 * IXGroupInfo. The constructor is private, so format is the only way to get an instance, and the
 * ID key is the only field that can change afterwards.
 */
package com.arcsoft.hrme.mock;

import android.database.Cursor;

import com.arcsoft.hrme.entity.IXGroupInfo;

public class GroupInfoMock implements IXGroupInfo {
	private int dbId;
	private int count;
	private int serverType;
	private String name;
	private String thumbPath;
	private String serverUUId;
	private String presentInfo;
	/**
	 * id key of album, used to get album contents
	 */
	private String idkey;

	/**
	 * Reads columns by fixed position 0 to 7, so the query's projection must list id, name, count,
	 * thumbnail path, server type, server UUID, present info and ID key in that order. The cursor
	 * must already be positioned on a row.
	 */
	public static GroupInfoMock format(Cursor cursor) {
		GroupInfoMock info = new GroupInfoMock();
		// format info from cursor
		info.dbId = cursor.getInt(0);
		info.name = cursor.getString(1);
		info.count = cursor.getInt(2);
		info.thumbPath = cursor.getString(3);
		info.serverType = cursor.getInt(4);
		info.serverUUId = cursor.getString(5);
		info.presentInfo = cursor.getString(6);
		info.idkey = cursor.getString(7);
		return info;
	}

	private GroupInfoMock() {
	}

	@Override
	public int getType() {
		// A positive database id gives type 1; zero or a negative id gives 0.
		return dbId > 0 ? 1 : 0;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public int getServerType() {
		return serverType;
	}

	@Override
	public String getThumbPath() {
		return thumbPath;
	}

	@Override
	public String getServerUUId() {
		return serverUUId;
	}

	@Override
	public String getRepresentInfo() {
		return presentInfo;
	}

	@Override
	public String getIDKey() {
		return idkey;
	}

	public void setIDKey(String strKey) {
		idkey = strKey;
	}

}
