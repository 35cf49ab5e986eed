/*
 * Reads and writes a projector's connection settings as fixed-layout blocks on an NfcB tag through
 * ReadWriteDataNfcb. readAllData decodes a 128-byte connect block into ConnectData,
 * readNetworkData decodes an 80-byte block into NetworkData, and writeAllData encodes the held
 * ConnectData into the same 128-byte layout. A successful read replaces the held object, which
 * getConnecData or getNetworkData then return; setConnectData supplies the data that writeAllData
 * sends. Each call builds its own ReadWriteDataNfcb for the stored tag.
 */
package com.arcsoft.hitachi.activity.manager.nfc.tunnel;

import android.nfc.Tag;

public class ConnectDataReadWrite{

	private Tag mTag;
	/**
	 * Reads clamp length bytes to these limits: the SSID field spans offsets 16 to 47, the key 49
	 * to 111, and the projector name starts at 16 in the network block.
	 */
	private final int SSID_BYTES  = 32;
	private final int KEY_BYTES  = 63;
	private final int PJNAME_BYTES = 64;
	private ConnectData mConnectData ;
	private NetworkData mNetworkData;
	
	public ConnectDataReadWrite( Tag tag ) 
	{
		mTag = tag;
		mConnectData = new ConnectData();
		mNetworkData = new NetworkData();
	}
	
	public static class NetworkData
	{
		public int mode ;		
		public int pjNameLength;
		public int[] curIpAddress = new int[4];
		public int[] curSubMask = new int[4];
		public String pjName;
		
		public NetworkData() {
			super();
			// -1 marks data that was never filled in by a read.
			mode = -1;
			curIpAddress = new int[4];
			curSubMask = new int[4];
		}
		
		
	}
	
	public static class ConnectData
	{
		public int ssidLength ;
		public int keyLength ;
		public String ssid;
		public int encryptionType;
		public String key;
		public int bandFrequence;
		public int[] macAddress;
		public int[] ipAddress;
		public int[] subMask;

		public ConnectData() 
		{
			super();
			ssidLength = 0;
			keyLength = 0;
			encryptionType = 0;
			bandFrequence = 0;
			macAddress = new int[6];
			ipAddress = new int[4];
			subMask = new int[4];
		}
	}
	
	/**
	 * Decodes with the platform default charset; start plus size past the array end makes
	 * arraycopy throw.
	 */
	private String byteToString ( byte[] data,int start,int size)
	{
		byte[] tmp = new byte[size];
			
		System.arraycopy( data, start , tmp , 0, size );

		return new String(tmp);
	}
	
	/**
	 * Writes into the given array in place and returns it; a null string throws, and the string's
	 * bytes must fit before the next field (SSID up to 32 bytes, key up to 63).
	 */
	private byte[] StringToByte(String s, byte[] data, int start )
	{
		byte[] b = s.getBytes();
		
		System.arraycopy( b, 0, data, start, b.length);
		
		return data;
	}
	

	public int readAllData(int addr, int length,int CommandMode, boolean EncryptMode,int keyType)		
	{
		int result=0;
 
  		byte[] address = new byte[2];

  		// big-endian 2-byte address
  		address[1] = (byte) ( addr & 0xFF );
  		// Only the low 16 bits of addr are sent, high byte first: 0x0123 becomes {0x01, 0x23}.
  		address[0] = (byte) ( ( addr >> 8 ) & 0xFF );
		
		// Raises short requests to 128 so the whole block with every field is read.
		if (length < 128) {
			length = 128;
		}

  		ReadWriteDataNfcb rw = new ReadWriteDataNfcb(mTag);
  		byte[] rcv = rw.readData( length, address, CommandMode, EncryptMode, keyType, "connect" );

		// One byte is returned as an error code 0..255; 128 or more bytes are parsed and give 99;
		// any other length returns 0 and leaves mConnectData as it was.
		if (rcv.length == 1) {
			//If we only received one byte that will be our error code
			result = rcv[0]&0x000000FF;
		} else if (rcv.length >= 128) {
			//If we got the whole block then we assume its the data.
			ConnectData configurationData = new ConnectData();
			configurationData.macAddress = new int[6];
			configurationData.ipAddress = new int[4];
			configurationData.subMask = new int[4];

			// Masking gives the unsigned value: byte 0xC8 reads as 200 and is then clamped to 32.
			configurationData.ssidLength = rcv[0]&0x000000FF;
			if (configurationData.ssidLength > SSID_BYTES){
				configurationData.ssidLength = SSID_BYTES;
			}

			configurationData.keyLength = rcv[1]&0x000000FF;
			if(configurationData.keyLength > KEY_BYTES){
				configurationData.keyLength = KEY_BYTES;
			}

			configurationData.ssid = byteToString(rcv, 16, configurationData.ssidLength);
			configurationData.encryptionType = rcv[48]&0x000000FF;
			configurationData.key  = byteToString(rcv, 49, configurationData.keyLength);
			configurationData.bandFrequence = rcv[112]&0x000000FF;
			configurationData.macAddress[0] = rcv[114]&0x000000FF;
			configurationData.macAddress[1] = rcv[115]&0x000000FF;
			configurationData.macAddress[2] = rcv[116]&0x000000FF;
			configurationData.macAddress[3] = rcv[117]&0x000000FF;
			configurationData.macAddress[4] = rcv[118]&0x000000FF;
			configurationData.macAddress[5] = rcv[119]&0x000000FF;
			configurationData.ipAddress[0] = rcv[120]&0x000000FF;
			configurationData.ipAddress[1] = rcv[121]&0x000000FF;
			configurationData.ipAddress[2] = rcv[122]&0x000000FF;
			configurationData.ipAddress[3] = rcv[123]&0x000000FF;
			configurationData.subMask[0] = rcv[124]&0x000000FF;
			configurationData.subMask[1] = rcv[125]&0x000000FF;
			configurationData.subMask[2] = rcv[126]&0x000000FF;
			configurationData.subMask[3] = rcv[127]&0x000000FF; 

			// Return a marker value of 99 on success
			result = 99;

			mConnectData = configurationData;
		}

		return result;
	}

	public int readNetworkData(int addr, int length,int CommandMode, boolean EncryptMode,int keyType)
	{
		int result=0;
 
  		byte[] address = new byte[2];

  		// big-endian 2-byte address
  		address[1] = (byte) ( addr & 0xFF );
  		address[0] = (byte) ( ( addr >> 8 ) & 0xFF );
		
		// 80 bytes cover the 16-byte header plus the 64-byte name field.
		if (length < 80) {
			length = 80;
		}

  		ReadWriteDataNfcb rw = new ReadWriteDataNfcb(mTag);
  		byte[] rcv = rw.readData( length, address, CommandMode, EncryptMode, keyType, "connect" );

		if (rcv.length == 1) {
			//If we only received one byte that will be our error code
			result = rcv[0]&0x000000FF;
		} else if (rcv.length >= 16 + PJNAME_BYTES) {
			//If we got the whole block then we assume its the data.
			NetworkData networkData = new NetworkData();
			// Network block layout: mode at 0, name length at 1, IP at 8 to 11, mask at 12 to 15,
			// name from 16.
			networkData.mode = rcv[0]&0x000000FF;

			networkData.pjNameLength = rcv[1]&0x000000FF;
			if (networkData.pjNameLength > PJNAME_BYTES){
				networkData.pjNameLength = PJNAME_BYTES;
			}

			networkData.curIpAddress[0] = rcv[8]&0x000000FF;
			networkData.curIpAddress[1] = rcv[9]&0x000000FF;
			networkData.curIpAddress[2] = rcv[10]&0x000000FF;
			networkData.curIpAddress[3] = rcv[11]&0x000000FF;
			networkData.curSubMask[0] = rcv[12]&0x000000FF;
			networkData.curSubMask[1] = rcv[13]&0x000000FF;
			networkData.curSubMask[2] = rcv[14]&0x000000FF;
			networkData.curSubMask[3] = rcv[15]&0x000000FF;
			networkData.pjName = byteToString(rcv, 16, networkData.pjNameLength);

			// Return a marker value of 99 on success
			result = 99;

			mNetworkData = networkData;

		}

		return result;

	}
	
	public int writeAllData(int addr, int length,int CommandMode, boolean EncryptMode, int keyType) 
	{
		int rt = 0;

 		byte[] address = new byte[2];
            
        // big-endian 2-byte address
        address[1] = (byte) ( addr & 0xFF );
        address[0] = (byte) ( ( addr >> 8 ) & 0xFF );

		if (length < 128) {
			length = 128;
		}

  		// A new array is zero-filled, so bytes 2 to 15, 113 and any room after the strings are
  		// written as 0.
  		byte[] data = new byte[length];
            
		// The stored length fields are written as given, not recomputed from the strings, so they
		// should equal the byte lengths of ssid and key.
		data[0] = (byte) mConnectData.ssidLength;
		data[1] = (byte) mConnectData.keyLength;

		// ssid and key must be non-null; a freshly built ConnectData has both null, so set real
		// data through setConnectData before writing.
		data = StringToByte(mConnectData.ssid,data,16); 
		data[48] = (byte) mConnectData.encryptionType;
		data = StringToByte(mConnectData.key,data,49);
		data[112] = (byte) mConnectData.bandFrequence;
		data[114] = (byte) mConnectData.macAddress[0];
		data[115] = (byte) mConnectData.macAddress[1];
		data[116] = (byte) mConnectData.macAddress[2];
		data[117] = (byte) mConnectData.macAddress[3];
		data[118] = (byte) mConnectData.macAddress[4];
		data[119] = (byte) mConnectData.macAddress[5];
		data[120] = (byte) mConnectData.ipAddress[0];
		data[121] = (byte) mConnectData.ipAddress[1];
		data[122] = (byte) mConnectData.ipAddress[2];
		data[123] = (byte) mConnectData.ipAddress[3];
		data[124] = (byte) mConnectData.subMask[0];
		data[125] = (byte) mConnectData.subMask[1];
		data[126] = (byte) mConnectData.subMask[2];
		data[127] = (byte) mConnectData.subMask[3];

  		ReadWriteDataNfcb rw = new ReadWriteDataNfcb(mTag);
        // Returns whatever writeData reports, with no change.
        rt = rw.writeData(data, length, address, CommandMode, EncryptMode, keyType,"connect");
 
		return rt;
	}

	public void setConnectData ( ConnectData data) 
	{
		mConnectData = data;

		if(mConnectData!=null) 
		{
			// reset if bad values
			if (mConnectData.encryptionType < 0 || mConnectData.encryptionType > 6 ) 
				mConnectData.encryptionType = 0;

			if (mConnectData.bandFrequence < 0 || mConnectData.bandFrequence > 2 ) 
				mConnectData.bandFrequence = 0;
		}
	}
	
	public ConnectData getConnecData(){
		return mConnectData;
	}
	
	public NetworkData getNetworkData(){
		return mNetworkData;
	}
}
