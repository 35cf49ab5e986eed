/*
 * Stand-in for the native UPnP/DLNA SDK's media server control point callback (see UPnP). No
 * media server is reachable through the stand-in stack, so nothing calls it yet.
 */
package com.arcsoft.adk.atv;

import java.util.List;

public interface MSCPCallback {

	public static class DataOnServerAdded {
		public UPnP.MediaServerDesc m_ServerDesc;
	}

	public static class DataOnServerRemoved {
		public UPnP.MediaServerDesc m_ServerDesc;
	}

	public static class DataOnServerGetProtocolInfo {
		public String[] m_SinkValues;
		public String[] m_strSourceValues;
	}

	public static class DataOnDirContentUpdated {
		public int m_nUpdateId;
		/** 0 ok, 801 wrong PIN */
		public int m_nRes;
		public int m_nIndex;
		public int m_nCount;
		public int m_nTotalSize;
		public List<UPnP.RemoteItemDesc> m_Contents;
	}

	void OnDirContentUpdated(DataOnDirContentUpdated data, String strDeviceId, String strObjId);

	void OnGetSortCapabilities(int nErrorCode, String strSortCaps, String lUpdateId);

	void OnGetSearchCapabilities(int nErrorCode, String strSearchCaps, String lUpdateId);

	void OnXGetDLNAUploadProfiles(int nErrorCode, String strUploadProfiles, String lUpdateId);

	void OnServerAdded(DataOnServerAdded data);

	void OnServerRemoved(DataOnServerRemoved data);

	int OnCommandRequest(String strParam, String[] strResult);

	void OnCommand(int nErrorCode, String result, String lUuid, long lUpdateId);

	void OnServerGetProtocolInfo(int nErrorCode, DataOnServerGetProtocolInfo pInfo, String lUpdateId);
}
