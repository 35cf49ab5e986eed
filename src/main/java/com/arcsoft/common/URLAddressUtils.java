package com.arcsoft.common;

import android.net.Uri;

public class URLAddressUtils {

	/**
	 * True when both name the same address, ignoring surrounding blanks, percent-encoding and
	 * case. Two null or empty addresses are the same.
	 */
	public static boolean isAddressSame(String first, String second) {
		return normalize(first).equalsIgnoreCase(normalize(second));
	}

	private static String normalize(String address) {
		return address == null ? "" : Uri.decode(address.trim());
	}
}
