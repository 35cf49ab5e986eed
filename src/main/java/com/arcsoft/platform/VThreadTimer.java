/*
 * Works like VHandlerTimer, but every instance posts to one shared background HandlerThread, so
 * callbacks from all VThreadTimer objects run one at a time on that thread. A slow callback delays
 * every other timer. The Set and Cancel methods lock the instance and may be called from any
 * thread. run copies the proc and user data under that lock, calls the callback without the lock,
 * then decides on the repeat under the lock again.
 */
package com.arcsoft.platform;

import android.os.Handler;
import android.os.HandlerThread;

public class VThreadTimer extends Handler implements ITimer {
	private int m_dwTimeElapsed,m_pUserData,m_pfnTimerProc;
	private boolean m_bRepeat;

	ITimerCallback m_iTimerCallback;
	private boolean m_bTimerSetJustNow;
	
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
        	
			// Copying both values under the lock gives the callback a matching proc and user-data
			// pair even if another thread calls TimerSet at the same moment.
			int pfnTimerProc, pUserData;
			synchronized (VThreadTimer.this) {
				m_bTimerSetJustNow = false;
				pfnTimerProc = m_pfnTimerProc;
				pUserData = m_pUserData;
			}
        	
        	//调用回调函数
        	m_iTimerCallback.doTimerCallback(pfnTimerProc, pUserData);
        	
            //如果重复
			synchronized (VThreadTimer.this) {
	        	// This check runs under the lock after the callback. A TimerSet from any thread
	        	// during the callback sets the flag, and a TimerCancel clears m_bRepeat; either
	        	// one stops the automatic repost.
	        	if(m_bRepeat && !m_bTimerSetJustNow)
	        		postDelayed(mUpdateTimeTask, m_dwTimeElapsed);
			}
        }
    };
    
    public VThreadTimer(ITimerCallback cb) {
		// Binds to the shared thread's Looper, which the static block has already started before
		// any constructor can run.
		super(s_thread.getLooper());
    	//保存回调接口
        m_iTimerCallback=cb;
        m_bTimerSetJustNow=false;
    }
	
    /**
     * Static and shared by all instances. It is started once when the class initializes.
     */
    static HandlerThread s_thread = null;

    static {
    	if(s_thread == null)
    	{
    		s_thread = new HandlerThread("VThreadTimer");
    		s_thread.start();
    	}
    }

	@Override
	public synchronized int TimerCancel() {
		//停止定时器
		m_bRepeat=false;
		//把队列中的定时器停止掉
		removeCallbacks(mUpdateTimeTask);
		return 0;
	}

	@Override
	public synchronized int TimerSet( int dwTimeElapsed, int pfnTimerProc, int pUserData) {
		//保存参数
		m_dwTimeElapsed=dwTimeElapsed;
		m_pUserData=pUserData;
		m_pfnTimerProc=pfnTimerProc;
		m_bRepeat=false;
		//开起定时器
		//首先清楚队列中未触发的状态
		removeCallbacks(mUpdateTimeTask);
		postDelayed(mUpdateTimeTask, m_dwTimeElapsed);
		//设置了定时器还没来得及执行时的标志位
		m_bTimerSetJustNow=true;
		return 0;
	}

	@Override
	public synchronized int TimerSetEx( int dwTimeElapsed, boolean bRepeat, int pfnTimerProc, int pUserData) {
		//保存参数
		m_dwTimeElapsed=dwTimeElapsed;
		m_pUserData=pUserData;
		m_pfnTimerProc=pfnTimerProc;
		m_bRepeat=bRepeat;
		//开起定时器
		//首先清楚队列中未触发的状态
		removeCallbacks(mUpdateTimeTask);
		postDelayed(mUpdateTimeTask, m_dwTimeElapsed);
		//设置了定时器还没来得及执行时的标志位
		m_bTimerSetJustNow=true;
		return 0;
	}

}
