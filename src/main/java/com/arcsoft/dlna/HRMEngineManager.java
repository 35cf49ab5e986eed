/*
 * Runs a UPnP/DLNA control point that tracks media servers and renders and drives playback on
 * them. CreateHRMEngineManager builds the AMCM and UPnPManager, registers the server, render,
 * upload and browse callbacks, and enables server browsing, render control and uploading. Server
 * callbacks fill m_ServerCache and pass servers on to DMSSearchManager. Render callbacks sort
 * renders into a virtual-render map or a DMRender map, then route each per-render result to the
 * DMRender with that UUID. CreateHRMEngineManager must succeed before calling methods that use
 * m_UPnP, searchManager or browseCallback, and Recycle tears everything down.
 */
package com.arcsoft.dlna;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.arcsoft.adk.atv.MRCPCallback;
import com.arcsoft.adk.atv.MSCPCallback;
import com.arcsoft.adk.atv.UPCPCallback;
import com.arcsoft.adk.atv.UPnP;
import com.arcsoft.adk.atv.UPnP.MediaRenderDesc;
import com.arcsoft.adk.atv.UPnP.UPnPInitParam;
import com.arcsoft.adk.atv.UPnPBridge;
import com.arcsoft.base.Recycleble;
import com.arcsoft.common.NetworkUtils;
import com.arcsoft.hrme.EnginePreferences;
import com.arcsoft.hrme.entity.IXItemAdapter;
import com.arcsoft.hrme.entity.IXServerInfo;
import com.arcsoft.hrme.mock.ServerInfoMock;
import com.arcsoft.hrme.search.DMSSearchManager;
import com.arcsoft.hrme.utilis.EngineDataUtils;
import com.arcsoft.hrme.utilis.LogUtils;
import com.arcsoft.manager.DeviceType;
import com.arcsoft.platform.AMCM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HRMEngineManager implements Recycleble {
	/**
	 * Message code for the repeating media-info poll of virtual renders, started by getVirtualDMR
	 * and rescheduled by the handler itself.
	 */
	private static final int MSG_VIRTUAL_MEDIAINFO = 3;
	private final Context m_Context;

	private static final String LOG_TAG = HRMEngineManager.class.getSimpleName();

	/**
	 * UUID of the local DMS, taken from preferences by enableDMS(true) and reset to "" by
	 * enableDMS(false). OnServerAdded compares each new server against it to mark that server as
	 * local.
	 */
	private String dmsUUID = "";


	/**
	 * Servers keyed by UUID, filled and emptied by the server callbacks. It backs getDMSFriendName
	 * and isServerExist.
	 */
	private Map<String, IXServerInfo> m_ServerCache = new HashMap<String, IXServerInfo>();
	/**
	 * One DMRender per non-virtual render UUID. Every per-render callback result is looked up here
	 * through getPlayserver.
	 */
	private Map<String, DMRender> m_RenderCache = new HashMap<String, DMRender>();
	/**
	 * Renders whose DeviceType is 3, kept apart from m_RenderCache. The handler polls these for
	 * media info.
	 */
	private Map<String, MediaRenderDesc> m_VirtualRenderCache = new HashMap<String, MediaRenderDesc>();
	/**
	 * UUIDs passed to getVirtualDMR. The poll keeps rescheduling itself as long as this list is
	 * not empty.
	 */
	private List<String> m_DMRRunningVirtual = new ArrayList<String>();

	/**
	 * Set by Recycle so that any poll message still delivered after teardown does nothing.
	 */
	private boolean closingFlag = false;

	private AMCM m_CMgr = null;
	private UPnPManager m_UPnP = null;
	/**
	 * Receives the callbacks through RedirectCallbacks in CreateHRMEngineManager and is closed
	 * first in Recycle.
	 */
	UPnPBridge bridge = new UPnPBridge(null);

	private DMUploader m_Uploader;
	private DMSSearchManager searchManager;

	private BrowseCallbackImpl browseCallback;

	/**
	 * Polls media info for virtual renders on the thread that created the manager. Each run
	 * schedules the next one 1000 ms later, so a single getVirtualDMR call produces polls at about
	 * 1 s, 2 s, 3 s and onward.
	 */
	@SuppressLint("HandlerLeak")
	private Handler m_hHandler = new Handler() {


		public void handleMessage(android.os.Message msg) {
			if(!closingFlag){
				switch (msg.what) {

				case MSG_VIRTUAL_MEDIAINFO:
					// Queries every virtual render in the cache, not only the UUIDs held in
					// m_DMRRunningVirtual.
					UPnPManager pnpManager = m_UPnP;
					for(MediaRenderDesc renderDesc : m_VirtualRenderCache.values()){
						String renderUUID = renderDesc.m_strUuid;
						pnpManager.RemoteGetMediaInfo(renderUUID, 0);
					}
					if(!m_DMRRunningVirtual.isEmpty()){
						sendEmptyMessageDelayed(MSG_VIRTUAL_MEDIAINFO, 1000);
					}
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			}
		};
	};


	/**
	 * Keeps the server cache and the search manager in step with servers appearing and
	 * disappearing on the network.
	 */
	private class ServerCallbackImpl implements MSCPCallback {


		public void OnServerAdded(DataOnServerAdded pData) {
			ServerInfoMock svrInfo = EngineDataUtils.formatServer(m_Context, pData.m_ServerDesc);
			// When the local DMS is enabled, its own announcement is skipped. It is neither cached
			// nor given to the search manager.
			if(EnginePreferences.isDMSEnable(m_Context) && EnginePreferences.getDMSUUID(m_Context).equals(svrInfo.getUUId())){
				// the enabled local DMS is not listed
			}else{
				m_ServerCache.put(svrInfo.getUUId(), svrInfo);

				// Goes through m_UPnP, which is set by the time the engine delivers callbacks.
				boolean isUpLoad = isSupportUploader(svrInfo.getUUId());
				// A server whose UUID matches dmsUUID gets the lock flag and pin code from
				// preferences and a fixed pin status of 2.
				if(svrInfo.isUUIDMatch(dmsUUID)){
					Context context = m_Context;
					svrInfo.setLocal(true);
					svrInfo.setLocked(EnginePreferences.isDMSLocked(context));
					svrInfo.setPinCode(EnginePreferences.getDMSPinCode(context));
					svrInfo.setPinStatus(2);
				}

				svrInfo.setIsSupportUploader(isUpLoad);
				searchManager.addServer(svrInfo);
			}
		}


		/**
		 * Removes the server from both the cache and the search manager, so isServerExist turns
		 * false for it.
		 */
		public void OnServerRemoved(DataOnServerRemoved pData) {

			String serverUUID = pData.m_ServerDesc.m_strUuid;
			m_ServerCache.remove(serverUUID);
			searchManager.removeServer(serverUUID);

		}


		@Override
		public void OnServerGetProtocolInfo(int nErrorCode,
				DataOnServerGetProtocolInfo pInfo, String lUpdateId) {

			// In this callback lUpdateId carries the server UUID. It keys the shared static map,
			// which keeps only the latest protocol info for each server.
			String svrUUID = lUpdateId;
			UPnP.s_mapServerProtocolInfo.remove(svrUUID);
			UPnP.s_mapServerProtocolInfo.put(svrUUID, pInfo);
		}


		@Override
		public void OnXGetDLNAUploadProfiles(int nErrorCode,
				String strUploadProfiles, String lUpdateId) {

		}


		@Override
		public void OnCommand(int nErrorCode, String result, String lUuid,
				long lUpdateId) {

		}


		@Override
		public void OnDirContentUpdated(DataOnDirContentUpdated pData,
				String strDeviceId, String strObjId) {
			searchManager.OnDirContentUpdated(pData, strDeviceId, strObjId);
		}


		@Override
		public void OnGetSortCapabilities(int nErrorCode, String strSortCaps,
				String lUpdateId) {

		}


		@Override
		public void OnGetSearchCapabilities(int nErrorCode,
				String strSearchCaps, String lUpdateId) {

		}


		/**
		 * Returns 0 without writing anything into strResult.
		 */
		@Override
		public int OnCommandRequest(String strParam, String[] strResult) {
			return 0;
		}

	}

	/**
	 * Upload results are forwarded only after getUploadServer has created the uploader. Until then
	 * they are dropped.
	 */
	private class UploadCallbackImpl implements UPCPCallback {


		public void OnUploadResult(int lUploadId, int nErrorCode) {

			if (null != m_Uploader) {
				m_Uploader.OnUploadResult(lUploadId, nErrorCode);
			}

		}

	}

	/**
	 * Classifies renders as they appear and dispatches every per-render reply to its DMRender.
	 */
	private class RenderCallbackImpl implements MRCPCallback {


		public void OnRenderAdded(DataOnRenderAdded pData) {
			MediaRenderDesc renderDesc = pData.m_RenderDesc;
			Log.e(LOG_TAG, "(render) name found = " + renderDesc.m_strFriendlyName + " uuid = " + renderDesc.m_strUuid + " ip="
					+ renderDesc.m_strSrcIp);
			// device type 3: virtual render
			if(DeviceType.get(renderDesc)==3){
				m_VirtualRenderCache.put(renderDesc.m_strUuid, renderDesc);
			}else{
				// Each non-virtual render gets its own DMRender bound to this manager, so that
				// DMRender can call back into it.
				DMRender playingRender = new DMRender(HRMEngineManager.this, m_Context, renderDesc);
				m_RenderCache.put(renderDesc.m_strUuid, playingRender);
			}
		}


		public void OnRenderRemoved(DataOnRenderRemoved pData) {

			String renderUUID = pData.m_RenderDesc.m_strUuid;
			LogUtils.e("test", "############################## OnRenderRemoved " + renderUUID + " name = " + pData.m_RenderDesc.m_strDisplayName + " ip=" + pData.m_RenderDesc.m_strSrcIp);
			// The UUID is removed from both maps because the manager does not track which map
			// holds it. A DMRender is closed before its entry is dropped.
			m_VirtualRenderCache.remove(renderUUID);
			DMRender playingRender = m_RenderCache.get(renderUUID);
			if(null != playingRender){
				playingRender.Realclose();
				m_RenderCache.remove(renderUUID);
			}

		}

		@Override
		public void OnRenderInstalled(MediaRenderDesc rdata, boolean bCm,
				boolean bAvt, boolean bRcl) {
			LogUtils.v(LOG_TAG, "OnRenderInstalled");
		}


		@Override
		public void OnGetCurrentTransportActions(int errorCode,
				String strAllowedActions, String renderUUID, int lUpdateId) {
			LogUtils.v(LOG_TAG, "OnGetCurrentTransportActions");
			// Every reply handler below follows this pattern. Replies for UUIDs missing from
			// m_RenderCache, including virtual renders, are dropped.
			DMRender playingRender = getPlayserver(renderUUID);
			if(playingRender!=null){
				playingRender.OnGetCurrentTransportActions(errorCode,strAllowedActions,lUpdateId);
			}
		}


		@Override
		public void OnSetAVTransportURI(int errorCode, String renderUUID,
				int lUpdateId) {
			LogUtils.e(LOG_TAG, "OnSetAVTransportURI");
			DMRender playingRender = getPlayserver(renderUUID);
			if(playingRender!=null){
				playingRender.OnSetAVTransportURI(errorCode,lUpdateId);
			}
		}


		@Override
		public void OnMediaPlay(int errorCode, String renderUUID,
				int lUpdateId) {
			LogUtils.e(LOG_TAG, "OnMediaPlay");
			DMRender playingRender = getPlayserver(renderUUID);
			if(playingRender!=null){
				playingRender.OnMediaPlay(errorCode,lUpdateId);
			}
		}


		@Override
		public void OnMediaPause(int errorCode, String renderUUID,
				int lUpdateId) {
			LogUtils.v(LOG_TAG, "OnMediaPause");
			DMRender playingRender = getPlayserver(renderUUID);
			if(playingRender!=null){
				playingRender.OnMediaPause(errorCode,lUpdateId);
			}
		}


		@Override
		public void OnMediaStop(int errorCode, String renderUUID,
				int lUpdateId) {
			LogUtils.e(LOG_TAG, "OnMediaStop");
			DMRender playingRender = getPlayserver(renderUUID);
			if(playingRender!=null){
				playingRender.OnMediaStop(errorCode,lUpdateId);
			}
		}


		@Override
		public void OnMediaSeek(int errorCode, String renderUUID,
				int lUpdateId) {
			LogUtils.v(LOG_TAG, "OnMediaSeek");
			DMRender playingRender = getPlayserver(renderUUID);
			if(playingRender!=null){
				playingRender.OnMediaSeek(errorCode,lUpdateId);
			}
		}


		@Override
		public void OnMediaNext(int errorCode, String renderUUID,
				int lUpdateId) {
			LogUtils.v(LOG_TAG, "OnMediaNext");
			DMRender playingRender = getPlayserver(renderUUID);
			if(playingRender!=null){
				playingRender.OnMediaNext(errorCode,lUpdateId);
			}
		}


		@Override
		public void OnMediaPrevious(int errorCode, String renderUUID,
				int lUpdateId) {
			LogUtils.v(LOG_TAG, "OnMediaPrevious");
			DMRender playingRender = getPlayserver(renderUUID);
			if(playingRender!=null){
				playingRender.OnMediaPrevious(errorCode,lUpdateId);
			}
		}


		@Override
		public void OnSetVolume(int errorCode, String renderUUID,
				int lUpdateId) {
			LogUtils.v(LOG_TAG, "OnSetVolume");
			DMRender playingRender = getPlayserver(renderUUID);
			if(playingRender!=null){
				playingRender.OnSetVolume(errorCode,lUpdateId);
			}
		}


		@Override
		public void OnGetVolume(int errorCode, int uiCurVolume,
				String renderUUID, int lUpdateId) {
			LogUtils.v(LOG_TAG, "OnGetVolume");
			DMRender playingRender = getPlayserver(renderUUID);
			if(playingRender!=null){
				playingRender.OnGetVolume(errorCode,uiCurVolume,lUpdateId);
			}
		}


		@Override
		public void OnSetMute(int errorCode, String renderUUID,
				int lUpdateId) {
			LogUtils.v(LOG_TAG, "OnSetMute");
			DMRender playingRender = getPlayserver(renderUUID);
			if(playingRender!=null){
				playingRender.OnSetMute(errorCode,lUpdateId);
			}
		}


		@Override
		public void OnGetMute(int errorCode, boolean mute, String renderUUID,
				int lUpdateId) {
			LogUtils.v(LOG_TAG, "OnGetMute");
			DMRender playingRender = getPlayserver(renderUUID);
			if(playingRender!=null){
				playingRender.OnGetMute(errorCode, mute, lUpdateId);
			}

		}


		@Override
		public void OnGetPositionInfo(int errorCode,
				DataOnGetPositionInfo positionInfo, String renderUUID,
				int lUpdateId) {
			LogUtils.v(LOG_TAG, "OnGetPositionInfo");
			DMRender playingRender = getPlayserver(renderUUID);
			if(playingRender!=null){
				playingRender.OnGetPositionInfo(errorCode,positionInfo,lUpdateId);
			}
		}


		@Override
		public void OnGetProtocolInfo(int res,
				DataOnGetProtocolInfo info, String renderUUID, int lUpdateId) {
			DMRender playingRender = getPlayserver(renderUUID);
			if(playingRender!=null){
				playingRender.OnGetProtocolInfo(res,info,lUpdateId);
			}
		}


		@Override
		public void OnGetMeidaInfo(int errorCode,
				DataOnGetMediaInfo info, String renderUUID, int lUpdateId) {
			DMRender playingRender = getPlayserver(renderUUID);
			if(playingRender!=null){
				playingRender.OnGetMeidaInfo(errorCode,info,lUpdateId);
			}
		}


		@Override
		public void OnGetTransportSettings(int errorCode,
				DataOnGetTransportSettings info, String renderUUID,
				int lUpdateId) {
			LogUtils.v(LOG_TAG, "OnGetTransportSettings");
			DMRender playingRender = getPlayserver(renderUUID);
			if(playingRender!=null){
				playingRender.OnGetTransportSettings(errorCode,info,lUpdateId);
			}
		}


		@Override
		public void OnGetTransportInfo(int errorCode,
				DataOnGetTransportInfo info, String renderUUID,
				int lUpdateId) {
			DMRender playingRender = getPlayserver(renderUUID);
			if(playingRender!=null){
				playingRender.OnGetTransportInfo(errorCode,info,lUpdateId);
			}
		}


		@Override
		public void OnModeratorStateChanged(int state, String lUuid) {

		}


		@Override
		public void OnCommand(int nErrorCode, String result, String lUuid,
				long lUpdateId) {
			// lUuid serves as the render key here.
			DMRender playingRender = getPlayserver(lUuid);
			if(playingRender!=null){
				playingRender.OnCommand(nErrorCode,result,lUuid,lUpdateId);
			}

		}


		@Override
		public void OnDisplayModeChanged(int mode, String lUuid) {

		}


		@Override
		public void OnMediaInfoChanged(int nErrorCode, String strCurUri,
				String strCurUriMetadata, String lUuid) {
			DMRender playingRender = getPlayserver(lUuid);
			if(playingRender!=null){
				playingRender.OnMediaInfoChanged(nErrorCode,strCurUri,strCurUriMetadata,lUuid);
			}
		}


		@Override
		public void OnCommonInfo(String commonInfo, String lUuid) {
			DMRender playingRender = getPlayserver(lUuid);
			if(playingRender!=null){
				playingRender.OnCommonInfo(commonInfo,lUuid);
			}
		}

	}

	public HRMEngineManager(Context context) {
		m_Context = context;
	}

	/**
	 * Returns a control-point UUID that stays the same across restarts. On the first call a random
	 * UUID is generated and saved with commit(), which writes synchronously, so every later call
	 * reads the same value.
	 */
	public static String getDMCUuid(Context context) {

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String dmcUUID = preferences.getString("dmc_uuid", null);

		if (dmcUUID == null) {
			dmcUUID = UUID.randomUUID().toString();
			preferences.edit().putString("dmc_uuid", dmcUUID).commit();
		}

		return dmcUUID;
	}


	/**
	 * Returns this on success. If either AMCM or UPnPManager cannot be created, it calls Recycle
	 * to release what was built and returns null, so callers must check the result.
	 */
	public HRMEngineManager CreateHRMEngineManager() {
		m_CMgr = AMCM.CreateAMCM();
		if (null == m_CMgr) {
			LogUtils.d("test", "Recycle222 ");
			Recycle();
			return null;
		}
		browseCallback = new BrowseCallbackImpl(this);
		UPnPInitParam param = new UPnPInitParam();
		param.m_nLogLevel = 4;
		// All callbacks go into param before RedirectCallbacks and CreateInstance, so the engine
		// has them from the start.
		param.m_ServerCallback = new ServerCallbackImpl();
		param.m_RenderCallback = new RenderCallbackImpl();
		param.m_UpCPCallback = new UploadCallbackImpl();
		param.m_BrowseCallback = browseCallback;
		// The callback address is the device's Wi-Fi IP.
		param.m_strCallbackIP = NetworkUtils.GetLocalIpViaWiFi(m_Context);
		bridge.RedirectCallbacks(param);
		m_UPnP = UPnPManager.CreateInstance(m_CMgr, param);
		if (null == m_UPnP) {
			Recycle();
			return null;
		}
		m_UPnP.EnableMSCP(true);
		m_UPnP.EnableMRCP(true);
		m_UPnP.EnablePU(true);
		m_UPnP.EnableUploader(true);
		// The stable UUID from getDMCUuid gives this control point the same identity on every
		// start. The return value is only logged.
		int ret = m_UPnP.SetDmcUuid(getDMCUuid(m_Context));

		Log.d(LOG_TAG, "SetDmcUuid ret = " + ret);

		// The search manager is created last, so it is still null on both failure paths, and
		// Recycle checks for that.
		searchManager = new DMSSearchManager(m_Context, m_UPnP);


		return this;
	}

	public UPnPManager GetUPnPMgr() {
		return m_UPnP;
	}

	/**
	 * Records the UUID, cancels any pending poll and schedules a new one 1 s later, so repeated
	 * calls never run two poll chains at once. The value returned is the first virtual render in
	 * HashMap order, whatever dmrUUId is, or null when none has been seen.
	 */
	public MediaRenderDesc getVirtualDMR(String dmrUUId){
		m_DMRRunningVirtual.add(dmrUUId);
		m_hHandler.removeMessages(MSG_VIRTUAL_MEDIAINFO);
		m_hHandler.sendEmptyMessageDelayed(MSG_VIRTUAL_MEDIAINFO, 1000);
		for(MediaRenderDesc desc : m_VirtualRenderCache.values()){
			return desc;
		}
		return null;
	}


	/**
	 * Releases resources roughly in reverse order of creation. closingFlag is set first so a poll
	 * still in flight does nothing. The bridge, the search manager and pending messages are
	 * stopped next. Renders are closed, then the caches are cleared, and finally the UPnPManager
	 * and AMCM are recycled and set to null.
	 */
	@Override
	public void Recycle() {
		closingFlag = true;
		bridge.close();
		if(null != searchManager){
			searchManager.close();
		}
		if(m_hHandler!=null){
			m_hHandler.removeCallbacksAndMessages(null);
		}

		if(null != m_Uploader){
			m_Uploader.close();
		}
		if(m_RenderCache != null) {
			for (DMRender playServer : m_RenderCache.values()) {
				playServer.Realclose();
			}
			m_RenderCache.clear();
		}
		if(null != m_VirtualRenderCache){
			m_VirtualRenderCache.clear();
		}
		if (null != m_ServerCache) {
			m_ServerCache.clear();
		}

		if (null != m_UPnP) {
			m_UPnP.Recycle();
			m_UPnP = null;
		}

		if (null != m_CMgr) {
			m_CMgr.Recycle();
			m_CMgr = null;
		}
	}


	/**
	 * Returns "" for a server that is not cached.
	 */
	public String getDMSFriendName(String dmsUUid) {
		IXServerInfo svrDesc = m_ServerCache.get(dmsUUid);
		return (svrDesc != null) ? svrDesc.getName() : "";
	}


	public boolean isRenderExist(String renderUUID) {
		return m_RenderCache.containsKey(renderUUID);
	}

	public boolean isServerExist(String serverUUID) {
		return m_ServerCache.containsKey(serverUUID);
	}

	/**
	 * Needs a successful CreateHRMEngineManager, because m_UPnP is null before it and again after
	 * Recycle. OnServerAdded calls it with a server UUID.
	 */
	public boolean isSupportUploader(String renderUUID) {
		return m_UPnP.IsSupportUploader(renderUUID);
	}

	/**
	 * Marks every cached render not already controlled by others as controlled by others. The
	 * second argument passed is false.
	 */
	private void ReSetRunningRenders(){
		for(DMRender playerRender:m_RenderCache.values()){
			if(!playerRender.isControlByOther()){
				playerRender.setControlByOther(true,false);
			}
		}
	}

	/**
	 * Does nothing for an unknown render. Otherwise it first marks all renders, the target
	 * included, as controlled by others. With force it opens the items at index 0 and plays the
	 * first one. Without force it only replaces the item list.
	 */
	public void playTo(IXItemAdapter itemAdapter,String dmrUUID,boolean force){
		DMRender server = getPlayserver(dmrUUID);
		if(server!=null){
			ReSetRunningRenders();
			if(force){
				server.openItems(itemAdapter,0);
				server.PlayIndex(0);
			}else{
				server.ReSetItems(itemAdapter);
			}
		}
	}

	public DMRender getPlayserver(String dmrUuid){
		return m_RenderCache.get(dmrUuid);
	}


	/**
	 * Creates the uploader lazily on first use and returns that same instance afterwards.
	 */
	public DMUploader getUploadServer() {
		if (null == m_Uploader) {
			m_Uploader = new DMUploader(this, m_Context);
		}
		return m_Uploader;
	}

	/**
	 * Returns a new list holding renders that are running and not controlled by others. Changes to
	 * the list do not affect the cache.
	 */
	public List<DMRender> getRunningPlayServers(){
		List<DMRender> runnings = new ArrayList<DMRender>();
		for(DMRender playServer: m_RenderCache.values()){
			if(playServer.isRunning() && !playServer.isControlByOther()){
				runnings.add(playServer);
			}
		}
		return runnings;
	}

	/**
	 * Returns a copy of every cached DMRender, whatever its state.
	 */
	public List<DMRender> getCacheRenders(){
		List<DMRender> runnings = new ArrayList<DMRender>();
		for(DMRender playServer: m_RenderCache.values()){
			runnings.add(playServer);
		}
		return runnings;
	}

	public void broadNowPlayingCount(){

		// Sends the broadcast with no extras. Receivers must query the manager for the current
		// renders.
		Intent i = new Intent("com.arcsoft.dlnaengine.nowplaying.renderchanged");
		m_Context.sendBroadcast(i);
	}

	public void searchServer(String serverUUID) {
		searchManager.searchServer(serverUUID, true);
	}

	/**
	 * Enabling reads the UUID, name, pin code and lock flag from preferences. It hands the lock
	 * and pin to the browse callback before enabling the server. Disabling clears dmsUUID first,
	 * so OnServerAdded stops marking any server as local. Both branches require the browseCallback
	 * and m_UPnP set up by CreateHRMEngineManager.
	 */
	public void enableDMS(boolean enable){
		if(enable){
			dmsUUID = EnginePreferences.getDMSUUID(m_Context);
			String name = EnginePreferences.getDMSName(m_Context);
			String pincode = EnginePreferences.getDMSPinCode(m_Context);
			boolean block = EnginePreferences.isDMSLocked(m_Context);
			browseCallback.setLock(block, pincode);

			DMSOperation op = new DMSOperation(m_Context, m_UPnP);
			op.enable(name, dmsUUID);
		}else{
			dmsUUID = "";
			DMSOperation op = new DMSOperation(m_Context, m_UPnP);
			op.disable();
		}
	}

}
