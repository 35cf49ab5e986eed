/*
 * Adapts an engine manager to the IXEngineManager interface. open creates the manager once,
 * enables the media server if the preferences say so, and broadcasts an opened intent. close
 * disables the server, recycles the manager, clears the field and broadcasts a closed intent. Most
 * other methods delegate to the manager and, while none exists, return a fallback (an empty list,
 * null, "", false or the input unchanged) or do nothing. This lets callers use them before open or
 * after close.
 */
package com.arcsoft.hrme;

import android.content.Context;
import android.content.Intent;

import com.arcsoft.adk.atv.UPnP;
import com.arcsoft.dlna.DMRender;
import com.arcsoft.dlna.DMUploader;
import com.arcsoft.dlna.HRMEngineManager;
import com.arcsoft.hrme.entity.IXEngineManager;
import com.arcsoft.hrme.entity.IXItemAdapter;
import com.arcsoft.hrme.utilis.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DLNAWrapper implements IXEngineManager {
	private final static String LOG_TAG = DLNAWrapper.class.getSimpleName();

	/**
	 * Null until open succeeds and again after close; hasOpened and the delegating methods all
	 * test it.
	 */
	private HRMEngineManager service;
	private final Context mContext;

	public DLNAWrapper(Context context) {
		mContext = context;
	}

	public boolean hasOpened() {
		return service != null;
	}

	public void open() {
		LogUtils.d(LOG_TAG, "open service = " + service);
		// Repeated open calls do nothing while a manager exists.
		if (service == null) {
			service = new HRMEngineManager(mContext).CreateHRMEngineManager();
			// If creation yields null, no DMS setup or broadcast happens and a later open tries
			// again.
			if (service == null)
				return;

			// This runs after service is assigned, because enableDMS ignores calls while service
			// is null.
			if(EnginePreferences.isDMSEnable(mContext)){
				enableDMS(true);
			}
			
			Intent opendIntent = new Intent("com.arcsoft.dlnaengine.statusopened");
			mContext.sendBroadcast(opendIntent);
		}
		LogUtils.d(LOG_TAG, "open service finish = " + service);
	}

	public void close() {
		LogUtils.d(LOG_TAG, "close service = " + service);
		if (service != null) {
			// This must come before the field is cleared; once service is null, enableDMS would
			// skip the call.
			enableDMS(false);

	        LogUtils.d(LOG_TAG, "Recycle333");
			service.Recycle();
			// Clearing the field makes hasOpened false and turns a second close into a no-op.
			service = null;
	
			Intent closedIntent = new Intent("com.arcsoft.dlnaengine.statusclosed");
			mContext.sendBroadcast(closedIntent);
		}
	}
	
	public void enableDMS(boolean enableFlag) {
		LogUtils.d(LOG_TAG, "enableDMS " + enableFlag);
		if (service != null) {
			service.enableDMS(enableFlag);
		}
	}
	@Override
	public List<DMRender> getRunningPlayList() {
		// Without a manager a new empty list is returned, never null.
		return	service != null? service.getRunningPlayServers(): new ArrayList<DMRender>();
	}
	
	@Override
	public List<DMRender> getCacheRenders() {
		return	service != null? service.getCacheRenders(): new ArrayList<DMRender>();
	}


	@Override
	public int getNowPlayingCount() {
		// Returns 0 whether or not a manager exists.
		return 0;
	}


	@Override
	public void switchServer(String szServerUUID) {
		// The "all" value triggers no search; szServerUUID is only dereferenced when a manager
		// exists.
		if (service != null && !szServerUUID.equals("all"))
			service.searchServer(szServerUUID);

	}


	@Override
	public void playTo(final IXItemAdapter itemAdapter, String szRemoteUUID, final boolean showPromptDlg)
	{
		// An empty adapter sends nothing.
		if ( service != null && itemAdapter.getCount() != 0 )
			service.playTo(itemAdapter, szRemoteUUID, showPromptDlg);
	}


	@Override
	public void stopDms(final String dmsUUid)
	{
		if ( service == null )
			return;
		
		// An unknown UUID yields no renderer and the call does nothing.
		DMRender dmr = this.service.getPlayserver(dmsUUid);

		if ( dmr != null )
		{
			dmr.PlayClose(true);
		}
	}


	@Override
	public String getLocalPath(String szUrl)
	{
		// Without a manager the URL is returned unchanged; getUrlPath below falls back the same
		// way with the path.
		return service != null? service.GetUPnPMgr().GetLocalPath(szUrl): szUrl;
	}


	@Override
	public UPnP.RemoteItemDesc getLocalItemDesc(String szPath)
	{
		// Fetches the stored DIDL data for the path, then extracts an item description from it
		// through the same UPnP manager.
		return	service == null? null : service.GetUPnPMgr().Sharp5906ExtractMediaItem(service.GetUPnPMgr().GetLocalMediaDidlData(szPath));
	}


	@Override
	public String getUrlPath(String szPath)
	{
		return service != null? service.GetUPnPMgr().GetUri(szPath): szPath;
	}


	@Override
	public String getDMSName(String szDmsUUID) {
		return	service == null ? "" : service.getDMSFriendName(szDmsUUID);
	}


	@Override
	public boolean isRenderExist(String renderUUID) {
		return	service == null? false : service.isRenderExist(renderUUID);
	}


	@Override
	public DMRender getPlayServer(String peerID) {
		return	service == null? null : service.getPlayserver(peerID);
	}


	@Override
	public DMUploader getDmUploader() {
		return service == null? null : service.getUploadServer();
	}
}
