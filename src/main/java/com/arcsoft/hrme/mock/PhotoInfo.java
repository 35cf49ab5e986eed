package com.arcsoft.hrme.mock;

import com.arcsoft.hrme.entity.IXMediaDefinition;

/**
 * Always carries media type Media_Type_Photo, the value the factory's switches use for photos.
 */
public class PhotoInfo extends MediaInfoMock {

	public PhotoInfo() {
		super(IXMediaDefinition.Media_Type_Photo);
	}

}
