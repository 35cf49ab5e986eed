/*
 * Moves UPnP control-point callbacks from the thread that fires them onto the thread of an Android
 * Looper. RedirectCallbacks saves the caller's listeners from an init parameter and puts inner
 * bridge listeners in their place. Most bridge methods copy their arguments into a small
 * CallbackData event object and send it to BridgeHandler. The handler later reads the event's
 * type, casts it back to its concrete class and calls the matching method on the saved listener
 * with the same arguments. close() raises a flag and drops the saved listeners, so events already
 * queued or posted afterwards are discarded at dispatch.
 */
package com.arcsoft.adk.atv;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arcsoft.hrme.utilis.LogUtils;

/**
 * Holds the saved listeners and the handler. The inner bridge listeners and BridgeHandler both
 * read these fields, so the bridge has to be constructed and RedirectCallbacks called before any
 * event can reach the caller.
 */
public class UPnPBridge {

	/**
	 * Caller's media-server listener and the target of every server-side case in BridgeHandler. It
	 * is null before RedirectCallbacks and after close, and the handler checks for null on each
	 * dispatch.
	 */
	private MSCPCallback m_RedirectServerCallback = null;
	/**
	 * Caller's render listener. Besides transport and rendering results, it also receives
	 * OnCommand, OnMediaInfoChanged and OnCommonInfo from the handler.
	 */
	private MRCPCallback m_RedirectRenderCallback = null;
	private BrowseCallback m_RedirectBrowseCallback = null;
	/**
	 * Caller's upload listener; the OnUploadResult case is the only one that reads it.
	 */
	private UPCPCallback m_RedirectUpCallback = null;
	/**
	 * Set by close and never cleared, so a closed bridge stays silent. handleMessage tests it
	 * before looking at the message at all.
	 */
	private boolean closingFlag = false;
	/**
	 * Every forwarding bridge method posts here. Its Looper decides which thread runs the caller's
	 * listeners.
	 */
	private BridgeHandler mHandler = null;
	
	/**
	 * With a null looper the handler binds to the Looper of the constructing thread, which Android
	 * requires to exist; otherwise the Handler constructor throws. With a looper, for example the
	 * main looper, events are delivered on that looper's thread.
	 */
	public UPnPBridge(Looper looper)
	{
		if(null == looper)
			mHandler = new BridgeHandler();
		else
			mHandler = new BridgeHandler(looper);
	}

	// Keeps the caller's callbacks and installs bridge callbacks that re-post each event to mHandler.
	public void RedirectCallbacks(UPnP.UPnPInitParam param) {
		// The caller's fields are read before they are overwritten. Reversing the order would save
		// the bridge listeners as their own targets, and each dispatched event would be posted
		// again instead of reaching the caller. A second call with the same param would do the
		// same, so call this once per param object.
		m_RedirectServerCallback = param.m_ServerCallback;
		m_RedirectRenderCallback = param.m_RenderCallback;
		m_RedirectBrowseCallback = param.m_BrowseCallback;
		m_RedirectUpCallback = param.m_UpCPCallback;
		// Only the server, render and upload slots are swapped; m_BrowseCallback in param stays as
		// the caller set it. The swap only affects code that reads param after this call returns.
		param.m_ServerCallback = new BdMSCPCallBack();
		param.m_RenderCallback = new BdMRCPCallback();
		param.m_UpCPCallback = new BdUPCPCallback();
		
	}
	
	/**
	 * Leaves mHandler's queue alone. Pending messages stay queued and are dropped one by one when
	 * handleMessage sees the flag. Clearing the fields also lets the bridge stop referencing the
	 * caller's listener objects.
	 */
	public void close() {
		closingFlag = true;
		m_RedirectServerCallback = null;
		m_RedirectRenderCallback = null;
		m_RedirectBrowseCallback = null;
		m_RedirectUpCallback = null;
	}

	/**
	 * Server-side bridge listener installed in place of the caller's MSCPCallback. Its forwarding
	 * methods pack their arguments into the matching Bd event and return at once on the calling
	 * thread.
	 */
	class BdMSCPCallBack implements MSCPCallback {

		@Override
		public void OnDirContentUpdated(DataOnDirContentUpdated data,
				String strDeviceId, String strObjId) {
			// The data object is stored by reference, not copied, so the handler passes on
			// whatever state that object holds when the message is dispatched.
			BdOnDirContentUpdated event = new BdOnDirContentUpdated();
			event.mDataOnDirContentUpdated = data;
			event.mstrDeviceId = strDeviceId;
			event.mstrObjId = strObjId;
			// Only obj is set and what stays 0, so BridgeHandler tells events apart by the
			// object's type alone.
			Message msg = new Message();
			msg.obj = event;
			// sendMessage enqueues at the current uptime, so events posted one after another are
			// handled in that same order on the handler's thread.
			mHandler.sendMessage(msg);			
		}

		@Override
		public void OnGetSortCapabilities(int nErrorCode, String strSortCaps,
				String lUpdateId) {
			// lUpdateId is a String in the server interface. It is kept as a String here so it
			// passes back unchanged.
			BdOnGetSortCapabilities event = new BdOnGetSortCapabilities();
			event.mnErrorCode = nErrorCode;
			event.mstrSortCaps = strSortCaps;
			event.mlUpdateId = lUpdateId;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

		@Override
		public void OnGetSearchCapabilities(int nErrorCode,
				String strSearchCaps, String lUpdateId) {
			// Same three-field shape as the sort-capabilities event, with the search string in its
			// own field.
			BdOnGetSearchCapabilities event = new BdOnGetSearchCapabilities();
			event.mnErrorCode = nErrorCode;
			event.mstrSearchCaps = strSearchCaps;
			event.mlUpdateId = lUpdateId;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

		@Override
		public void OnXGetDLNAUploadProfiles(int nErrorCode,
				String strUploadProfiles, String lUpdateId) {
			// The upload-profile string is queued as received; nothing here parses or checks it.
			BdOnXGetDLNAUploadProfiles event = new BdOnXGetDLNAUploadProfiles();
			event.mnErrorCode = nErrorCode;
			event.mstrUploadProfiles = strUploadProfiles;
			event.mlUpdateId = lUpdateId;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

		@Override
		public void OnServerAdded(DataOnServerAdded data) {
			// Device add and remove events carry only the data object; no error code or update id
			// is queued for them.
			BdOnServerAdded event = new BdOnServerAdded();
			event.mDataOnServerAdded = data;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

		@Override
		public void OnServerRemoved(DataOnServerRemoved data) {
			// Uses the same queue as the add event, so an add posted before a remove for the same
			// device is delivered first.
			BdOnServerRemoved event = new BdOnServerRemoved();
			event.mDataOnServerRemoved = data;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

		@Override
		public int OnCommandRequest(String strParam, String[] strResult) {

			return 0;
		}

		@Override
		public void OnCommand(int nErrorCode, String result, String lUuid,
				long lUpdateId) {

		}

		@Override
		public void OnServerGetProtocolInfo(int nErrorCode,
				DataOnServerGetProtocolInfo pInfo, String lUpdateId) {
			// Goes into the server-specific event class; the render variant of protocol info uses
			// BdOnGetProtocolInfo and a separate switch case.
			BdOnServerGetProtocolInfo event = new BdOnServerGetProtocolInfo();
			event.mnErrorCode = nErrorCode;
			event.mDataOnServerGetProtocolInfo = pInfo;
			event.mlUpdateId = lUpdateId;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

	}


	/**
	 * Render-side bridge listener. Besides request results it forwards render add, install and
	 * remove events and notifications, all to m_RedirectRenderCallback through the handler.
	 */
	class BdMRCPCallback implements MRCPCallback {

		@Override
		public void OnGetCurrentTransportActions(int nErrorCode,
				String strAllowedActions, String lUuid, int lUpdateId) {

			// Render results carry a device uuid string and an int update id alongside the error
			// code, and all of them are queued unchanged.
			BdOnGetCurrentTransportActions event = new BdOnGetCurrentTransportActions();
			event.mnErrorCode = nErrorCode;
			event.mstrAllowedActions = strAllowedActions;
			event.mlUuid = lUuid;
			event.mlUpdateId = lUpdateId;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

		@Override
		public void OnGetMeidaInfo(int nErrorCode,
				DataOnGetMediaInfo pInfo, String lUuid, int lUpdateId) {
			// Logs at error level on the calling thread before posting, so the line appears even
			// if the bridge is closed and the event is later dropped.
			LogUtils.e("test", "######### OnGetMeidaInfo #########");
			BdOnGetMeidaInfo event = new BdOnGetMeidaInfo();
			event.mnErrorCode = nErrorCode;
			event.mDataOnGetMediaInfo = pInfo;
			event.mlUuid = lUuid;
			event.mlUpdateId = lUpdateId;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

		@Override
		public void OnGetMute(int nErrorCode, boolean bMute, String lUuid,
				int lUpdateId) {

			// The mute flag is a primitive and is copied into the event by value.
			BdOnGetMute event = new BdOnGetMute();
			event.mnErrorCode = nErrorCode;
			event.mbMute = bMute;
			event.mlUuid = lUuid;
			event.mlUpdateId = lUpdateId;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

		@Override
		public void OnGetPositionInfo(int nErrorCode,
				DataOnGetPositionInfo pInfo, String lUuid, int lUpdateId) {
			// The position data object is queued by reference together with the error code, uuid
			// and update id.
			BdOnGetPositionInfo event = new BdOnGetPositionInfo();
			event.mnErrorCode = nErrorCode;
			event.mDataOnGetPositionInfo = pInfo;
			event.mlUuid = lUuid;
			event.mlUpdateId = lUpdateId;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

		@Override
		public void OnGetProtocolInfo(int nErrorCode,
				DataOnGetProtocolInfo pInfo, String lUuid, int lUpdateId) {
			// Render protocol info; kept apart from the server protocol-info event because the two
			// interfaces use different data types.
			BdOnGetProtocolInfo event = new BdOnGetProtocolInfo();
			event.mnErrorCode = nErrorCode;
			event.mDataOnGetProtocolInfo = pInfo;
			event.mlUuid = lUuid;
			event.mlUpdateId = lUpdateId;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

		@Override
		public void OnGetTransportInfo(int nErrorCode,
				DataOnGetTransportInfo pInfo, String lUuid, int lUpdateId) {
			// Transport info, like the other render queries, keeps the int update id given by the
			// render interface.
			BdOnGetTransportInfo event = new BdOnGetTransportInfo();
			event.mnErrorCode = nErrorCode;
			event.mDataOnGetTransportInfo = pInfo;
			event.mlUuid = lUuid;
			event.mlUpdateId = lUpdateId;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

		@Override
		public void OnGetTransportSettings(int nErrorCode,
				DataOnGetTransportSettings pInfo, String lUuid, int lUpdateId) {
			// Transport settings are forwarded the same way as transport info, in their own event
			// class.
			BdOnGetTransportSettings event = new BdOnGetTransportSettings();
			event.mnErrorCode = nErrorCode;
			event.mDataOnGetTransportSettings = pInfo;
			event.mlUuid = lUuid;
			event.mlUpdateId = lUpdateId;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

		@Override
		public void OnGetVolume(int nErrorCode, int uiCurVolume, String lUuid,
				int lUpdateId) {
			// The volume int is copied as is; no range check is done here.
			BdOnGetVolume event = new BdOnGetVolume();
			event.mnErrorCode = nErrorCode;
			event.muiCurVolume = uiCurVolume;
			event.mlUuid = lUuid;
			event.mlUpdateId = lUpdateId;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

		@Override
		public void OnMediaPause(int nErrorCode, String lUuid, int lUpdateId) {
			// Play, pause, seek, next, previous and stop results share one shape: error code, uuid
			// and update id, with one event class and one switch case each.
			BdOnMediaPause event = new BdOnMediaPause();
			event.mnErrorCode = nErrorCode;
			event.mlUuid = lUuid;
			event.mlUpdateId = lUpdateId;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

		@Override
		public void OnMediaPlay(int nErrorCode, String lUuid, int lUpdateId) {
			BdOnMediaPlay event = new BdOnMediaPlay();
			event.mnErrorCode = nErrorCode;
			event.mlUuid = lUuid;
			event.mlUpdateId = lUpdateId;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

		@Override
		public void OnMediaSeek(int nErrorCode, String lUuid, int lUpdateId) {
			BdOnMediaSeek event = new BdOnMediaSeek();
			event.mnErrorCode = nErrorCode;
			event.mlUuid = lUuid;
			event.mlUpdateId = lUpdateId;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

		@Override
		public void OnMediaNext(int nErrorCode, String lUuid, int lUpdateId) {
			BdOnMediaNext event = new BdOnMediaNext();
			event.mnErrorCode = nErrorCode;
			event.mlUuid = lUuid;
			event.mlUpdateId = lUpdateId;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

		@Override
		public void OnMediaPrevious(int nErrorCode, String lUuid, int lUpdateId) {
			BdOnMediaPrevious event = new BdOnMediaPrevious();
			event.mnErrorCode = nErrorCode;
			event.mlUuid = lUuid;
			event.mlUpdateId = lUpdateId;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

		@Override
		public void OnMediaStop(int nErrorCode, String lUuid, int lUpdateId) {
			// Like OnGetMeidaInfo, this logs on the calling thread before queuing.
			LogUtils.e("test", "######### OnMediaStop #########");
			BdOnMediaStop event = new BdOnMediaStop();
			event.mnErrorCode = nErrorCode;
			event.mlUuid = lUuid;
			event.mlUpdateId = lUpdateId;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

		@Override
		public void OnRenderAdded(DataOnRenderAdded data) {
			// Logs before posting; the added-render data object is queued by reference.
			LogUtils.e("test", "######### OnRenderAdded #########");
			BdOnRenderAdded event = new BdOnRenderAdded();
			event.mDataOnRenderAdded = data;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

		@Override
		public void OnRenderInstalled(UPnP.MediaRenderDesc data, boolean bCm,
				boolean bAvt, boolean bRcl) {
			// The three flags are copied by value next to the description reference. The handler
			// passes them back in the same order, so their positions must stay aligned with the
			// interface.
			BdOnRenderInstalled event = new BdOnRenderInstalled();
			event.mMediaRenderDesc = data;
			event.mbCm = bCm;
			event.mbAvt = bAvt;
			event.mbRcl = bRcl;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

		@Override
		public void OnRenderRemoved(DataOnRenderRemoved data) {
			// Removal data is queued by reference, in the same order relative to add events as
			// they were posted.
			BdOnRenderRemoved event = new BdOnRenderRemoved();
			event.mDataOnRenderRemoved = data;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

		@Override
		public void OnSetAVTransportURI(int nErrorCode, String lUuid,
				int lUpdateId) {
			// Result of setting the transport URI; only status fields are queued.
			BdOnSetAVTransportURI event = new BdOnSetAVTransportURI();
			event.mnErrorCode = nErrorCode;
			event.mlUuid = lUuid;
			event.mlUpdateId = lUpdateId;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

		@Override
		public void OnSetMute(int nErrorCode, String lUuid, int lUpdateId) {
			BdOnSetMute event = new BdOnSetMute();
			event.mnErrorCode = nErrorCode;
			event.mlUuid = lUuid;
			event.mlUpdateId = lUpdateId;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

		@Override
		public void OnSetVolume(int nErrorCode, String lUuid, int lUpdateId) {
			BdOnSetVolume event = new BdOnSetVolume();
			event.mnErrorCode = nErrorCode;
			event.mlUuid = lUuid;
			event.mlUpdateId = lUpdateId;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

		@Override
		public void OnCommand(int nErrorCode, String strReason, String lUuid,
				long lUpdateId) {
			// The reason string goes into the event's result field. The update id stays a long,
			// unlike the int ids of the other render events.
			BdOnCommand event = new BdOnCommand();
			event.mnErrorCode = nErrorCode;
			event.result = strReason;
			event.mlUuid = lUuid;
			event.mlUpdateId = lUpdateId;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);
		}

		@Override
		public void OnMediaInfoChanged(int nErrorCode, String StrCurUri,
				String StrCurUriMetadata, String lUuid) {
			// Logs the incoming URI on the calling thread before the event is built.
			LogUtils.e("test", "OnMediaInfoChanged test strCurUri: "+StrCurUri);
			// Carries no update id; the handler calls back with error code, URI, metadata and uuid
			// only.
			BdOnMediaInfoChanged event = new BdOnMediaInfoChanged();
			event.mnErrorCode = nErrorCode;
			event.mStrCurUri = StrCurUri;
			event.mStrCurUriMetadata = StrCurUriMetadata;
			event.mlUuid = lUuid;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);

		}

		@Override
		public void OnCommonInfo(String strInfo, String lUuid) {
			// No error code: only the info string and the uuid are queued.
			BdOnCommonInfo event = new BdOnCommonInfo();
			event.mCommonInfo = strInfo;
			event.mlUuid = lUuid;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);	
		}

		@Override
		public void OnModeratorStateChanged(int state, String lUuid) {
			
		}

		@Override
		public void OnDisplayModeChanged(int mode, String lUuid) {
			
		}

	}

	/**
	 * Upload bridge listener. Its single event goes to m_RedirectUpCallback.
	 */
	class BdUPCPCallback implements UPCPCallback {
		@Override
		public void OnUploadResult(int lUploadId, int nErrorCode) {
			// The field order in the event differs from the parameter order. Both values are ints,
			// so a mismatch would still compile; the handler passes upload id first and error code
			// second, matching the interface.
			BdOnUploadResult event = new BdOnUploadResult();
			event.mnErrorCode = nErrorCode;
			event.mlUploadId = lUploadId;
			Message msg = new Message();
			msg.obj = event;
			mHandler.sendMessage(msg);			
		}
	}

	/**
	 * Common type for every queued event. The handler switches on getType and then casts the
	 * message object to the class that returns that constant.
	 */
	interface CallbackData {
		/**
		 * Each constant is returned by exactly one event class, which lets each switch case cast
		 * without a ClassCastException. A new event needs a constant, an event class, a bridge
		 * method that posts it and a case in handleMessage; without a case it reaches default and
		 * is dropped.
		 */
		public enum CallbackType {
			OnDirContentUpdated, 
			OnGetSortCapabilities, 
			OnGetSearchCapabilities, 
			OnXGetDLNAUploadProfiles, 
			OnServerAdded, 
			OnServerRemoved, 
			OnGetCurrentTransportActions, 
			OnGetMeidaInfo, 
			OnGetMute, 
			OnGetPositionInfo, 
			OnGetProtocolInfo, 
			OnServerGetProtocolInfo, 
			OnGetTransportInfo, 
			OnGetTransportSettings, 
			OnGetVolume, 
			OnMediaPause, 
			OnMediaPlay, 
			OnMediaSeek,
			OnMediaNext,
			OnMediaPrevious,
			OnMediaStop,
			OnRenderAdded,
			OnRenderInstalled,
			OnRenderRemoved,
			OnSetAVTransportURI,
			OnSetMute,
			OnSetVolume,
			OnUploadResult,
			OnCommand,
			OnMediaInfoChanged,
			OnCommonInfo
		};
		CallbackType getType();
	};
	
	/**
	 * Field-only holder. Like every Bd event class, it mirrors one callback's parameters so
	 * BridgeHandler can replay the call with the same values.
	 */
	class BdOnUploadResult implements CallbackData{
		int mlUploadId;
		int mnErrorCode;
		@Override
		public CallbackType getType() {
			return CallbackType.OnUploadResult;
		}
	}
	
	/**
	 * Holds the data object by reference plus the two id strings, in the order the handler passes
	 * them back.
	 */
	class BdOnDirContentUpdated implements CallbackData{
		MSCPCallback.DataOnDirContentUpdated mDataOnDirContentUpdated;
		String mstrDeviceId;
		String mstrObjId;
		@Override
		public CallbackType getType() {
			return CallbackType.OnDirContentUpdated;
		}	
	}
	
	/**
	 * The update id is a String here because the server interface declares it that way; render
	 * events use int.
	 */
	class BdOnGetSortCapabilities implements CallbackData{
		int mnErrorCode;
		String mstrSortCaps;
		String mlUpdateId;
		@Override
		public CallbackType getType() {
			return CallbackType.OnGetSortCapabilities;
		}	
	}
	
	class BdOnGetSearchCapabilities implements CallbackData{
		int mnErrorCode;
		String mstrSearchCaps;
		String mlUpdateId;
		@Override
		public CallbackType getType() {
			return CallbackType.OnGetSearchCapabilities;
		}	
	}
	
	class BdOnXGetDLNAUploadProfiles implements CallbackData{
		int mnErrorCode;
		String mstrUploadProfiles;
		String mlUpdateId;
		@Override
		public CallbackType getType() {
			return CallbackType.OnXGetDLNAUploadProfiles;
		}	
	}
	
	class BdOnServerAdded implements CallbackData{
		MSCPCallback.DataOnServerAdded mDataOnServerAdded;
		@Override
		public CallbackType getType() {
			return CallbackType.OnServerAdded;
		}	
	}
	
	class BdOnServerRemoved implements CallbackData{
		MSCPCallback.DataOnServerRemoved mDataOnServerRemoved;
		@Override
		public CallbackType getType() {
			return CallbackType.OnServerRemoved;
		}	
	}
	
	/**
	 * First of the render-result holders: error code, uuid string and int update id, plus the
	 * result value.
	 */
	class BdOnGetCurrentTransportActions implements CallbackData{
		int mnErrorCode;
		String mstrAllowedActions;
		String mlUuid;
		int mlUpdateId;
		@Override
		public CallbackType getType() {
			return CallbackType.OnGetCurrentTransportActions;
		}	
	}
	
	/**
	 * The misspelled constant and class names match the interface method OnGetMeidaInfo that the
	 * handler calls.
	 */
	class BdOnGetMeidaInfo implements CallbackData{
		int mnErrorCode;
		MRCPCallback.DataOnGetMediaInfo mDataOnGetMediaInfo;
		String mlUuid;
		int mlUpdateId;
		@Override
		public CallbackType getType() {
			return CallbackType.OnGetMeidaInfo;
		}	
	}
	
	class BdOnGetMute implements CallbackData{
		int mnErrorCode;
		boolean mbMute;
		String mlUuid;
		int mlUpdateId;
		@Override
		public CallbackType getType() {
			return CallbackType.OnGetMute;
		}	
	}
	
	class BdOnGetPositionInfo implements CallbackData{
		int mnErrorCode;
		MRCPCallback.DataOnGetPositionInfo mDataOnGetPositionInfo;
		String mlUuid;
		int mlUpdateId;
		@Override
		public CallbackType getType() {
			return CallbackType.OnGetPositionInfo;
		}	
	}
	
	class BdOnGetProtocolInfo implements CallbackData{
		int mnErrorCode;
		MRCPCallback.DataOnGetProtocolInfo mDataOnGetProtocolInfo;
		String mlUuid;
		int mlUpdateId;
		@Override
		public CallbackType getType() {
			return CallbackType.OnGetProtocolInfo;
		}	
	}
	
	/**
	 * Server variant of protocol info; it returns its own constant so the handler routes it to the
	 * server listener.
	 */
	class BdOnServerGetProtocolInfo implements CallbackData{
		int mnErrorCode;
		/**
		 * Typed as the server's protocol info. It is passed only
		 * to OnServerGetProtocolInfo.
		 */
		MSCPCallback.DataOnServerGetProtocolInfo mDataOnServerGetProtocolInfo;
		String mlUpdateId;
		@Override
		public CallbackType getType() {
			return CallbackType.OnServerGetProtocolInfo;
		}	
	}
	
	class BdOnGetTransportInfo implements CallbackData{
		int mnErrorCode;
		MRCPCallback.DataOnGetTransportInfo mDataOnGetTransportInfo;
		String mlUuid;
		int mlUpdateId;
		@Override
		public CallbackType getType() {
			return CallbackType.OnGetTransportInfo;
		}	
	}
	
	class BdOnGetTransportSettings implements CallbackData{
		int mnErrorCode;
		MRCPCallback.DataOnGetTransportSettings mDataOnGetTransportSettings;
		String mlUuid;
		int mlUpdateId;
		@Override
		public CallbackType getType() {
			return CallbackType.OnGetTransportSettings;
		}	
	}
	
	class BdOnGetVolume implements CallbackData{
		int mnErrorCode;
		int muiCurVolume;
		String mlUuid;
		int mlUpdateId;
		@Override
		public CallbackType getType() {
			return CallbackType.OnGetVolume;
		}	
	}
	
	class BdOnMediaPause implements CallbackData{
		int mnErrorCode;
		String mlUuid;
		int mlUpdateId;
		@Override
		public CallbackType getType() {
			return CallbackType.OnMediaPause;
		}	
	}
	
	class BdOnMediaPlay implements CallbackData{
		int mnErrorCode;
		String mlUuid;
		int mlUpdateId;
		@Override
		public CallbackType getType() {
			return CallbackType.OnMediaPlay;
		}	
	}
	
	class BdOnMediaSeek implements CallbackData{
		int mnErrorCode;
		String mlUuid;
		int mlUpdateId;
		@Override
		public CallbackType getType() {
			return CallbackType.OnMediaSeek;
		}	
	}
	
	class BdOnMediaNext implements CallbackData{
		int mnErrorCode;
		String mlUuid;
		int mlUpdateId;
		@Override
		public CallbackType getType() {
			return CallbackType.OnMediaNext;
		}	
	}
	
	class BdOnMediaPrevious implements CallbackData{
		int mnErrorCode;
		String mlUuid;
		int mlUpdateId;
		@Override
		public CallbackType getType() {
			return CallbackType.OnMediaPrevious;
		}	
	}
	
	class BdOnMediaStop implements CallbackData{
		int mnErrorCode;
		String mlUuid;
		int mlUpdateId;
		@Override
		public CallbackType getType() {
			return CallbackType.OnMediaStop;
		}	
	}
	
	class BdOnRenderAdded implements CallbackData{
		MRCPCallback.DataOnRenderAdded mDataOnRenderAdded;
		@Override
		public CallbackType getType() {
			return CallbackType.OnRenderAdded;
		}	
	}
	
	/**
	 * Holds the render description and three flags for OnRenderInstalled.
	 */
	class BdOnRenderInstalled implements CallbackData{
		UPnP.MediaRenderDesc mMediaRenderDesc;
		boolean	mbCm;
		boolean mbAvt;
		boolean mbRcl;
		@Override
		public CallbackType getType() {
			return CallbackType.OnRenderInstalled;
		}	
	}
	
	class BdOnRenderRemoved implements CallbackData{
		MRCPCallback.DataOnRenderRemoved mDataOnRenderRemoved;
		@Override
		public CallbackType getType() {
			return CallbackType.OnRenderRemoved;
		}	
	}
	
	class BdOnSetAVTransportURI implements CallbackData{
		int mnErrorCode;
		String mlUuid;
		int mlUpdateId;
		@Override
		public CallbackType getType() {
			return CallbackType.OnSetAVTransportURI;
		}	
	}
	
	class BdOnSetMute implements CallbackData{
		int mnErrorCode;
		String mlUuid;
		int mlUpdateId;
		@Override
		public CallbackType getType() {
			return CallbackType.OnSetMute;
		}	
	}
	
	class BdOnSetVolume implements CallbackData{
		int mnErrorCode;
		String mlUuid;
		int mlUpdateId;
		@Override
		public CallbackType getType() {
			return CallbackType.OnSetVolume;
		}	
	}	
	
	
	/**
	 * mlUpdateId is a long to match OnCommand's long parameter, and result holds the reason
	 * string.
	 */
	class BdOnCommand implements CallbackData{
		int mnErrorCode;
        String result;
        String mlUuid;
        long mlUpdateId;
		@Override
		public CallbackType getType() {
			return CallbackType.OnCommand;
		}	
	}	
	
	/**
	 * No update id field, matching the four-argument OnMediaInfoChanged call.
	 */
	class BdOnMediaInfoChanged implements CallbackData{
		int mnErrorCode;
		String mStrCurUri;
		String mStrCurUriMetadata;
		String mlUuid;
		@Override
		public CallbackType getType() {
			return CallbackType.OnMediaInfoChanged;
		}	
	}
	
	/**
	 * Notification with only an info string and uuid.
	 */
	class BdOnCommonInfo implements CallbackData{
		String mCommonInfo;
		String mlUuid;
		@Override
		public CallbackType getType() {
			return CallbackType.OnCommonInfo;
		}	
	}
	
	/**
	 * Runs on its Looper's thread and turns queued events back into calls on the saved listeners.
	 */
	class BridgeHandler extends Handler
	{
		/**
		 * Binds to the Looper of the creating thread; used when the bridge is built with a null
		 * looper.
		 */
		public BridgeHandler() {
			super();
		}

		/**
		 * Binds to the given Looper, so the caller's listeners run on that looper's thread.
		 */
		public BridgeHandler(Looper looper)
		{
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Checked at dispatch, not at post time. Events posted before or after close are
			// discarded here, even though the bridge listeners keep queuing them.
			if(closingFlag)
				return;
			
			// Only objects posted by the bridge listeners pass this test; anything else goes to
			// the else branch.
			if(msg.obj instanceof CallbackData)
			{
				CallbackData cbData = (CallbackData) msg.obj;
				// The type decides both the cast and the listener. Server events go to
				// m_RedirectServerCallback; render events, including OnCommand, OnMediaInfoChanged
				// and OnCommonInfo, go to m_RedirectRenderCallback; OnUploadResult goes to
				// m_RedirectUpCallback.
				switch (cbData.getType()) {
				case OnDirContentUpdated:
				{
					BdOnDirContentUpdated event = (BdOnDirContentUpdated)cbData;
					// The listener is null before RedirectCallbacks and after close, and also when
					// the caller's param had no listener of that kind; the event is then dropped
					// without error.
					if (m_RedirectServerCallback != null)
						m_RedirectServerCallback.OnDirContentUpdated(event.mDataOnDirContentUpdated, event.mstrDeviceId, event.mstrObjId);
				}
				break;
				case OnGetSortCapabilities:
				{
					BdOnGetSortCapabilities event = (BdOnGetSortCapabilities)cbData;
					if (m_RedirectServerCallback != null)
						m_RedirectServerCallback.OnGetSortCapabilities( event.mnErrorCode, event.mstrSortCaps,  event.mlUpdateId);
				}
				break;
				
				case OnGetSearchCapabilities:
				{
					BdOnGetSearchCapabilities event = (BdOnGetSearchCapabilities)cbData;
					if (m_RedirectServerCallback != null)
						m_RedirectServerCallback.OnGetSearchCapabilities( event.mnErrorCode, event.mstrSearchCaps,  event.mlUpdateId);
				}
				break;
				
				case OnXGetDLNAUploadProfiles:
				{
					BdOnXGetDLNAUploadProfiles event = (BdOnXGetDLNAUploadProfiles)cbData;
					if (m_RedirectServerCallback != null)
						m_RedirectServerCallback.OnXGetDLNAUploadProfiles( event.mnErrorCode, event.mstrUploadProfiles,  event.mlUpdateId);
				}
				break;
				
				case OnServerAdded:
				{
					BdOnServerAdded event = (BdOnServerAdded)cbData;
					if (m_RedirectServerCallback != null)
						m_RedirectServerCallback.OnServerAdded( event.mDataOnServerAdded);
				}
				break;
				
				case OnServerRemoved:
				{
					BdOnServerRemoved event = (BdOnServerRemoved)cbData;
					if (m_RedirectServerCallback != null)
						m_RedirectServerCallback.OnServerRemoved( event.mDataOnServerRemoved);
				}
				break;
				
				// Uses the server listener even though a render protocol-info case exists; the
				// event class decides the route.
				case OnServerGetProtocolInfo:
				{
					BdOnServerGetProtocolInfo event = (BdOnServerGetProtocolInfo)cbData;
					if (m_RedirectServerCallback != null)
						m_RedirectServerCallback.OnServerGetProtocolInfo( event.mnErrorCode, event.mDataOnServerGetProtocolInfo,  event.mlUpdateId);
				}
				break;
				
				// First render case: each one passes the error code, result, uuid and update id
				// back in interface order.
				case OnGetCurrentTransportActions:
				{
					BdOnGetCurrentTransportActions event = (BdOnGetCurrentTransportActions)cbData;
					if (m_RedirectRenderCallback != null)
						m_RedirectRenderCallback.OnGetCurrentTransportActions( event.mnErrorCode, event.mstrAllowedActions, event.mlUuid, event.mlUpdateId);
				}
				break;			
				
				case OnGetMeidaInfo:
				{
					BdOnGetMeidaInfo event = (BdOnGetMeidaInfo)cbData;
					if (m_RedirectRenderCallback != null)
						m_RedirectRenderCallback.OnGetMeidaInfo( event.mnErrorCode, event.mDataOnGetMediaInfo, event.mlUuid, event.mlUpdateId);
				}
				break;		
				
				case OnGetMute:
				{
					BdOnGetMute event = (BdOnGetMute)cbData;
					if (m_RedirectRenderCallback != null)
						m_RedirectRenderCallback.OnGetMute( event.mnErrorCode, event.mbMute, event.mlUuid, event.mlUpdateId);
				}
				break;	
				
				case OnGetPositionInfo:
				{
					BdOnGetPositionInfo event = (BdOnGetPositionInfo)cbData;
					if (m_RedirectRenderCallback != null)
						m_RedirectRenderCallback.OnGetPositionInfo( event.mnErrorCode, event.mDataOnGetPositionInfo, event.mlUuid, event.mlUpdateId);
				}
				break;
				
				case OnGetProtocolInfo:
				{
					BdOnGetProtocolInfo event = (BdOnGetProtocolInfo)cbData;
					if (m_RedirectRenderCallback != null)
						m_RedirectRenderCallback.OnGetProtocolInfo( event.mnErrorCode, event.mDataOnGetProtocolInfo, event.mlUuid, event.mlUpdateId);
				}
				break;
				
				case OnGetTransportInfo:
				{
					BdOnGetTransportInfo event = (BdOnGetTransportInfo)cbData;
					if (m_RedirectRenderCallback != null)
						m_RedirectRenderCallback.OnGetTransportInfo( event.mnErrorCode, event.mDataOnGetTransportInfo, event.mlUuid, event.mlUpdateId);
				}
				break;	
				
				case OnGetTransportSettings:
				{
					BdOnGetTransportSettings event = (BdOnGetTransportSettings)cbData;
					if (m_RedirectRenderCallback != null)
						m_RedirectRenderCallback.OnGetTransportSettings( event.mnErrorCode, event.mDataOnGetTransportSettings, event.mlUuid, event.mlUpdateId);
				}
				break;
				
				case OnGetVolume:
				{
					BdOnGetVolume event = (BdOnGetVolume)cbData;
					if (m_RedirectRenderCallback != null)
						m_RedirectRenderCallback.OnGetVolume( event.mnErrorCode, event.muiCurVolume, event.mlUuid, event.mlUpdateId);
				}
				break;
				
				case OnMediaPause:
				{
					BdOnMediaPause event = (BdOnMediaPause)cbData;
					if (m_RedirectRenderCallback != null)
						m_RedirectRenderCallback.OnMediaPause( event.mnErrorCode, event.mlUuid, event.mlUpdateId);
				}
				break;	
				
				case OnMediaPlay:
				{
					BdOnMediaPlay event = (BdOnMediaPlay)cbData;
					if (m_RedirectRenderCallback != null)
						m_RedirectRenderCallback.OnMediaPlay( event.mnErrorCode, event.mlUuid, event.mlUpdateId);
				}
				break;	
				
				case OnMediaSeek:
				{
					BdOnMediaSeek event = (BdOnMediaSeek)cbData;
					if (m_RedirectRenderCallback != null)
						m_RedirectRenderCallback.OnMediaSeek( event.mnErrorCode, event.mlUuid, event.mlUpdateId);
				}
				break;
				
				case OnMediaNext:
				{
					BdOnMediaNext event = (BdOnMediaNext)cbData;
					if (m_RedirectRenderCallback != null)
						m_RedirectRenderCallback.OnMediaNext( event.mnErrorCode, event.mlUuid, event.mlUpdateId);
				}
				break;
				
				case OnMediaPrevious:
				{
					BdOnMediaPrevious event = (BdOnMediaPrevious)cbData;
					if (m_RedirectRenderCallback != null)
						m_RedirectRenderCallback.OnMediaPrevious( event.mnErrorCode, event.mlUuid, event.mlUpdateId);
				}
				break;
				
				case OnMediaStop:
				{
					BdOnMediaStop event = (BdOnMediaStop)cbData;
					if (m_RedirectRenderCallback != null)
						m_RedirectRenderCallback.OnMediaStop( event.mnErrorCode, event.mlUuid, event.mlUpdateId);
				}
				break;

				case OnRenderAdded:
				{
					BdOnRenderAdded event = (BdOnRenderAdded)cbData;
					if (m_RedirectRenderCallback != null)
						m_RedirectRenderCallback.OnRenderAdded( event.mDataOnRenderAdded);
				}
				break;
				
				// Passes the description first and then the three flags, in the order they were
				// captured.
				case OnRenderInstalled:
				{
					BdOnRenderInstalled event = (BdOnRenderInstalled)cbData;
					if (m_RedirectRenderCallback != null)
						m_RedirectRenderCallback.OnRenderInstalled( event.mMediaRenderDesc, event.mbCm,event.mbAvt, event.mbRcl);
				}
				break;
				
				case OnRenderRemoved:
				{
					BdOnRenderRemoved event = (BdOnRenderRemoved)cbData;
					if (m_RedirectRenderCallback != null)
						m_RedirectRenderCallback.OnRenderRemoved( event.mDataOnRenderRemoved);
				}
				break;
				
				case OnSetAVTransportURI:
				{
					BdOnSetAVTransportURI event = (BdOnSetAVTransportURI)cbData;
					if (m_RedirectRenderCallback != null)
						m_RedirectRenderCallback.OnSetAVTransportURI( event.mnErrorCode, event.mlUuid, event.mlUpdateId);
				}
				break;
				
				case OnSetMute:
				{
					BdOnSetMute event = (BdOnSetMute)cbData;
					if (m_RedirectRenderCallback != null)
						m_RedirectRenderCallback.OnSetMute( event.mnErrorCode, event.mlUuid, event.mlUpdateId);
				}
				break;	
				
				case OnSetVolume:
				{
					BdOnSetVolume event = (BdOnSetVolume)cbData;
					if (m_RedirectRenderCallback != null)
						m_RedirectRenderCallback.OnSetVolume( event.mnErrorCode, event.mlUuid, event.mlUpdateId);
				}
				break;	
				
				// Only the upload listener is consulted here; a null upload listener drops the
				// result.
				case OnUploadResult:
				{
					BdOnUploadResult event = (BdOnUploadResult)cbData;
					if (m_RedirectUpCallback != null)
						m_RedirectUpCallback.OnUploadResult(event.mlUploadId, event.mnErrorCode);
				}
				break;	
				
				// Routed to the render listener because the server bridge's OnCommand posts
				// nothing, so every BdOnCommand comes from the render bridge.
				case OnCommand:
				{
					BdOnCommand event = (BdOnCommand)cbData;
					if (m_RedirectRenderCallback != null)
						m_RedirectRenderCallback.OnCommand(event.mnErrorCode, event.result, event.mlUuid, event.mlUpdateId);
				}
				break;		
				
				// Replays the four-argument call; the event holds no update id.
				case OnMediaInfoChanged:
				{
					BdOnMediaInfoChanged event = (BdOnMediaInfoChanged)cbData;
					if (m_RedirectRenderCallback != null)
						m_RedirectRenderCallback.OnMediaInfoChanged( event.mnErrorCode, event.mStrCurUri, event.mStrCurUriMetadata, event.mlUuid);
				}
				break;	
				
				case OnCommonInfo:
				{
					BdOnCommonInfo event = (BdOnCommonInfo)cbData;
					if (m_RedirectRenderCallback != null)
						m_RedirectRenderCallback.OnCommonInfo( event.mCommonInfo, event.mlUuid);
				}
				break;		
				// Reached only by a type without a case; such events are ignored.
				default:
					break;
				}
			}
			else
			{
				// Handler's default handleMessage does nothing, so messages that are not
				// CallbackData are effectively ignored.
				super.handleMessage(msg);
			}
		}
	}
}
