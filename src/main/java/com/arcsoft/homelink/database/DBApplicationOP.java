/*
 * Deletes every peer device row and then every media row held by the link data provider.
 */
package com.arcsoft.homelink.database;

import android.content.Context;

public class DBApplicationOP {
    public static void init(Context context) {
        DBDeviceOP.clearAllDevices(context);
        DBFileMVPOP.clearAll(context);
    }
}
