/*
 * Loads a peer's list of PeerMVPInfo records over a temporary P2P session. It sends a 102-byte
 * request: command 1285 in 4 bytes, then the 98-byte PeerMVPInfo_IN. It then expects reply command
 * 32909, followed by fixed 2161-byte records until one has a size of 4 or less or a receive fails.
 * Matching records are handed in batches to processLoadMVPs, which clears the batch when it
 * returns true. The session is destroyed in the finally block.
 */
package com.arcsoft.homelink.operation;

import android.os.AsyncTask;
import android.util.Log;

import com.arcsoft.engine.data.PeerMessage;
import com.arcsoft.homelink.EngineManager;
import com.arcsoft.homelink.entity.IXLinkDataDef;
import com.arcsoft.homelink.utils.P2PFuncUtils;
import com.arcsoft.p2p.P2PWrapper;
import com.arcsoft.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class MVPLoadTask extends AsyncTask<Void, Void, Void> {

	public interface IMVPLoadCallback {
		// 返回参数处理
		boolean processLoadMVPs(MVPLoadTask task, List<PeerMessage.PeerMVPInfo> listMVPInfo, boolean isOver);
		// 结束提示
		void onTaskOver(MVPLoadTask task);
	}

	private static final String LOG_TAG = MVPLoadTask.class.getSimpleName();

	private final EngineManager engineMgr;
	private final IMVPLoadCallback mvpCallback;
	private final IXLinkDataDef.ITaskCallback taskCallback;
	private final P2PFuncUtils.IFuncOPCallback funcCallback;
	private final int loadMVPType;
	private final PeerMessage.PeerDevInfo mvpDev;
	private final String p2pDevID;
	private boolean taskSuccessFlag = false;

	public MVPLoadTask(EngineManager engine, String p2pDevID, PeerMessage.PeerDevInfo mvpDev,
			int loadMVPType, P2PFuncUtils.IFuncOPCallback funcCallback, IXLinkDataDef.ITaskCallback taskCallback, IMVPLoadCallback mvpCallback) {
		this.engineMgr = engine;
		this.p2pDevID = p2pDevID;
		this.mvpDev = mvpDev;
		this.loadMVPType = loadMVPType;
		this.funcCallback = funcCallback;
		this.taskCallback = taskCallback;
		this.mvpCallback = mvpCallback;
	}

	public int getMVPType() {
		return loadMVPType;
	}

	public boolean isSuccessed() {
		return taskSuccessFlag;
	}

	@Override
	protected void onPreExecute() {
		taskCallback.onTaskBegin(LOG_TAG);
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The result is stored so isSuccessed can report it from onPostExecute onward.
		this.taskSuccessFlag = loadMVPList();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		taskCallback.onTaskOver(LOG_TAG);
		mvpCallback.onTaskOver(this);
	}

	@Override
	protected void onCancelled() {
		// A cancelled task tells only taskCallback; mvpCallback.onTaskOver is not called.
		taskCallback.onTaskOver(LOG_TAG);
	}

	/**
	 * Returns true only when the end-of-list record arrives. A send failure, missing or different
	 * reply command, receive failure, stop request or exception returns false.
	 */
	public boolean loadMVPList() {
		boolean successFlag = false;
		P2PWrapper wrapper = engineMgr.getWrapper();
		String account = engineMgr.getLoginName();
		long session = wrapper.CreateAppObj(account, p2pDevID);

		try {
			// 组装: 4 字节命令 + 98 字节请求结构
			byte[] temp = new byte[4 + 98];
			System.arraycopy(ByteUtils.integerToFourBytes(1285), 0, temp, 0, 4);

			PeerMessage.PeerMVPInfo_IN mvpInfo_IN = new PeerMessage.PeerMVPInfo_IN();
			mvpInfo_IN.devInfo = mvpDev;
			mvpInfo_IN.mvpType = loadMVPType;
			System.arraycopy(mvpInfo_IN.getBytes(), 0, temp, 4, 98);

			if (wrapper.SendData(session, temp)) {
				byte[] retData = wrapper.RecvData(session, 4);
				if(retData != null){
					int recCmd = (int) ByteUtils.fourBytesToLong(retData);
					if (recCmd == 32909) {
						List<PeerMessage.PeerMVPInfo> retFileList = new ArrayList<PeerMessage.PeerMVPInfo>();
						byte[] recBuf = new byte[2161];
						// If funcCallback reports a stop, the loop exits without a final isOver
						// call, and records not yet taken stay unreported.
						while (!funcCallback.isStopped()) {
							if (wrapper.RecvData(session, recBuf, 2161)) {
								PeerMessage.PeerMVPInfo mvpInfo = new PeerMessage.PeerMVPInfo();
								mvpInfo.parse(recBuf);

								// 包头为 4 时, 表示文件列表传输结束, 解析 MVPInfo 的包头, 得到包的长度进行判断
								if (mvpInfo.size <= 4) {
									mvpCallback.processLoadMVPs(this, retFileList, true);
									retFileList.clear();
									successFlag = true;
									break;
								} else if (loadMVPType == 4
										|| loadMVPType == mvpInfo.mvpType) {
									retFileList.add(mvpInfo);
									// True from the callback means the batch was taken, so the
									// list is cleared; false keeps the records and the next call
									// gets them again along with new ones.
									if (mvpCallback.processLoadMVPs(this, retFileList, false)) {
										retFileList.clear();
									}
								}
							} else {
								// A failed receive still flushes what was collected as the final
								// batch, but successFlag stays false.
								mvpCallback.processLoadMVPs(this, retFileList, true);
								retFileList.clear();
								break;
							}
						}
						retFileList.clear();
					}
				} else {
					Log.w(LOG_TAG, "getMVPList failed! get cmd timeout.");
				}
			} else {
				Log.w(LOG_TAG, "getMVPList failed! send cmd data failed XXXXXXXXXXXXXXXXXX.");
			}
		} catch (Exception e) {
			Log.w(LOG_TAG, "getMVPList " + e.getMessage());
			e.printStackTrace();
		} finally {
			wrapper.DestroyAppObj(session);
		}

		return successFlag;
	}
}
