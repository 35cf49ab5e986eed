/*
 * Stand-in for the native UPnP/DLNA SDK's video record (see Metadata).
 */
package com.arcsoft.adk.atv;

public class MetadataVideo {

	public static class VideoInfo extends Metadata.MetadataInfo {
		/** seconds */
		public long lDuration;
		public String strArtist;
		public String strAlbum;
		public int lResolutionX;
		public int lResolutionY;
	}
}
