/*
 * Finds a peer device by ID in a list, returning the first match or null; the boolean method wraps
 * the same search.
 */
package com.arcsoft.homelink.utils;

import com.arcsoft.engine.data.PeerMessage;

import java.util.List;

public class DataOPUtils {
	public static boolean isDevExistIn(String devID, List<? extends PeerMessage.PeerDevInfo> devList) {
		return getDevExistIn(devID, devList) != null;
	}
	
	public static PeerMessage.PeerDevInfo getDevExistIn(String devID, List<? extends PeerMessage.PeerDevInfo> devList) {
		PeerMessage.PeerDevInfo devExist = null;
		// Linear scan that stops at the first devId equal to devID, so later duplicates are never
		// returned.
		for (PeerMessage.PeerDevInfo curDev : devList) {
			if (curDev.devId.equals(devID)) {
				devExist = curDev;
				break;
			}
		}
		
		return devExist;
	}
}
