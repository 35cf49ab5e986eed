/*
 * Replaces the process-wide default uncaught-exception handler with this object in init, keeping
 * the handler that was installed before. On a crash it prints the stack trace and message, then
 * passes the exception to that earlier handler so its handling still runs.
 */
package com.arcsoft.hitachi.activity.common;

import android.content.Context;

import com.arcsoft.hitachi.LOG;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	public static final String TAG = "CrashHandler";
	
	// mDefaultHandler是系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	/**
	 * 初始化，将自身设为默认的UncaughtException处理器
	 * */
	public void init( Context ctx) {
		mContext = ctx;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		
		Thread current = Thread.currentThread();
		// setDefaultUncaughtExceptionHandler is static, so calling it through the current thread
		// affects every thread.
		current.setDefaultUncaughtExceptionHandler( this);
		
	    LOG.d(TAG,"Thread.currentThread() id = " + Thread.currentThread().getId());
	}

	/**
	 * 当 UncaughtException 发生时会转入该重写的方法来处理
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		System.out.println("uncaughtException : " + ex.getMessage());
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

}
