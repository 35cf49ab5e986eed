package com.arcsoft.hitachi.activity.manager.nfc;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.arcsoft.hitachi.activity.manager.nfc.tunnel.WiFiUtils;

/**
 * Joins the network of an NFC handover record, through the same WiFiUtils the tunnel and QR
 * screens use.
 */
public class WifiConnect {

	public enum WifiCipherType {
		WIFICIPHER_INVALID, WIFICIPHER_OPEN, WIFICIPHER_WPA2_PSK
	}

	private WifiManager mWifiManager;

	public WifiConnect(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Turns Wi-Fi on if needed and asks to join; false for WIFICIPHER_INVALID or a refused join.
	 */
	public boolean connect(String ssid, String password, WifiCipherType type) {
		if (type == WifiCipherType.WIFICIPHER_INVALID) {
			return false;
		}
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
			// Wi-Fi comes on a moment later, and a network can be added only then: the join
			// waits for it up to about 5 s, as the QR and tunnel connects do.
			for (int ntimes = 10; !mWifiManager.isWifiEnabled() && ntimes > 0; ntimes--) {
				SystemClock.sleep(500);
			}
		}
		String encryption = (type == WifiCipherType.WIFICIPHER_OPEN) ? WiFiUtils.ENCRYPTION_OPEN
				: WiFiUtils.ENCRYPTION_WPA2_PSK;
		return WiFiUtils.connectWifi(mWifiManager, ssid, encryption, password, "0.0.0.0", 0, "", "");
	}
}
