/*
 * Holds one DLNA device record and converts it to and from a fixed 796-byte binary layout using
 * CommonFunc's byte helpers. getFromStream and putToStream walk the same field order with the same
 * slot widths, so a change to one must be mirrored in the other. getBuffer wraps putToStream in a
 * zero-filled array of STRUCT_SIZE bytes.
 */
package com.arcsoft.manager;

import com.arcsoft.proxy.CommonFunc;

import java.util.Arrays;

public class DLNADeviceConfig
{
	/**
	 * The fields fill 792 bytes (4+8+4+4+4+256+256+4+252). The last 4 bytes are never written, so
	 * getBuffer leaves them zero.
	 */
	public static final int STRUCT_SIZE = 796;
	
	public int m_size = STRUCT_SIZE;
	public String m_mac = "";
	public int m_type = 0;
	public long m_modify = CommonFunc.getCurTime();

	public int m_devicetype = DLNADeviceType.SC_DLNA_SERVER;
	public String m_name = "";
	public String m_uid = "";
	public boolean m_enable = true;
	public String m_deviceName = "";
	
	public DLNADeviceConfig() {}

	/**
	 * Copies every field from dev. The String references are shared, which is harmless because
	 * Strings are immutable.
	 */
	public void clone(DLNADeviceConfig dev)
	{
		this.m_size = dev.m_size;
		this.m_mac = dev.m_mac;
		this.m_type = dev.m_type;
		this.m_modify = dev.m_modify;
		this.m_devicetype = dev.m_devicetype;
		this.m_name = dev.m_name;
		this.m_uid = dev.m_uid;
		this.m_enable = dev.m_enable;
		this.m_deviceName = dev.m_deviceName;
	}

	/**
	 * Always parses from offset 0 and never consults length, so buffer must hold at least 792
	 * bytes. The MAC is read as an 8-byte long and converted back to text.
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
		m_devicetype = CommonFunc.Byte2Int(buffer, offset);
		offset += 4;

		m_name = CommonFunc.WChar2String(buffer, offset, 256);
		offset += 256;

		m_uid = CommonFunc.WChar2String(buffer, offset, 256);
		offset += 256;

		m_enable = CommonFunc.Byte2Int(buffer, offset) > 0;
		offset += 4;

		m_deviceName = CommonFunc.WChar2String(buffer, offset, 252);
	}

	public void putToStream(byte[] buffer, int offset)
	{
		// Writes the constant STRUCT_SIZE, not m_size, so a size read in by getFromStream is not
		// echoed back.
		CommonFunc.Int2Byte(STRUCT_SIZE,			buffer, offset);
		offset += 4;

		long mac = CommonFunc.macString2Long(m_mac);
		CommonFunc.Long2Byte(mac,					buffer, offset);
		offset += 8;

		CommonFunc.Int2Byte(m_type,					buffer, offset);
		offset += 4;

		CommonFunc.UInt2Byte(m_modify,				buffer, offset);
		offset += 4;

		CommonFunc.Int2Byte(m_devicetype,			buffer, offset);
		offset += 4;

		CommonFunc.String2WChar(m_name, 			buffer, offset);
		offset += 256;

		CommonFunc.String2WChar(m_uid, 				buffer, offset);
		offset += 256;

		CommonFunc.Int2Byte(m_enable?1:0, 			buffer, offset);
		offset += 4;

		CommonFunc.String2WChar(m_deviceName, 		buffer, offset);
	}

	public byte[] getBuffer()
	{
		byte[] buffer = new byte[STRUCT_SIZE];
		Arrays.fill(buffer, (byte)0);
		putToStream(buffer, 0);
		return buffer;
	}
}
