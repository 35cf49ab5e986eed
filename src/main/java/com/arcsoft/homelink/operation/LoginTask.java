/*
 * Logs in on a background thread. start records the local MAC address as this device's ID. The
 * task then calls Login and, only when it returns 0, SyncUpdateDeviceInfo with that address. The
 * raw result goes to the login callback on the main thread, between taskCallback's begin and over
 * notices.
 */
package com.arcsoft.homelink.operation;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.arcsoft.homelink.EngineManager;
import com.arcsoft.homelink.entity.IXLinkDataDef;
import com.arcsoft.p2p.P2PWrapper;
import com.arcsoft.util.CommonUtils;

public class LoginTask {

	public interface ILoginCallback {
		/** login result, 0: success*/
		void onLoginResult(LoginTask task, int result);
	}

	private static final String LOG_TAG = LoginTask.class.getSimpleName();

	private final Context mContext;
	private final ILoginCallback callback;
	private final EngineManager engineMgr;
	private final IXLinkDataDef.ITaskCallback taskCallback;

	private String selfDevID = "";

	public LoginTask(Context context, EngineManager engine, IXLinkDataDef.ITaskCallback taskCallback, ILoginCallback callback) {
		this.mContext = context;
		this.engineMgr = engine;
		this.callback = callback;
		this.taskCallback = taskCallback;
	}

	public void start(final String account, final String password) {
		final String macAddr = CommonUtils.getLocalMacAddress(mContext);
		// Stored before the task runs, so getDevID returns the MAC right after start and an empty
		// string before it is called.
		selfDevID = macAddr;
		final P2PWrapper wrapper = engineMgr.getWrapper();
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected void onPreExecute() {
				Log.w(LOG_TAG, "[login] operation is <begin>. ");
				taskCallback.onTaskBegin(LOG_TAG);
			}

			@Override
			protected Integer doInBackground(Void... params) {
				// Login and device sync are blocking network calls, so they run in doInBackground
				// and not on the main thread.
				int logRet = wrapper.Login(account, password, "LogOn", macAddr);
				if (logRet == 0) {
					wrapper.SyncUpdateDeviceInfo(macAddr, macAddr, 0, 0, 2);
				}
				return Integer.valueOf(logRet);
			}

			@Override
			protected void onPostExecute(Integer result) {
				// The result is passed on unchanged, so callers see the wrapper's own non-zero
				// codes on failure.
				callback.onLoginResult(LoginTask.this, result);
				Log.w(LOG_TAG, "[login] operation is <over>. " + result);
				taskCallback.onTaskOver(LOG_TAG);
			}

		}.execute();
	}


	public String getDevID() {
		return selfDevID;
	}

}
