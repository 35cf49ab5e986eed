/*
 * Adds genre, creator, duration, resolution and bitrate to a media item; getSize repeats the
 * IXMediaInfo declaration, so one method satisfies both.
 */
package com.arcsoft.hrme.entity;

public abstract interface IXVideoInfo extends IXMediaInfo {
	public abstract String getGenre();

	public abstract String getCreator();

	public abstract long getDuration();

	public abstract String getResolution();

	public abstract long getBitrate();

	public abstract long getSize();
}
