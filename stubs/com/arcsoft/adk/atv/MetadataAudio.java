/*
 * Stand-in for the native UPnP/DLNA SDK's audio record (see Metadata).
 */
package com.arcsoft.adk.atv;

public class MetadataAudio {

	public static class AudioInfo extends Metadata.MetadataInfo {
		/** seconds */
		public long lDuration;
		public String strArtist;
		public String strAlbum;
	}
}
