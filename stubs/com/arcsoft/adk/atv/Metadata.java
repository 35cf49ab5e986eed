/*
 * Stand-in for the native UPnP/DLNA SDK's media record, the metadata of one file that the stack
 * turns into DIDL-Lite (see StandInDidl.fromMetadata).
 */
package com.arcsoft.adk.atv;

public class Metadata {

	public static class MetadataInfo {
		public long lIndex;
		public String strPath;
		public long lSize;
		public String strMimeType;
		public String strTitle;
		public String strDate;
		public boolean bPresentItem;
	}
}
