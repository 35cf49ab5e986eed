/*
 * Runs a one-shot or repeating timer on an Android Handler and reports each expiry to
 * ITimerCallback.doTimerCallback with the stored proc and user-data ints. TimerSet and TimerSetEx
 * replace any pending run before posting a new one. The m_bTimerSetJustNow flag lets a callback
 * that re-arms the timer override the automatic repeat. None of the fields are synchronized, so
 * calls are expected on the Handler's own thread.
 */
package com.arcsoft.platform;

import android.os.Handler;

public class VHandlerTimer extends Handler implements ITimer {
	private int m_dwTimeElapsed,m_pUserData,m_pfnTimerProc;
	private boolean m_bRepeat;

	ITimerCallback m_iTimerCallback;
	private boolean m_bTimerSetJustNow;
	
    /**
     * The repeat is posted only after the callback returns, so the real period is the interval
     * plus the callback's running time. If the callback calls TimerSetEx(500, ...) on a 1000 ms
     * repeating timer, the flag is true again, the 1000 ms repost is skipped and only the 500 ms
     * run stays queued. If the callback calls TimerCancel, m_bRepeat becomes false and nothing is
     * reposted.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
        	
			m_bTimerSetJustNow = false;
        	
        	//调用回调函数
        	m_iTimerCallback.doTimerCallback(m_pfnTimerProc, m_pUserData);
        	
            //如果重复
        	if(m_bRepeat && !m_bTimerSetJustNow)
        		postDelayed(mUpdateTimeTask, m_dwTimeElapsed);
        }
    };
    
    /**
     * Uses Handler's no-argument constructor, which binds to the calling thread's Looper, so it
     * must be built on a thread that has one.
     */
    public VHandlerTimer(ITimerCallback cb) {
    	//保存回调接口
        m_iTimerCallback=cb;
        m_bTimerSetJustNow=false;
    }
	
	/**
	 * One-shot: m_bRepeat is forced to false, so run fires the callback once and does not repost.
	 */
	public int TimerSet( int dwTimeElapsed, int pfnTimerProc, int pUserData ){
		//保存参数
		m_dwTimeElapsed=dwTimeElapsed;
		m_pUserData=pUserData;
		m_pfnTimerProc=pfnTimerProc;
		m_bRepeat=false;
		//开起定时器
		//首先清楚队列中未触发的状态
		removeCallbacks(mUpdateTimeTask);
		// removeCallbacks just before this guarantees at most one queued run, so calling TimerSet
		// twice restarts the countdown instead of firing twice.
		postDelayed(mUpdateTimeTask, m_dwTimeElapsed);
		//设置了定时器还没来得及执行时的标志位
		m_bTimerSetJustNow=true;
		return 0;
	}
	
	public int TimerSetEx( int dwTimeElapsed, boolean bRepeat, int pfnTimerProc, int pUserData ){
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
	/**
	 * Clearing m_bRepeat also stops a run that is executing right now from reposting after its
	 * callback returns.
	 */
	public int TimerCancel( ){
		//停止定时器
		m_bRepeat=false;
		//把队列中的定时器停止掉
		removeCallbacks(mUpdateTimeTask);
		return 0;
	}
}
