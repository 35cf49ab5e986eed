/*
 * Reads a test value from a text file at the root of external storage and returns its last line.
 * It returns null when the file is missing or empty, or when the read fails before any line
 * arrives.
 */
package com.arcsoft.hitachi;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class OEMConfig {
	public static final boolean DEBUG_MODE = true;
	/**
	 * The path is built once, when the class loads.
	 */
	public static final String TEST_CONFIG_PATH = Environment.getExternalStorageDirectory() + "/hitachi.txt";
	
	public static String readTestConfig() {
		String value = null;
		File file = new File(TEST_CONFIG_PATH);
		if(file.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(file));
				String line;
				while ((line = reader.readLine()) != null) {
					// Each line overwrites the previous one, so only the last line read survives,
					// including when an IOException stops the loop partway through.
					value = line;
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if(reader != null) {
						reader.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}
}
