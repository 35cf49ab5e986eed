/*
 * Keeps a PIN for each media server and hands PINs to callers through callbacks. The map starts
 * with the local server's PIN from preferences and is then filled by a background database query.
 * A request is answered at once only after that load is done and no refresh is pending for its
 * server; otherwise it is queued in waitCallbacks. A PIN-changed broadcast starts a QueryTask
 * tagged with a new invoke ID, and only the task holding the latest ID may store its result and
 * flush the queue. stop sets a flag so that async results arriving afterwards are dropped.
 */
package com.arcsoft.hrme.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;

import com.arcsoft.hrme.EnginePreferences;
import com.arcsoft.hrme.EngineServerDataHelper;
import com.arcsoft.hrme.database.ServerDbAdapter;
import com.arcsoft.hrme.entity.IXServerInfo;
import com.arcsoft.hrme.mock.ServerInfoMock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DMSPasswordManager {
	public interface IPasswordCallback {
		/**
		 * Receives the stored PIN, or an empty string when none is known for the server.
		 */
		public void onGetPassword(String serverUUID, String password);
	}
	
	private final Context mContext;
	/**
	 * Set by stop; async completions check it and do nothing once it is true.
	 */
	private boolean closingFlag = false;
	
	/**
	 * Server UUID to PIN, filled from preferences for the local server and from the database for
	 * the others.
	 */
	private Map<String, String> passwordMap = new HashMap<String, String>();
	/**
	 * Server UUID to the invoke ID of its newest pending refresh; while a key is present, the
	 * stored PIN is treated as stale and requests wait.
	 */
	private Map<String, Integer> waitInvokers = new HashMap<String, Integer>();
	/**
	 * Callbacks held per server until the initial load or that server's refresh completes; each
	 * list is removed once it is answered.
	 */
	private Map<String, List<IPasswordCallback>> waitCallbacks = new HashMap<String, List<IPasswordCallback>>();
	private int invokeID = 0;
	
	/**
	 * Stays false until the initial load's onPostExecute runs, so every getPassword call before
	 * that is queued.
	 */
	private boolean initFlag = false;
	
	public DMSPasswordManager(Context context) {
		mContext = context;
		IntentFilter wifiFilter = new IntentFilter();
		wifiFilter.addAction("com.arcsoft.dlnaengine.serverpincodechanged");
		wifiFilter.addAction("DEVICE_CONFIG");
		// Registered before the initial load starts, so a change notice that arrives during the
		// load marks its server as pending and the load skips it.
		mContext.registerReceiver(passwordReceiver, wifiFilter);

		//添加自己的密码
		passwordMap.put(EnginePreferences.getDMSUUID(mContext), EnginePreferences.getDMSPinCode(mContext));
		
		initAllPasswords();
	}
	
	public void stop() {
		closingFlag = true;
		mContext.unregisterReceiver(passwordReceiver);
	}
	
	/**
	 * If the same callback is passed twice while a request is queued, it is added twice and called
	 * twice.
	 */
	public void getPassword(String serverUUID, IPasswordCallback callback) {
		if (!waitInvokers.containsKey(serverUUID) && initFlag) {
			callback.onGetPassword(serverUUID, getCurrentPassword(serverUUID));
		} else {
			List<IPasswordCallback> calls = waitCallbacks.get(serverUUID);//get callbacks
			if (calls == null) {//创建
				calls = new ArrayList<IPasswordCallback>();
				waitCallbacks.put(serverUUID, calls);
			}
			calls.add(callback);
		}
	}
	
	private BroadcastReceiver passwordReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.arcsoft.dlnaengine.serverpincodechanged")) {
				String serverUUID = intent.getStringExtra("uuid");
				willChangePassword(serverUUID);
			} else if (action.equals("DEVICE_CONFIG")) {
				// The local PIN is read again from preferences with no database query, and
				// callbacks queued for the local UUID are flushed at once, even before initFlag is
				// set.
				String localUUID = EnginePreferences.getDMSUUID(mContext);
				String password = EnginePreferences.getDMSPinCode(mContext);
				passwordMap.put(localUUID, password);
				List<IPasswordCallback> calls = waitCallbacks.remove(localUUID);
				if(calls != null) {
					for(IPasswordCallback callback : calls)
						callback.onGetPassword(localUUID, password);
					calls.clear();
				}
			}
		}
	};
	
	/**
	 * IDs only increase, so a later refresh of the same server always replaces the ID of an
	 * earlier one in waitInvokers.
	 */
	private int getNewInvokeID() {
		invokeID++;
		return invokeID;
	}
	
	/**
	 * Unknown servers give "" rather than null, so callbacks never receive null from this path.
	 */
	private String getCurrentPassword(String serverUUID) {
		String password = passwordMap.get(serverUUID);
		if (password == null) {
			password = "";
		}
		return password;
	}
	private void initAllPasswords() {
		final Context context = mContext;
		new AsyncTask<Void, Void, Cursor>() {
			@Override
			protected Cursor doInBackground(Void... params) {
				return EngineServerDataHelper.getServersForPassword(context.getContentResolver());
			}

			@Override
			protected void onPostExecute(Cursor result) {
				// After stop the cursor is still closed, but the maps and initFlag are left
				// untouched.
				if (closingFlag) {
					if (result != null) {
						result.close();
					}
					return;
				}
				
				if (result != null) {
				try {
					result.moveToFirst();
					while (!result.isAfterLast()) {
						final ServerInfoMock svrInfo = ServerDbAdapter.formatServerInfo(result);
						// A server with a refresh in flight is skipped so this older snapshot
						// cannot overwrite the value the QueryTask will write.
						if (!waitInvokers.containsKey(svrInfo.getUUId())) {//没有正在等待的查询
							// The local server's PIN comes from preferences, both in the
							// constructor and on DEVICE_CONFIG, not from this table.
							if (!svrInfo.isSpecServerLocal()) {//不是当前后台自身本地服务器
								passwordMap.put(svrInfo.getUUId(), svrInfo.getPinCode());
							}
						}
						result.moveToNext();
					}
				} finally {
					result.close();
				}
				}
				// Set even when the cursor is null, so queued requests are still answered, with ""
				// for unknown servers.
				initFlag = true;
				
				// Keys are collected first and removed after the loop, because removing during the
				// entrySet iteration would throw ConcurrentModificationException.
				List<String> removeKeys = new ArrayList<String>();
				for(Map.Entry<String, List<IPasswordCallback>> entry : waitCallbacks.entrySet()) {
					String serverUUID = entry.getKey();
					// Servers with a pending refresh keep their queue; their QueryTask answers it.
					if (!waitInvokers.containsKey(serverUUID)) {
						removeKeys.add(serverUUID);
						String password = getCurrentPassword(serverUUID);
						List<IPasswordCallback> calls = entry.getValue();
						for(IPasswordCallback callback : calls)
							callback.onGetPassword(serverUUID, password);
						calls.clear();
					}
				}
				
				for(String removeUUID : removeKeys) {
					waitCallbacks.remove(removeUUID);
				}
			}
		}.execute();
	}
	
	/**
	 * Overwrites any earlier ID for this server. For example, if tasks 3 and 4 run for the same
	 * UUID and task 3 finishes last, it sees 4 in waitInvokers and discards its result.
	 */
	private void willChangePassword(String serverUUID) {
		int invokeID = getNewInvokeID();
		waitInvokers.put(serverUUID, invokeID);
		QueryTask task = new QueryTask(mContext, serverUUID, invokeID);
		task.execute();
	}
	
	private class QueryTask extends AsyncTask<Void, Void, String> {
		private final Context mContextInQ;
		private final String serverUUID;
		private final int invokeId;
		public QueryTask(Context context, String serverUUID, int invokeId) {
			mContextInQ = context;
			this.serverUUID = serverUUID;
			this.invokeId = invokeId;
		}

		@Override
		protected String doInBackground(Void... params) {
			IXServerInfo server = EngineServerDataHelper.getServer(mContextInQ.getContentResolver(), serverUUID);
			// A server missing from the database yields "", which is stored and delivered like any
			// other PIN.
			return (server == null ? "" : server.getPinCode());
		}

		@Override
		protected void onPostExecute(String password) {
			if (!closingFlag) {
				Integer curInvokeID = waitInvokers.get(serverUUID);
				// Applies the result only if this task holds the server's newest invoke ID; an
				// older task finishing late changes nothing.
				if (curInvokeID != null && curInvokeID == invokeId) {//判断是否过时了
					waitInvokers.remove(serverUUID);
					passwordMap.put(serverUUID, password);
					List<IPasswordCallback> calls = waitCallbacks.remove(serverUUID);//得到 callbacks
					if (calls != null) {
						for(IPasswordCallback callback : calls)
							callback.onGetPassword(serverUUID, password);
						calls.clear();
					}
				}
			}
		}
	}
}
