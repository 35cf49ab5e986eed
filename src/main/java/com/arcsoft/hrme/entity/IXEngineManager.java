/*
 * Contract for the engine that maps between local paths and URLs, tracks servers and renders by
 * UUID, and starts playback. playTo takes an IXItemAdapter with the idKey of the item to play, and
 * getRunningPlayList and getCacheRenders expose DMRender lists.
 */
package com.arcsoft.hrme.entity;

import com.arcsoft.adk.atv.UPnP;
import com.arcsoft.dlna.DMRender;
import com.arcsoft.dlna.DMUploader;

import java.util.List;

public abstract interface IXEngineManager {
	public abstract UPnP.RemoteItemDesc getLocalItemDesc(String idKey);

	public abstract String getUrlPath(String path);

	public abstract String getLocalPath(String url);

	public abstract void switchServer(String serverUUID);

	public abstract String getDMSName(String serverUUID);

	public abstract void stopDms(String serverUUID);

	public abstract boolean isRenderExist(String renderUUID);

	public abstract DMRender getPlayServer(String renderUUID);

	public abstract List<DMRender> getCacheRenders();

	public abstract int getNowPlayingCount();

	public abstract List<DMRender> getRunningPlayList();

	public abstract void playTo(IXItemAdapter itemAdapter,
			String itemIdKey, boolean isGotoPlay);

	public abstract DMUploader getDmUploader();
}
