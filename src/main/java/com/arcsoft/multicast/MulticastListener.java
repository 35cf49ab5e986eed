package com.arcsoft.multicast;

/**
 * Implementations get the raw command text and the source IP with it.
 */
public interface MulticastListener {
	public void onReceivedMessage(String command, String srcIp);
}
