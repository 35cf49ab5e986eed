/*
 * Holds one process-wide StatusCallback in a static field, and P2PWrapper forwards remote-connect,
 * user and file events to it.
 */
package com.arcsoft.p2p;

public class P2PCallback {
	public static StatusCallback callback = null;
	
	 public interface StatusCallback
     {
         boolean CBHandleRemoteConnect(P2PWrapper p2pWrapper, long AppId);
         void CBHandleUserEvent(String peerId, int status);
         TransSessionEvent CBHandleFileEvent(long session, String peerId, long appObj, int state);
     }
}
