/*
 * Keeps the app's own media records in step with the image and video files on storage, counting
 * only files whose MIME type LocalFileManager recognises. onCreate registers a ContentObserver on
 * the MediaStore URIs and a mount receiver, then starts a background scan. Observer changes are
 * debounced through mHandler, so a burst of changes leads to one scan a second after the last
 * change. Each scan loads the stored paths and modification times, walks the external card and
 * primary storage, inserts new files, updates changed ones and deletes records whose path was not
 * found. It broadcasts ACTION_LOCAL_SCAN_FINISH when anything changed, and a new scan thread is
 * started only while mScanThread is null; the worker clears it when done.
 */
package com.arcsoft.hitachi.provider;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;

import com.arcsoft.hitachi.LOG;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.Iterator;

public class MediaScanService extends Service {
    private static final String TAG = "MediaScanService";
    /**
     * The what value of the one message mHandler handles; MediaContentObserver posts it and
     * onDestroy removes any pending copy.
     */
    private static final int MESSAGE_MEDIA_DATABASE_CHANGE = 1;
    
    /**
     * Broadcast action sent by the scan thread after it inserted, updated or deleted at least one
     * record; it carries no extras.
     */
    public static final String ACTION_LOCAL_SCAN_FINISH = "ACTION_LOCAL_SCAN_FINISH";
    
    private MediaReceiver mMediaReceiver;
    private LocalFileManager mLocalFileManager;

    /**
     * Set in onDestroy so mount broadcasts delivered during teardown don't start a scan; a scan
     * already running does not check it.
     */
    private boolean stopingFlag = false;
    /**
     * Non-null while a scan thread exists: startScan tests it and WorkerThread.run sets it back to
     * null when the scan ends.
     */
    private Thread mScanThread = null;
    
    public MediaContentObserver mContentObserver;
    
    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound, so it returns no binder.
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        this.stopingFlag = false;
        
        mLocalFileManager = new LocalFileManager(this);
        
        registerContentObserver();
        registerReceiver();
        // The first scan runs at once, before any media change has been observed.
        startScan();
    }
    
    @Override
    public void onDestroy() {
        this.stopingFlag = true;
        
        unregisterReceiver();
        unregisterContentObserver();
        // Drops a pending debounced scan so it cannot fire after the service is gone.
        mHandler.removeMessages(MESSAGE_MEDIA_DATABASE_CHANGE);
    }
    
    @SuppressLint("NewApi")
	private void registerContentObserver() {
    	try {
    		ContentResolver cr = getContentResolver();
    		if (mContentObserver == null) {
    			mContentObserver = new MediaContentObserver(this.mHandler);
    		}
    		// With notifyForDescendants false, only changes notified on these exact URIs reach
    		// onChange.
    		cr.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mContentObserver);
    		cr.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, mContentObserver);
    		// Throws ClassNotFoundException where MediaStore.Files does not exist; the catch then
    		// skips only the Files observer, because the Images and Video observers are already
    		// registered.
    		Class.forName("android.provider.MediaStore$Files");
    		Uri EXTERNAL_CONTENT_URI = MediaStore.Files.getContentUri("external");
    		cr.registerContentObserver(EXTERNAL_CONTENT_URI, false, mContentObserver);
    		LOG.d(TAG, "EXTERNAL_CONTENT_URI = " + EXTERNAL_CONTENT_URI);
    	} catch (Exception e) {
    		e.printStackTrace();
    		LOG.e(TAG, "registerContentObserver Exception");
    	}
    }

    private void unregisterContentObserver() {
    	if (mContentObserver != null) {
    		ContentResolver cr = getContentResolver();
    		cr.unregisterContentObserver(mContentObserver);
    	}
	}

    /**
     * Its onChange runs on mHandler's thread, because that Handler is passed to super.
     */
    public class MediaContentObserver extends ContentObserver {

    	public MediaContentObserver(Handler handler) {
    		super(handler);
    	}

    	@Override
    	public void onChange(boolean selfChange) {
    		super.onChange(selfChange);
    		LOG.d(TAG, "onChange");
    		// Debounce: changes at 0 ms, 400 ms and 900 ms leave a single message due at 1900 ms,
    		// so one scan follows the whole burst.
    		mHandler.removeMessages(MESSAGE_MEDIA_DATABASE_CHANGE);
    		mHandler.sendEmptyMessageDelayed(MESSAGE_MEDIA_DATABASE_CHANGE, 1000);
    	}
    }
    
    private void registerReceiver() {
        // Registers once; unregisterReceiver resets the field so a later call could register
        // again.
        if(mMediaReceiver == null) {
            mMediaReceiver = new MediaReceiver();
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            // Media mount broadcasts carry a file: data URI, so without this scheme the filter
            // would match none of them.
            intentFilter.addDataScheme("file");
            registerReceiver(mMediaReceiver, intentFilter);
        }
    }
    
    private void unregisterReceiver() {
        if(mMediaReceiver != null) {
            unregisterReceiver(mMediaReceiver);
            mMediaReceiver = null;
        }
    }
    
    private void startScan() {
    	// A request made while a scan is running starts nothing, and the running scan is not
    	// restarted to pick up the newer change.
    	if (mScanThread == null) {
	    	mScanThread = new Thread(new WorkerThread());
	    	mScanThread.start();
    	}
    }
    
    private class MediaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(stopingFlag) {
                return;
            }
            
            String action = intent.getAction();
            // A newly mounted volume triggers a scan; unmount is received but takes no action.
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                startScan();
            } else if(action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            }
        }
    }
    
    private class WorkerThread implements Runnable {
    	/**
    	 * Set by scanMediaFiles and checkFilechange when a record is written; each startScan
    	 * builds a new WorkerThread, so it starts false.
    	 */
    	private boolean mHasChanged = false;
    	
        @Override
        public void run() {
            // When primary external storage is not mounted, nothing is scanned, including the
            // external card path.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                scanFile();
            }
            
            // Cleared on the worker thread so the next startScan can create a new thread.
            mScanThread = null;
        }
        
        private void scanFile() {
            if(mLocalFileManager != null) {
                LOG.d(TAG, "scanFile START = ");
                // Map of stored path to stored modification time, compared as seconds below;
                // scanMediaFiles removes each path it finds, so what remains afterwards was not
                // found on storage.
                HashMap<String, Long> filelist = mLocalFileManager.getFileFromDB(null);
                
                // Ext sdcard
                scanMediaFiles(new File("/storage/extSdCard"), filelist);
                // Internal sdcard
                scanMediaFiles(Environment.getExternalStorageDirectory(), filelist);
                
                // Runs after both walks so that only paths missing from both roots are deleted.
                checkFilechange(filelist);
            }
        }
        
        private void checkFilechange(HashMap<String, Long> filelist) {
            if(mLocalFileManager != null) {
                Iterator iterator = filelist.keySet().iterator();
                // Double quotes inside a path are doubled so it stays one SQL string literal, e.g.
                // a"b becomes "a""b".
                while (iterator.hasNext()) {
                    // Paths left in the list no longer exist on storage
                    mLocalFileManager.deleteMediaFile("_data = \"" + ((String)iterator.next()).replace("\"", "\"\"") + "\"");
                    mHasChanged = true;
                }
                LOG.d(TAG, "scanFile mHasChanged = " + mHasChanged);
                // Broadcasts only when a record changed, then resets the flag.
                if(mHasChanged) {
                    Intent intent = new Intent(ACTION_LOCAL_SCAN_FINISH);
                    sendBroadcast(intent);
                    mHasChanged = false;
                }
                LOG.d(TAG, "scanFile FINISH = ");
            }
        }
        
        private void scanMediaFiles(File filePath, HashMap<String, Long> filelist) {
            if(mLocalFileManager != null && (filePath == null || filePath.exists())) {
                LOG.d(TAG, "SCAN dir = " + filePath);
                // The filter keeps directories unless isIgnoreScanFolder rejects them, and keeps
                // files whose names don't start with '.' and have a known MIME type; hidden and
                // unknown files are skipped.
                File[] files = filePath.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        if(file.isDirectory()) {
                            if(LocalFileManager.isIgnoreScanFolder(file)) {
                                return false;
                            }
                        } else {
                            String filename = file.getName();
                            if(!filename.startsWith(".")) {
                                if(LocalFileManager.getFileMimeType(filename) != null) {
                                    return true;
                                }
                            }
                            return false;
                        }
                        return true;
                    }
                });
                
                if (files != null) {
    
                    long lastModifyTime;
                    String mime = null;
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            // Recurses depth-first with the same map, so matches in subfolders are
                            // removed from it too.
                            scanMediaFiles(files[i], filelist);
                        } else {
                            mime = LocalFileManager.getFileMimeType(files[i].getName());
                            if(null != mime) {
                                LOG.d(TAG, "SCAN filePath = " + files[i].getAbsolutePath());

                                // A path not stored yet is inserted with the MIME type found from
                                // its name.
                                if (filelist == null || !filelist.containsKey(files[i].getAbsolutePath())) {
                                    mHasChanged = true;
                                    mLocalFileManager.insertMediaFile(files[i], mime);
                                } else {
                                    if((filelist != null) && filelist.containsKey(files[i].getAbsolutePath())) {
                                        lastModifyTime = ((Long) filelist.get(files[i].getAbsolutePath()));
                                        // The stored time is in seconds and File.lastModified() in
                                        // milliseconds, so 5000 ms compares as 5; a differing
                                        // value triggers an update.
                                        if(lastModifyTime != files[i].lastModified() / 1000) {
                                            mHasChanged = true;
                                            mLocalFileManager.updateMediaFile(files[i]);
                                        }
                                        // Removed whether or not the file changed, marking the
                                        // path as still present so checkFilechange keeps its
                                        // record.
                                        filelist.remove(files[i].getAbsolutePath());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, and
     * it runs the debounced scan request there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
    		switch(msg.what) {
    		case MESSAGE_MEDIA_DATABASE_CHANGE:
    			startScan();
    			break;
    		}
        }
    };
    
}
