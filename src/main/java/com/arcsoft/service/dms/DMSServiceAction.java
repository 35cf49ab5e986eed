/*
 * Holds the broadcast action that makes DMSService reload its server settings.
 */
package com.arcsoft.service.dms;

public class DMSServiceAction {
	 public static final String ACTION_DEVICE_CONFIG = "DEVICE_CONFIG";
}
