/*
 * Coordinates discovered media servers. Each added server is cached, probed by a
 * DMSPinCodeValidator, and written to the database on a worker thread, with a broadcast.
 * Validation results update the cached lock and PIN status, which a background task stores and
 * broadcasts. Content loading runs one DMSContentSearcher at a time; when it ends or fails to
 * start, MSG_SERVER_SEARCH picks the next server, the local one first, skipping servers already
 * loaded or still being validated. Directory updates go first to the validators and then to the
 * current searcher. close sets closingFlag so pending callbacks and messages do nothing, then
 * stops all workers.
 */
package com.arcsoft.hrme.search;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.arcsoft.adk.atv.MSCPCallback;
import com.arcsoft.dlna.UPnPManager;
import com.arcsoft.hrme.EngineServerDataHelper;
import com.arcsoft.hrme.mock.ServerInfoMock;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DMSSearchManager {
	private static final String LOG_TAG = DMSSearchManager.class.getSimpleName();
	private final Context mContext;
	private final UPnPManager m_UPnP;
	private boolean closingFlag = false;
	/**
	 * One instance is shared by every validator and searcher, so PIN lookups and their queues are
	 * common to all of them.
	 */
	private DMSPasswordManager passwordManager;
	/**
	 * Server UUID to cached info; a search that ends for a server no longer cached does not
	 * advance to the next server.
	 */
	private Map<String, ServerInfoMock> m_ServerCache = new HashMap<String, ServerInfoMock>();
	private DMSContentSearcher mCurSearcher;//当前下载信息的 DMS
	/**
	 * At most one validator per server, since startValidate replaces any existing one; servers
	 * listed here are skipped when the next server to load is chosen.
	 */
	private Map<String, DMSPinCodeValidator> validators = new HashMap<String, DMSPinCodeValidator>();
	private boolean isForcePriority = false;//是否是优先的,指的是通过用户触发的
	/**
	 * Servers whose content load finished or failed, or whose PIN validation failed;
	 * AllDMSLoadNextDMSItems skips them until they are removed from this list.
	 */
	private List<String> m_lstDMSIdLoaded = new CopyOnWriteArrayList<String>();//已加载的列表 dms uuid's
	/**
	 * Created without a Looper, so it runs on the thread that constructs the manager; the
	 * observers below also deliver onChange there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (closingFlag) {
				return;
			}
			switch (msg.what) {
			case MSG_SERVER_SEARCH:
				AllDMSLoadNextDMSItems();
			    break;
			case MSG_LOCALCONTENT_CHANGED:
				// Reloads the local server unless a user-forced search is running for a different
				// server; in that case the local server is only marked not loaded, so normal
				// selection picks it up later.
				if(isLocalDMSValid() && (!isForcePriority || (isForcePriority && mCurSearcher != null && mCurSearcher.isUUIDMatch(localUUID)))) {
					// Drops further queued change notices so that a burst of changes leads to one
					// reload.
					removeMessages(MSG_LOCALCONTENT_CHANGED);
					searchServer(localUUID, false);
				} else {//清除相关标识
					m_lstDMSIdLoaded.remove(localUUID);
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};
	/**
	 * An empty string means no local server is known; isLocalDMSValid tests for this.
	 */
	private String localUUID = "";
	private DMSContentSearcher.IContentSearchListener mSearchListener = new DMSContentSearcher.IContentSearchListener() {
		@Override
		public void onSearchValidateEnd(DMSContentSearcher searcher, DMSPinCodeValidator validator) {
			if (!closingFlag)
				processValidator(validator);
		}

		@Override
		public void onSearchEnd(DMSContentSearcher searcher) {
			// Ends from a superseded searcher are ignored; a still-cached server is marked loaded,
			// and the next server is scheduled through the handler rather than started directly.
			if (!closingFlag && searcher == mCurSearcher) {
				ServerInfoMock cacheServer = m_ServerCache.get(searcher.getUUID());//在服务器缓存中找
				if (cacheServer != null) {
					mCurSearcher = null;
					m_lstDMSIdLoaded.add(searcher.getUUID());
					mHandler.sendEmptyMessage(MSG_SERVER_SEARCH);
				}
			}
		}
	};
	private ContentObserver mCameraListener = new ContentObserver(mHandler) {
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
		}
	};
	private Looper procDataLooper;
	private Handler mProcDataHandler;
	private static final int MSG_SERVER_SEARCH = 4;
	private static final int MSG_LOCALCONTENT_CHANGED = 5;
	
	/**
	 * A failed validation marks the server loaded so it is never browsed; a successful one only
	 * schedules a selection pass, which starts a search if none is running.
	 */
	private DMSPinCodeValidator.IServerValidatorListener mValidateListener = new DMSPinCodeValidator.IServerValidatorListener() {
		@Override
		public void onValidateEnd(DMSPinCodeValidator validator) {
			if (!closingFlag) {
				validators.remove(validator.getServerUUID());
				boolean okFlag = validator.isVerifyOK();
				if (!okFlag) {
					m_lstDMSIdLoaded.add(validator.getServerUUID());
				} else {
					mHandler.sendEmptyMessage(MSG_SERVER_SEARCH);
				}
				processValidator(validator);
			}
		}
	};

	public DMSSearchManager(Context context, UPnPManager uPnP) {
		mContext = context;
		m_UPnP = uPnP;
		passwordManager = new DMSPasswordManager(context);
		//开启信息处理线程
		HandlerThread procDataThread = new HandlerThread("processDataThread,10");
		procDataThread.start();
		procDataLooper = procDataThread.getLooper();
		mProcDataHandler = new Handler(procDataLooper);
		
		ContentResolver cr = context.getContentResolver();
		cr.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mCameraListener);
		cr.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, mCameraListener);
		cr.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, false, mCameraListener);
	}

	/**
	 * The flag is set first so that messages, validator callbacks and search ends already queued
	 * do nothing during and after teardown.
	 */
	public void close() {
		closingFlag = true;
		mContext.getContentResolver().unregisterContentObserver(mCameraListener);
		if (mCurSearcher != null) {
			mCurSearcher.stop();
			mCurSearcher = null;
		}
		for (DMSPinCodeValidator validator : validators.values()) {
			validator.stop();
		}
		validators.clear();
		
		if (passwordManager != null) {
			passwordManager.stop();
			passwordManager = null;
		}
		// quit ends the worker's loop and join waits for its thread to finish; posted work that
		// has not run yet is discarded.
		if (procDataLooper != null) {
			procDataLooper.quit();
		}
		try {
			if (procDataLooper != null) {
				procDataLooper.getThread().join();// wait
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			procDataLooper = null;
		}
	}
	
	/**
	 * Adding a server that is already known restarts its validation and clears its loaded mark, so
	 * it is searched again.
	 */
	public void addServer(final ServerInfoMock svrInfo) {
		if (svrInfo.isSpecServerLocal()) {
			localUUID = svrInfo.getUUId();
		}
		m_ServerCache.put(svrInfo.getUUId(), svrInfo);//放入到缓存内
		m_lstDMSIdLoaded.remove(svrInfo.getUUId());//移除掉那个
		startValidate(svrInfo.getUUId());
		mProcDataHandler.post(new Runnable() {
			@Override
			public void run() {
				Context context = mContext;
				EngineServerDataHelper.insertServer(context.getContentResolver(), svrInfo);
				Intent i = new Intent("com.arcsoft.dlnaengine.serveradded");//send broadcast
				i.putExtra("uuid", svrInfo.getUUId());
				context.sendBroadcast(i);
			}
		});
	}

	public void removeServer(final String serverUUID) {
		if (localUUID != null && localUUID.equals(serverUUID)) {
			localUUID = "";
		}
		m_ServerCache.remove(serverUUID);//移除掉缓存中的
		m_lstDMSIdLoaded.remove(serverUUID);
		removeValidate(serverUUID);
		// If this server was being searched, the search is stopped and the next server is
		// scheduled, so loading does not stall.
		if (mCurSearcher != null && mCurSearcher.isUUIDMatch(serverUUID)) {
			mCurSearcher.stop();
			mCurSearcher = null;
			mHandler.sendEmptyMessage(MSG_SERVER_SEARCH);
		}
		mProcDataHandler.post(new Runnable() {
			@Override
			public void run() {
				Context context = mContext;
				EngineServerDataHelper.removeServer(context.getContentResolver(), serverUUID);
				Intent i = new Intent("com.arcsoft.dlnaengine.serverremoved");//广播出去
				i.putExtra("uuid", serverUUID);
				context.sendBroadcast(i);
			}
		});
	}

	/**
	 * Any running search is stopped first, keeping one searcher active. If start fails, the server
	 * is marked loaded and the next one is scheduled, and isForcePriority keeps its old value.
	 */
	public void searchServer(String serverUUID, boolean forcePriority) {
		if (mCurSearcher != null) {
			mCurSearcher.stop();
		}
		m_lstDMSIdLoaded.remove(serverUUID);
		mCurSearcher = new DMSContentSearcher(mContext, serverUUID, m_UPnP, mSearchListener, passwordManager);//创建新的
		if (!mCurSearcher.start()) {
			mCurSearcher = null;
			m_lstDMSIdLoaded.add(serverUUID);
			mHandler.sendEmptyMessage(MSG_SERVER_SEARCH);
			return;
		}
		isForcePriority = forcePriority;
	}
	
	/**
	 * The first validator that claims the update consumes it; the searcher sees only updates that
	 * no validator claimed.
	 */
	public void OnDirContentUpdated(MSCPCallback.DataOnDirContentUpdated data, String strDeviceId, String strObjId) {
		for (DMSPinCodeValidator validator : validators.values()) {
			if (validator.OnDirContentUpdated(data, strDeviceId, strObjId))
				return;
		}
		if (mCurSearcher != null) {
			mCurSearcher.OnDirContentUpdated(data, strDeviceId, strObjId);
		}
	}

	private boolean isLocalDMSValid() {
		return localUUID != null && localUUID.length() > 0;
	}
	
	/**
	 * Does nothing while a search runs. The local server goes first unless it is missing or
	 * already loaded; otherwise the first cached server, in HashMap order, that is neither loaded
	 * nor under validation is chosen. If none qualifies, nothing further is scheduled.
	 */
	private void AllDMSLoadNextDMSItems() {
		if (mCurSearcher != null)
			return;
		if (!isLocalDMSValid() || m_lstDMSIdLoaded.contains(localUUID)) {// 浏览第一个
			for (String svrUUID : m_ServerCache.keySet()) {
				if (!m_lstDMSIdLoaded.contains(svrUUID) && !validators.containsKey(svrUUID)) {
					// 未在加载过的列表内 未在验证的列表内
					searchServer(svrUUID, false);
					return;
				}
			}
		} else {// 本地
			searchServer(localUUID, false);
		}
	}
	
	/**
	 * pinStatus is 2 when verified and 1 otherwise. For example, an unlocked cache entry with
	 * status 0 whose validator found a PIN and failed becomes locked with status 1, so
	 * statusChanged is true and both broadcasts are sent.
	 */
	private void processValidator(final DMSPinCodeValidator validator) {
		final ServerInfoMock cacheServer = m_ServerCache.get(validator.getServerUUID());//验证结束后
		if(cacheServer != null) {
			int pinStatus;
			{//status
				boolean okFlag = validator.isVerifyOK();
				if(okFlag) {
					pinStatus = 2;
				} else {
					pinStatus = 1;
				}
			}
			
			boolean statusChanged = (cacheServer.isLocked() != validator.havePin()) || cacheServer.getPinStatus() != pinStatus;
			
			cacheServer.setLocked(validator.havePin());
			cacheServer.setSearchType(validator.isSearchType());
			cacheServer.setPinStatus(pinStatus);
			final int finalPinStatus = pinStatus;
			final boolean notifyStatus = statusChanged;
			// Captures validator and the final copies, so the database write and broadcasts use
			// this validation's values off the main thread.
			new AsyncTask<Void, Void, Void>() {//参数，进度，结果
				@Override
				protected Void doInBackground(Void... params) {
					Context context = mContext;
					boolean pinHaveOrNot = validator.havePin();
					String serverUUID = validator.getServerUUID();
					String curPassword = validator.getPinCode();
					EngineServerDataHelper.updateServerLock(context.getContentResolver(), serverUUID, pinHaveOrNot, finalPinStatus);
					if(notifyStatus) {
						Intent i = new Intent("com.arcsoft.dlnaengine.pincodestatuschanged");//send server status changed
						i.putExtra("uuid", serverUUID);
						context.sendBroadcast(i);
					}
					// Sent on every failed verification, whether or not the status changed.
					if (finalPinStatus == 1) {
						Intent i = new Intent("com.arcsoft.dlnaengine.serverpincoderemoved");
						i.putExtra("uuid", serverUUID);
						i.putExtra("password", curPassword);
						// The PIN stays inside this app.
						i.setPackage(context.getPackageName());
						context.sendBroadcast(i);
					}
					return null;
				}
			}.execute();
		}
	}
	
	/**
	 * Any earlier validator for this UUID is stopped first, so its late results are not reported.
	 */
	private void startValidate(String validUUID) {
		removeValidate(validUUID);
		DMSPinCodeValidator validator = new DMSPinCodeValidator(mContext, validUUID, m_UPnP, mValidateListener, passwordManager);
		validator.start();
		validators.put(validUUID, validator);
	}
	
	private void removeValidate(String validUUID) {
		DMSPinCodeValidator exist = validators.remove(validUUID);
		if (exist != null) {
			exist.stop();
		}
	}
}
