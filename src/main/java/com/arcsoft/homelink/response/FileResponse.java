/*
 * Serves a peer file download for an HTTP request. run takes the device id and file path from the
 * URI, loads the stored file info, looks up the device, and passes the socket's output stream and
 * the requested range to FileGetter. For "play" requests, a ResponseListener rebroadcasts transfer
 * status, speed and percent as intents tagged with the request URL. Missing file info or an
 * unknown device produces a 404. The finally block closes the socket, and taskCallback marks the
 * start and end of the work.
 */
package com.arcsoft.homelink.response;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.arcsoft.engine.data.PeerMessage;
import com.arcsoft.engine.data.TransFileInfo;
import com.arcsoft.engine.httpserver.HttpHelp;
import com.arcsoft.engine.httpserver.Request;
import com.arcsoft.homelink.EngineManager;
import com.arcsoft.homelink.LinkPeerManager;
import com.arcsoft.homelink.dbhelper.InnerMVPDataHelper;
import com.arcsoft.homelink.entity.IXLinkDataDef;
import com.arcsoft.homelink.operation.FileGetter;
import com.arcsoft.homelink.utils.P2PFuncUtils;

import java.io.IOException;
import java.io.OutputStream;

public class FileResponse implements Runnable {

	private static final String LOG_TAG = FileResponse.class.getSimpleName();
	private final Request request;
	private final EngineManager engineMgr;
	private Context mContext;
	private final IXLinkDataDef.ITaskCallback taskCallback;
	private final P2PFuncUtils.IFuncOPCallback opCallback;
	
	public FileResponse(Context context, EngineManager engine, Request request, IXLinkDataDef.ITaskCallback taskCallback, P2PFuncUtils.IFuncOPCallback opCallback) {
		this.mContext = context;
		this.request = request;
		this.engineMgr = engine;
		this.taskCallback = taskCallback;
		this.opCallback = opCallback;
	}
	
	private class ResponseListener implements TransFileInfo.ITransFileListener {
		/**
		 * Captured when the listener is built; receivers use it to tell concurrent transfers
		 * apart.
		 */
		private final String downUrl = request.getUriWithParam();
		private final boolean needSpeed;
		public ResponseListener(boolean needSpeed) {
			this.needSpeed = needSpeed;
		}
		@Override
		public void onStatusChanged(TransFileInfo transInfo, int status) {
			if(needSpeed) {
				// Status changes are broadcast with zero speed and zero percent.
				notifySpeedEvent(status, 0, 0);
			}
		}

		@Override
		public void onUpdateSpeed(TransFileInfo transInfo, int speed, int percent) {
			if(needSpeed) {
				// Progress updates are always reported with status 1.
				notifySpeedEvent(1, speed, percent);
			}
		}
		
		private void notifySpeedEvent(int status, int speed, int percent) {
			Log.e(LOG_TAG, "<status = " + status 
					+ " speed = " + speed 
					+ " percent = " + percent + ">");
			final Intent intent = new Intent("com.arcsoft.linkfile.speed");
			intent.putExtra("fileurl", downUrl);
			intent.putExtra("speed", speed);
			intent.putExtra("percent", percent);
			intent.putExtra("status", status);
			mContext.sendBroadcast(intent);
		}
	};
	
	@Override
	public void run() {
		try {
			taskCallback.onTaskBegin(LOG_TAG);
			// The URI is expected as /action/devID/path, and the leading slash makes params[0]
			// empty; for example, "/play/dev1/a.mp4" gives params[1]="play", params[2]="dev1" and
			// params[3]="a.mp4".
			final String[] params = request.getUri().split("/");
			final String devID = Uri.decode(params[2]);
			final String filePath = Uri.decode(params[3]);
			final PeerMessage.PeerMVPInfo mvpInfo = InnerMVPDataHelper.loadMVPInfo(mContext, devID, filePath);
			if(mvpInfo == null) {
				responseError();
				return;
			}
			
			final LinkPeerManager.DmsDevInfoEntry entry = engineMgr.getDmsDevInfo(devID);
			if(entry == null) {
				responseError();
				return;
			}
			
			final PeerMessage.PeerFileInfo peerFileInfo = mvpInfo.peerFileInfo;
			// Live device info is attached to the loaded file info before the transfer, so
			// FileGetter talks to the current device entry.
			peerFileInfo.devInfo = entry.dmsDevInfo;
			
			String downUrl = request.getUriWithParam();
			// Speed broadcasts are enabled only when the action segment is "play", matched without
			// regard to case.
			final boolean needSpeed = Uri.decode(params[1]).compareToIgnoreCase("play") == 0;
			final OutputStream out = request.getSocket().getOutputStream();
			// The byte range parsed from the request is passed through so FileGetter can serve
			// partial content.
			final FileGetter.DownRange downRange = new FileGetter.DownRange(request.Range1, request.Range2);
			final FileGetter fileG = new FileGetter(engineMgr, mvpInfo, downRange, out, opCallback);
			fileG.downNew(downUrl, new ResponseListener(needSpeed));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				request.getSocket().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			taskCallback.onTaskOver(LOG_TAG);
		}
	}
	
	/**
	 * Writes a 404 response with a text/html type; a failure while writing it is only logged.
	 */
	private void responseError() {
		try 
		{
			Log.e(LOG_TAG, "HTTPRESPONSECODE_404");
			OutputStream m_output = request.getSocket().getOutputStream();
			HttpHelp.setHttpResponse(404, "text/html", m_output);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
