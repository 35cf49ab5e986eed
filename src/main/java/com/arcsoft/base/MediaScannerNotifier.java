/*
 * Asks the media scanner to scan one file and reports the result through a ScanCompletedAction
 * callback. The constructor connects, and once the connection is up the stored path and MIME type
 * are scanned. When the scan completes, the returned path and URI are saved, a message is posted
 * to a Handler, and the connection is closed. The Handler then calls the action with the saved
 * values.
 */
package com.arcsoft.base;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

public class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
	private Context mContext = null;
	private MediaScannerConnection mConnection = null;
	private String mPath = null;
	private String mMimeType = null;
	private ScanCompletedAction mAction = null;
	private Uri mUri = null;
	private Handler mHandler = null;
	
	public MediaScannerNotifier(Context context, String path, 
			String mimeType, ScanCompletedAction action) { 
		mContext = context; 
		mPath = path; 
		mMimeType = mimeType; 
		mConnection = new MediaScannerConnection(context, this); 
		mConnection.connect(); 
		
		mAction = action;

		// A Handler built with no arguments binds to the looper of the thread running the
		// constructor, so Action runs there rather than on the scanner's callback thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mAction != null)
				{
					mAction.Action(mPath, mUri);
				}
				super.handleMessage(msg);
			}
		};
	} 
	
	@Override
	public void onMediaScannerConnected() { 
		mConnection.scanFile(mPath, mMimeType); 
	} 
	
	@Override
	public void onScanCompleted(String path, Uri uri) { 
		try { 
			mPath = path;
			mUri = uri;
			
			// run the action on the handler's thread
			mHandler.sendEmptyMessage(0);
		} finally { 
			// Disconnecting in finally closes the connection even if posting the message fails.
			mConnection.disconnect(); 
			mContext = null; 
		} 
	}
	
	public Uri getUri() { return mUri; }
	
	/**
	 * An interface to call function after media scanning completed
	 */
	public interface ScanCompletedAction {
		/**
		 * @param path
		 * @param uri
		 */
		public void Action(String path, Uri uri);
	}
}
