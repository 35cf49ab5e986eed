/*
 * Two separate groups of integer codes whose values overlap, so a code's meaning depends on which
 * field holds it. SC_DLNA_SERVER is DLNADeviceConfig's default m_devicetype.
 */
package com.arcsoft.manager;

public class DLNADeviceType
{
	public static final int SC_DLNA_SERVER 			= 1;
	public static final int SC_DLNA_RENDERER 		= 2;
	
	public static final int SC_DLNA_TYPE_UNKNOWN 	= 0;
	public static final int SC_DLNA_TYPE_PS3 		= 1;
	public static final int SC_DLNA_TYPE_XBOX 		= 2;
	public static final int SC_DLNA_TYPE_STAGEREMOTE 	= 3;

}
