package com.arcsoft.hitachi.activity.common;

import android.os.FileObserver;
import android.os.Handler;
import android.webkit.MimeTypeMap;

import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.activity.manager.MediaDataManager;
import com.arcsoft.hitachi.provider.LocalFileManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Watches a folder and every folder below it (FileObserver alone sees one folder). Folders
 * created later are watched too. When a media file is deleted, the handler set by setHandler
 * gets message 18 with arg1 0 document, 1 audio, 2 image or 3 video and obj the file's path.
 */
public class RecursiveFileObserver extends FileObserver {

	private static final String TAG = "RecursiveFileObserver";

	public static final int MSG_FILE_DELETED = 18;

	private final String mPath;

	private final int mMask;

	private final Map<String, SingleFileObserver> mObservers = new HashMap<String, SingleFileObserver>();

	private volatile Handler mHandler;

	public RecursiveFileObserver(String path, int mask) {
		super(path, mask);
		mPath = path;
		// CREATE is always watched so that new folders can be followed.
		mMask = mask | FileObserver.CREATE;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void removeRecursiveHanlder() {
		mHandler = null;
	}

	/**
	 * Walks the tree once; hidden folders and app data folders are skipped, as the file scan
	 * skips them.
	 */
	@Override
	public void startWatching() {
		stopWatching();
		Stack<String> stack = new Stack<String>();
		stack.push(mPath);
		while (!stack.isEmpty()) {
			String parent = stack.pop();
			watch(parent);
			File[] files = new File(parent).listFiles();
			if (files == null) {
				continue;
			}
			for (File file : files) {
				if (file.isDirectory() && !LocalFileManager.isIgnoreScanFolder(file)) {
					stack.push(file.getPath());
				}
			}
		}
	}

	@Override
	public synchronized void stopWatching() {
		for (SingleFileObserver observer : mObservers.values()) {
			observer.stopWatching();
		}
		mObservers.clear();
	}

	private synchronized void watch(String path) {
		if (!mObservers.containsKey(path)) {
			SingleFileObserver observer = new SingleFileObserver(path, mMask);
			observer.startWatching();
			mObservers.put(path, observer);
		}
	}

	private synchronized boolean unwatch(String path) {
		SingleFileObserver observer = mObservers.remove(path);
		if (observer != null) {
			observer.stopWatching();
		}
		return observer != null;
	}

	@Override
	public void onEvent(int event, String path) {
		switch (event & FileObserver.ALL_EVENTS) {
		case FileObserver.CREATE:
			File file = new File(path);
			if (file.isDirectory() && !LocalFileManager.isIgnoreScanFolder(file)) {
				watch(path);
			}
			break;
		case FileObserver.DELETE:
			// A deleted folder only loses its watcher; its files were reported one by one.
			if (!unwatch(path)) {
				onFileDeleted(path);
			}
			break;
		default:
			break;
		}
	}

	private void onFileDeleted(String path) {
		int kind = getFileKind(path);
		Handler handler = mHandler;
		LOG.d(TAG, "onFileDeleted " + path + " kind " + kind);
		if (kind >= 0 && handler != null) {
			handler.obtainMessage(MSG_FILE_DELETED, kind, 0, path).sendToTarget();
		}
	}

	/**
	 * 0 document, 1 audio, 2 image, 3 video, or -1 for any other file; judged from the name,
	 * since the file is gone.
	 */
	private static int getFileKind(String path) {
		if (LocalFileManager.getFileMimeType(path) != null) {
			return 0;
		}
		String name = new File(path).getName();
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		switch (MediaDataManager.getMediaType(mimeType)) {
		case AUDIO:
			return 1;
		case PHOTO:
			return 2;
		case VIDEO:
			return 3;
		default:
			return -1;
		}
	}

	/**
	 * Watches one folder and passes its events on with the full path.
	 */
	private class SingleFileObserver extends FileObserver {

		private final String mFolder;

		SingleFileObserver(String folder, int mask) {
			super(folder, mask);
			mFolder = folder;
		}

		@Override
		public void onEvent(int event, String path) {
			if (path != null) {
				RecursiveFileObserver.this.onEvent(event, mFolder + File.separator + path);
			}
		}
	}
}
