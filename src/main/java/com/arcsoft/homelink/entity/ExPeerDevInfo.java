/*
 * Peer device info extended with an integer platform field.
 */
package com.arcsoft.homelink.entity;

import com.arcsoft.engine.data.PeerMessage;

public class ExPeerDevInfo extends PeerMessage.PeerDevInfo {
	
	public int platform;

}
