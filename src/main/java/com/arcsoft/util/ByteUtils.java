package com.arcsoft.util;

import com.arcsoft.proxy.CommonFunc;

import java.io.UnsupportedEncodingException;

/**
 * Little-endian conversions for the fixed peer records; CommonFunc does the byte work. Readers
 * take the first 4 or 8 bytes of a possibly longer array.
 */
public class ByteUtils {

	public static byte[] integerToFourBytes(int value) {
		byte[] bytes = new byte[4];
		CommonFunc.Int2Byte(value, bytes, 0);
		return bytes;
	}

	public static byte[] integerToEightBytes(long value) {
		byte[] bytes = new byte[8];
		CommonFunc.Long2Byte(value, bytes, 0);
		return bytes;
	}

	/**
	 * Unsigned: FF FF FF FF gives 4294967295, so callers cast to int for signed values.
	 */
	public static long fourBytesToLong(byte[] bytes) throws UtilException {
		checkLength(bytes, 4);
		return CommonFunc.Byte2UInt(bytes, 0);
	}

	public static long eightBytesToLong(byte[] bytes) throws UtilException {
		checkLength(bytes, 8);
		return CommonFunc.Byte2Long(bytes, 0);
	}

	private static void checkLength(byte[] bytes, int count) throws UtilException {
		if (bytes == null || bytes.length < count) {
			throw new UtilException("need " + count + " bytes");
		}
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
