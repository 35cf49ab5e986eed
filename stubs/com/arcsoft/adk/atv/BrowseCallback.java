/*
 * Stand-in for the native UPnP/DLNA SDK's callback that lets the local media server allow or deny
 * a browse request (see UPnP).
 */
package com.arcsoft.adk.atv;

public interface BrowseCallback {

	public static class DataOnBrowseRequest {
		public String strPinCode;
	}

	public static class DataOnBrowseRequestRsp {
		/** 1 allow, 2 deny */
		public int lRsp;
	}

	void OnBrowseRequest(DataOnBrowseRequest req, DataOnBrowseRequestRsp rsp);
}
