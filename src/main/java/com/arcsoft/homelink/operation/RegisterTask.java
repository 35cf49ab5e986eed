/*
 * Registers an account on a background thread and passes the wrapper's result code to the callback
 * on the main thread; start just executes the task, so an instance can be started only once.
 */
package com.arcsoft.homelink.operation;

import android.os.AsyncTask;

import com.arcsoft.p2p.P2PWrapper;

public class RegisterTask extends AsyncTask<Void, Void, Integer> {

	public interface IRegisterCallback {
		void onResult(RegisterTask task, int result);
	}

	private final P2PWrapper wrapper;
	private final IRegisterCallback callback;
	private final String account;
	private final String password;

	public RegisterTask(P2PWrapper wrapper, String account, String password, IRegisterCallback callback) {
		this.wrapper = wrapper;
		this.account = account;
		this.password = password;
		this.callback = callback;
	}

	public void start() {
		execute();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// The account string is passed both as the account and as the third argument.
		int regRet = wrapper.Register(account, password, account);
		return Integer.valueOf(regRet);
	}

	@Override
	protected void onPostExecute(Integer result) {
		callback.onResult(this, result);
	}

}
