package com.arcsoft.hitachi.activity.manager.nfc.tunnel;

import com.arcsoft.proxy.CommonFunc;

/**
 * Keys and constants of the NFC tunnel (AES-128-CBC data, AES-CMAC check, see Encryptor) and the
 * IP text helpers of the NFC and QR connect screens.
 */
public class util {

	/** AES-CMAC: the all-zero block (also the IV of the CBC steps). */
	public static byte[] ZERO = new byte[16];

	/** AES-CMAC: Rb of RFC 4493, used when a subkey shift carries out of the top bit. */
	public static byte[] CONST_RB = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0x87 };

	/** Encryption and MAC keys of key index 0x01. Null until initKey. */
	public static byte[] EFK, MFK;

	/** Encryption and MAC keys of key index 0x10, the one every tunnel read uses. Null until initKey. */
	public static byte[] EK, MK;

	/**
	 * Sets the four 16-byte keys. The projector's keys are not known, so these are this project's
	 * own; a tag answers only if it holds the same ones.
	 */
	public static void initKey() {
		EFK = hex("445a67ef893dfd104d1449e629100af8");
		MFK = hex("9d7c136dbbca6e4fb9eab2cfd97e8584");
		EK = hex("e9be7d4ae9b870fe0893d6547d485739");
		MK = hex("548c5cdf79aa84c9af9776968bd8c3e1");
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	/** {a, b, c, d} as read from the tag gives "a.b.c.d". */
	public static String changeToIp(int[] ip) {
		return ip[0] + "." + ip[1] + "." + ip[2] + "." + ip[3];
	}

	/** WifiInfo.getIpAddress() value (first octet in the low byte) as "a.b.c.d". */
	public static String intToIp(int ip) {
		return CommonFunc.intToIp(ip);
	}

	/**
	 * Network part of the phone's address, /24 taken: "a.b.c." A projector address starting with
	 * it is on the phone's network.
	 */
	public static String intToIpSub(int ip) {
		String s = intToIp(ip);
		return s.substring(0, s.lastIndexOf('.') + 1);
	}
}
