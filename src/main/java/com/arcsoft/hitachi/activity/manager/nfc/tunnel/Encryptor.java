/*
 * Computes an AES-CMAC tag over a byte array, and also provides AES-CBC encryption and decryption
 * without padding. AESCMAC first derives two subkeys from the key into static fields via
 * generateSubkey. It masks the final block with one of those subkeys, then chains each 16-byte
 * block through encryptAES with util.ZERO as the IV. The subkeys are shared static state that
 * every AESCMAC call overwrites, so masking relies on generateSubkey having run first in the same
 * call.
 */
package com.arcsoft.hitachi.activity.manager.nfc.tunnel;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {
	private static final String TAG = "Encryptor";

    // サブキー1
	private static byte[] subkey1 = null;
    // サブキー2
	private static byte[] subkey2 = null;

	/**
	 * Returns null after printing the stack trace on any failure. With NoPadding, a data length
	 * that is not a multiple of 16 makes doFinal throw, which ends in that null.
	 */
	public static byte[] encryptAES(byte[] data, byte[] key, byte[] ivs) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
			byte[] finalIvs = new byte[16];
		    // At most 16 IV bytes are copied into a zeroed 16-byte array, so a shorter IV is
		    // zero-extended and a longer one is truncated; decryptAES treats the IV the same way.
		    System.arraycopy(ivs, 0, finalIvs, 0, ivs.length > 16 ? 16 : ivs.length);
		    IvParameterSpec ivps = new IvParameterSpec(finalIvs);   
			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivps);
			
			return cipher.doFinal(data);
		} catch (Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	public static byte[] decryptAES(byte[] data, byte[] key, byte[] ivs){
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
			byte[] finalIvs = new byte[16];
		    System.arraycopy(ivs, 0, finalIvs, 0, ivs.length > 16 ? 16 : ivs.length);
		    IvParameterSpec ivps = new IvParameterSpec(finalIvs);
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivps);
			
			return cipher.doFinal(data);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Returns the 16-byte tag. Each block except the last is XORed into the running value and
	 * encrypted, and the masked last block is folded in by the final encryption.
	 */
	public static byte[] AESCMAC (byte [] input,byte [] key){
		// 暗号化したDATA
	    byte[] encryptData = new byte[16];
	    // 暗号化する前準備のDATA
	    byte[] preEncryptData = new byte[16];
	    // 暗号化の大きさ
	    int length = input.length;

	    byte[] data = new byte[length];
	    System.arraycopy(input, 0, data, 0, length);

	    generateSubkey(key);

	    // With 20 bytes, lastBlockLength is 4 and blocks is 2, so bytes 16–19 are padded and
	    // masked with subkey2. With 32 bytes, blocks is 2 and the last block (bytes 16–31) is
	    // complete, so it is masked with subkey1. Empty input gives blocks 0, which is forced to
	    // 1, so a single fully padded block is processed.
	    int lastBlockLength = length % 16;
	    int blocks = (length + 15) / 16;

	    boolean lastBlockCompleteFlag = false;
	    if (blocks == 0) {
	    	blocks = 1;
	    	lastBlockCompleteFlag = false;
	    } else if (length % 16 == 0) {
	    	lastBlockCompleteFlag = true;
	    }

	    byte[] bufferX = null;
	    byte[] lastBlock = null;

	    // the last block is masked with a subkey and kept until the final step
	    if (lastBlockCompleteFlag) {
	    	lastBlock = new byte[16];
	    	System.arraycopy(data, (blocks - 1) * 16, lastBlock, 0, 16);
	    	lastBlock = xor128Bit(lastBlock, subkey1);
	    } else {
	    	lastBlock = new byte[lastBlockLength];
	    	System.arraycopy(data, (blocks - 1) * 16, lastBlock, 0, lastBlockLength);
	    	lastBlock = padding(lastBlock, lastBlockLength);
	    	lastBlock = xor128Bit(lastBlock, subkey2);
	    }


	    for (int i = 0; i < blocks - 1; i++) {
	      System.arraycopy(data, i * 16, preEncryptData, 0, 16);
	      bufferX = xor128Bit(encryptData, preEncryptData);
	      encryptData = encryptAES(bufferX,key,util.ZERO);

	    }

	    bufferX = xor128Bit(encryptData, lastBlock);

	    return encryptAES(bufferX, key, util.ZERO);
	}

	/**
	 * Shifts a 16-byte big-endian value left by one bit. It walks from the last byte so that each
	 * byte's top bit carries into the low bit of the byte before it, and byte 0's top bit is
	 * dropped. For example, byte 15 = 0x80 becomes 0x00 and sets bit 0 of byte 14.
	 */
	private static byte[] shitLeftOneBit(byte[] src) {
	    int len = 16;

	    // 下位Byte bit
	    int minusBit = 0;

	    byte[] bitAddBuffer = new byte[len];

	    for (int i = len-1; i >= 0; i--) {
	      bitAddBuffer[i] = (byte) (src[i] << 1);
	      bitAddBuffer[i] |= minusBit & (0xff);
	      if ((src[i] & 0x80) == 0x80)
	        minusBit = 1;
	      else
	        minusBit = 0;
	    }

	    return bitAddBuffer;
	}

	private static byte[] xor128Bit(byte[] src0, byte[] src1) {
		byte[] xor128BitBuffer = new byte[16];

		for (int i = 0; i < 16; i++) {
			xor128BitBuffer[i] = (byte) (src0[i] ^ src1[i]);
		}

		return xor128BitBuffer;
	}

	/**
	 * Sets subkey1 by shifting L, the encryption of a zero block, left by one bit, then XORing
	 * util.CONST_RB if L's top bit was set. subkey2 is derived from subkey1 in the same way.
	 */
	private static void generateSubkey(byte[] key) {

		byte[] const_Zero = new byte[16];
		byte[] L = null;
		byte[] tmp = null;
		// L生成 L = AES( 128bit 0 )
		L = encryptAES(const_Zero,key,util.ZERO);

		// 最上位1bitが0の場合
		if ((L[0] & 0x80) == 0x00) {
			subkey1 = shitLeftOneBit(L);
		} else {
			tmp = shitLeftOneBit(L);
			subkey1 = xor128Bit(tmp, util.CONST_RB);
		}

		// 最上位1bitが0の場合
		if ((subkey1[0] & 0x80) == 0x00) {
			subkey2 = shitLeftOneBit(subkey1);
		} else {
			tmp = shitLeftOneBit(subkey1);
			subkey2 = xor128Bit(tmp, util.CONST_RB);
		}
	}

	/**
	 * Copies the first length bytes, places 0x80 right after them, and zero-fills the rest. For
	 * length 4, bytes 0–3 are data, byte 4 is 0x80 and bytes 5–15 are 0. AESCMAC only passes
	 * lengths from 0 to 15, so the marker always fits.
	 */
	private static byte[] padding(byte[] src, int length) {
		byte[] paddingData =  new byte[16];
		// padding処理
		for (int i = 0; i < 16; i++) {
			if (i < length) {
				paddingData[i] = src[i];
			} else if (i == length) {
				paddingData[i] = (byte) 0x80;
			} else {
				paddingData[i] = 0x00;
			}
		}
		return paddingData;
	}
}
