package com.arcsoft.common;

import android.content.Context;

import com.arcsoft.proxy.CommonFunc;

public class NetworkUtils {

	/**
	 * The Wi-Fi address in dotted form, or null while Wi-Fi has no address.
	 */
	public static String GetLocalIpViaWiFi(Context context) {
		int ip = CommonFunc.getIPAddress(context);
		return ip == 0 ? null : CommonFunc.intToIp(ip);
	}
}
