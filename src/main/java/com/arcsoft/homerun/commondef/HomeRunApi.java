/*
 * Holds integer codes for server types: unknown as 0, DLNA as 1, LINK as 2.
 */
package com.arcsoft.homerun.commondef;

public class HomeRunApi {
	public static class ServerType {
		public static final int Unknown	= 0;
		public static final int		DLNA	= 1;
		public static final int		LINK	= 2;
	}
}
