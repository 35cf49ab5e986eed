/*
 * Stand-in for the Java face of the native UPnP/DLNA SDK (libdmc): the data classes and the JNI_*
 * entry points. The native stack cannot be had here, so the entry points are plain Java: each one
 * goes to the StandInStack of its handle, which talks to the projectors (see ProjectorLink) and
 * serves local files (see StandInFileServer). Results and events come back through the callbacks
 * of UPnPInitParam on the stack's own thread, as the native stack does.
 */
package com.arcsoft.adk.atv;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UPnP {

	/** Protocol info of each media server, keyed by server uuid. */
	public static Map<String, MSCPCallback.DataOnServerGetProtocolInfo> s_mapServerProtocolInfo = new HashMap<String, MSCPCallback.DataOnServerGetProtocolInfo>();

	protected UPnP() {
	}

	public static String UPnPErrorCode2String(int nErrorCode) {
		switch (nErrorCode) {
		case 0: return "OK";
		case -1: return "No connection to the device";
		case 401: return "Invalid Action";
		case 402: return "Invalid Args";
		case 501: return "Action Failed";
		case 701: return "Transition not available";
		case 714: return "Illegal MIME-type";
		case 716: return "Resource not found";
		case 801: return "Access denied";
		default: return "Error " + nErrorCode;
		}
	}

	public static class UPnPInitParam {
		public int m_nLogLevel;
		public MSCPCallback m_ServerCallback;
		public MRCPCallback m_RenderCallback;
		public UPCPCallback m_UpCPCallback;
		public BrowseCallback m_BrowseCallback;
		public String m_strCallbackIP;
	}

	public static class DeviceIcon {
		public int m_lDepth;
		public int m_lWidth;
		public int m_lHeight;
		public String m_strUrl;
	}

	public static class DeviceDesc {
		public String m_strUuid;
		public String m_strFriendlyName;
		public String m_strModelName;
		public String m_strModelNumber;
		public String m_strManufacturer;
		public String m_strSerialNumber;
		public String m_strSrcIp;
		public List<DeviceIcon> m_DeviceIconList = new ArrayList<DeviceIcon>();
	}

	public static class MediaServerDesc extends DeviceDesc {
	}

	public static class MediaRenderDesc extends DeviceDesc {
		public int m_nState;
		public Bitmap m_DeviceIcon;
		public String m_strDisplayName;
		public String m_strURL;
	}

	public static class PresentItem_Resource {
		public String m_strUri;
		public String m_strProtocolInfo;
		public String m_strProtection;
		public String m_strResolution;
		/** seconds */
		public long m_lDuration;
		public long m_lSize;
		public long m_lBitrate;
		public long m_lBitsPerSample;
		public long m_lSampleFrequency;
		public long m_lNbAudioChannels;
		public long m_lColorDepth;
	}

	public static class PresentItem_AlbumArtUri {
		public String m_strAlbumArtUri;

		public PresentItem_AlbumArtUri(String uri) {
			m_strAlbumArtUri = uri;
		}
	}

	public static class PresentItem {
		public String m_strCreator;
		public String m_strDate;
		public String m_strAlbum;
		public String m_strGenre;
		public String m_strArtist;
		/** 1 video, 2 audio, 3 image */
		public int m_iItemClass;
		public List<PresentItem_Resource> m_ResourceList = new ArrayList<PresentItem_Resource>();
		public List<PresentItem_AlbumArtUri> m_AlbumArtUriList = new ArrayList<PresentItem_AlbumArtUri>();
	}

	public static class RemoteItemDesc {
		public String m_strObjId;
		public String m_strParentId;
		public String m_strTitle;
		/** bits: 1 item, 2 container, 4 searchable */
		public long m_lProperty;
		public long m_lChildCount;
		public PresentItem m_PresentItem;

		/** Original resources (DLNA.ORG_CI=0 or none) go to orgList, converted ones to otherList. */
		public void filterPresentItemResource(ArrayList<PresentItem_Resource> orgList, ArrayList<PresentItem_Resource> otherList) {
			if (m_PresentItem == null) {
				return;
			}
			for (PresentItem_Resource res : m_PresentItem.m_ResourceList) {
				String info = res.m_strProtocolInfo == null ? "" : res.m_strProtocolInfo;
				if (info.contains("DLNA.ORG_CI=1")) {
					otherList.add(res);
				} else {
					orgList.add(res);
				}
			}
		}
	}

	public static class SelfDMRPlaylistItem {
		public String m_strTitle;
		public String m_strArtist;
		public String m_strAlbum;
		public String m_strUrl;
		public long m_lDuration;
	}

	public static class SelfDMRPlaylist {
		public int m_nIndex;
		public List<SelfDMRPlaylistItem> m_playlist = new ArrayList<SelfDMRPlaylistItem>();
	}

	public static class MediaInfoBase {
		public String m_strTitle;
		public String m_strArtist;
		public String m_strAlbum;
		public long m_lDuration;
	}

	// ---- stack ----

	protected static int JNI_CreateUPnP(com.arcsoft.platform.AMCM cmgr) {
		return cmgr == null ? 0 : StandInStack.create();
	}

	protected static int JNI_InitStack(int h, UPnPInitParam param) {
		StandInStack s = StandInStack.get(h);
		return s == null ? -1 : s.init(param);
	}

	protected static int JNI_DestroyStack(int h) {
		StandInStack s = StandInStack.get(h);
		if (s != null) {
			s.destroy();
		}
		return 0;
	}

	/** The projectors learn the controller's uuid from its ARC_* commands; the stack keeps nothing. */
	protected static int JNI_SetDmcUuid(int h, String uuid) {
		return StandInStack.get(h) == null ? -1 : 0;
	}

	protected static int JNI_EnableMSCP(int h, boolean enable) {
		return StandInStack.get(h) == null ? -1 : 0;
	}

	protected static int JNI_EnableMRCP(int h, boolean enable) {
		StandInStack s = StandInStack.get(h);
		return s == null ? -1 : s.enableMRCP(enable);
	}

	protected static int JNI_EnableFileServer(int h, boolean enable) {
		StandInStack s = StandInStack.get(h);
		return s == null ? -1 : s.enableFileServer(enable);
	}

	protected static int JNI_EnableUploader(int h, boolean enable) {
		return StandInStack.get(h) == null ? -1 : 0;
	}

	/** The local media server is not published by this stand-in: no other control point can reach it. */
	protected static int JNI_EnableDMS(int h, boolean enable, DeviceDesc desc) {
		return StandInStack.get(h) == null ? -1 : 0;
	}

	protected static int JNI_ValidateBrowseReq(int h, int reqId, int rsp) {
		return StandInStack.get(h) == null ? -1 : 0;
	}

	// ---- media server control point: no media server is reachable here ----

	protected static List<MediaServerDesc> JNI_GetMediaServers(int h) {
		return new ArrayList<MediaServerDesc>();
	}

	protected static int JNI_Search(int h, String dmsId, String objId, String criteria, String filter, int index, int count, String sort, String pin, int[] id) {
		return -1;
	}

	protected static int JNI_BrowseDirectory(int h, String dmsId, String objId, String filter, int index, int count, String sort, String pin, boolean browseMetadata, int[] id) {
		return -1;
	}

	protected static int JNI_CancelBrowseorSearch(int h, long task) {
		return -1;
	}

	protected static boolean JNI_IsSupportUploader(int h, String dmsId) {
		return false;
	}

	protected static int JNI_GetSortCapabilities(int h, String dmsId, int[] id) {
		return -1;
	}

	protected static int JNI_GetSearchCapabilities(int h, String dmsId, int[] id) {
		return -1;
	}

	protected static int JNI_XGetDLNAUploadProfiles(int h, String dmsId, int[] id) {
		return -1;
	}

	protected static int JNI_Server_GetProtocolInfo(int h, String dmsId, long[] id) {
		return -1;
	}

	protected static int JNI_UploadFile(int h, String dmsId, String objId, String title, String path, int[] uploadId) {
		return -1;
	}

	protected static int JNI_UploaderCancel(int h, int uploadId) {
		return -1;
	}

	protected static int JNI_GetUploaderProgress(int h, int uploadId, int[] total, int[] pos) {
		return -1;
	}

	// ---- media renderer control point ----

	protected static List<MediaRenderDesc> JNI_GetMediaRenders(int h) {
		StandInStack s = StandInStack.get(h);
		return s == null ? new ArrayList<MediaRenderDesc>() : s.renders();
	}

	protected static int JNI_InstallRender(int h, String r, boolean[] needWait) {
		if (needWait != null && needWait.length > 0) {
			needWait[0] = false;
		}
		return StandInStack.get(h) == null ? -1 : 0;
	}

	protected static int JNI_UninstallRender(int h, String r) {
		return StandInStack.get(h) == null ? -1 : 0;
	}

	protected static int JNI_SetAVTransportURI(int h, final String r, int inst, String url, String didl, int[] id) {
		return StandInStack.action(h, r, id, (cb, e, f, i) -> cb.OnSetAVTransportURI(e, r, i), "SetAVTransportURI", inst, url, didl);
	}

	protected static int JNI_SetAVTransportURI_EX(int h, String r, int inst, String url, RemoteItemDesc item, int[] id) {
		return JNI_SetAVTransportURI(h, r, inst, url, StandInDidl.write(item), id);
	}

	protected static int JNI_PlayMedia(int h, final String r, int inst, String speed, int[] id) {
		return StandInStack.action(h, r, id, (cb, e, f, i) -> cb.OnMediaPlay(e, r, i), "Play", inst, speed);
	}

	protected static int JNI_PauseMedia(int h, final String r, int inst, int[] id) {
		return StandInStack.action(h, r, id, (cb, e, f, i) -> cb.OnMediaPause(e, r, i), "Pause", inst);
	}

	protected static int JNI_StopMedia(int h, final String r, int inst, int[] id) {
		return StandInStack.action(h, r, id, (cb, e, f, i) -> cb.OnMediaStop(e, r, i), "Stop", inst);
	}

	protected static int JNI_SeekMedia(int h, final String r, int inst, String unit, String target, int[] id) {
		return StandInStack.action(h, r, id, (cb, e, f, i) -> cb.OnMediaSeek(e, r, i), "Seek", inst, unit, target);
	}

	protected static int JNI_NextMedia(int h, final String r, int inst, int[] id) {
		return StandInStack.action(h, r, id, (cb, e, f, i) -> cb.OnMediaNext(e, r, i), "Next", inst);
	}

	protected static int JNI_PreviousMedia(int h, final String r, int inst, int[] id) {
		return StandInStack.action(h, r, id, (cb, e, f, i) -> cb.OnMediaPrevious(e, r, i), "Previous", inst);
	}

	protected static int JNI_GetPositionInfo(int h, final String r, int inst, int[] id) {
		return StandInStack.action(h, r, id, (cb, e, f, i) -> {
			MRCPCallback.DataOnGetPositionInfo d = new MRCPCallback.DataOnGetPositionInfo();
			if (e == 0) {
				d.m_nTrack = Integer.parseInt(f[0]);
				d.m_strTrackDuration = f[1];
				d.m_strTrackMetadata = f[2];
				d.m_strTrackUri = f[3];
				d.m_strRelTime = f[4];
			}
			cb.OnGetPositionInfo(e, d, r, i);
		}, "GetPositionInfo", inst);
	}

	protected static int JNI_GetTransportInfo(int h, final String r, int inst, int[] id) {
		return StandInStack.action(h, r, id, (cb, e, f, i) -> {
			MRCPCallback.DataOnGetTransportInfo d = new MRCPCallback.DataOnGetTransportInfo();
			d.strCurrentTransportState = e == 0 ? f[0] : "";
			cb.OnGetTransportInfo(e, d, r, i);
		}, "GetTransportInfo", inst);
	}

	protected static int JNI_GetMediaInfo(int h, final String r, int inst, int[] id) {
		return StandInStack.action(h, r, id, (cb, e, f, i) -> {
			MRCPCallback.DataOnGetMediaInfo d = new MRCPCallback.DataOnGetMediaInfo();
			d.m_strCurUri = e == 0 ? f[0] : "";
			d.m_strCurUriMetadata = e == 0 ? f[1] : "";
			cb.OnGetMeidaInfo(e, d, r, i);
		}, "GetMediaInfo", inst);
	}

	protected static int JNI_GetCurrentTransportActions(int h, final String r, int inst, int[] id) {
		return StandInStack.action(h, r, id, (cb, e, f, i) -> cb.OnGetCurrentTransportActions(e, e == 0 ? f[0] : "", r, i), "GetCurrentTransportActions", inst);
	}

	protected static int JNI_GetTransportSettings(int h, final String r, int inst, int[] id) {
		return StandInStack.action(h, r, id, (cb, e, f, i) -> cb.OnGetTransportSettings(e, new MRCPCallback.DataOnGetTransportSettings(), r, i), "GetTransportSettings", inst);
	}

	protected static int JNI_GetProtocolInfo(int h, final String r, int[] id) {
		return StandInStack.action(h, r, id, (cb, e, f, i) -> {
			MRCPCallback.DataOnGetProtocolInfo d = new MRCPCallback.DataOnGetProtocolInfo();
			d.m_strSourceValues = e == 0 && f[0].length() > 0 ? f[0].split(",") : new String[0];
			d.m_SinkValues = e == 0 && f[1].length() > 0 ? f[1].split(",") : new String[0];
			cb.OnGetProtocolInfo(e, d, r, i);
		}, "GetProtocolInfo");
	}

	protected static int JNI_SetVolume(int h, final String r, int inst, String channel, int volume, int[] id) {
		return StandInStack.action(h, r, id, (cb, e, f, i) -> cb.OnSetVolume(e, r, i), "SetVolume", inst, channel, volume);
	}

	protected static int JNI_GetVolume(int h, final String r, int inst, String channel, int[] id) {
		return StandInStack.action(h, r, id, (cb, e, f, i) -> cb.OnGetVolume(e, e == 0 ? Integer.parseInt(f[0]) : 0, r, i), "GetVolume", inst, channel);
	}

	protected static int JNI_SetMute(int h, final String r, int inst, String channel, boolean mute, int[] id) {
		return StandInStack.action(h, r, id, (cb, e, f, i) -> cb.OnSetMute(e, r, i), "SetMute", inst, channel, mute ? 1 : 0);
	}

	protected static int JNI_GetMute(int h, final String r, int inst, String channel, int[] id) {
		return StandInStack.action(h, r, id, (cb, e, f, i) -> cb.OnGetMute(e, e == 0 && "1".equals(f[0]), r, i), "GetMute", inst, channel);
	}

	/** cmdId[0] is the caller's command id (1 for ARC_DMC_NOTIFY); OnCommand hands it back. */
	protected static int JNI_sendCommand(int h, final String r, String para, long[] cmdId) {
		final long commandId = cmdId != null && cmdId.length > 0 ? cmdId[0] : 0;
		return StandInStack.action(h, r, null, (cb, e, f, i) -> cb.OnCommand(e, f.length > 0 ? f[0] : "", r, commandId), "Command", para);
	}

	/** Effects of another maker's renderers: not supported. */
	protected static int JNI_Sharp5906PlayMedia(int h, String r, int inst, String speed, String osd, String[] effect, long[] id) {
		return -1;
	}

	protected static int JNI_Sharp5906StopMedia(int h, String r, int inst, String[] effect, String exit, long[] id) {
		return -1;
	}

	// ---- local file server and metadata ----

	protected static String JNI_GetUri(int h, String path) {
		StandInStack s = StandInStack.get(h);
		return s == null || s.fileServer == null ? null : s.fileServer.uri(path);
	}

	protected static String JNI_GetUri_Ex(int h, String path, String ext) {
		String uri = JNI_GetUri(h, path);
		return uri == null || ext == null ? uri : uri + "?" + ext.replaceFirst("^&+", "");
	}

	protected static String JNI_GetLocalPath(int h, String url) {
		StandInStack s = StandInStack.get(h);
		return s == null || s.fileServer == null ? null : s.fileServer.localPath(url);
	}

	protected static String JNI_GetFileProtocolInfo(int h, String path) {
		return "http-get:*:" + StandInDidl.mimeType(path) + ":*";
	}

	protected static String JNI_GetLocalMediaDidlData(int h, String path) {
		StandInStack s = StandInStack.get(h);
		if (s == null || path == null) {
			return null;
		}
		RemoteItemDesc item = path.startsWith("@") ? StandInDidl.fromMetadata(path.substring(1))
				: StandInDidl.fromFile(path, JNI_GetUri(h, path));
		return item == null ? null : StandInDidl.write(item);
	}

	protected static String JNI_GetRemoteMediaDidlData(int h, RemoteItemDesc item) {
		return item == null ? null : StandInDidl.write(item);
	}

	protected static RemoteItemDesc JNI_Sharp5906ExtractMediaItem(int h, String didl) {
		return StandInDidl.read(didl);
	}
}
