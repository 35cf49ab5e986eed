package com.arcsoft.hitachi.activity.common;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.widget.EditText;

import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.content.view.SlipButtonManager;
import com.arcsoft.proxy.CommonFunc;

/**
 * Device and network facts the screens ask for. The calls without a Context use the
 * application context kept by MainApp.
 */
public class SystemUtils {

	/**
	 * A tablet is a device whose screen is classed large or bigger.
	 */
	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isTablet() {
		return isTablet(MainApp.getContext());
	}

	/**
	 * The Huawei Ascend D2 reports several size changes while a screen settles.
	 */
	public static boolean isHuaWeiD2() {
		return Build.MODEL != null && Build.MODEL.toUpperCase().startsWith("HUAWEI D2");
	}

	public static boolean judgeWifiIsOK() {
		ConnectivityManager manager = (ConnectivityManager) MainApp.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * The SSID of the Wi-Fi network joined, without the quotes Android puts around it, or null.
	 */
	public static String getWifiSSID() {
		WifiManager wifi = (WifiManager) MainApp.getContext().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String ssid = info != null ? info.getSSID() : null;
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public static void showSoftInput(EditText editText, boolean show) {
		SlipButtonManager.showSoftInput(editText, show);
	}

	public static int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}

	/**
	 * The phone's IPv4 address on Wi-Fi in dotted form ("0.0.0.0" when it has none).
	 */
	public static String getLocalIpViaWiFi(Context context) {
		return CommonFunc.intToIp(CommonFunc.getIPAddress(context));
	}

	public static String getMacAddress() {
		return CommonFunc.getMacAddress(MainApp.getContext());
	}

	public static boolean IsSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
