/*
 * Maps a media MIME type to a DLNA content-features string from a static table that is filled on
 * first use, and picks a transfer mode from the MIME prefix.
 */
package com.arcsoft.homelink.utils;

import java.util.HashMap;


public class DLNAUtils {
	private final static String LOG_TAG = DLNAUtils.class.getSimpleName();

	private static HashMap<String, String> mimeTypeMap = new HashMap<String, String>();

	public DLNAUtils() {
	}

	public static String getContentFeature(String strMIME)
	{
		// The table is filled only when empty, so the first call populates it and later calls
		// reuse the same entries.
		if( mimeTypeMap.isEmpty() )
		{
			mimeTypeMap.put("image/gif", "DLNA.ORG_PN=GIF_LRG;DLNA.ORG_OP=01;");

			mimeTypeMap.put("image/jpeg", "DLNA.ORG_PN=JPEG_SM;DLNA.ORG_OP=01;");


			mimeTypeMap.put("image/jp2", "DLNA.ORG_PN=JPEG_LRG;DLNA.ORG_OP=01;");

			mimeTypeMap.put("image/png", "DLNA.ORG_PN=PNG_LRG;DLNA.ORG_OP=01;");

			mimeTypeMap.put("audio/mpeg", "DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;");

			mimeTypeMap.put("audio/mp4", "DLNA.ORG_PN=AAC_ISO_320;DLNA.ORG_OP=01;");

			mimeTypeMap.put("audio/x-ms-wma", "DLNA.ORG_PN=WMABASE;DLNA.ORG_OP=01;");

			mimeTypeMap.put("audio/l16", "DLNA.ORG_PN=LPCM;DLNA.ORG_OP=01;");

			// Unlike most entries, this value and the 3gpp one carry no DLNA.ORG_OP field.
			mimeTypeMap.put("video/mp4", "DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;");

			mimeTypeMap.put("video/mpeg", "DLNA.ORG_PN=MPEG_PS_NTSC;DLNA.ORG_OP=01;");

			mimeTypeMap.put("video/3gpp", "DLNA.ORG_PN=AVC_3GPP_BL_CIF30_AMR_WBplus;");

			mimeTypeMap.put("video/x-ms-wmv", "DLNA.ORG_PN=WMVHIGH_FULL;DLNA.ORG_OP=01;");

		}

		// The input is lowercased before lookup, so "IMAGE/PNG" finds the image/png entry; an
		// unlisted type returns null, and a null strMIME throws.
		return mimeTypeMap.get(strMIME.toLowerCase());
	}

	public static String getTransferMode(String strMIME)
	{
		// The prefix test is case-sensitive: "image/png" gives "interactive", while audio, video
		// and "IMAGE/PNG" all give "Streaming".
		return (strMIME.startsWith("image/"))? "interactive":"Streaming";
	}
}
