package com.arcsoft.platform;

/**
 * Called by VHandlerTimer and VThreadTimer when a timer fires, with the values given to TimerSet.
 */
public interface ITimerCallback {
	public void doTimerCallback(int pfnTimerProc, int pUserData);
}
