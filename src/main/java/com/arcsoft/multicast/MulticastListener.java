package com.arcsoft.multicast;

/**
 * Implementations get the source IP and the raw message text with it.
 */
public interface MulticastListener {
	public void onReceivedMessage(String srcIp, String message);
}
