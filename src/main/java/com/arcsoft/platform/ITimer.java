/*
 * Timer contract that VHandlerTimer and VThreadTimer implement. Both implementations always return
 * 0 from every method.
 */
package com.arcsoft.platform;

public interface ITimer {
	public int TimerSet( int dwTimeElapsed, int pfnTimerProc, int pUserData ) ;
	
	public int TimerSetEx( int dwTimeElapsed, boolean bRepeat, int pfnTimerProc, int pUserData );
	
	public int TimerCancel( );

}
