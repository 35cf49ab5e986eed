package com.arcsoft.p2p;

/**
 * A peer device as GetDeviceList and GetNasDeviceInfo report it. platform is one of
 * P2PWrapper's euDP_* values.
 */
public class DeviceInfo
{
    public String devId;
    public String devName;
    public int platform;
};
