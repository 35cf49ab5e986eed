/*
 * Stand-in for the native UPnP/DLNA SDK's media renderer control point callback (see UPnP). The
 * stand-in stack calls it on its own thread with the request id of each action.
 */
package com.arcsoft.adk.atv;

public interface MRCPCallback {

	public static class DataOnRenderAdded {
		public UPnP.MediaRenderDesc m_RenderDesc;
	}

	public static class DataOnRenderRemoved {
		public UPnP.MediaRenderDesc m_RenderDesc;
	}

	public static class DataOnGetMediaInfo {
		public String m_strCurUri;
		public String m_strCurUriMetadata;
	}

	public static class DataOnGetPositionInfo {
		public int m_nTrack;
		public String m_strTrackUri;
		/** "H:MM:SS" */
		public String m_strRelTime;
		public String m_strTrackDuration;
		public String m_strTrackMetadata;
	}

	public static class DataOnGetProtocolInfo {
		public String[] m_SinkValues;
		public String[] m_strSourceValues;
	}

	public static class DataOnGetTransportInfo {
		public String strCurrentTransportState;
	}

	public static class DataOnGetTransportSettings {
	}

	void OnGetCurrentTransportActions(int nErrorCode, String strAllowedActions, String lUuid, int lUpdateId);

	void OnGetMeidaInfo(int nErrorCode, DataOnGetMediaInfo pInfo, String lUuid, int lUpdateId);

	void OnGetMute(int nErrorCode, boolean bMute, String lUuid, int lUpdateId);

	void OnGetPositionInfo(int nErrorCode, DataOnGetPositionInfo pInfo, String lUuid, int lUpdateId);

	void OnGetProtocolInfo(int nErrorCode, DataOnGetProtocolInfo pInfo, String lUuid, int lUpdateId);

	void OnGetTransportInfo(int nErrorCode, DataOnGetTransportInfo pInfo, String lUuid, int lUpdateId);

	void OnGetTransportSettings(int nErrorCode, DataOnGetTransportSettings pInfo, String lUuid, int lUpdateId);

	void OnGetVolume(int nErrorCode, int uiCurVolume, String lUuid, int lUpdateId);

	void OnMediaPause(int nErrorCode, String lUuid, int lUpdateId);

	void OnMediaPlay(int nErrorCode, String lUuid, int lUpdateId);

	void OnMediaSeek(int nErrorCode, String lUuid, int lUpdateId);

	void OnMediaNext(int nErrorCode, String lUuid, int lUpdateId);

	void OnMediaPrevious(int nErrorCode, String lUuid, int lUpdateId);

	void OnMediaStop(int nErrorCode, String lUuid, int lUpdateId);

	void OnRenderAdded(DataOnRenderAdded data);

	void OnRenderInstalled(UPnP.MediaRenderDesc data, boolean bCm, boolean bAvt, boolean bRcl);

	void OnRenderRemoved(DataOnRenderRemoved data);

	void OnSetAVTransportURI(int nErrorCode, String lUuid, int lUpdateId);

	void OnSetMute(int nErrorCode, String lUuid, int lUpdateId);

	void OnSetVolume(int nErrorCode, String lUuid, int lUpdateId);

	void OnCommand(int nErrorCode, String strReason, String lUuid, long lUpdateId);

	void OnMediaInfoChanged(int nErrorCode, String StrCurUri, String StrCurUriMetadata, String lUuid);

	void OnCommonInfo(String strInfo, String lUuid);

	void OnModeratorStateChanged(int state, String lUuid);

	void OnDisplayModeChanged(int mode, String lUuid);
}
