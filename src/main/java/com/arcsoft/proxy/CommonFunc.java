/*
 * Converts between Java values and little-endian byte buffers, and reads a few device facts: the
 * Wi-Fi MAC and IPv4 address, the model name and the current time in seconds. Strings that are
 * written get a trailing NUL, either as UTF-16LE or in the platform default charset. Strings that
 * are read are cut at that terminator, or trimmed of it, and then stripped of surrounding
 * whitespace. The MAC helpers convert between the dash-separated text form and a 48-bit long.
 */
package com.arcsoft.proxy;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.Date;

public class CommonFunc {

/**
 * Returns the byte count before the first UTF-16 NUL code unit, checked at even offsets from
 * offset, or length if there is none; e.g. bytes 41 00 00 00 with length 4 give 2.
 */
private static int WStringLength(byte [] pbyte,int offset,int length)
{
	int			i,len;
	int			nWStringLen = length;
		
	len = length/2;
	for (i=0; i<len; i++)
	{
		if (pbyte[i*2+offset] == 0 && pbyte[i*2+offset+1] == 0) {
			nWStringLen =  i * 2;
			break;
		}
	}

	return nWStringLen;
}

public static String WChar2String(byte [] pbyte,int offset,int length)
{
	int		nWStringLen = WStringLength(pbyte, offset, length);

	// A NUL in the first code unit gives an empty string without decoding; a decoding failure also
	// ends at the empty return below.
	if(nWStringLen == 0)
		return "";
	try 
	{
		return new String(pbyte,offset,nWStringLen,"UTF-16LE").trim();
	}
	catch (Exception e)
	{

	}

	return "";
}

public static byte [] String2WChar(String str)
{
	// The added '\0' encodes to two zero bytes, the terminator WStringLength stops at; null is
	// returned if encoding fails.
	str += '\0';
	byte [] bytes = null;
	try
	{
		bytes = str.getBytes("UTF-16LE");
	}
	catch (Exception e)
	{

	}
	return bytes;
}

public static void String2WChar(String str,byte [] buffer,int offset)
{
	str += '\0';
	try
	{
		byte [] bytes = str.getBytes("UTF-16LE");
		// The buffer needs 2 * (str.length() + 1) bytes from offset; if it lacks room, arraycopy's
		// exception is caught and nothing is written.
		System.arraycopy(bytes,0,buffer,offset,bytes.length);
	}
	catch (Exception e)
	{

	}
}

public static String Byte2String(byte [] pbyte,int offset,int length)
{
	// Uses the platform default charset; trim also strips NUL padding, since NUL is below U+0020.
	return new String(pbyte,offset,length).trim();
}

public static void String2Byte(String str,byte [] buffer,int offset)
{
	str += '\0';
	// The copy length is the encoded byte count, so the terminator is copied for any text.
	byte [] bytes = str.getBytes();
	System.arraycopy(bytes,0,buffer,offset,bytes.length);
}

public static byte [] String2Byte(String str)
{
	str += '\0';
	// This is a byte count, so it can exceed the character count for non-ASCII text.
	int len = str.getBytes().length;
	byte [] buffer = new byte[len];
	System.arraycopy(str.getBytes(),0,buffer,0,len);
	return buffer;
}

/**
 * Packs two NUL-terminated strings back to back; e.g. "ab" and "c" give 61 62 00 63 00 in an
 * ASCII-compatible charset.
 */
public static byte [] String2Byte(String str1,String str2)
{
	str1 += '\0';
	int len1 = str1.getBytes().length;
	str2 += '\0';
	int len2 = str2.getBytes().length;
	byte [] buffer = new byte[len1 + len2];
	System.arraycopy(str1.getBytes(),0,buffer,0,len1);
	System.arraycopy(str2.getBytes(),0,buffer,len1,len2);
	return buffer;
}

/**
 * Reads four bytes, least significant first, as an unsigned value; e.g. FF FF FF FF gives
 * 4294967295.
 */
public static long Byte2UInt(byte [] buffer,int offset)
{
	long l = 0;
	l |= buffer[offset + 0] & 0xff;
	l |= ((long)buffer[offset + 1] << 8) & 0xff00;
	l |= ((long)buffer[offset + 2] << 16) & 0xff0000;
	// The L suffix keeps the mask at 32 bits; an int 0xff000000 would widen to a negative mask and
	// keep the sign-extended upper bits.
	l |= ((long)buffer[offset + 3] << 24) & 0xff000000L;
	return l;
}

/**
 * Writes the low 32 bits, least significant byte first; any higher bits are dropped.
 */
public static void UInt2Byte(long value,byte [] buffer,int offset)
{
	buffer[offset] = (byte)(value & 0xff);
	buffer[offset + 1] = (byte)((value >> 8) & 0xff);
	buffer[offset + 2] = (byte)((value >> 16) & 0xff);
	buffer[offset + 3] = (byte)((value >> 24) & 0xff);
}

/**
 * Same layout as Byte2UInt but signed, so FF FF FF FF gives -1.
 */
public static int Byte2Int(byte [] buffer,int offset)
{
	int res = 0;
	res |= buffer[offset + 0] & 0xff;
	res |= ((int)buffer[offset + 1] << 8) & 0xff00;
	res |= ((int)buffer[offset + 2] << 16) & 0xff0000;
	res |= ((int)buffer[offset + 3] << 24) & 0xff000000;
	return res;
}

public static void Int2Byte(int value,byte [] buffer,int offset)
{
	buffer[offset] = (byte)(value    & 0xff);
	buffer[offset + 1] = (byte)((value >> 8 ) & 0xff);
	buffer[offset + 2] = (byte)((value >> 16) & 0xff);
	buffer[offset + 3] = (byte)((value >> 24) & 0xff);
}

/**
 * Eight bytes, least significant first; the top bit of the last byte becomes the sign.
 */
public static long Byte2Long(byte [] buffer,int offset)
{
	long res = 0;
	res |= buffer[offset + 0] & 0xff;
	res |= ((long)buffer[offset + 1] << 8) & 0xff00;
	res |= ((long)buffer[offset + 2] << 16) & 0xff0000;
	res |= ((long)buffer[offset + 3] << 24) & 0xff000000L;
	res |= ((long)buffer[offset + 4] << 32) & 0xff00000000L;
	res |= ((long)buffer[offset + 5] << 40) & 0xff0000000000L;
	res |= ((long)buffer[offset + 6] << 48) & 0xff000000000000L;
	res |= ((long)buffer[offset + 7] << 56) & 0xff00000000000000L;
	return res;
}

public static void Long2Byte(long value,byte [] buffer,int offset)
{
	buffer[offset] = (byte)(value & 0xff);
	buffer[offset + 1] = (byte)((value >> 8) & 0xff);
	buffer[offset + 2] = (byte)((value >> 16) & 0xff);
	buffer[offset + 3] = (byte)((value >> 24) & 0xff);
	buffer[offset + 4] = (byte)((value >> 32) & 0xff);
	buffer[offset + 5] = (byte)((value >> 40) & 0xff);
	buffer[offset + 6] = (byte)((value >> 48) & 0xff);
	buffer[offset + 7] = (byte)((value >> 56) & 0xff);
}


public static String getMacAddress(Context context) {
	WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);   
	WifiInfo info = wifi.getConnectionInfo();  

	String mac = info.getMacAddress();
	if (mac == null) {
		mac = "00-00-00-00-00-00";
	}
	else {
		mac = mac.replace(':', '-');
	}
	return mac;
  }


  /**
   * Reads six two-digit hex groups at positions 0, 3, ..., 15, skipping the separators; e.g.
   * "01-02-03-04-05-06" gives 0x010203040506. Shorter text throws, and null or empty gives 0.
   */
  public static long macString2Long(String mac){
	if(mac == null || mac.length() == 0)
		return 0;

    long m = 0;
	for (int i =0; i < 6; i++) {
		m = m << 8;
		long value = 0;
		value = Long.valueOf(mac.substring(i*3, i*3 + 2), 16);
		m = m | value;
	}
    return m;
  }

  /**
   * Inverse of macString2Long: prints the low 48 bits as six zero-padded lowercase hex pairs
   * joined by dashes.
   */
  public static String macLong2String(long mac){
	StringBuilder sb = new StringBuilder();

	for (int i =0; i < 6; i++) {
	  long shifted = (mac >> (5 - i) * 8);
	  String b = Long.toHexString(shifted & 0xff);
	  if (b.length() == 1)
	  {
		b = "0" + b;
	  }
	  sb.append(b);
	  if (i < 5) {
		sb.append("-");
	  }
	}
	return sb.toString();
  }

  public static int getIPAddress(Context context) {
	WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	WifiInfo info = wifi.getConnectionInfo();
	return info.getIpAddress();
  }

	public static String intToIp(int i) {
		return ( i & 0xFF)  + "." +
				((i >> 8 ) & 0xFF) + "." +
				((i >> 16) & 0xFF) + "." +
				( i >> 24 & 0xFF);
	}

  
  public static String getDeviceName() {
	return Build.MODEL;
  }

  public static long getCurTime() {
	  Date date = new Date();
	  // Integer division drops the milliseconds, giving whole seconds since the epoch.
	  return date.getTime() / 1000;
  }

}
