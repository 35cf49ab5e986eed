/*
 * Read-only contract for one media item: its database id and idKey, type, name and paths, creation
 * time, source server UUID and name, timestamp, size, MIME type and profile.
 */
package com.arcsoft.hrme.entity;

public abstract interface IXMediaInfo {
	public abstract int getDBId();

	public abstract String getIDKey();

	public abstract int getType();

	public abstract String getName();

	public abstract String getPath();

	public abstract String getThumbPath();

	public abstract String getCreateTime();

	public abstract int getServerType();

	public abstract String getServerUUID();

	public abstract String getFromServerName();

	public abstract String getTimeStamp();

	public abstract long getSize();

	public abstract String getMimeType();

	public abstract String getProfile();
}
