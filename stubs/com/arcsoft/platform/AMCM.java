/*
 * Stand-in for the native platform context the UPnP/DLNA SDK is created with (see
 * com.arcsoft.adk.atv.UPnP). The stand-in stack needs nothing from it, so it is a plain object.
 */
package com.arcsoft.platform;

import com.arcsoft.base.Recycleble;

public class AMCM implements Recycleble {

	public static AMCM CreateAMCM() {
		return new AMCM();
	}

	@Override
	public void Recycle() {
	}
}
