/*
 * Thin wrappers over android.util.Log that log only when DEBUG is true; with DEBUG false, every
 * call does nothing.
 */
package com.arcsoft.hitachi;

public class LOG {
	public final static boolean DEBUG = false;
	
	public static void v (final String tag, String msg) {
		if(DEBUG) android.util.Log.v(tag, msg);
	}
	
	public static void d (final String tag, String msg) {
		if(DEBUG) android.util.Log.d(tag, msg);
	}
	
	public static void e (final String tag, String msg) {
		if(DEBUG) android.util.Log.e(tag, msg);
	}

}
