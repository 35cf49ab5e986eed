/*
 * Read-only contract for a media server: identity (database id, UUID, name, serial number, IP),
 * PIN code and status, lock state, and whether it is the special "all" or "local" entry.
 * isNetworkMoved and isUUIDMatch take a network mark or UUID to compare against the server's own.
 */
package com.arcsoft.hrme.entity;

public abstract interface IXServerInfo {
	public abstract int getDBId();

	public abstract String getUUId();

	public abstract String getPinCode();

	public abstract String getName();

	public abstract int getType();

	public abstract String getSerialNumber();

	public abstract String getIp();

	public abstract int getPinStatus();

	public abstract boolean isSpecServerAll();

	public abstract boolean isSpecServerLocal();

	public abstract boolean isSupportUploader();

	public abstract String getThumbPath();

	public abstract boolean isLocked();

	public abstract String getNetworkMark();

	public abstract boolean isNetworkMoved(String networkMark);

	public abstract boolean isUUIDMatch(String uuid);
}
