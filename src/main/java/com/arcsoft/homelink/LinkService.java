/*
 * Runs an Android service that starts a peer-to-peer engine, a local HTTP server and account
 * operations, and reports each outcome as a broadcast. Wi-Fi connect and disconnect broadcasts
 * start and tear down the HTTP server, the P2P wrapper and the EngineManager. Database work runs
 * in order on one background HandlerThread through mSyncHandler. The static loginStatus is shared
 * by all callers, and login proceeds only from status 2. The service stops itself once no client
 * is bound and taskCount is zero, checked on unbind, on task completion and 5 seconds after each
 * start.
 */
package com.arcsoft.homelink;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.arcsoft.engine.Setting;
import com.arcsoft.engine.httpserver.HttpServer;
import com.arcsoft.engine.httpserver.Request;
import com.arcsoft.homelink.database.DBApplicationOP;
import com.arcsoft.homelink.entity.IXLinkDataDef;
import com.arcsoft.homelink.operation.RegisterTask;
import com.arcsoft.homelink.operation.UpdatePasswordTask;
import com.arcsoft.homelink.operation.WhenForgetPWTask;
import com.arcsoft.p2p.P2PWrapper;
import com.arcsoft.util.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Task callbacks feed taskCount, which decides when the service may stop, and HTTP server requests
 * are handed to the current EngineManager.
 */
public class LinkService extends Service implements
		IXLinkDataDef.ITaskCallback, HttpServer.IHttpServerCallback {
    private static final String LOG_TAG = LinkService.class.getSimpleName();

    /**
     * Extra key for the integer result code carried by the login-status broadcast and by every
     * completion broadcast sent from this class.
     */
    public static final String Link_LOGON_PARAM = "resultcode";

    public static final String Link_PARAM_MVPTYPE = "mvptype";

    public static final String Link_PARAM_DEVID = "devid";

    public static final String Link_PARAM_DMSIDS = "dmsids";

    public static final String Link_PARAM_FILEURL = "fileurl";

    /**
     * Action broadcast by changeLoginStatus, carrying the new status under Link_LOGON_PARAM.
     */
    public static final String Link_LOGIN_STATUS = "com.arcsoft.linkengine.loginstart";

    public static final String Link_SERVER_MUSICCHANGED = "com.arcsoft.linkengine.musicchanged";

    public static final String Link_SERVER_PHOTOCHANGED = "com.arcsoft.linkengine.photochanged";

    public static final String Link_SERVER_VIDEOCHANGED = "com.arcsoft.linkengine.videochanged";

    public static final String Link_SERVER_MUSICCOMPLETED = "com.arcsoft.linkengine.musiccompleted";

    public static final String Link_SERVER_PHOTOCOMPLETED = "com.arcsoft.linkengine.photocompleted";

    public static final String Link_SERVER_VIDEOCOMPLETED = "com.arcsoft.linkengine.videocompleted";

    public static final String Link_SERVER_ADDED = "com.arcsoft.linkengine.serveradded";

    public static final String Link_SERVER_REMOVED = "com.arcsoft.linkengine.serverremoved";

    public static final String Link_LOGIN_COMPLETED = "com.arcsoft.linkengine.logincompleted";

    /**
     * Sent by logout only after the database has been re-initialised on the sync thread.
     */
    public static final String Link_LOGOUT_COMPLETED = "com.arcsoft.linkengine.logoutcompleted";

    public static final String Link_REGISTER_COMPLETED = "com.arcsoft.linkengine.registercompleted";

    public static final String Link_CHANGEPASSWD_COMPLETED = "com.arcsoft.linkengine.changepasswdcompleted";

    public static final String Link_RETRIVE_COMPLETED = "com.arcsoft.linkengine.retrivecompleted";

    public static final String Link_UPDATE_COMPLETED = "com.arcsoft.linkengine.updatecompleted";

	public static final String Link_PARAM_DOWNSTATUS = "status";
	
	public static final String Link_FILE_SPEED = "com.arcsoft.linkfile.speed";
	
	public static final String Link_Param_PERCENT = "percent";
	
	public static final String Link_PARAM_SPEED = "speed";
    // ---------------------------------------------------------------------------
    // service controller

    private int mServiceStartId = -1;

    /**
     * True while a client is bound, which blocks canClose.
     */
    private boolean mServiceInUse = false;

    /**
     * Milliseconds before the delayed-stop handler checks canClose.
     */
    private static final int IDLE_DELAY = 5000;

    /**
     * Started in the constructor, so mSyncHandler has a looper before onCreate posts to it.
     */
    private final HandlerThread mSyncThread = new HandlerThread(
            "linkSyncThread");

    /**
     * Counts tasks between onTaskBegin and onTaskOver; the service only stops when this is zero.
     */
    private AtomicInteger taskCount = new AtomicInteger(0);

    // ---------------------------------------------------------------------------
    private volatile boolean networkReady = false;

    /**
     * Created lazily by ensureCanP2P and stopped and cleared on disconnect and destroy.
     */
    private P2PWrapper wrapper = null;

    /**
     * Replaced on each accepted login; closed and nulled by logout, onUnbind, disconnect and
     * onDestroy.
     */
    private EngineManager engineMgr = null;

    /**
     * Recreated on every CONNECTED broadcast, so it is always bound to the address found at that
     * time.
     */
    private HttpServer httpServer = null;

    /**
     * Static, so it outlives one service instance; onDestroy resets it to 2 for the next instance.
     */
    private static volatile int loginStatus = 2;

    /**
     * Created on the main thread in onCreate and nulled in onDestroy, so readers must allow for
     * null.
     */
    public static volatile Handler appHandler = null;
    //we should retrieve local ip address
    public static InetAddress localIpAddr = null;
    
    /**
     * A broadcast is sent only when the value actually changes: going from 1 to 2 sends one
     * broadcast, and a second call with 2 sends nothing.
     */
    public static void changeLoginStatus(Context context, int willStatus) {
        if (loginStatus != willStatus) {
            loginStatus = willStatus;
            Intent intent = new Intent(Link_LOGIN_STATUS);
            intent.putExtra(Link_LOGON_PARAM, willStatus);
            context.sendBroadcast(intent);
        }
    }

    public static int getLoginStatus() {
        return loginStatus;
    }

    public LinkService() {
        mSyncThread.start();
        mSyncHandler = new Handler(mSyncThread.getLooper());
    }
    
	@Override
	public void onCreate() {
	    Log.w(LOG_TAG, "LINK service create");

		super.onCreate();

		// Copies the bundled config to the path that ensureCanP2P later passes to StartP2P.
		FileUtils.copyRawFile(this, R.raw.p2pconfig, getConfigFPath());
		
		appHandler = new Handler(); 
		
		// The only action registered is the string value of
		// WifiManager.NETWORK_STATE_CHANGED_ACTION, so the receiver's WIFI_STATE_CHANGED branch is
		// never reached.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.STATE_CHANGE");
		registerReceiver(m_wifiReceiver, filter);
		
		// If nothing binds or starts the service, this check stops it after IDLE_DELAY.
		Message msg = mDelayedStopHandler.obtainMessage();
		mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);
		
		mSyncHandler.post(new Runnable(){

			@Override
			public void run() {
				// Lowers the priority of the sync thread itself, so every later runnable posted to
				// mSyncHandler also runs at background priority.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				DBApplicationOP.init(LinkService.this);
			}});
		
		deleteCacheFiles();	
	}
	
	@Override
	public void onDestroy() {
	    Log.w(LOG_TAG, "----------- LINK service destroy");

	    // Static state must be reset here because it survives the instance.
	    loginStatus = 2;
		appHandler = null;

		unregisterReceiver(m_wifiReceiver);
		if (null != httpServer) {
			httpServer.StopHttpServer();
			httpServer = null;
		}
		
		if (engineMgr != null) {
			engineMgr.close();
			engineMgr = null;
		} 

        if (wrapper != null) {
            wrapper.StopP2P();
            wrapper = null;
        }
		
		// Drops queued database work before the looper quits, so nothing runs against a destroyed
		// service.
		mSyncHandler.removeCallbacksAndMessages(null);
		mSyncThread.quit();
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.w(LOG_TAG, "----------- LINK service some one bind");
		// Cancels a pending idle stop so a bound client is not cut off.
		mDelayedStopHandler.removeCallbacksAndMessages(null);
		mServiceInUse = true;
		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) {
		mDelayedStopHandler.removeCallbacksAndMessages(null);
		mServiceInUse = true;
	}

	@Override
	public boolean onUnbind(Intent intent) {		
		// Unbinding closes the engine, forces status 2 and re-initialises the database; returning
		// true makes the system call onRebind on the next bind.
		mDelayedStopHandler.removeCallbacksAndMessages(null);
		mServiceInUse = false;
		
		if (engineMgr != null) {
            engineMgr.close();
            engineMgr = null;
        } 
		changeLoginStatus(this, 2);
		
		mSyncHandler.post(new Runnable(){

			@Override
			public void run() {
				DBApplicationOP.init(LinkService.this);
			}});
		
		// Stops at once when no tasks are running, instead of waiting for the idle timer.
		if (canClose())
        {
            stopSelf(mServiceStartId);
        }
		
		return true;
	}
	
    private boolean canClose() {
        return !mServiceInUse && taskCount.get() == 0;
    }
    
    /**
     * Created while the service is constructed, so it runs on that thread's looper; it only stops
     * the service if canClose still holds when the message arrives.
     */
    private Handler mDelayedStopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (canClose()) {
                stopSelf(mServiceStartId);
            }
        }      
    };
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    Log.w(LOG_TAG, "----------- LINK service onStartCommand");
	    
		mServiceStartId = startId;
		// Each start cancels the previous timer and schedules a fresh 5-second idle check.
		mDelayedStopHandler.removeCallbacksAndMessages(null);
		Message msg = mDelayedStopHandler.obtainMessage();
		mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);

		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
	
	@Override
	public void onTaskBegin(String taskName) {
		taskCount.addAndGet(1);
	}
	
	@Override
	public void onTaskOver(String taskName) {
		// Finishing the last task while unbound stops the service right away.
		taskCount.decrementAndGet();
		
		if (canClose())
        {
            stopSelf(mServiceStartId);
        }
	}
	
	@Override
	public boolean processRequest(Request rq){
		// Returns false when no engine exists, such as before login or after logout.
		return null!=engineMgr ? engineMgr.processRequest(rq) : false;
	}	
	// ---------------------------------------------------------------------------
	// entry point for UI

	public static class LinkEngineBinder extends Binder {
	    /**
	     * A weak reference, so a client still holding the binder does not keep a destroyed service
	     * alive.
	     */
	    final WeakReference<LinkService> mService;

		public LinkEngineBinder(LinkService service) {
			mService = new WeakReference<LinkService>(service);
		}

		public LinkService getService() {
			// Returns null once the service has been garbage-collected.
			return mService != null ? mService.get() : null;
		}
	}

	private final Handler mSyncHandler;

	private final IBinder mBinder = new LinkEngineBinder(this);

	// ---------------------------------------------------------------------------
	// API definition

	public int login(final String account, final String password, boolean saveflag) {
		// Result: 2 when P2P cannot start because the network is not ready, 3 when status is not
		// 2, and 0 once an engine login has been issued. Credentials are saved before the network
		// check, so they persist even when this returns 2.
		int iRet = 2;

		if (saveflag) {
		    LinkPreferences.setAccount(this, account);
		    LinkPreferences.setPassword(this, password);
		}
		
		if (ensureCanP2P()) {
			if (loginStatus != 2) {
				iRet = 3;
			} else {
				// Any previous engine is closed before it is replaced, so only one engine holds
				// the wrapper at a time.
				if (engineMgr != null) {
					engineMgr.close();
				}

				// The engine posts its work on the shared sync handler and reports tasks back to
				// this service, which keeps the service alive while they run.
				engineMgr = new EngineManager(mSyncHandler, this, this, wrapper);
				engineMgr.login(account, password);
				iRet = 0;
			}
		}

		return iRet;
	}    

	/**
	 * Returns 3 unless status is 1. Otherwise it disables auto-login and drops the engine; the
	 * status broadcast goes out immediately, and Link_LOGOUT_COMPLETED follows after the database
	 * reinit on the sync thread.
	 */
	public int logout() {
		int iRet = 0;

		if (loginStatus != 1) {
			iRet = 3;
		} else {
		    LinkPreferences.setNextAutoLogin(this, false);

		    if (engineMgr != null) {
                engineMgr.close();
                engineMgr = null;
            } 
			mSyncHandler.post(new Runnable() {
				@Override
				public void run() {
				    Context context = LinkService.this;
				    DBApplicationOP.init(context);
				    Intent intent = new Intent(Link_LOGOUT_COMPLETED);
		            context.sendBroadcast(intent);
				}
			});

			changeLoginStatus(this, 2);
		}

		return iRet;
	}
	
	public int switchToServer(final String devId) {
		// Returns 3 when no engine exists; otherwise it returns the engine's own code.
		return null==engineMgr ? 3 : engineMgr.switchToServer(devId);
	}
	
	/**
	 * Returns 2 without network. Otherwise the task runs asynchronously and this returns 0; when
	 * the task reports 0, login runs with saveflag true so the new credentials are stored.
	 */
	public int register(final String account, final String password) {
		if (!ensureCanP2P()) {
			return 2;
		}

		new RegisterTask(wrapper, account, password,
            new RegisterTask.IRegisterCallback() {
                @Override
                public void onResult(RegisterTask task, int result) {
                    Intent intent = new Intent(Link_REGISTER_COMPLETED);
                    intent.putExtra(Link_LOGON_PARAM, result);
                    LinkService.this.sendBroadcast(intent);

                    if (result == 0) {
                        login(account, password, true);
                    }
                }
            }).start();
		
		return 0;
	}

	/**
	 * A return of 0 only means the request was handed to the engine; nothing here reports the
	 * outcome of the change.
	 */
	public int ChangePassword(final String strOldPwd, final String strNewPwd) {
		int iRet = 0;
		if ((null != engineMgr) && (loginStatus == 1)) {
			engineMgr.changePasswd(strOldPwd, strNewPwd);
		} else {
			iRet = 3;
		}

		return iRet;
	}

	/**
	 * Returns 2 without network; otherwise the result arrives later as a Link_RETRIVE_COMPLETED
	 * broadcast.
	 */
	public int retrivepw(final String account) {
		if (!ensureCanP2P()) {
			return 2;
		}
		
		new WhenForgetPWTask(wrapper, account, new WhenForgetPWTask.IWhenForgetCallback() {

			@Override
			public void onResult(WhenForgetPWTask task, int result) {
				Intent intent = new Intent(Link_RETRIVE_COMPLETED);
                intent.putExtra(Link_LOGON_PARAM, result);
                LinkService.this.sendBroadcast(intent);
			}}).start();
		
		return 0;
	}
	
	/**
	 * Same pattern as retrivepw, with the result sent as Link_UPDATE_COMPLETED.
	 */
	public int updatepw(final String account, final String code, final String password) {
		if (!ensureCanP2P()) {
			return 2;
		}
		
		new UpdatePasswordTask(wrapper, account, code, password, 
				new UpdatePasswordTask.IUpdatePWCallback() {

			@Override
			public void onResult(UpdatePasswordTask task, int result) {
				Intent intent = new Intent(Link_UPDATE_COMPLETED);
                intent.putExtra(Link_LOGON_PARAM, result);
                LinkService.this.sendBroadcast(intent);
			}}).start();
		
		return 0;
	}
			
	/**
	 * Returns an empty string both when there is no engine and when the device id is unknown.
	 */
	public String getServerName(String devid) {
        if (engineMgr == null) {
            return "";
        }
        LinkPeerManager.DmsDevInfoEntry dmsEntry = engineMgr.getDmsDevInfo(devid); 
        // device not found
        return dmsEntry == null ? "" : dmsEntry.dmsDevInfo.devName; 
	}
	
	// ---------------------------------------------------------------------------
	// helper function

    private BroadcastReceiver m_wifiReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = (NetworkInfo) intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Log.w(LOG_TAG, "WifiManager.NETWORK_STATE_CHANGED_ACTION " + info);

                // On connect, the HTTP server is restarted. If auto-login is enabled, the saved
                // credentials are used with saveflag false so they are not rewritten.
                if (NetworkInfo.State.CONNECTED == info.getState()) {
                    networkReady = true;

                    if (null != httpServer) {
                        httpServer.StopHttpServer();
                        httpServer = null;
                    }

                    // getLocalIpAddress returns the cached address if one exists; the cache is
                    // cleared only on DISCONNECTED.
                    httpServer = new HttpServer(LinkService.this, getLocalIpAddress());
                    httpServer.StartHttpServer();

                    if (LinkPreferences.nextAutoLogin(context)) {
                        String account = LinkPreferences.getAccount(context);
                        String psw = LinkPreferences.getPassword(context);
                        login(account, psw, false);
                    }
                } else if (NetworkInfo.State.DISCONNECTED == info.getState()) {
                    // Teardown order: HTTP server, then engine, then wrapper. The null wrapper
                    // makes ensureCanP2P build a fresh one after the next connect.
                    networkReady = false;
                    localIpAddr = null;
                    changeLoginStatus(LinkService.this, 2);

                    if (null != httpServer) {
                        httpServer.StopHttpServer();
                        httpServer = null;
                    }

                    if (engineMgr != null) {
                        engineMgr.close();
                        engineMgr = null;
                    }

                    if (wrapper != null) {
                        wrapper.StopP2P();
                        wrapper = null;
                    }

                    mSyncHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            DBApplicationOP.init(LinkService.this);
                        }

                    });
                }
            }
        }
    };

	/**
	 * Creates and starts the wrapper only when none exists and the network is ready; an existing
	 * wrapper is reused whatever networkReady says.
	 */
	private boolean ensureCanP2P() {
		if (null == wrapper) {
			if (!networkReady) {
				return false;
			}

			wrapper = new P2PWrapper();
			wrapper.StartP2P(getConfigFPath());
		}

		return true;
	}

	private String getConfigFPath() {
		// The path is built by hand under the app's files directory and must match the copy target
		// used in onCreate.
		String path = "/data/data/" + getPackageName() + "/files/p2pconfig.conf";

		return path;
	}
	
	private void deleteCacheFiles() {

		// Runs on its own thread so file I/O stays off the main thread. Only direct children are
		// deleted, and a failed delete, such as on a non-empty subdirectory, is ignored.
		new Thread() {
			public void run() {
				File file = new File(DataConfig.getCachedFileStreamingRootPath());
				File[] delFiles = file.listFiles();
				// listFiles returns null when the cache directory is missing
				if (delFiles == null) {
					return;
				}
				for (int i = 0; i < delFiles.length; i++) {
					delFiles[i].delete();
				}
			}
		}.start();
	}
	
	public static Uri formatPlayUri(String devId, String fileName) {
		// The current time is used as the idkey, so each play URI is unique.
		return formatCommandUri(devId, fileName, "play", "" + System.currentTimeMillis());
	}

	public static Uri formatFileUri(String devId, String fileName) {
		// A null idKey adds no query string.
		return formatCommandUri(devId, fileName, "file", null);
	}

	public static Uri formatThumbUri(String devId, String fileName, String idKey) {
		return formatCommandUri(devId, fileName, "thmb", idKey);
	}

	private static Uri formatCommandUri(String devId, String fileName, String command,
            String idKey) {
		String pathPart = Uri.encode(fileName);

		if (idKey != null && idKey.length() > 0) {
		    // Only the idkey value is encoded; the "?idkey=" separator stays literal so it is
		    // parsed as a query.
		    pathPart += "?idkey=" + Uri.encode(idKey);
		}

		InetAddress ip = getLocalIpAddress();
		String host = null == ip ? "127.0.0.1" : ip.getHostAddress();
		if (ip instanceof Inet6Address) {
		    host = "[" + host + "]";
		}

		return Uri.parse(new StringBuilder().append("http://")
			.append(host)
			.append(":").append(Setting.HTTPPORT)
			.append("/").append(command)
			.append("/").append(Uri.encode(devId))
			.append("/").append(pathPart)
			.toString());
	}
    
    /**
     * Picks the first address that is neither loopback nor link-local, in interface enumeration
     * order, so it may be IPv4 or IPv6. The result is cached in the static field until a
     * disconnect clears it.
     */
    public static InetAddress getLocalIpAddress()
    {
		if (localIpAddr == null) {
            try {
        		Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces();
                while (en.hasMoreElements()) {
                    NetworkInterface ni = en.nextElement();
                    Enumeration<InetAddress> enAddress = ni.getInetAddresses();
                    while (enAddress.hasMoreElements()) {
                        InetAddress ia = enAddress.nextElement();
                        if (!ia.isLoopbackAddress() && !ia.isLinkLocalAddress()) {
                        localIpAddr = ia;
                        // This break leaves only the address loop; the check below then ends the
                        // interface loop.
                        break;
                        }
                    }
                    if (localIpAddr != null) break;
                }
            } catch (SocketException e) {
            	Log.w("WifiPreference IpAddress", e.toString());
            }
		}
        return localIpAddr;
    }
}
