/*
 * Holds the common fields of one media item as a mutable bean behind IXMediaInfo: each getter
 * returns what its setter last stored, with no checks or conversion. The type comes from the
 * constructor, which MusicInfo and VideoInfo call with their own type constant.
 */
package com.arcsoft.hrme.mock;

import com.arcsoft.hrme.entity.IXMediaInfo;

/**
 * Plain media item. Type codes: 1 audio, 2 video, 3 photo. Equality is identity: items are used
 * as map keys while the same media may be read twice.
 */
public class MediaInfoMock implements IXMediaInfo {
	/**
	 * Starts at 0; only setDBId changes it.
	 */
	private int dbId;
	private String idKey;
	/**
	 * Set by the constructor; setType may later overwrite it, in a subclass too.
	 */
	private int type;
	private String name;
	private String path;
	private String thumbPath;
	private String createTime;
	private int serverType;
	private String serverUUID;
	private String fromServerName;
	private String timeStamp;
	private long size;
	private String mimeType;
	private String profile;

	/**
	 * Every field but type stays null, or 0 for the numeric ones, until its setter runs.
	 */
	public MediaInfoMock(int type) {
		this.type = type;
	}

	@Override
	public int getDBId() {
		return dbId;
	}

	public void setDBId(int dbId) {
		this.dbId = dbId;
	}

	@Override
	public String getIDKey() {
		return idKey;
	}

	public void setIDKey(String idKey) {
		this.idKey = idKey;
	}

	@Override
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	@Override
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	@Override
	public int getServerType() {
		return serverType;
	}

	public void setServerType(int serverType) {
		this.serverType = serverType;
	}

	@Override
	public String getServerUUID() {
		return serverUUID;
	}

	public void setServerUUID(String serverUUID) {
		this.serverUUID = serverUUID;
	}

	@Override
	public String getFromServerName() {
		return fromServerName;
	}

	public void setFromServerName(String fromServerName) {
		this.fromServerName = fromServerName;
	}

	@Override
	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	@Override
	public long getSize() {
		return size;
	}

	/**
	 * Any long is accepted, negatives included; nothing checks it.
	 */
	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public String getMimeType() {
		return mimeType;
	}

	/**
	 * Note the lower-case t: this is the setter paired with getMimeType, so code looking for
	 * setMimeType will not find it.
	 */
	public void setMimetype(String mimeType) {
		this.mimeType = mimeType;
	}

	@Override
	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}
}
