package com.arcsoft.util;

import java.io.UnsupportedEncodingException;

/**
 * Little-endian conversions for the fixed peer records, the byte order com.arcsoft.proxy.CommonFunc
 * uses. Readers take the first 4 or 8 bytes of a possibly longer array.
 */
public class ByteUtils {

	public static byte[] integerToFourBytes(int value) {
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			bytes[i] = (byte) (value >> (8 * i));
		}
		return bytes;
	}

	public static byte[] integerToEightBytes(long value) {
		byte[] bytes = new byte[8];
		for (int i = 0; i < 8; i++) {
			bytes[i] = (byte) (value >> (8 * i));
		}
		return bytes;
	}

	/**
	 * Unsigned: FF FF FF FF gives 4294967295, so callers cast to int for signed values.
	 */
	public static long fourBytesToLong(byte[] bytes) throws UtilException {
		return toLong(bytes, 4);
	}

	public static long eightBytesToLong(byte[] bytes) throws UtilException {
		return toLong(bytes, 8);
	}

	private static long toLong(byte[] bytes, int count) throws UtilException {
		if (bytes == null || bytes.length < count) {
			throw new UtilException("need " + count + " bytes");
		}
		long value = 0;
		for (int i = count - 1; i >= 0; i--) {
			value = (value << 8) | (bytes[i] & 0xff);
		}
		return value;
	}

	/**
	 * UTF-8 text up to the first 0 byte (or the whole array), the form the records are written in.
	 */
	public static String byteArrayToString(byte[] bytes) {
		int len = 0;
		while (len < bytes.length && bytes[len] != 0) {
			len++;
		}
		try {
			return new String(bytes, 0, len, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(bytes, 0, len);
		}
	}
}
