/*
 * Declares a callback interface whose single method reports whether an operation has been stopped.
 */
package com.arcsoft.homelink.utils;

public class P2PFuncUtils {
	private static final String LOG_TAG = P2PFuncUtils.class.getSimpleName();
	
	public interface IFuncOPCallback {
		boolean isStopped();
	}
}
