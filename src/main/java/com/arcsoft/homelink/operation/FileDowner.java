/*
 * Downloads one file from a peer over P2P. start runs a DownTask, which sends a download request,
 * registers itself in downTasks under a peer-and-app key, and waits. When CBHandleFileEvent
 * receives the matching file event, it finds the task by that key, accepts the transfer into the
 * task's local path and hands the task the transfer session id. The task then polls progress until
 * the transfer completes or a 30-second no-progress timeout cancels it.
 */
package com.arcsoft.homelink.operation;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.arcsoft.engine.data.PeerMessage;
import com.arcsoft.homelink.EngineManager;
import com.arcsoft.homelink.LinkPeerManager;
import com.arcsoft.p2p.P2PWrapper;
import com.arcsoft.p2p.TransSessionEvent;
import com.arcsoft.p2p.TransSessionStatus;
import com.arcsoft.util.ByteUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 文件下载
 * 
 *
 */
public class FileDowner {
	
	private static final String LOG_TAG = FileDowner.class.getSimpleName();
	
	/**
	 * Maps "peerId_appId" keys to tasks waiting for a transfer; an entry lives only while its
	 * doInBackground runs.
	 */
	private static ConcurrentHashMap<String, DownTask> downTasks = new ConcurrentHashMap<String, DownTask>();

	public static TransSessionEvent CBHandleFileEvent(EngineManager engineMgr,long session, String src_id,
			long app_id, int file_event) {
		final int BWP2P_FILE_STATS_BEG = 1;
        final int BWP2P_FILE_STATS_FINISHED = 2;
		switch (file_event) {
		case BWP2P_FILE_STATS_BEG:{
			break;
		}
		// Only this event is answered; any other event, or a key with no waiting task, returns
		// null.
		case BWP2P_FILE_STATS_FINISHED:{
			String sessionKey = getTransSessionKey(src_id,app_id);
			DownTask task = downTasks.get(sessionKey);
		    if(task != null) {
		    	return task.askForAccess(session);
		    }
			break;
		}
		}
		return null;
	}
	
	public static void start(EngineManager manager,PeerMessage.PeerFileInfo peerFileInfo,String localFPath) {
		DownTask downer = new DownTask(manager,peerFileInfo,localFPath);
		downer.execute();
	}
	
	private static class DownTask extends AsyncTask<Void, Void, Void> {
		
		private volatile long transSession = -1;
		
		private final EngineManager engineMgr;
		
		private final PeerMessage.PeerFileInfo peerFileInfo;
		
		private final String toLocalFPath;
		
		// 超时未有进展则取消任务
		private Handler mTimeOutStopHandler = new Handler() {
			// The no-argument Handler binds to the Looper of the thread that built the task.
			// cancel(true) interrupts the background thread, so a sleep in the polling loop throws
			// and doInBackground's finally cleans up.
			public void handleMessage(Message msg) {
				DownTask.this.cancel(true);
			}
		};
		
		public DownTask(EngineManager manager,PeerMessage.PeerFileInfo peerFInfo,String localFPath) {
			this.engineMgr = manager;
			this.peerFileInfo = peerFInfo;
			this.toLocalFPath = localFPath;
		}

		@Override
		protected Void doInBackground(Void... params) {
			LinkPeerManager.DmsDevInfoEntry dmsEntry = engineMgr.getDmsDevInfo(peerFileInfo.devInfo.devId);
			if(dmsEntry != null ) {
				P2PWrapper wrapper = engineMgr.getWrapper();
				String loginName = engineMgr.getLoginName();
				long session = wrapper.CreateAppObj(loginName, dmsEntry.p2pDevID);
				String taskSessionKey = getTransSessionKey(wrapper.GetPeerId(session),wrapper.GetAppId(session));
				// Arms the 30-second timeout before the request, so a silent peer also cancels the
				// task.
				resetDelayTimeout();
				try {
					PeerMessage.PeerDownInfo downInfo = new PeerMessage.PeerDownInfo(peerFileInfo, toLocalFPath);
					// Request layout: four command bytes followed by 2472 bytes from PeerDownInfo,
					// 2476 in total.
					byte[] temp = new byte[2476];
					byte[] command = ByteUtils.integerToFourBytes(1536);
					System.arraycopy(command, 0, temp, 0, 4);
					System.arraycopy(downInfo.getBytes(), 0, temp, 4, 2472);
					
					if(wrapper.SendData(session, temp)) {
						temp = wrapper.RecvData(session, 4);
						// The task registers for the file event only when the four-byte reply
						// equals the expected value; otherwise the session is simply destroyed.
						if(temp != null && (int) ByteUtils.fourBytesToLong(temp) == 32901) {
							downTasks.put(taskSessionKey, this);
							updateStatus();
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					wrapper.DestroyAppObj(session);
					downTasks.remove(taskSessionKey);
				}
			}
			return null;
		}
		
		private void updateStatus() throws InterruptedException {
			float lastPercent = 0;
			resetDelayTimeout();
			if(waitAccess()) {
				do {
					if(isCancelled()) {
						break;
					}
					P2PWrapper wrapper = engineMgr.getWrapper();
					TransSessionStatus status = wrapper.GetFileSessionStatus(transSession);
					// Progress above 0.9999 counts as complete, and each rise in percent restarts
					// the 30-second timeout, so only a stall cancels the task.
					if (status.percent > 0.9999) {
						clearDelayTimeout();
						break;
					}else if (status.percent > lastPercent) {
						lastPercent = status.percent;
						resetDelayTimeout();
					}
					Thread.sleep(1000);
				} while (true);
			}
		}
		
		private boolean waitAccess() {
			while(!isCancelled()) {
				// transSession stays -1 until askForAccess sets it from the event callback; it is
				// checked every two seconds.
				if(transSession == -1) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else {
					return true;
				}
			}
			return false;
		}
		
		private void resetDelayTimeout() {
			clearDelayTimeout();
			sendDelayTimeout();
		}

		private void sendDelayTimeout() {
			Message msg = mTimeOutStopHandler.obtainMessage();
			mTimeOutStopHandler.sendMessageDelayed(msg, 30000);
		}

		private void clearDelayTimeout() {
			// Clears every queued message of this handler, which removes any armed timeout.
			mTimeOutStopHandler.removeCallbacksAndMessages(null);
		}
		
		public TransSessionEvent askForAccess(long transSession) {
			TransSessionEvent ret = new TransSessionEvent();
			ret.accept = true;
			ret.get_receive_file_path = toLocalFPath;
			this.transSession = transSession;
			return ret;
		}
	}
	
	private static String getTransSessionKey(String src_id, long app_id) {
		return src_id +"_"+app_id;
	}
}
