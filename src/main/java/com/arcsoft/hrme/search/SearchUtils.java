/*
 * Holds the server's PIN error result code and maps the media type codes 52 to 54 to UPnP search
 * criteria and to the next type in a fixed rotation.
 */
package com.arcsoft.hrme.search;

public class SearchUtils {
	public static final int SERVER_PINCODE_ERROR = 801;
	
	// 视频 音频 图片
	private static final String[] SEARCH_CRITERIA_MEDIA = {
		"upnp:class derivedfrom \"object.item.videoItem\"", 
		"upnp:class derivedfrom \"object.item.audioItem\"", 
		"upnp:class derivedfrom \"object.item.imageItem\""
	};

	public static String getSearchString(int mediaType) {
		// 52 gives video, 53 audio and 54 image; any other value is out of the array's bounds and
		// throws.
		return SEARCH_CRITERIA_MEDIA[mediaType-52];
	}
	
	/**
	 * Rotates 53 to 52, 52 to 54 and 54 to 53, with 0 starting at 53; any other value throws.
	 */
	public static int nextSearchType(int mediaType) {
		int nextType;
		switch (mediaType) {
		case 52:
			nextType = 54;
			break;
		case 53:
			nextType = 52;
			break;
		case 0:
		case 54:
			nextType = 53;
			break;
		default:
			throw new RuntimeException("can't be here");
		}
		return nextType;
	}
}
