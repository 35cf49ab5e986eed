/*
 * Serves a thumbnail request. The URI is parsed the same way FileResponse parses it, the stored
 * file info is loaded and the live device info attached, and then ThumbnailGetter streams the
 * image to the socket at a requested size of 90. Unlike FileResponse, missing file info or an
 * unknown device writes no HTTP response at all; the socket is simply closed. In every case the
 * finally block closes the socket and calls onTaskOver, matching the onTaskBegin at the start.
 */
package com.arcsoft.homelink.response;

import android.content.Context;
import android.net.Uri;

import com.arcsoft.engine.data.PeerMessage;
import com.arcsoft.engine.httpserver.Request;
import com.arcsoft.homelink.EngineManager;
import com.arcsoft.homelink.LinkPeerManager;
import com.arcsoft.homelink.dbhelper.InnerMVPDataHelper;
import com.arcsoft.homelink.entity.IXLinkDataDef;
import com.arcsoft.homelink.operation.ThumbnailGetter;
import com.arcsoft.homelink.utils.P2PFuncUtils;

import java.io.IOException;
import java.net.Socket;

public class ThumbResponse implements Runnable {
	
	private final static String LOG_TAG = ThumbResponse.class.getSimpleName();
	
	private final Request request;
	private final EngineManager engineMgr;
	private final Context mContext;
	private final IXLinkDataDef.ITaskCallback taskCallback;
	private final P2PFuncUtils.IFuncOPCallback opCallback;
	
	public ThumbResponse(Context context, EngineManager engine, Request request, IXLinkDataDef.ITaskCallback taskCallback, P2PFuncUtils.IFuncOPCallback opCallback) {
		mContext = context;
		this.engineMgr = engine;
		this.request = request;
		this.taskCallback = taskCallback;
		this.opCallback = opCallback;
	}
	
	@Override
	public void run() {
		Socket socket = request.getSocket();
		try {
			taskCallback.onTaskBegin(LOG_TAG);
			String params[] = request.getUri().split("/");
			final String devID = Uri.decode(params[2]);
			final String filePath = Uri.decode(params[3]);
			final PeerMessage.PeerMVPInfo mvpInfo = InnerMVPDataHelper.loadMVPInfo(mContext, devID, filePath);
			if(mvpInfo == null) {
				// Returning here still runs the finally block, so the socket closes and onTaskOver
				// fires.
				return;
			}
			final PeerMessage.PeerFileInfo peerFileInfo = mvpInfo.peerFileInfo;
			
			final LinkPeerManager.DmsDevInfoEntry entry = engineMgr.getDmsDevInfo(devID);
			if(entry == null) {
				return;
			}
			
			peerFileInfo.devInfo = entry.dmsDevInfo;
			
			final ThumbnailGetter thumbF = new ThumbnailGetter(engineMgr, peerFileInfo, 90, opCallback);
			// The boolean result is not used, so success and failure end the same way when the
			// socket closes.
			thumbF.getMvpFileThumbnail(socket.getOutputStream());
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			taskCallback.onTaskOver(LOG_TAG);
		}
	}
	
	
}
