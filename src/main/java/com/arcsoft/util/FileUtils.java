/*
 * Copies a raw app resource into a file in 8 KB chunks. Any failure is only logged, so callers get
 * no signal and may find a missing or partial file.
 */
package com.arcsoft.util;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	private static final String LOG_TAG = "FileUtils";

	/**
	 * Writes the raw resource to destPath, replacing the file. A failure is logged only.
	 */
	public static void copyRawFile(Context context, int rawResId, String destPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getResources().openRawResource(rawResId);
			// FileOutputStream truncates an existing file at destPath before writing.
			out = new FileOutputStream(destPath);
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at end of stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "copyRawFile " + destPath + " failed: " + e);
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}
	}
}
