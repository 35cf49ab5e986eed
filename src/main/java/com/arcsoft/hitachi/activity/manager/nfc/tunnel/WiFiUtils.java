package com.arcsoft.hitachi.activity.manager.nfc.tunnel;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

/**
 * Joins the Wi-Fi network read from a projector's NFC tag or QR code.
 *
 * Encryption codes (the tag's value 0..6, or the QR code's ecr; the projector's own list is not
 * known, this is the project's): 0 open, 1 and 2 WEP, any other WPA/WPA2-PSK.
 */
public class WiFiUtils {
	private static final String TAG = "WiFiUtils";

	public static final String ENCRYPTION_OPEN = "0";
	public static final String ENCRYPTION_WPA2_PSK = "6";

	/**
	 * Saves the network (or reuses the saved one when no password is given) and asks Wi-Fi to join
	 * it. ip, prefixLength, gateway and dns ask for static addressing; "0.0.0.0" means DHCP, which
	 * is what every caller passes, and is the only addressing applied. Returns whether the join
	 * was requested.
	 */
	public static boolean connectWifi(WifiManager wifiManager, String ssid, String encryptionType,
			String password, String ip, int prefixLength, String gateway, String dns) {
		WifiConfiguration saved = findConfiguration(wifiManager, ssid);
		int netId;
		if (saved != null && TextUtils.isEmpty(password)) {
			netId = saved.networkId;
		} else {
			WifiConfiguration config = createConfiguration(ssid, encryptionType, password);
			if (saved != null) {
				config.networkId = saved.networkId;
				netId = wifiManager.updateNetwork(config);
			} else {
				netId = wifiManager.addNetwork(config);
			}
		}
		Log.d(TAG, "connectWifi ssid = " + ssid + ", type = " + encryptionType + ", netId = " + netId);
		if (netId == -1) {
			return false;
		}
		return wifiManager.enableNetwork(netId, true);
	}

	/**
	 * The saved network the phone is connected to now, or null.
	 */
	public static WifiConfiguration getWifiConfiguration(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (info == null || configs == null) {
			return null;
		}
		for (WifiConfiguration config : configs) {
			if (config.networkId == info.getNetworkId()) {
				return config;
			}
		}
		return null;
	}

	private static WifiConfiguration findConfiguration(WifiManager wifiManager, String ssid) {
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				if (config.SSID != null && config.SSID.equals("\"" + ssid + "\"")) {
					return config;
				}
			}
		}
		return null;
	}

	private static WifiConfiguration createConfiguration(String ssid, String encryptionType, String password) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (password == null) {
			password = "";
		}
		if (ENCRYPTION_OPEN.equals(encryptionType)) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if ("1".equals(encryptionType) || "2".equals(encryptionType)) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			// A WEP key of 10, 26 or 58 hex digits is given bare, any other in quotes.
			boolean hexKey = password.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}");
			config.wepKeys[0] = hexKey ? password : "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.preSharedKey = "\"" + password + "\"";
		}
		return config;
	}
}
