/*
 * Read-only view of a media group: its key, type, item count, the server it came from, a thumbnail
 * and its display name.
 */
package com.arcsoft.hrme.entity;

public abstract interface IXGroupInfo {
	public abstract String getIDKey();

	public abstract int getType();

	public abstract int getCount();

	public abstract int getServerType();

	public abstract String getServerUUId();

	public abstract String getThumbPath();

	public abstract String getRepresentInfo();

	public abstract String getName();
}
