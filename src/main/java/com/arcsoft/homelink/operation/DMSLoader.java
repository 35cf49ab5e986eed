/*
 * Fetches a list of PeerDevInfo records from a P2P peer in one blocking call. process opens an app
 * session, sends a four-byte command and reads records until an end marker, a failed read or
 * stop(). Records accumulate in retDevList, which getDevList returns directly.
 */
package com.arcsoft.homelink.operation;

import android.util.Log;

import com.arcsoft.engine.data.PeerMessage;
import com.arcsoft.homelink.EngineManager;
import com.arcsoft.p2p.P2PWrapper;
import com.arcsoft.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class DMSLoader {

	private static final String LOG_TAG = DMSLoader.class.getSimpleName();

	private volatile boolean stopFlag = false;

	final List<PeerMessage.PeerDevInfo> retDevList = new ArrayList<PeerMessage.PeerDevInfo>();

	private final EngineManager engineMgr;

	private final String p2pDevID;

	public DMSLoader(EngineManager engineMgr, String p2pDevID) {
		this.engineMgr = engineMgr;
		this.p2pDevID = p2pDevID;
	}

	public void stop() {
		stopFlag = true;
	}

	public List<PeerMessage.PeerDevInfo> getDevList() {
		return retDevList;
	}

	/**
	 * Returns true only when the end marker arrives; a null read, a stop or an exception leaves it
	 * false, though records read so far stay in the list.
	 */
	public boolean process() {
		boolean successFlag = false;
		P2PWrapper wrapper = engineMgr.getWrapper();
		String name = engineMgr.getLoginName();

		Log.w(LOG_TAG, "[getDMSList] operation is <begin>. ");
		long session = wrapper.CreateAppObj(name, p2pDevID);
		try {
			byte[] command = ByteUtils
					.integerToFourBytes(1540);
			if (wrapper.SendData(session, command)) {
				while (!stopFlag) {
					byte[] recDevBuf = wrapper
							.RecvData(session, 90);
					if (recDevBuf != null) {
						PeerMessage.PeerDevInfo recDevInfo = new PeerMessage.PeerDevInfo();
						recDevInfo.parse(recDevBuf);
						// 设备信息过短表示列表结束
						if (recDevInfo.size <= 4) {
							Log.w(LOG_TAG, "getDms SUCCESS!");
							successFlag = true;
							break;
						}
						retDevList.add(recDevInfo);
					} else {
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The session is destroyed on every path, including after a failed send.
			wrapper.DestroyAppObj(session);
			Log.w(LOG_TAG, "[getDMSList] operation is <over>. ");
		}

		return successFlag;
	}

}
