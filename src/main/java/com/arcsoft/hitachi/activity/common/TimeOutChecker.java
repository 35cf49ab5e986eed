package com.arcsoft.hitachi.activity.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls the listener once on the main thread when the timeout passes after startTrack, unless
 * stopTrack comes first. Calling startTrack again restarts the wait.
 */
public class TimeOutChecker {

	public interface TimeCheckerListener {
		void onTimeOut();
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final TimeCheckerListener mListener;

	private final long mTimeOut;

	private final Runnable mTimeOutRunnable = new Runnable() {
		@Override
		public void run() {
			if (mListener != null) {
				mListener.onTimeOut();
			}
		}
	};

	public TimeOutChecker(TimeCheckerListener listener, long timeOut) {
		mListener = listener;
		mTimeOut = timeOut;
	}

	public void startTrack() {
		mHandler.removeCallbacks(mTimeOutRunnable);
		mHandler.postDelayed(mTimeOutRunnable, mTimeOut);
	}

	public void stopTrack() {
		mHandler.removeCallbacks(mTimeOutRunnable);
	}
}
