/*
 * Runs a UPnP media server as an Android service. onCreate gets the Wi-Fi IP, builds the UPnP
 * manager with this service as the browse callback, enables the server if preferences say so, and
 * registers a receiver that applies later configuration changes. Each browse request is granted or
 * denied by checking its PIN against the local server record, which is cached in localServer. The
 * device description is built once and then only renamed.
 */
package com.arcsoft.service.dms;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.arcsoft.adk.atv.BrowseCallback;
import com.arcsoft.adk.atv.UPnP;
import com.arcsoft.common.NetworkUtils;
import com.arcsoft.dlna.UPnPManager;
import com.arcsoft.hrme.EngineServerDataHelper;
import com.arcsoft.hrme.entity.IXServerInfo;
import com.arcsoft.hrme.utilis.LogUtils;
import com.arcsoft.platform.AMCM;
import com.arcsoft.proxy.CommonFunc;

import java.util.ArrayList;
import java.util.UUID;

public class DMSService extends Service implements BrowseCallback {
	private static final String LOG_TAG = DMSService.class.getSimpleName();

	private DMSBroadcastReceiver m_receiver = null;

	private UPnPManager  m_upnpMgr = null;
	private UPnP.DeviceDesc  m_deviceDesc = null;
	private String m_pinCode = "";
	private String m_strMac = null;
	private boolean m_pinEnable = false;
	private String m_name = CommonFunc.getDeviceName();

	private IXServerInfo localServer = null;

	static {
		// The class cannot work without the native library, so a load failure stops class
		// initialisation.
		try {
			System.loadLibrary("dmc");
		} catch (Exception e) {
			System.out.println(e);
			throw new IllegalStateException();
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		LogUtils.d(LOG_TAG, "onBind");
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtils.d(LOG_TAG, "onStart");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.d(LOG_TAG, "onCreate");

		String ip = NetworkUtils.GetLocalIpViaWiFi(this);
		// Each early stop also skips registering the receiver, and onDestroy's null checks allow
		// for that.
		if(null == ip)
		{
			LogUtils.e(LOG_TAG, "null = ip");
			stopSelf();
			return;
		}

		AMCM acam = AMCM.CreateAMCM();
		if(null == acam)
		{
			LogUtils.e(LOG_TAG, "null = acam");
			stopSelf();
			return;
		}

		UPnP.UPnPInitParam param = new UPnP.UPnPInitParam();
		param.m_ServerCallback = null;
		param.m_RenderCallback = null;
		// Only the browse callback is set, so OnBrowseRequest receives the browse requests.
		param.m_BrowseCallback = this;
		param.m_strCallbackIP = ip;
		m_upnpMgr = UPnPManager.CreateInstance(acam, param);

		if(null == m_upnpMgr)
		{
			LogUtils.e(LOG_TAG, "null = upnpMgr");
			stopSelf();
			return;
		}

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean dms_enable = preferences.getBoolean("DMSEnable",false);
		// With the server disabled, nothing is enabled until a configuration broadcast arrives.
		if(dms_enable)
		{
			String mac = CommonFunc.getMacAddress(this);
			m_name = preferences.getString("DMSName", CommonFunc.getDeviceName());
			m_strMac = mac;
			enableDMS(true,m_name);
		}

		m_receiver = new DMSBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DMSServiceAction.ACTION_DEVICE_CONFIG);
		registerReceiver(m_receiver, filter);
	}

	@Override
	public void onDestroy() {
		LogUtils.d(LOG_TAG, "onDestroy");
		if (m_upnpMgr != null)
			m_upnpMgr.Recycle();

		if (m_receiver != null) {
			unregisterReceiver(m_receiver);
		}
		super.onDestroy();
	}

	private void enableDMS(boolean enable, String name)
	{
		if(null == m_deviceDesc)
		{
			m_deviceDesc = new UPnP.DeviceDesc();
			m_deviceDesc.m_strModelName = "ArcSoft Link 3";
			m_deviceDesc.m_strManufacturer = "ArcSoft Inc.";

			// The server UUID is generated once and then kept in the preferences
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			String KEY_MS_UUID = "key_media_server_uuid";
			// The random UUID is only a default; once it is stored, later runs read it back, so
			// the server keeps the same id.
			String strUUID = preferences.getString(KEY_MS_UUID, UUID
					.randomUUID().toString());

			m_deviceDesc.m_strUuid = strUUID;
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(KEY_MS_UUID, strUUID);
			editor.commit();

			m_deviceDesc.m_DeviceIconList = new ArrayList<>();
		}

		m_deviceDesc.m_strFriendlyName = name;

		m_upnpMgr.EnableDMS(enable, m_deviceDesc);

		// Refreshed after each change so that browse checks see the current PIN state.
		localServer = EngineServerDataHelper.getLocalServer(getContentResolver());

	}

	@Override
	public void OnBrowseRequest(BrowseCallback.DataOnBrowseRequest req, BrowseCallback.DataOnBrowseRequestRsp rsp) 
	{
		// If the lookup still gives null, the previous PIN and lock values are used, which start
		// as unlocked.
		if(localServer == null) {
			localServer = EngineServerDataHelper.getLocalServer(getContentResolver());
		}
		if(localServer != null) {
			m_pinCode = localServer.getPinCode();
			m_pinEnable = localServer.isLocked();
		}
		// 1 grants full access, 2 denies it
		if (!m_pinEnable)
		{
			rsp.lRsp = 1;
		}
		else if (req.strPinCode == null || req.strPinCode.length() == 0 )
		{
			rsp.lRsp = 2;
		}
		else if (req.strPinCode.equalsIgnoreCase("all"))
		{
			rsp.lRsp = 2;
		}
		else
		{
			if (m_pinCode.equals(req.strPinCode)) // full access
				{
				rsp.lRsp = 1;
			}
			else
				rsp.lRsp = 2;
		}
	}

	/**
	 * As an inner class, it reads preferences and calls enableDMS on the enclosing service.
	 */
	class DMSBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			processAction(intent);
		}

		void processAction(Intent intent) {
			if (intent.getAction().equals(DMSServiceAction.ACTION_DEVICE_CONFIG)) {
				LogUtils.e(LOG_TAG, "ACTION_DEVICE_CONFIG");

				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(DMSService.this);
				boolean dms_enable = preferences.getBoolean("DMSEnable", false);
				String mac = CommonFunc.getMacAddress(DMSService.this);
				m_name = preferences.getString("DMSName", CommonFunc.getDeviceName());
				m_strMac = mac;

				if(dms_enable)
				{
					// Disabling first means an enabled server is set up again with the new name.
					enableDMS(false,m_name);
					enableDMS(true,m_name);
				}
				else
					enableDMS(false,m_name);
			}
		}

	}

}
