/*
 * Exchanges read and write commands with an NFC type B tag and turns the replies into result
 * codes, optionally protecting the payload with AES encryption and an AES-CMAC. Each call wraps
 * the stored Tag in a new NfcTypeB and builds the command with NfcbCommand, sized to the link's
 * maximum length. It then sends the command with a 1500 ms timeout and resends while the reply is
 * the two-byte status 50 00. Replies are classified by status word: 90 00 is success, 50 00 gives
 * 105, 51 00 gives 106, other two-byte words give 107, and short, malformed or unverifiable
 * replies give 108.
 */
package com.arcsoft.hitachi.activity.manager.nfc.tunnel;

import android.nfc.Tag;
import android.util.Log;

import java.security.SecureRandom;
import java.util.Arrays;

public class ReadWriteDataNfcb {
	/**
	 * Loop sentinels assigned to retry: both are larger than any retry bound used here, so setting
	 * either one ends the resend loop, and the value left after the loop tells which way it ended.
	 */
	private static final int FAILED = 0x41;
	private static final int SUCCESS = 1010;
	private static final String TAG = "ReadWriteDataNfcb";
	private Tag mTag;


	private static final int SW_00 = 0;
	private static final int SW_50 = 0x50;
	private static final int SW_51 = 0x51;

	/**
	 * Of these job names, only JOB_ERROR (one extra read attempt) and JOB_POSTER (single write
	 * attempt with no resend) change behaviour in this class.
	 */
	public static final String JOB_POSTER = "poster";
	public static final String JOB_ERROR = "error";
	public static final String JOB_CONNECT = "connect";
	public static final String JOB_SSID = "ssid";
	public static final String JOB_MODE = "mode";
	public static final String JOB_JUDE = "jude";

	public ReadWriteDataNfcb(Tag tag) {
		mTag = tag;
	}

	/**
	 * Returns either the tag's data or a one-byte array holding a code. The code is 107 when the
	 * link reports no usable length or an unexpected status, 105 when every attempt answered 50
	 * 00, 106 for 51 00, and 108 for a reply that is too short or not 90 00, a bad encrypted
	 * length or a MAC mismatch. Without encryption the returned data still ends with its 90 00
	 * status word.
	 */
	public byte[] readData(int blockSize, byte[] address, int dataChain,
			boolean isEncryptOn, int FKindex, String job) {

		byte[] ret = new byte[1];
		NfcTypeB nfcB = new NfcTypeB(mTag);
		int maxlen = nfcB.getMaxLength();
		NfcbCommand cmd = new NfcbCommand(maxlen, dataChain, isEncryptOn,
				FKindex);
		Log.v(TAG, "maxlenA = " + maxlen);

		if (maxlen <= 0) {
			Log.v(TAG, "maxlen <= 0 , return");
			ret[0] = 107;
		} else {

			byte[] rcv = new byte[maxlen];

			byte[] readCmd = cmd.getReadCmd(blockSize, address);
			int retry = 0;
			nfcB.setTimeOut(1500);
			int retry_times = 3;
			// The loop below runs while retry < retry_times + 1, so JOB_ERROR allows five sends
			// instead of four.
			if (job.equals(JOB_ERROR))
				retry_times = 4;

			// retry while the status word is 50 00
			while (retry < retry_times + 1) {
				rcv = nfcB.transceive(readCmd);
				Log.d(TAG, "retry = " + retry + "  rcv.length = " + rcv.length
						+ " rcv[0] = " + rcv[0]);
				// A two-byte reply is a bare status word, and only 50 00 triggers a resend; a
				// longer reply carries data, and anything shorter counts as a failure.
				if (rcv.length == 2) {
					int sw1 = (int) (rcv[0] & 0xff);
					int sw2 = (int) (rcv[1] & 0xff);
					Log.v(TAG,
							"Status Word: " + Integer.toHexString(sw1) + " "
									+ Integer.toHexString(sw2));
					if (sw1 == SW_50 && sw2 == SW_00) {
						retry++;
					} else {
						retry = SUCCESS;
					}
				} else if (rcv.length > 2) {
					retry = SUCCESS;
				} else {
					retry = FAILED;
				}
			}

			if (retry == FAILED) { // exception
				ret[0] = 108;
				Log.e(TAG, "Read data error -1 !");
			} else if (rcv.length == 2 && retry == SUCCESS) { // error
																// response
				int sw1 = (int) (rcv[0] & 0xff);
				int sw2 = (int) (rcv[1] & 0xff);
				Log.v(TAG, "sw1 = " + sw1);
				Log.v(TAG, "sw2 = " + sw2);
				if (sw1 == SW_50 && sw2 == SW_00) { // 50, 00
					ret[0] = 105;
				} else if (sw1 == SW_51 && sw2 == SW_00) { // 51, 00
					ret[0] = 106;
				} else {
					ret[0] = 107;
				}

			} else if (rcv.length == 2 && (retry != SUCCESS || retry != FAILED)) {
				Log.v(TAG, "------retry = " + retry + "------");
				int sw1 = (int) (rcv[0] & 0xff);
				int sw2 = (int) (rcv[1] & 0xff);
				if (sw1 == SW_50 && sw2 == SW_00) { // 50, 00
					ret[0] = 105;
				} else if (sw1 == SW_51 && sw2 == SW_00) { // 51, 00
					ret[0] = 106;
				} else {
					ret[0] = 107;
				}
			}

			else { // read ok
				Log.v(TAG, "no error!");

				if (rcv.length > 2) {
					byte sHi = rcv[rcv.length - 2];
					byte sLo = rcv[rcv.length - 1];
					int sw1 = (int) (sHi & 0xff);
					int sw2 = (int) (sLo & 0xff);
					Log.d(TAG,
							"Status Word: " + Integer.toHexString(sw1) + " "
									+ Integer.toHexString(sw2));
					if (sw1 == 0x90 && sw2 == 0x00) { // 90, 00
						if (!isEncryptOn) {
							return rcv;
						} else {
							// The body before the status word must be whole 16-byte blocks and
							// hold iv, at least one data block and mac, so the reply must be at
							// least 50 bytes.
							if (((rcv.length - 2) % 16 != 0)
									|| rcv.length <= (16 + 16 + 16)) {
								ret[0] = 108;
								return ret;
							} else {
								// layout: iv (16) | encrypted data | mac (16) | status word (2)
								int datalen = (rcv.length - 2) / 16 - 2;
								datalen *= 16;
								Log.v(TAG, "datalen = " + datalen);
								byte[] data = new byte[datalen];
								byte[] decData = new byte[datalen];
								byte[] iv = new byte[16];
								byte[] mac = new byte[16];
								byte[] eKey = new byte[16];
								byte[] mKey = new byte[16];
								System.arraycopy(rcv, 16, data, 0, datalen);
								System.arraycopy(rcv, 0, iv, 0, 16);
								System.arraycopy(rcv, 16 + datalen, mac, 0, 16);
								// FKindex 0x01 selects the EFK/MFK key pair from util and 0x10
								// selects the EK/MK pair.
								if (FKindex == 0x01) {
									eKey = util.EFK;
									mKey = util.MFK;
								} else if (FKindex == 0x10) {
									eKey = util.EK;
									mKey = util.MK;
								}
								Log.d(TAG, "datalen = " + datalen);
								decData = Encryptor.decryptAES(data, eKey, iv);

								// The MAC is recomputed over the decrypted data with mKey; a
								// mismatch falls through to the 108 result below.
								byte[] calMac = Encryptor.AESCMAC(decData,
										mKey);
								if (Arrays.equals(mac, calMac)) {
									return decData;
								}
							}
						}

					}
				}

				// Every read-ok path that did not return data ends here: short status, non-90 00
				// status, bad encrypted length or MAC mismatch.
				ret[0] = 108;
			}

		}
		return ret;
	}

	/**
	 * Returns 99 when the tag answers 90 00, otherwise 105, 106 or 107 by status word as in
	 * readData. It returns 108 when blockSize exceeds the link's maximum length, when encrypted
	 * sizes are not multiples of 16, or when the reply is not two bytes.
	 */
	public int writeData(byte[] data, int blockSize, byte[] address,
			int dataChain, boolean isEncryptOn, int FKindex, String job) {
		NfcTypeB nfcB = new NfcTypeB(mTag);
		int maxlen = nfcB.getMaxLength();
		int ret = 0;

		if (blockSize > maxlen) {
			ret = 108;
			return ret;
		}

		NfcbCommand cmd = new NfcbCommand(maxlen, dataChain, isEncryptOn,
				FKindex);

		byte[] rcv = new byte[maxlen];
		byte[] writeCmd;
		if (isEncryptOn) {
			// Sized as 5 + data length + 32 to leave room for the 16-byte iv and the 16-byte MAC;
			// for 32 bytes of data that is 69.
			writeCmd = new byte[5 + data.length + 32];
			byte[] data_tmp = new byte[5 + data.length + 32];
			byte[] data_tmpA = new byte[data.length];
			byte[] eKey = new byte[16];
			byte[] mKey = new byte[16];
			byte[] outData = new byte[data.length + 16];

			if (!(data.length % 16 == 0) || !(blockSize % 16 == 0)) {
				return 108;
			}
			if (FKindex == 0x01) {
				eKey = util.EFK;
				mKey = util.MFK;
			} else if (FKindex == 0x10) {
				eKey = util.EK;
				mKey = util.MK;
			}
			byte[] iv = new byte[16];
			// A fresh random iv for each write is put in front of the ciphertext and is also fed
			// into the MAC.
			new SecureRandom().nextBytes(iv);
			byte[] enData = new byte[data.length];
			enData = Encryptor.encryptAES(data, eKey, iv);
			System.arraycopy(iv, 0, outData, 0, 16);
			System.arraycopy(enData, 0, outData, 16, data.length);
			byte[] datatmp1 = new byte[blockSize + 5];
			datatmp1 = cmd.getWriteCmd(outData, blockSize, address);
			// the MAC covers command header bytes 2..4, the iv and the plain data
			byte[] forMac = new byte[3 + 16 + data.length];
			// These three bytes come from the command built by getWriteCmd, so the MAC can only be
			// computed after that call.
			forMac[0] = datatmp1[2];
			forMac[1] = datatmp1[3];
			forMac[2] = datatmp1[4];
			System.arraycopy(iv, 0, forMac, 3, 16);
			System.arraycopy(data, 0, forMac, 3 + 16, data.length);
			byte[] mac = new byte[16];
			mac = Encryptor.AESCMAC(forMac, mKey);
			// Everything but the last 16 bytes of the built command is copied, and the MAC takes
			// the place of those last 16 bytes.
			System.arraycopy(datatmp1, 0, writeCmd, 0, datatmp1.length - 16);
			System.arraycopy(mac, 0, writeCmd, datatmp1.length - 16, 16);

		} else {
			writeCmd = new byte[5 + blockSize];
			byte[] dataTmp = new byte[data.length];
			System.arraycopy(data, 0, dataTmp, 0, data.length);
			writeCmd = cmd.getWriteCmd(dataTmp, blockSize, address);
		}

		// Jobs other than poster resend up to four times while the tag answers 50 00; a 90 00 or a
		// reply that is not two bytes returns at once.
		if (!job.equals(JOB_POSTER)) {
			int retry = 0;
			nfcB.setTimeOut(1500);
			while (retry < 4) {
				rcv = nfcB.transceive(writeCmd);
				Log.d(TAG, "retry = " + retry + "  rcv.length = " + rcv.length
						+ " rcv[0] = " + rcv[0]);
				if (rcv.length == 2) {
					int sw1 = (int) (rcv[0] & 0xff);
					int sw2 = (int) (rcv[1] & 0xff);
					Log.v(TAG,
							"Status Word: " + Integer.toHexString(sw1) + " "
									+ Integer.toHexString(sw2));
					if (sw1 == SW_50 && sw2 == SW_00) {
						retry++;
					} else if (sw1 == 0x90 && sw2 == 0x00) {
						ret = 99;
						return ret;
					} else {
						retry = SUCCESS;
					}
				} else {
					ret = 108;
					return ret;
				}
			}

			// After the loop the reply is either 50 00 from the fourth attempt or a non-success
			// word that set SUCCESS, and it is mapped to 105, 106 or 107.
			if (rcv.length == 2) {
				int sw1 = (int) (rcv[0] & 0xff);
				int sw2 = (int) (rcv[1] & 0xff);
				if (sw1 == SW_50 && sw2 == SW_00) { // no screen, 50 00
					ret = 105;
				} else if (sw1 == SW_51 && sw2 == SW_00) { // PIN code error,
															// 51 00
					ret = 106;
				} else {
					ret = 107;
				}
			} else {
				ret = 108;
			}

		} else {
			// Poster writes are sent once with no resend, and 90 00 maps to 99 here as well.
			nfcB.setTimeOut(1500);
			rcv = nfcB.transceive(writeCmd);
			Log.d(TAG, "rcv: " + rcv.length);
			if (rcv.length == 2) {
				int sw1 = (int) (rcv[0] & 0xff);
				int sw2 = (int) (rcv[1] & 0xff);
				Log.d(TAG,
						"Status Word: " + Integer.toHexString(sw1) + " "
								+ Integer.toHexString(sw2));
				if (sw1 == 0x90 && sw2 == 0x00) {
					ret = 99;
				} else if (sw1 == SW_50 && sw2 == SW_00) { // 50, 00
					ret = 105;
				} else if (sw1 == SW_51 && sw2 == SW_00) { // 51, 00
					ret = 106;
				} else {
					ret = 107;
				}
			} else {
				ret = 108;
			}
		}

		return ret;
	}
}
