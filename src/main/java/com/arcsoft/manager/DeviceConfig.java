/*
 * Describes the local Android device as a record and converts it to and from a fixed 572-byte
 * binary layout. The constructor fills it from the Context's MAC address, Build.MODEL and the
 * current time. getFromStream and putToStream then walk the same field order and slot widths, and
 * getBuffer wraps putToStream in a zero-filled STRUCT_SIZE array. Any layout change must be made
 * in both stream methods together.
 */
package com.arcsoft.manager;

import android.content.Context;
import android.os.Build;

import com.arcsoft.proxy.CommonFunc;

import java.util.Arrays;

public class DeviceConfig
{
	/**
	 * Sum of the slots: 4+8+4+4 bytes, a 256-byte name, six 4-byte ints (24), a 16-byte second-MAC
	 * slot and a 256-byte device name, giving 316+256 = 572.
	 */
	public static final int STRUCT_SIZE = 572;

	/**
	 * The constructor, the only one, overwrites the initializer's 316 with STRUCT_SIZE, so every
	 * new object starts at 572.
	 */
	public int m_size = 316;
	public String m_mac;
	public int m_type;
	public long m_modify;
	public String m_name;
	public boolean m_enable;
	public boolean m_dmsEnable;
	public boolean m_dmsPinEnable;
	public int m_dmsPinCode;
	public boolean m_dmrEnable;
	public boolean m_dmcEnable;
	public String m_mac2;
	public String m_deviceName;
	

	public DeviceConfig(Context context)
	{
		m_size 				= STRUCT_SIZE;
		m_mac 				= CommonFunc.getMacAddress(context);
		// 2 matches DeviceType.SC_TYPE_ANDROID.
		m_type 				= 2;
		m_modify 			= CommonFunc.getCurTime();
		m_name 				= Build.MODEL;
		m_enable 			= true;
		m_dmsEnable 		= true;
		m_dmsPinEnable 		= false;
		m_dmsPinCode 		= 0;
		m_dmrEnable 		= true;
		m_dmcEnable 		= true;
		m_mac2 				= "00-00-00-00-00-00";
		m_deviceName		= "";
	}

	public void clone(DeviceConfig dev)
	{
		this.m_size = dev.m_size;
		this.m_mac = dev.m_mac;
		this.m_type = dev.m_type;
		this.m_modify = dev.m_modify;
		this.m_name = dev.m_name;
		this.m_enable = dev.m_enable;
		this.m_dmsEnable = dev.m_dmsEnable;
		this.m_dmsPinEnable = dev.m_dmsPinEnable;
		this.m_dmsPinCode = dev.m_dmsPinCode;
		this.m_dmrEnable = dev.m_dmrEnable;
		this.m_dmcEnable = dev.m_dmcEnable;
		this.m_mac2 = dev.m_mac2;
		this.m_deviceName = dev.m_deviceName;
	}

	/**
	 * Reads from offset 0 regardless of length, so buffer needs the full 572 bytes. m_size takes
	 * whatever value the stream holds.
	 */
	public void getFromStream(byte[] buffer, int length)
	{
		int offset = 0;
		m_size = CommonFunc.Byte2Int(buffer, offset);
		offset += 4;
		long mac = CommonFunc.Byte2Long(buffer, offset);
		m_mac = CommonFunc.macLong2String(mac);
		offset += 8;
		m_type = CommonFunc.Byte2Int(buffer, offset);
		offset += 4;
		m_modify = CommonFunc.Byte2UInt(buffer, offset);
		offset += 4;

		m_name = CommonFunc.WChar2String(buffer, offset, 256);
		offset += 256;

		m_enable = CommonFunc.Byte2Int(buffer, offset) > 0;
		offset += 4;
		m_dmsEnable = CommonFunc.Byte2Int(buffer, offset) > 0;
		offset += 4;
		m_dmsPinEnable = CommonFunc.Byte2Int(buffer, offset) > 0;
		offset += 4;
		m_dmsPinCode = CommonFunc.Byte2Int(buffer, offset);
		offset += 4;

		m_dmrEnable = CommonFunc.Byte2Int(buffer, offset) > 0;
		offset += 4;

		m_dmcEnable = CommonFunc.Byte2Int(buffer, offset) > 0;
		offset += 4;

		// Only 8 bytes are read for the second MAC, but the offset advances 16 to skip its whole
		// slot, so m_deviceName starts at 316.
		long mac2 = CommonFunc.Byte2Long(buffer, offset);
		m_mac2 = CommonFunc.macLong2String(mac2);
		offset += 16;
		
		m_deviceName = CommonFunc.WChar2String(buffer, offset, 256);
	}

	public void putToStream(byte[] buffer, int offset)
	{
		CommonFunc.Int2Byte(STRUCT_SIZE,	buffer, 	offset);
		offset += 4;
		
		long mac = CommonFunc.macString2Long(m_mac);
		CommonFunc.Long2Byte(mac,			buffer, 	offset);
		offset += 8;
		
		CommonFunc.Int2Byte(m_type,			buffer, 	offset);
		offset += 4;
		
		CommonFunc.UInt2Byte(m_modify,		buffer, 	offset);
		offset += 4;

		CommonFunc.String2WChar(m_name, 	buffer, 	offset);
		offset += 256;

		CommonFunc.Int2Byte(m_enable ? 1 : 0,buffer, 	offset);
		offset += 4;
		
		CommonFunc.Int2Byte(m_dmsEnable ? 1 : 0,buffer, offset);
		offset += 4;
		
		CommonFunc.Int2Byte(m_dmsPinEnable ? 1 : 0,buffer, offset);
		offset += 4;
		
		CommonFunc.Int2Byte(m_dmsPinCode,	buffer, 	offset);
		offset += 4;

		CommonFunc.Int2Byte(m_dmrEnable ? 1: 0,buffer, 	offset);
		offset += 4;

		CommonFunc.Int2Byte(m_dmcEnable ? 1: 0, buffer, offset);
		offset += 4;

		// As on read, 8 bytes go into a 16-byte slot. getBuffer's zero fill covers the other 8.
		long mac2 = CommonFunc.macString2Long(m_mac2);
		CommonFunc.Long2Byte(mac2,			buffer, 	offset);
		offset += 16;
		
		CommonFunc.String2WChar(m_deviceName, 	buffer, 	offset);
	}

	public byte[] getBuffer()
	{
		byte[] buffer = new byte[STRUCT_SIZE];
		Arrays.fill(buffer, (byte)0);
		putToStream(buffer, 0);
		return buffer;
	}
}
