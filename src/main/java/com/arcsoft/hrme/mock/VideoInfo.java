/*
 * Adds genre, creator, duration, resolution and bitrate to the shared media fields, and fixes the
 * type to the video constant at construction.
 */
package com.arcsoft.hrme.mock;

import com.arcsoft.hrme.entity.IXMediaDefinition;
import com.arcsoft.hrme.entity.IXVideoInfo;

/**
 * Video item, media type Media_Type_Video.
 */
public class VideoInfo extends MediaInfoMock implements IXVideoInfo {
	private String genre;
	private String creator;
	/**
	 * Both numeric fields start at 0 until set.
	 */
	private long duration;
	/**
	 * Kept as free text; nothing here parses or checks its form.
	 */
	private String resolution;
	private long bitrate;

	public VideoInfo() {
		// getType reports video from here on, unless setType is called later.
		super(IXMediaDefinition.Media_Type_Video);
	}

	@Override
	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	@Override
	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	@Override
	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	@Override
	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	@Override
	public long getBitrate() {
		return bitrate;
	}

	public void setBitrate(long bitrate) {
		this.bitrate = bitrate;
	}
}
