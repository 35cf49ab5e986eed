/*
 * Sets up process-wide services when the app starts and gives the rest of the code static helpers
 * that depend on that setup. onCreate saves the base and application contexts, creates one
 * reusable toast, initializes several managers, starts the media scan service and creates the
 * media info manager, so every helper that reads those statics needs onCreate to have run.
 * moveTaskToFront searches the recent tasks for a splash task and either brings it forward or
 * relaunches it. The file also holds a click throttle, a lazily cached text resource, a single
 * shared alert dialog, and comparators that order media by file time and folders by name.
 */
package com.arcsoft.hitachi;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.Toast;

import com.arcsoft.hitachi.activity.dialog.CommonAlertDialog;
import com.arcsoft.hitachi.activity.entity.FolderInfo;
import com.arcsoft.hitachi.activity.logic.MainDataManager;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.activity.manager.nfc.NfcManager;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.provider.MediaScanService;
import com.arcsoft.hitachi.provider.ProfileManager;
import com.arcsoft.hrme.entity.IXMediaInfo;
import com.arcsoft.hrme.entity.IXServerInfo;
import com.arcsoft.mediainfo.MediaInfoManager;
import com.arcsoft.multicast.MulticastManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Comparator;
import java.util.List;

public class MainApp extends Application {
	/**
	 * Base context used by getContext, by moveTaskToFront to launch activities and by
	 * showMessageBox to build the dialog; it stays null until onCreate runs.
	 */
	private static Context mContext = null;
	private static Context mApplicationContext = null;
	private static Toast mToast = null;
	private static CommonAlertDialog mDialog = null;
	private static boolean mAppStart = false;
	private static long lastClickTime = 0;
	private static final int MIN_CLICK_DELAY_TIME = 1200;
	private static String mAdSweepString = null;
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getBaseContext();
		mApplicationContext = getApplicationContext();		
		// A single toast created with empty text; makeToast swaps its text and shows it again, so
		// a new message replaces the old one on screen instead of queueing behind it.
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		// Application.onCreate runs before any activity is created, so these managers are ready by
		// the time the first screen starts; they are called in this order, each with the
		// application.
		ConfigInit.init(this);
		NfcManager.init(this);
		MainDataManager.init(this);
		ProfileManager.init(this);
		Intent service = new Intent(this, MediaScanService.class);
		startService(service);
		MediaInfoManager.getInstance(getApplicationContext());
		RemotePlayManager.init(this);
	}
	@SuppressLint("NewApi")
	public static boolean moveTaskToFront() {
		final ActivityManager am = (ActivityManager) MainApp.mApplicationContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at up to 30 recent tasks and skips any the system reports as unavailable.
		List<RecentTaskInfo> recentTasks = am.getRecentTasks(30, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
		for (RecentTaskInfo info : recentTasks) {
			LOG.d("test", "info.origActivity = " + info.id);
			LOG.d("test", "info.getClassName = " + info.baseIntent.getComponent().getClassName().toString());
			// Matches tasks by the class name of their base intent against either splash activity;
			// the first match in the list decides the result.
			if(info.baseIntent.getComponent().getClassName().toString().equals("com.arcsoft.hitachi.SplashActivity") ||
					info.baseIntent.getComponent().getClassName().toString().equals("com.arcsoft.hitachi.activity.NfcSplashActivity")) {
				// Task is not running; relaunch its base intent
				if(info.id == -1) {
					// Marks the relaunch as coming from history rather than from a fresh start.
					info.baseIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
					try {
						MainApp.getContext().startActivity(info.baseIntent);
						return true;
					} catch (ActivityNotFoundException e) {
						LOG.d("Recent", "Unable to launch recent task");
					}
				} else {
					// A task with a real id is still alive, so it is brought forward as is and not
					// relaunched.
					am.moveTaskToFront(info.id, ActivityManager.MOVE_TASK_NO_USER_ACTION);
					return true;
				}
			}
		}
		// Reached when no listed task matches, or when the only match failed to relaunch.
		return false;
	}
	public static void makeToast(String text) {
		// Before onCreate there is no toast, and the call does nothing.
		if(mToast != null) {
			mToast.setText(text);
			mToast.show();
		}
	}
	public static void makeToast(int resID) {
		if(mToast != null) {
			mToast.setText(resID);
			mToast.show();
		}
	}
	public static Context getContext() {
		return mContext;
	}
	public static boolean isAppStart() {
		return mAppStart;
	}
	public static void setAppStart(boolean appStart) {
		MainApp.mAppStart = appStart;
	}
	public static String getAdSweepString(Context context) {
		// The resource is read only once; after that the cached string is returned whatever
		// context is passed.
		if(mAdSweepString == null) {
			InputStream inputStream = context.getResources().openRawResource(R.raw.resetlink);
			if(inputStream != null) {
				StringBuilder adSweepBuilder = new StringBuilder();
				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream, "UTF-8"));
					String line = null;
					while ((line = reader.readLine()) != null) {
						// Drops empty lines and lines starting with "//", and ends each kept line
						// with a newline, so the lines "a", "", "//x", "b" give "a\nb\n".
						if (line.length() > 0 && !line.startsWith("//")) {
							adSweepBuilder.append(line).append("\n");
						}
					}
				} catch (IOException e) {
					// On a read error the lines gathered so far are still cached below, and the
					// file is not read again.
					LOG.d("AdSweep", "Unable to load AdSweep: " + e.getMessage());
				} finally {
					try {
						inputStream.close();
					} catch (IOException e) {
						LOG.d("AdSweep", "Unable to load AdSweep: " + e.getMessage());
					}
				}
				mAdSweepString = adSweepBuilder.toString();
			} else {
				mAdSweepString = "";
			}
		}
		return mAdSweepString;
	}
	public static boolean isQuickClick() {
		// Throttles clicks: it returns false and records the time when more than 1200 ms have
		// passed since the last accepted click, and otherwise returns true without moving the
		// timestamp. With one accepted at 0, a tap at 1000 returns true and a tap at 1300 returns
		// false.
		boolean flag = false;
		long curClickTime = System.currentTimeMillis();
		if((curClickTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
			lastClickTime = curClickTime;
		} else {
			flag = true;
		}
		return flag;
	}
	public static void showMessageBox(int resId){
		// The dialog is built on the first call only, so its message comes from the first resId;
		// later calls show the same dialog again.
		if(mDialog == null) {
			mDialog = new CommonAlertDialog(mContext);
			mDialog.setTitle(android.R.string.dialog_alert_title);
			mDialog.setMessage(resId);
			mDialog.setNegativeButtonListener(null);
			// Setting the system alert window type lets a dialog built on a non-activity context
			// be shown.
			mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			mDialog.setPositiveButtonListener(new CommonAlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
		}
		mDialog.show(false,true);
	}
	/**
	 * Newest files first by last-modified time. Each comparison reads both files from disk, and a
	 * missing file reports time 0, so it sorts last.
	 */
	public static class SortByTime implements Comparator<IXMediaInfo> {
        public int compare(IXMediaInfo oldinfo, IXMediaInfo newinfo) {        	

           File oldFile = new File(oldinfo.getPath());
           File newFile = new File(newinfo.getPath());
           if(oldFile.lastModified() > newFile.lastModified()) {
              return -1;
           } else if(oldFile.lastModified() < newFile.lastModified()) {
              return 1;
           } else {
              return 0;
           }
        }
 }
	/**
	 * Compares only the last path segment, ignoring case, so "/b/apple" sorts before "/a/Zoo".
	 */
	public static class SortFoldByName implements Comparator<FolderInfo> {
        public int compare(FolderInfo oldFolder, FolderInfo newFolder) {        	

           File oldFile = new File(oldFolder.folderPath);
           File newFile = new File(newFolder.folderPath);
           return oldFile.getName().compareToIgnoreCase(newFile.getName());
        }
 }
	public static boolean isConnected(IXServerInfo info) {
		boolean flag = false;
		// True only when the multicast manager reports the renderer with this server's UUID as
		// Connected.
		flag = RemotePlayManager.getMulticastManager()
				.getDMRenderConnectStateByUUID(info.getUUId())
				== MulticastManager.ConnectState.Connected;
		return flag;
	}
}
