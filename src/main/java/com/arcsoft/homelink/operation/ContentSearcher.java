/*
 * Loads a peer device's music, video and photo listings into the local database, one category at a
 * time. start launches an MVPLoadTask, whose batches arrive in processLoadMVPs and are copied and
 * posted to mSyncHandler for chunked insertion. onTaskOver broadcasts completion, updates that
 * category's retry counter and launches the next category. Each category gets up to three
 * attempts, and a success ends its attempts. The stop flag, also checked through opCallback, ends
 * the chain at the next task completion.
 */
package com.arcsoft.homelink.operation;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.arcsoft.engine.data.PeerMessage;
import com.arcsoft.homelink.EngineManager;
import com.arcsoft.homelink.LinkPeerManager;
import com.arcsoft.homelink.database.DBFileMVPOP;
import com.arcsoft.homelink.entity.IXLinkDataDef;
import com.arcsoft.homelink.utils.P2PFuncUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容搜索器
 * 
 *
 */
public class ContentSearcher implements MVPLoadTask.IMVPLoadCallback ,
		P2PFuncUtils.IFuncOPCallback {

	private static final String LOG_TAG = ContentSearcher.class
			.getSimpleName();
	
	/**
	 * Largest chunk handed to one database insert; each chunk that inserts sends its own change
	 * broadcast.
	 */
	private static final int Max_Insert_Count = 50;

	/**
	 * Fixed at construction and passed with every insert and the final expiry sweep, so all rows
	 * of one search share one stamp.
	 */
	private final long m_TimeStamp;

	private final Context mContext;

	private final EngineManager engineMgr;

	private final Handler mSyncHandler;

	private final IXLinkDataDef.ITaskCallback taskCallback;

	private final P2PFuncUtils.IFuncOPCallback opCallback;

	private volatile boolean stopFlag;

	private final LinkPeerManager.DmsDevInfoEntry devInfoEntry;

	/**
	 * Remaining attempts per category: a failed task subtracts one, a successful one sets zero,
	 * and a category is scheduled only while its count is above zero.
	 */
	private int musicTry = 3;

	private int videoTry = 3;

	private int photoTry = 3;
	
	private MVPLoadTask curTask;

	public ContentSearcher(Context context, EngineManager engine,
			LinkPeerManager.DmsDevInfoEntry devInfoEntry, IXLinkDataDef.ITaskCallback taskCallback,
			Handler mSyncHandler, P2PFuncUtils.IFuncOPCallback opCallback) {
		this.mContext = context;
		this.engineMgr = engine;
		this.devInfoEntry = devInfoEntry;
		this.mSyncHandler = mSyncHandler;
		this.taskCallback = taskCallback;
		this.opCallback = opCallback;
		
		this.m_TimeStamp = System.currentTimeMillis();
	}

	public void start() {
		if (!stopFlag) {
			nextLoadTask(-1);
		}
	}

	public void stop() {
		if (!stopFlag) {
			stopFlag = true;
			if(curTask != null ) {
				// cancel(false) does not interrupt a running background step; later completions
				// return early because stopFlag is set.
				curTask.cancel(false);
				curTask = null;
			}
		}
	}

	@Override
	public boolean isStopped() {
		return stopFlag ? true : opCallback.isStopped();
	}

	public boolean isMatchP2P(String p2pDevID) {
		return devInfoEntry.isMatchP2P(p2pDevID);
	}

	private void nextLoadTask(int curMVPType) {
		// A result of -1 means every category has used up its attempts, so no task starts and the
		// chain ends.
		int nextType = nextPriorityTaskType(curMVPType);
		if (nextType != -1) {
			curTask = new MVPLoadTask(engineMgr,
					devInfoEntry.p2pDevID, devInfoEntry.dmsDevInfo,
					nextType, this, taskCallback, this);
			curTask.execute();
		}
	}

	// 任务顺序 (0: 视频, 1: 音乐, 2: 图片)
	private int nextPriorityTaskType(final int curMVPType) {
		// Rotation is music, video, photo, then music again, skipping categories with no attempts
		// left. Example: music fails (musicTry 3 to 2), so video runs; video succeeds (videoTry
		// 0), so photo runs; photo succeeds, and the pick returns to music with 2 attempts left.
		if (curMVPType == -1 || curMVPType == 2) {
			if (musicTry > 0) {
				return 1;
			} else if (videoTry > 0) {
				return 0;
			} else if (photoTry > 0) {
				return 2;
			}
		} else if (curMVPType == 1) {
			if (videoTry > 0) {
				return 0;
			} else if (photoTry > 0) {
				return 2;
			} else if (musicTry > 0) {
				return 1;
			}
		} else if (curMVPType == 0) {
			if (photoTry > 0) {
				return 2;
			} else if (musicTry > 0) {
				return 1;
			} else if (videoTry > 0) {
				return 0;
			}
		}
		return -1;
	}

	private void setTaskOverFlag(int mvpType, boolean successFlag) {
		switch (mvpType) {
		case 2:
			if (successFlag) {
				photoTry = 0;
			} else {
				photoTry--;
			}
			break;
		case 1:
			if (successFlag) {
				musicTry = 0;
			} else {
				musicTry--;
			}
			break;
		case 0:
			if (successFlag) {
				videoTry = 0;
			} else {
				videoTry--;
			}
			break;
		}
	}

	@Override
	public boolean processLoadMVPs(MVPLoadTask task,
			List<PeerMessage.PeerMVPInfo> mvpList, boolean lastFlag) {
		boolean hasPending = false;
		int willMVPSize = mvpList == null ? 0 : mvpList.size();
		// A batch is written only once 30 or more items are pending or the last batch arrives;
		// returning true tells the caller the batch was taken.
		if (lastFlag || willMVPSize >= 30) {
			// Copied so the queued insert works on its own list, untouched by later changes the
			// caller makes to mvpList.
			List<PeerMessage.PeerMVPInfo> ins = new ArrayList<PeerMessage.PeerMVPInfo>(willMVPSize);
			if (mvpList != null) {
				ins.addAll(mvpList);
			}
			int mvpType = task.getMVPType();
			insertMVPFileToDB(devInfoEntry.dmsDevInfo.devId, mvpType,
					ins, lastFlag);
			hasPending = true;
		}
		return hasPending;
	}

	@Override
	public void onTaskOver(MVPLoadTask task) {
		// Once stopped, neither the completion broadcast nor the next category is issued.
		if(stopFlag||opCallback.isStopped()){
			return;
		}
		switch(task.getMVPType()) {
		case 0: {
			Intent intent = new Intent(
					"com.arcsoft.linkengine.videocompleted");
			intent.putExtra("devid",
					devInfoEntry.dmsDevInfo.devId);
			mContext.sendBroadcast(intent);
			break;
		}
		case 2: {
			Intent intent = new Intent(
					"com.arcsoft.linkengine.photocompleted");
			intent.putExtra("devid",
					devInfoEntry.dmsDevInfo.devId);
			mContext.sendBroadcast(intent);
			break;
		}
		case 1: {
			Intent intent = new Intent(
					"com.arcsoft.linkengine.musiccompleted");
			intent.putExtra("devid",
					devInfoEntry.dmsDevInfo.devId);
			mContext.sendBroadcast(intent);
			break;
		}
		}
		setTaskOverFlag(task.getMVPType(), task.isSuccessed());
		nextLoadTask(task.getMVPType());
	}

	private void insertMVPFileToDB(final String dmsDevID, final int mvpType,
			final List<PeerMessage.PeerMVPInfo> mvpList, final boolean isLast) {
		mSyncHandler.post(new Runnable() {

			@Override
			public void run() {
				Context context = mContext;
				int count = mvpList.size();
				int endI;
				for (int i = 0; i < count; i = endI) {
					// Example: 120 items give chunks 0-50, 50-100 and 100-120.
					endI = Math.min(i + Max_Insert_Count, count);
					List<PeerMessage.PeerMVPInfo> subInfoList = mvpList.subList(i, endI);
					
					boolean inserted = DBFileMVPOP.insertDMSMVPs(
							context, dmsDevID, mvpType, subInfoList,m_TimeStamp);
					
					if(inserted) {
						Intent intent = new Intent(getActionName(mvpType));
						intent.putExtra("devid",
								dmsDevID);
						intent.putExtra("mvptype",
								mvpType);
						context.sendBroadcast(intent);
					}
				}
				if (isLast) {
					// After the last batch, DBFileMVPOP removes items it judges expired against
					// m_TimeStamp, and a change broadcast goes out only if it removed at least
					// one.
					if(DBFileMVPOP.removeExpiredItems(context,dmsDevID, mvpType, m_TimeStamp) > 0) {
						Intent intent = new Intent(getActionName(mvpType));
						intent.putExtra("devid",
								dmsDevID);
						intent.putExtra("mvptype",
								mvpType);
						context.sendBroadcast(intent);
					}
				}
			}
			
			// Any type other than 1 or 0 maps to the photo action.
			private String getActionName(int mvpType) {
				String ret;
				if (mvpType == 1) {
					ret = "com.arcsoft.linkengine.musicchanged";
			    } else if (mvpType == 0) {
					ret = "com.arcsoft.linkengine.videochanged";
			    } else {
			    	ret = "com.arcsoft.linkengine.photochanged";
			    }
				return ret;
			}
		});
	}
}
