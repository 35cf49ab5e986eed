/*
 * Runs a blocking password update through the P2P wrapper off the calling thread and reports the
 * integer result to a callback. start executes the task, doInBackground calls SyncUpdatePassword
 * with the account, verification code and new password, and onPostExecute passes the task and the
 * result to the callback.
 */
package com.arcsoft.homelink.operation;

import android.os.AsyncTask;

import com.arcsoft.p2p.P2PWrapper;

public class UpdatePasswordTask extends AsyncTask<Void, Void, Integer> {
	private final IUpdatePWCallback callback;
	private final P2PWrapper wrapper;
	private final String account;
	private final String validCode;
	private final String password;
	 
	public UpdatePasswordTask(P2PWrapper wrapper, String account, String validCode, String password, IUpdatePWCallback callback) {
		this.wrapper = wrapper;
		this.account = account;
		this.validCode = validCode;
		this.password = password;
		this.callback = callback;
	}
	
	/**
	 * An AsyncTask executes only once, so start can be called only once per instance.
	 */
	public void start() {
		this.execute();
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		final int result = wrapper.SyncUpdatePassword(account, validCode, password);
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		callback.onResult(this, result);
	}
	
	public interface IUpdatePWCallback {
		public void onResult(UpdatePasswordTask task, int result);
	}
}
