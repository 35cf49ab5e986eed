/*
 * Holds a read-only extension-to-MIME table, filled once when the class loads, plus stateless
 * helpers that cut a file name out of a path and strip its extension. The device id comes straight
 * from CommonFunc.
 */
package com.arcsoft.util;

import android.content.Context;

import com.arcsoft.proxy.CommonFunc;

import java.util.HashMap;
import java.util.Locale;

/**
 * File name and MIME helpers for files shared by peer PCs, whose paths may use '\' or '/'.
 */
public class CommonUtils {
	private static final HashMap<String, String> MIME_TYPES = new HashMap<String, String>();

	static {
		// Extensions and MIME types alternate, so the list must keep an even length: the loop
		// below reads each pair as i and i + 1.
		String[] pairs = {
				"jpg", "image/jpeg", "jpeg", "image/jpeg", "jpe", "image/jpeg", "png", "image/png",
				"gif", "image/gif", "bmp", "image/bmp", "jp2", "image/jp2",
				"mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/mp4", "wma", "audio/x-ms-wma",
				"wav", "audio/wav", "pcm", "audio/l16", "ogg", "audio/ogg",
				"mp4", "video/mp4", "m4v", "video/mp4", "mpg", "video/mpeg", "mpeg", "video/mpeg",
				"3gp", "video/3gpp", "wmv", "video/x-ms-wmv", "avi", "video/x-msvideo",
				"mov", "video/quicktime", "mkv", "video/x-matroska", "ts", "video/mp2t",
				"txt", "text/plain", "pdf", "application/pdf"};
		for (int i = 0; i < pairs.length; i += 2) {
			MIME_TYPES.put(pairs[i], pairs[i + 1]);
		}
	}

	/**
	 * Never null: unknown extensions give "application/octet-stream".
	 */
	public static String getMimeType(String ext) {
		// Lower-casing with Locale.US lets "JPG" find "jpg" and give image/jpeg.
		String mime = ext == null ? null : MIME_TYPES.get(ext.toLowerCase(Locale.US));
		return mime != null ? mime : "application/octet-stream";
	}

	/**
	 * The Wi-Fi MAC address, which serves as this device's id ("00-00-00-00-00-00" when unknown).
	 */
	public static String getLocalMacAddress(Context context) {
		return CommonFunc.getMacAddress(context);
	}

	public static String getFileName(String fullPath) {
		if (fullPath == null) {
			return null;
		}
		// Whichever separator comes last wins, so "C:\dir/a.mp3" gives "a.mp3". With neither
		// separator, pos is -1 and the whole string returns.
		int pos = Math.max(fullPath.lastIndexOf('/'), fullPath.lastIndexOf('\\'));
		return fullPath.substring(pos + 1);
	}

	public static String removeExtOfFileName(String fileName) {
		if (fileName == null) {
			return null;
		}
		int pos = fileName.lastIndexOf('.');
		// Requiring pos > 0 keeps a leading-dot name like ".mp3" whole, and "a.b.mp3" gives "a.b".
		return pos > 0 ? fileName.substring(0, pos) : fileName;
	}
}
