/*
 * Runs the DLNA engine as an Android Service: it loads the native "dmc" library, creates a
 * DLNAWrapper in onCreate and hands it to bound clients through EngineBinder and getManager. Wi-Fi
 * broadcasts drive the wrapper; a connection opens it after resetting the server table when it is
 * not yet open, and disconnection or Wi-Fi off closes it. A delayed handler message stops the
 * service IDLE_DELAY ms after creation, after a start command or after the last unbind, unless a
 * client is bound by then. closingFlag and the null checks on mWrapper keep late receiver
 * callbacks from touching the wrapper once onDestroy has run. The string constants are intent
 * actions and extra keys for engine, server and now-playing events.
 */
package com.arcsoft.hrme;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.arcsoft.adk.atv.Metadatahelper;
import com.arcsoft.hrme.entity.IXEngineManager;
import com.arcsoft.hrme.utilis.LogUtils;

import java.lang.ref.WeakReference;

public class EngineService extends Service
{
	private static final String LOG_TAG = EngineService.class.getSimpleName();

	/**
	 * Public constants shared with other components; any code that matches these action or key
	 * strings depends on their exact text, so changing a value breaks the match.
	 */
	public static final long NOTIFY_COMMAND_ID = 1L;
	public static final String NOWPLAYING_META_CHANGED = "com.arcsoft.dlnaengine.nowplaying.metachanged";
	public static final String NOWPLAYING_PLAYSTATUS_CHANGED = "com.arcsoft.dlnaengine.nowplaying.playstatuschanged";
	public static final String NOWPLAYING_OPTION_CHANGED = "com.arcsoft.dlnaengine.nowplaying.optionchanged";
	public static final String NOWPLAYING_RENDER_PLAYING = "com.arcsoft.dlnaengine.nowplaying.renderplaying";
	public static final String NOWPLAYING_COMMAND_RESPONSE = "com.arcsoft.dlnaengine.nowplaying.commandresponse";
	public static final String NOWPLAYING_ITEM_PREPARED = "com.arcsoft.dlnaengine.nowplaying.itemprepared";
	public static final String NOWPLAYING_PROGRESS_CHANGED = "com.arcsoft.dlnaengine.nowplaying.progresschanged";
	public static final String NOWPLAYING_PROCESS_STAGE_CHANGED = "com.arcsoft.dlnaengine.nowplaying.processstage";
	public static final String NOWPLAYING_RENDER_QUEUECHANGED = "com.arcsoft.dlnaengine.nowplaying.renderqueuechanged";
	public static final String NOWPLAYING_VOLUME_CHANGED = "com.arcsoft.dlnaengine.nowplaying.volumechanged";
	public static final String NOWPLAYING_MEDIA_INFO_CHANGED = "com.arcsoft.dlnaengine.nowplaying.mediainfochanged";
	public static final String NOWPLAYING_RENDER_CANCLEPLAYTO = "com.arcsoft.dlnaengine.nowplaying.rendercancleplayto";
	public static final String NOWPLAYING_RENDER_ERRORCODE = "com.arcsoft.dlnaengine.nowplaying.rendererrorcode";
	public static final String NOWPLAYING_RENDER_QUEUEREFRESH = "com.arcsoft.dlnaengine.nowplaying.renderqueuerefresh";
	public static final String NOWPLAYING_RENDER_CHANGED = "com.arcsoft.dlnaengine.nowplaying.renderchanged";
	public static final String NOWPLAYING_SLIDESHOW_NEXT = "com.arcsoft.dlnaengine.nowplaying.slideshow.next";
	
	public static final String PINCODE_PARAM_PASSWORD = "password";
	public static final String ENGINE_PARAM_UUID = "uuid";
	public static final String ENGINE_STATUS_OPENED = "com.arcsoft.dlnaengine.statusopened";
	public static final String ENGINE_STATUS_CLOSED = "com.arcsoft.dlnaengine.statusclosed";
	
	public static final String ENGINE_SERVER_ADDED = "com.arcsoft.dlnaengine.serveradded";
	public static final String ENGINE_RENDER_CHANGED = "com.arcsoft.dlnaengine.renderchanged";
	public static final String ENGINE_SERVER_REMOVED = "com.arcsoft.dlnaengine.serverremoved";
	public static final String ENGINE_SERVER_PINCODECHANGED = "com.arcsoft.dlnaengine.serverpincodechanged";
	public static final String ENGINE_SERVER_PINCODESTATUSCHANGED = "com.arcsoft.dlnaengine.pincodestatuschanged";
	public static final String ENGINE_SERVER_PINCODEERROR = "com.arcsoft.dlnaengine.serverpincodeerror";
	public static final String ENGINE_SERVER_PINCODEVERIFYERROR = "com.arcsoft.dlnaengine.serverpincoderemoved";
	public static final String ENGINE_SERVER_MUSICTOTALCOUNT = "com.arcsoft.dlnaengine.musitotalccount";
	public static final String ENGINE_SERVER_VIDEOTOTALCOUNT = "com.arcsoft.dlnaengine.videototalcount";
	public static final String ENGINE_SERVER_PHOTOTOTALCOUNT = "com.arcsoft.dlnaengine.photototalcount";
	public static final String ENGINE_SERVER_MUSICCHANGED = "com.arcsoft.dlnaengine.musicchanged";
	public static final String ENGINE_SERVER_VIDEOCHANGED = "com.arcsoft.dlnaengine.videochanged";
	public static final String ENGINE_SERVER_PHOTOCHANGED = "com.arcsoft.dlnaengine.photochanged";
	public static final String ENGINE_SERVER_MUSICCOMPLETED = "com.arcsoft.dlnaengine.musiccompleted";
	public static final String ENGINE_SERVER_VIDEOCOMPLETED = "com.arcsoft.dlnaengine.videocompleted";
	public static final String ENGINE_SERVER_PHOTOCOMPLETED = "com.arcsoft.dlnaengine.photocompleted";
	public static final String ENGINE_SERVER_MUSICCOUNT = "com.arcsoft.dlnaengine.musiccount";
	public static final String ENGINE_SERVER_PHOTOCOUNT = "com.arcsoft.dlnaengine.photocount";
	public static final String ENGINE_SERVER_VIDEOCOUNT = "com.arcsoft.dlnaengine.videocount";
	
	public static final String UPLOAD_PROGRESS_CHANGED = "com.arcsoft.dlnaengine.upload.progresschaned";
	/**
	 * Render change type codes; the two values must stay distinct.
	 */
	public static final int TYPE_RENDER_ADD = 1;
	public static final int TYPE_RENDER_REMOVE = 2;

	/*	for NOWPLAYING_COMMON_INFO  */
	public static final String NOWPLAYING_COMMON_INFO            = "com.arcsoft.dlnaengine.nowplaying.commoninfo";
	/**
	 * Extra keys used alongside the now-playing actions; senders and readers must use the same
	 * strings.
	 */
	public static final String NOWPLAYING_PARAM_COMMONINFO       = "commoninfo";
	public static final String NOWPLAYING_PARAM_TYPE             = "type";
	public static final String NOWPLAYING_PARAM_UUID             = "dmruuid";
	public static final String NOWPLAYING_PARAM_COMMANDID        = "commandid";
	public static final String NOWPLAYING_PARAM_RESULT           = "result";
	public static final String NOWPLAYING_PARAM_ERRORCODE        = "errorcode";
	public static final String NOWPLAYING_PARAM_PROCESS_STAGE    = "processstage";
	public static final String NOWPLAYING_CONTROLOR_CHANGED      = "com.arcsoft.dlnaengine.nowplaying.controlorchanged";
	public static final String NOWPLAYING_MUTE_CHANGED           = "com.arcsoft.dlnaengine.nowplaying.mutechanged";
	public static final String NOWPLAYING_MEDIA_STATES           = "mediastates";
	/**
	 * Codes for the now-playing process stage, kept distinct from each other.
	 */
	public static final int    PROCESS_STAGE_ONSTOP              = 1;
	public static final int    PROCESS_STAGE_ONSETURI            = 2;
	public static final int    PROCESS_STAGE_ONMEDIAPLAY         = 3;

	public static final int MEDIA_PLAY  = 1;
	public static final int MEDIA_PAUSE = 2;
	public static final int MEDIA_SEEK  = 3;

	/**
	 * Created in onCreate and set to null in onDestroy, so every callback that can run later
	 * checks it for null.
	 */
	private DLNAWrapper mWrapper;
	// 之前命令的service的id,当执行所有命令的时候,执行stopSelf(m_ServiceStartId)
	// 不关闭其他service的命令
	private int mServiceStartId = -1;
	// 服务当前是否被绑定
	private boolean mServiceInUse = false;
	// 判断引擎服务是否在关闭
	private boolean closingFlag = false;
	// 空闲 (没进行绑定服务) 状态时间 5秒后服务自己停止
	private static final int IDLE_DELAY = 5000;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the service, the main
	 * thread, so handleMessage, the bind callbacks and onPostExecute all read mServiceInUse on one
	 * thread.
	 */
	private Handler mDelayedStopHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			LogUtils.e("test", "mServiceInUse = " + mServiceInUse);
			if (!mServiceInUse)
			{
				LogUtils.e(LOG_TAG, "stopSelf(mServiceStartId)");
				// The background step only logs; stopSelf runs in onPostExecute, back on the main
				// thread.
				new AsyncTask<Void, Void, Void>()
				{
					@Override
					protected Void doInBackground(Void... arg0)
					{
						LogUtils.e("test", "stop Engine service, remove all renders");

						return null;
					}

					protected void onPostExecute(Void result) {
						// stopSelf(int) stops the service only if mServiceStartId is the most
						// recent start id passed to onStartCommand, so a newer start request keeps
						// it running.
						stopSelf(mServiceStartId);
					}
				}.execute();
			}
		}
	};

	/**
	 * Reacts only to the "DEVICE_CONFIG" action.
	 */
	private BroadcastReceiver m_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("DEVICE_CONFIG")) {
				boolean dms_enable = EnginePreferences
						.isDMSEnable(context);
				// When the DMS preference is on, it is switched off and then on again, so an
				// already enabled DMS goes through a full disable and enable.
				if (dms_enable) {
					mWrapper.enableDMS(false);
					mWrapper.enableDMS(true);
				} else {
					mWrapper.enableDMS(false);
				}
			}
		}
	};
	
	private BroadcastReceiver m_wifiReceiver = new BroadcastReceiver() {
		public final static String LOG_TAG = "EventWifi";
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int iWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				LogUtils.i("test", "WifiManager.WIFI_STATE_CHANGED_ACTION = " + iWifiState);
				// Wi-Fi being turned off closes the wrapper directly on the receiver thread,
				// unless the service is already shutting down.
				if (WifiManager.WIFI_STATE_DISABLED == iWifiState) {
					if (!closingFlag && mWrapper != null) {
						mWrapper.close();
					}
				}
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				LogUtils.e("test", "WifiManager.NETWORK_STATE_CHANGED_ACTION = " + networkInfo.getState());
				// After a connect, the background step waits 300 ms, then resets the server table
				// only if the wrapper is not already open, and opens the wrapper on the main
				// thread afterwards.
				if (State.CONNECTED == networkInfo.getState()) {
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... arg0) {
							boolean bHasOpened = false;
							try {
								Thread.currentThread().sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// The field is copied to a local first because onDestroy can set it to
							// null on the main thread while this runs in the background.
							DLNAWrapper wrapper = mWrapper;
							if (wrapper != null)
								bHasOpened = wrapper.hasOpened();
							LogUtils.e("test", "server has Opened = " + bHasOpened);
							if (!bHasOpened) {
								LogUtils.e("test", "open server, remove all renders");
								EngineServerDataHelper.initServer(EngineService.this.getContentResolver());
							}
							return null;
						}

						protected void onPostExecute(Void result) {
							// closingFlag is checked again here because the service may have been
							// destroyed while the background step ran.
							if (!closingFlag && mWrapper != null) {
								mWrapper.open();
							}
						}
					}.execute();
				} else if (State.DISCONNECTED == networkInfo.getState()) {
					// On disconnect, the server table is reset in the background before the
					// wrapper is closed on the main thread.
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... arg0) {
							LogUtils.e("test", "close server, remove all renders");
							EngineServerDataHelper.initServer(EngineService.this.getContentResolver());
							return null;
						}

						protected void onPostExecute(Void result) {
							if (!closingFlag && mWrapper != null) {
								mWrapper.close();
							}
						}
					}.execute();
				} else if (networkInfo.getDetailedState().toString().equals("VERIFYING_POOR_LINK") ||
						networkInfo.getDetailedState().toString().equals("CAPTIVE_PORTAL_CHECK")) {
					// 这两种中间状态不做处理
				} else {
					// Any other state closes the wrapper; the empty background step only makes the
					// close run later from onPostExecute on the main thread.
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... arg0) {
							return null;
						}

						protected void onPostExecute(Void result) {
							if (!closingFlag && mWrapper != null) {
								mWrapper.close();
							}
						}
					}.execute();
				}
			}
		}
	};
	
	/**
	 * Built once per service instance and returned from onBind for every client.
	 */
	private final IBinder mBinder = new EngineBinder(this);

	/**
	 * Loads the native "dmc" library when the class is first initialized, before any instance
	 * exists. An Exception thrown there is printed and rethrown as IllegalStateException, which
	 * fails class initialization.
	 */
	static
	{
		try
		{
			System.loadLibrary("dmc");
		} catch (Exception e)
		{
			System.out.println(e);
			throw new IllegalStateException();
		}
	}

	// Service life cycle
	// onCreate 当执行startService的时候及entService绑定的时候调用
	@Override
	public void onCreate()
	{
		super.onCreate();
		LogUtils.e(LOG_TAG, "EngineService is begin to onCreate");
		// Static context shared with Metadatahelper; it is cleared again in onDestroy.
		Metadatahelper.mContext = this;
		mWrapper = new DLNAWrapper(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("DEVICE_CONFIG");
		registerReceiver(m_receiver, filter);

		IntentFilter wifiFilter = new IntentFilter();
		wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(m_wifiReceiver, wifiFilter);
		
		// The first idle stop is scheduled here, so a service that is created but never bound or
		// restarted stops after IDLE_DELAY, 5000 ms.
		Message msg = mDelayedStopHandler.obtainMessage();
		mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);

	}

	@Override
	public void onDestroy()
	{
		LogUtils.e(LOG_TAG, "EngineService is begin to onDestroy");
		// The flag is set before anything else, so pending AsyncTask completions and Wi-Fi
		// callbacks skip open and close from here on.
		closingFlag = true;
		mDelayedStopHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(m_receiver);
		unregisterReceiver(m_wifiReceiver);
		// The server table is reset on the main thread before the wrapper is closed and released.
		EngineServerDataHelper.initServer(EngineService.this.getContentResolver());
		if (mWrapper != null)
		{
			mWrapper.close(); // close enginemanager
			mWrapper = null;
		}
		Metadatahelper.mContext = null;
		super.onDestroy();
	}

	// End of Service life cycle

	// Service bind
	// 所有的Service UI绑定Service后该函数会回调,使用者会得到EngineBinder
	// 此binder可以访问所有用binder对外提供的方法 引擎与UI交互的与要方式
	@Override
	public IBinder onBind(Intent pIntent)
	{
		// Binding cancels any pending idle stop; while mServiceInUse is true, a message that still
		// fires does nothing.
		mDelayedStopHandler.removeCallbacksAndMessages(null);
		mServiceInUse = true;
		return mBinder;
	}

	@Override
	public void onRebind(Intent intent)
	{
		mDelayedStopHandler.removeCallbacksAndMessages(null);
		mServiceInUse = true;
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		mDelayedStopHandler.removeCallbacksAndMessages(null);
		mServiceInUse = false;
		gotoIdleState();
		// Returning true makes the system call onRebind, not onBind, when a client binds again;
		// both cancel the idle stop.
		return true;
	}

	private void gotoIdleState()
	{
		// 重新延时发送消息，空闲时间到后服务自动停止
		mDelayedStopHandler.removeCallbacksAndMessages(null);
		Message msg = mDelayedStopHandler.obtainMessage();
		mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);

		// Take the service out of the foreground
		stopForeground(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		LogUtils.e(LOG_TAG, "onStartCommand");
		
		// The latest start id is kept for stopSelf, and the idle timer restarts from this command;
		// START_STICKY asks the system to recreate the service if it is killed.
		mServiceStartId = startId;
		// 若在IDLE_TIME中有新纪录,则取消
		mDelayedStopHandler.removeCallbacksAndMessages(null);

		Message msg = mDelayedStopHandler.obtainMessage();
		mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);

		return START_STICKY;
	}

	/**
	 * Holds the service through a WeakReference, so a client keeping the binder does not keep a
	 * destroyed service reachable; getService can then return null.
	 */
	public static class EngineBinder extends Binder
	{
		WeakReference<EngineService> mService;

		public EngineBinder(EngineService service)
		{
			mService = new WeakReference<EngineService>(service);
		}

		public EngineService getService()
		{
			return (mService != null ? mService.get() : null);
		}
	}

	/**
	 * Returns the wrapper as the engine interface; it is null before onCreate and after onDestroy.
	 */
	public IXEngineManager getManager()
	{
		return mWrapper;
	}

	/**
	 * Reads the DMS uuid from EnginePreferences; it needs no running service instance.
	 */
	public static String getLocalDLNAuuid(Context context)
	{
		return EnginePreferences.getDMSUUID(context);
	}
}
