/*
 * Reports each UUID still registered 30 seconds after putDmrNotifyUUID stored it under its
 * hashCode and posted a delayed message whose what is that hash. deleteDmrNotifyUUID drops both
 * the entry and the message, which cancels the timeout; otherwise handleMessage matches the hash
 * and passes the UUID to the listener from setTimeOutListener.
 */
package com.arcsoft.hitachi.activity.common;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

public class DmcNotifyHandler extends Handler {

	private static final int NOTIFY_TIMEOUT = 30 * 1000; 

	private static DmcNotifyHandler notifHandler;

	private SparseArray<String> notifyArray = new SparseArray<String>();
	
	public static DmcNotifyHandler getInstance() {
		if (notifHandler == null) {
			synchronized (DmcNotifyHandler.class) {
				if (notifHandler == null) {
					notifHandler = new DmcNotifyHandler();
				}
			}
		}
		return notifHandler;
	}

	public void putDmrNotifyUUID(String uuid) {
		// A null or empty UUID is ignored. So is a UUID whose hash is already queued, which means
		// registering it again never restarts its timer.
		if (TextUtils.isEmpty(uuid) == false 
				&& notifyArray.indexOfKey(uuid.hashCode()) < 0) {
			int key = uuid.hashCode();
			notifyArray.put(key, uuid);
			sendEmptyMessageDelayed(key, NOTIFY_TIMEOUT);
		}
	}

	public void deleteDmrNotifyUUID(String uuid) {
		notifyArray.delete(uuid.hashCode());
		removeMessages(uuid.hashCode());
	}

	@Override
	public void handleMessage(Message msg) {
		// A fired entry stays in the array until deleteDmrNotifyUUID, so the same UUID cannot be
		// registered again before then.
		for (int i = 0; i < notifyArray.size(); i++) {
			if (msg.what == notifyArray.keyAt(i)) {
				mTimeOutListener.onTimeOut(notifyArray.valueAt(i));
				break;
			}
		}
	}

	private TimeOutListener mTimeOutListener;

	public void setTimeOutListener(TimeOutListener timeOutListener) {
		mTimeOutListener = timeOutListener;
	}

	public interface TimeOutListener {
		public void onTimeOut(String uuid);
	}
}
