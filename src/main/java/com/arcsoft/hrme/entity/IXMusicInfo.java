/*
 * Adds artist, album, genre and duration to a media item.
 */
package com.arcsoft.hrme.entity;

public abstract interface IXMusicInfo extends IXMediaInfo {
	public abstract String getArtist();

	public abstract String getAlbum();

	public abstract String getGenre();

	public abstract long getDuration();
}
