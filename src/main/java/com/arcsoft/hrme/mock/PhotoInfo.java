package com.arcsoft.hrme.mock;

/**
 * Always carries media type 3, the value the factory's switches use for photos.
 */
public class PhotoInfo extends MediaInfoMock {

	public PhotoInfo() {
		super(3);
	}

}
