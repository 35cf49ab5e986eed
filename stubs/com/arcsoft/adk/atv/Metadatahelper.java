/*
 * Stand-in for the native UPnP/DLNA SDK's hook into the app: the stack reads media metadata
 * through this context (see StandInDidl.fromMetadata).
 */
package com.arcsoft.adk.atv;

import android.content.Context;

public class Metadatahelper {
	public static Context mContext;
}
