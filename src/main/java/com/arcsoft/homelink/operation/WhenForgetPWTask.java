/*
 * Asks the P2P wrapper to start password retrieval for an account in the background, then returns
 * the integer result and the task to the callback on completion. As with any AsyncTask, start may
 * run only once per instance.
 */
package com.arcsoft.homelink.operation;

import android.os.AsyncTask;

import com.arcsoft.p2p.P2PWrapper;

public class WhenForgetPWTask extends AsyncTask<Void, Void, Integer> {
	private final String account;
	private final P2PWrapper wrapper;
	private final IWhenForgetCallback callback;

	public WhenForgetPWTask(P2PWrapper wrapper, String account, IWhenForgetCallback callback) {
		this.wrapper = wrapper;
		this.account = account;
		this.callback = callback;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		final int result = wrapper.SyncRetrivePassword(account);
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		callback.onResult(this, result);
	}
	
	public void start() {
		this.execute();
	}
	
	public interface IWhenForgetCallback {
		
		public void onResult(WhenForgetPWTask task, int result);
	}
}
