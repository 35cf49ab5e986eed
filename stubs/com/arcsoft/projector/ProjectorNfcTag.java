/*
 * Stand-in for a projector's NFC tag: the ISO 14443-B (ISO-DEP) card in the projector that holds
 * its connection records. Plain Java; whatever reaches a card (a phone's NFC host) hands it the
 * command APDUs and passes back its answers. It answers the two commands the phone sends:
 *   SELECT EF    00 A4 02 0C 02 00 00  -> 90 00
 *   READ BINARY  00 B0 P1 P2 Le        -> answer | 90 00
 * P2 and the low nibble of P1 are the address in the tag's file. The high nibble of P1 asks for
 * the tunnel (4..7) or the radio side (0..3): plain (4, 0), under the private keys (6, 2) or under
 * the family keys (7, 3). An encrypted read of n bytes has Le = n + 32 and is answered
 * iv (16, random) | AES-128-CBC(data) | AES-CMAC(data) | 90 00, with the keys the tag holds, by
 * default this project's own of util.initKey (the projector's are not known). Other commands get
 * 6D 00, reads outside the file 6A 82.
 * The file: 0x0000 mode change (16 bytes), 0x0010 judge data (32: power, locks, WHD status at 8,
 * then address (2) and size (1) of the Miracast, soft-AP, station and network records at 16..27,
 * version 1 at 31), 0x0040 error status (16), 0x0050 network record (80: mode, name length, IP at
 * 8, mask at 12, name at 16), 0x00A0 soft-AP record and 0x0120 station record (128 each: SSID
 * length, key length, SSID at 16, encryption at 48, key at 49, band at 112, MAC at 114, IP at 120,
 * mask at 124).
 */
package com.arcsoft.projector;

import com.arcsoft.hitachi.activity.manager.nfc.tunnel.Encryptor;
import com.arcsoft.hitachi.activity.manager.nfc.tunnel.util;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

public class ProjectorNfcTag {
	/** Modes of the network record: the projector is the access point, or it joined a network. */
	public static final int MODE_SOFT_AP = 0, MODE_STATION = 1;
	private static final int JUDGE = 0x10, NETWORK = 0x50, SOFT_AP = 0xA0, STATION = 0x120;

	private final byte[] mFile = new byte[0x1A0];
	/** The keys the tag encrypts and signs with: private (index 0x10) and family (index 0x01). */
	public byte[] encKey, macKey, familyEncKey, familyMacKey;

	/**
	 * ip and name are the projector's; ssid, key and encryption (a code as WiFiUtils counts them)
	 * the network to join for it, written to the soft-AP or the station record after the mode.
	 */
	public ProjectorNfcTag(int mode, String ip, String name, String ssid, String key, int encryption) {
		util.initKey();
		encKey = util.EK;
		macKey = util.MK;
		familyEncKey = util.EFK;
		familyMacKey = util.MFK;
		int connect = (mode == MODE_SOFT_AP) ? SOFT_AP : STATION;
		mFile[JUDGE] = 1; // power on
		place(JUDGE + 19, SOFT_AP, 128);
		place(JUDGE + 22, STATION, 128);
		place(JUDGE + 25, NETWORK, 80);
		mFile[JUDGE + 31] = 1;
		mFile[NETWORK] = (byte) mode;
		mFile[NETWORK + 1] = (byte) put(NETWORK + 16, name);
		address(NETWORK + 8, ip);
		address(NETWORK + 12, "255.255.255.0");
		mFile[connect] = (byte) put(connect + 16, ssid);
		mFile[connect + 1] = (byte) put(connect + 49, key);
		mFile[connect + 48] = (byte) encryption;
		address(connect + 120, ip);
		address(connect + 124, "255.255.255.0");
	}

	private void place(int at, int address, int size) {
		mFile[at] = (byte) (address >> 8);
		mFile[at + 1] = (byte) address;
		mFile[at + 2] = (byte) size;
	}

	private int put(int at, String text) {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(b, 0, mFile, at, b.length);
		return b.length;
	}

	private void address(int at, String ip) {
		String[] parts = ip.split("\\.");
		for (int i = 0; i < 4; i++) {
			mFile[at + i] = (byte) Integer.parseInt(parts[i]);
		}
	}

	/** Answers one command APDU. */
	public synchronized byte[] transceive(byte[] apdu) {
		if (Arrays.equals(apdu, new byte[] {0x00, (byte) 0xA4, 0x02, 0x0C, 0x02, 0x00, 0x00})) {
			return new byte[] {(byte) 0x90, 0x00};
		}
		if (apdu.length != 5 || apdu[0] != 0x00 || apdu[1] != (byte) 0xB0) {
			return new byte[] {0x6D, 0x00};
		}
		int kind = (apdu[2] >> 4) & 0x0F;
		boolean encrypted = (kind & 0x02) != 0;
		int address = ((apdu[2] & 0x0F) << 8) | (apdu[3] & 0xFF);
		int length = (apdu[4] & 0xFF) - (encrypted ? 32 : 0);
		if (length <= 0 || address + length > mFile.length || (encrypted && length % 16 != 0)) {
			return new byte[] {0x6A, (byte) 0x82};
		}
		byte[] data = Arrays.copyOfRange(mFile, address, address + length);
		byte[] answer;
		if (encrypted) {
			boolean family = (kind & 0x01) != 0;
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			answer = new byte[16 + length + 16];
			System.arraycopy(iv, 0, answer, 0, 16);
			System.arraycopy(Encryptor.encryptAES(data, family ? familyEncKey : encKey, iv), 0, answer, 16, length);
			System.arraycopy(Encryptor.AESCMAC(data, family ? familyMacKey : macKey), 0, answer, 16 + length, 16);
		} else {
			answer = data;
		}
		byte[] reply = Arrays.copyOf(answer, answer.length + 2);
		reply[answer.length] = (byte) 0x90;
		return reply;
	}
}
