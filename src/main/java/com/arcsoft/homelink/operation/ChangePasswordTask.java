/*
 * Runs a synchronous password change through P2PWrapper on an AsyncTask background thread and
 * hands the integer result to the callback on the main thread.
 */
package com.arcsoft.homelink.operation;

import android.os.AsyncTask;

import com.arcsoft.p2p.P2PWrapper;

/**
 * 修改密码任务
 * 
 *
 */
public class ChangePasswordTask extends AsyncTask<Void, Void, Integer> {

	public static interface IChangePWCallback {
		public void onResult(ChangePasswordTask task, int ret);
	}

	private final P2PWrapper wrapper;

	private final String oldPw;

	private final String newPw;

	private final IChangePWCallback callback;

	public ChangePasswordTask(P2PWrapper wrapper, String oldPw, String newPw,
			IChangePWCallback callback) {
		this.wrapper = wrapper;
		this.oldPw = oldPw;
		this.newPw = newPw;
		this.callback = callback;
	}

	/**
	 * An AsyncTask can execute only once, so each password change needs a new instance.
	 */
	public void start() {
		this.execute();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return wrapper.SyncChangePassword(oldPw, newPw);
	}

	@Override
	protected void onPostExecute(Integer result) {
		callback.onResult(this, result);
	}
}
