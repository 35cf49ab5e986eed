/*
 * Adds artist, album, genre, duration and the two lookup ids to the shared media fields, and fixes
 * the type to the music constant at construction.
 */
package com.arcsoft.hrme.mock;

import com.arcsoft.hrme.entity.IXMediaDefinition;
import com.arcsoft.hrme.entity.IXMusicInfo;

/**
 * Music item, media type Media_Type_Music. songId and albumId are the MediaStore ids used for
 * album art; -1 means none.
 */
public class MusicInfo extends MediaInfoMock implements IXMusicInfo {
	private String artist;
	private String album;
	private String genre;
	/**
	 * 0 until setDuration is called; no unit is enforced here.
	 */
	private long duration;
	/**
	 * A caller must check for -1 before using either id for an album-art lookup.
	 */
	private int songId = -1;
	private int albumId = -1;

	public MusicInfo() {
		// getType reports music from here on, unless setType is called later.
		super(IXMediaDefinition.Media_Type_Music);
	}

	@Override
	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	@Override
	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	@Override
	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	@Override
	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getSongId() {
		return songId;
	}

	public void setSongId(int songId) {
		this.songId = songId;
	}

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}
}
