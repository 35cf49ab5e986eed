/*
 * Keeps a cache of media lists built from media-store query cursors. It is keyed first by display
 * mode (0 file, 1 photo, 2 audio, 3 video) and then by a folder key. Callers read the cache
 * through the getters; when a getter with isQuery finds nothing, it calls startQuery. The cursor
 * arrives in mListener, is turned into grouped lists on a worker thread, and comes back as a
 * Handler message that stores the result and notifies the DataCallback. Broadcast listeners drop
 * cached modes when media changes, but only while no callback is set. The shared map is locked
 * only around puts, removes and one lookup.
 */
package com.arcsoft.hitachi.activity.logic;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.entity.FolderInfo;
import com.arcsoft.hitachi.activity.event.ReceiverHelper;
import com.arcsoft.hitachi.activity.manager.MediaDataManager;
import com.arcsoft.hitachi.activity.manager.MediaDataManager.MEDIA_TYPE;
import com.arcsoft.hitachi.activity.manager.MediaDataManager.MediaManagerListener;
import com.arcsoft.hrme.entity.IXMediaInfo;
import com.arcsoft.hrme.mock.MusicInfo;
import com.arcsoft.hrme.mock.PhotoInfo;
import com.arcsoft.hrme.mock.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class MainDataManager {
	
	private static final String  TAG = "MainDataManager";
	/**
	 * Set once by init; getInstance returns null before that.
	 */
	private static MainDataManager mInstance;
	/**
	 * Display mode to folder-key map. A photo entry has one key per parent directory path; the
	 * other modes use a single FODLER_* key. A mode with no entry was never loaded or has been
	 * cleared.
	 */
	private HashMap<Integer, HashMap<String, ArrayList<IXMediaInfo>>> mDataList = new HashMap<Integer, HashMap<String,ArrayList<IXMediaInfo>>>();
	/**
	 * Display mode to query type; getDisplayMode is the inverse.
	 */
	private HashMap<Integer, MEDIA_TYPE> mMeidaTypeMap = new HashMap<Integer, MEDIA_TYPE>();
	/**
	 * Type of the latest startQuery; mListener drops cursors of any other type.
	 */
	private MEDIA_TYPE mQueryMediaType = MEDIA_TYPE.NONE;
	private DataCallback mDataCallback;
	private ReceiverHelper mReceiverHelper;
	private MediaDataManager mMediaDataManager;
	public static final String FODLER_DOCUMENT = "FODLER_DOCUMENT";
	public static final String FODLER_VIDEO = "FODLER_VIDEO";
	public static final String FODLER_AUDIO = "FODLER_AUDIO";
	
	private static final int MESSAGE_GET_MEDIA_FINISH = 0;
	
	/** 扫描广播接收监听器 */
	private ReceiverHelper.ScanListener mScanListener = new ReceiverHelper.ScanListener()
	{
		@Override
		public void onSystemMediaScaned()
		{
			// The cache is dropped only while no screen callback is set; a system scan or an
			// unmount drops all four modes.
			if (mDataCallback == null) {
				clearMediaCache();
			} 
		}

		@Override
		public void onLocalMediaScaned()
		{
			if (mDataCallback == null) {
				// A local scan invalidates only the document mode (0).
				clearCache(0);
			}
		}
		
		@Override
		public void onSdcardUnMounted() {
			if (mDataCallback == null) {
				clearMediaCache();
			}
		}
	};
	
	/**
	 * Each change drops only its own mode (video 3, photo 1, file 0, audio 2), and again only
	 * while mDataCallback is null.
	 */
	private ReceiverHelper.MediaChangeListener mChangeListener = new ReceiverHelper.MediaChangeListener() {
		
		@Override
		public void onVideoChanged() {
			if (mDataCallback == null) {
				clearCache(3);
			} 
		}
		
		@Override
		public void onPhotoChanged() {
			if (mDataCallback == null) {
				clearCache(1);
			}
		}
		
		@Override
		public void onFileChanged() {
			if (mDataCallback == null) {
				clearCache(0);
			} 
		}
		
		@Override
		public void onAudioChanged() {
			if (mDataCallback == null) {
				clearCache(2);
			} 
		}
	};

	private MediaManagerListener mListener = new MediaManagerListener() {
		
		@Override
		public void onQueryFinish(MEDIA_TYPE mediaType, Cursor cursor) {
			// Stale results, whose type no longer matches the latest startQuery, are not parsed,
			// and their cursor is closed here. A null cursor for the current type notifies the
			// callback at once and leaves the cache untouched.
			if (mediaType == mQueryMediaType) {
				if (cursor != null) {
					LOG.d(TAG, "cursor.getCount() = " + cursor.getCount());
					// Parsing runs off this thread at maximum priority; the worker closes the
					// cursor when it is done.
					AsyncThread asyncThread = new AsyncThread(mediaType, cursor);
					asyncThread.setPriority(Thread.MAX_PRIORITY);
					asyncThread.start();
				} else {
					LOG.e(TAG, "cursor == null");
					if (mDataCallback != null) {
						mDataCallback.onDataQueryFinish(getDisplayMode(mediaType));
					}
				}
			} else if (cursor != null) {
				cursor.close();
			}
		}
	};
	
	/**
	 * Turns one query cursor into a folder-key map and posts it to mHandler. It never writes
	 * mDataList itself, so the cache is only updated on the handler's thread.
	 */
	private class AsyncThread extends Thread {
		
		private MEDIA_TYPE mediaType = MEDIA_TYPE.NONE; 
		private Cursor cursor = null;
		
		public AsyncThread(MEDIA_TYPE mediaType, Cursor cursor) {
			this.mediaType = mediaType;
			this.cursor = cursor;
		}
		
		@Override
		public void run() {
			HashMap<String, ArrayList<IXMediaInfo>> floderList = new HashMap<String, ArrayList<IXMediaInfo>>();
			// Used as a set of paths already taken, so a path seen twice, in the cursor or in
			// dataList, is kept once.
			HashMap<String, String> pathList = new HashMap<String, String>();
			// Stays true until dataList has been merged into the document list, so that merge runs
			// at most once per run.
			boolean ret = true;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Walks by index; getXMediaInfo positions the cursor with moveToPosition(i)
					// for each row.
					for (int i = 0; i < cursor.getCount(); i++) {
						
						// For file queries, the static dataList is merged ahead of the cursor
						// rows. If a document cache already exists, the result is dataList itself
						// and the cursor is not read further. Otherwise the dataList items whose
						// files exist are added first, deduplicated by path. Example: dataList [a,
						// b] with b missing on disk and cursor rows [a, c] gives [a, c].
						if (mediaType == MEDIA_TYPE.FILE) {
							if (ret) {
								if (mDataList != null && dataList != null)  {
									boolean hasFileCache;
									synchronized (mDataList) {
										hasFileCache = mDataList.get(0) != null;
									}
									if (hasFileCache) {
										floderList.put(FODLER_DOCUMENT, dataList);
										break;
									} else {
										if (dataList != null && dataList.size() > 0) {
											for (IXMediaInfo mediaInfo : dataList) {
												File file = new File(mediaInfo.getPath());
												if (!file.exists()) {
													continue;
												}
												if (!pathList.containsKey(mediaInfo.getPath()))
												{
													pathList.put(mediaInfo.getPath(), mediaInfo.getPath());
												} else {
													continue;
												}
												if (!floderList.containsKey(FODLER_DOCUMENT)) {
													ArrayList<IXMediaInfo> fileList = new ArrayList<IXMediaInfo>();
													fileList.add(mediaInfo);
													floderList.put(FODLER_DOCUMENT, fileList);
												} else {
													floderList.get(FODLER_DOCUMENT).add(mediaInfo);
												}
											}
											ret = false;
										}
									}
								}
							}
							
						}
						// The item's class follows the row's MIME type, but the bucket below
						// follows the queried type; a null result (unmatched type) is skipped.
						IXMediaInfo mediaInfo = getXMediaInfo(cursor, i);
						if (mediaInfo != null) {
							
							File file = new File(mediaInfo.getPath());
							// Rows whose file no longer exists on disk are dropped.
							if (!file.exists()) {
								continue;
							}
							
							if (!pathList.containsKey(mediaInfo.getPath()))
							{
								pathList.put(mediaInfo.getPath(), mediaInfo.getPath());
							} else {
								continue;
							}
							// Photos are grouped by parent directory path, so each photo folder
							// becomes its own key. Every list is created holding its first item,
							// so lists built here are never empty.
							if (mediaType == MEDIA_TYPE.PHOTO) {
								File folder = file.getParentFile();
								if (!floderList.containsKey(folder.getPath())) {
									ArrayList<IXMediaInfo> fileList = new ArrayList<IXMediaInfo>();
									fileList.add(mediaInfo);
									floderList.put(folder.getPath(), fileList);
								} else {
									ArrayList<IXMediaInfo> fileList = floderList.get(folder.getPath());
									fileList.add(mediaInfo);
								}
							} else if (mediaType == MEDIA_TYPE.FILE) {
								if (!floderList.containsKey(FODLER_DOCUMENT)) {
									ArrayList<IXMediaInfo> fileList = new ArrayList<IXMediaInfo>();
									fileList.add(mediaInfo);
									floderList.put(FODLER_DOCUMENT, fileList);
								} else {
									ArrayList<IXMediaInfo> fileList = floderList.get(FODLER_DOCUMENT);
									fileList.add(mediaInfo);
								}
							} else if (mediaType == MEDIA_TYPE.VIDEO) {
								if (!floderList.containsKey(FODLER_VIDEO)) {
									ArrayList<IXMediaInfo> fileList = new ArrayList<IXMediaInfo>();
									fileList.add(mediaInfo);
									floderList.put(FODLER_VIDEO, fileList);
								} else {
									ArrayList<IXMediaInfo> fileList = floderList.get(FODLER_VIDEO);
									fileList.add(mediaInfo);
								}
							} else if (mediaType == MEDIA_TYPE.AUDIO) {
								if (!floderList.containsKey(FODLER_AUDIO)) {
									ArrayList<IXMediaInfo> fileList = new ArrayList<IXMediaInfo>();
									fileList.add(mediaInfo);
									floderList.put(FODLER_AUDIO, fileList);
								} else {
									ArrayList<IXMediaInfo> fileList = floderList.get(FODLER_AUDIO);
									fileList.add(mediaInfo);
								}
							}
						}
						
					}
				} 
				cursor.close();
				LOG.d(TAG, "==getXMediaInfo end 1= ");
			}
			if (pathList != null) {
				pathList.clear();
			}
			// The result goes back by message, so cacheFolderMedia and the callback run on the
			// thread that owns mHandler. arg1 carries the display mode; for example, VIDEO gives
			// 3.
			Message message = new Message();
			message.what = MESSAGE_GET_MEDIA_FINISH;
			message.arg1 = getDisplayMode(mediaType);
			message.obj = floderList;
			mHandler.sendMessage(message);
		}
	
	};
	
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the manager, that is, the thread calling init.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case MESSAGE_GET_MEDIA_FINISH:
					int mode = msg.arg1;
					HashMap<String, ArrayList<IXMediaInfo>> floderList = (HashMap<String, ArrayList<IXMediaInfo>>) msg.obj;
					// The cache is stored before notifying, so getters called from the callback
					// already see the new data.
					cacheFolderMedia(mode, floderList);
					if (mDataCallback != null) {
						mDataCallback.onDataQueryFinish(mode);
					}
					break;
				default:
					break;
			}
		};
	};

	public interface DataCallback {
        
        public void onDataQueryFinish(int mode);

    }
	
	/**
	 * Registers both broadcast receivers; release clears only the callback and leaves them
	 * registered.
	 */
	private MainDataManager(Context context, DataCallback dataCallback) {
		mMediaDataManager = new MediaDataManager(context, mListener);
		mDataCallback = dataCallback;
		mMeidaTypeMap.put(0, MEDIA_TYPE.FILE);
		mMeidaTypeMap.put(1, MEDIA_TYPE.PHOTO);
		mMeidaTypeMap.put(3, MEDIA_TYPE.VIDEO);
		mMeidaTypeMap.put(2, MEDIA_TYPE.AUDIO);
		mReceiverHelper = new ReceiverHelper(context);
		mReceiverHelper.registerScanReceiver(mScanListener);
		mReceiverHelper.registerMediaChangeReceiver(mChangeListener);
		
	}
	
	/**
	 * Creates the singleton once with no callback; later calls are ignored whatever context they
	 * pass. The check-then-create is not synchronized.
	 */
	public static void init(Context context) {
		if (mInstance == null) {
			mInstance = new MainDataManager(context, null);
		}
	}
	
	public static MainDataManager getInstance() {
		return mInstance;
	}
	
	public void setDataCallback(DataCallback dataCallback) {
		mDataCallback = dataCallback;
	}
	
	/**
	 * Example: AUDIO gives 2; NONE or any unmapped type gives -1.
	 */
	private int getDisplayMode(MEDIA_TYPE mediaType) {
		if (mediaType == MEDIA_TYPE.FILE) {
			return 0;
		} else if (mediaType == MEDIA_TYPE.PHOTO) {
			return 1;
		} else if (mediaType == MEDIA_TYPE.VIDEO) {
			return 3;
		} else if (mediaType == MEDIA_TYPE.AUDIO) {
			return 2;
		}
		return -1;
	}
	
	/**
	 * Once the callback is cleared, cache-clearing broadcasts take effect again, and finished
	 * queries still fill the cache but notify no one.
	 */
	public void release() {
		mDataCallback = null;
	}
	
	/**
	 * A mode without a mapping, such as 4, sets mQueryMediaType to null and passes that on. A new
	 * query also makes an earlier one of a different type be discarded when it arrives.
	 */
	public void startQuery(int displayMode) {
		if (mMediaDataManager != null) {
			mQueryMediaType = mMeidaTypeMap.get(displayMode);
			mMediaDataManager.startQuery(mQueryMediaType);
		}
	}
	
	/**
	 * Returns cached folders. With isQuery and nothing cached, it starts a query and returns null,
	 * and the data arrives later through onDataQueryFinish. getFolderList never returns null, so
	 * in practice only an empty result triggers the query.
	 */
	public ArrayList<FolderInfo> getFolderDataWithQuery(int displayMode, boolean isQuery) {
		ArrayList<FolderInfo> retList = getFolderList(displayMode);
		if (isQuery && (retList == null || retList.size() == 0)) {
			startQuery(displayMode);
			retList = null;
		}
		return retList;
	}
	
	/**
	 * Same contract as getFolderDataWithQuery, for the flat list. Here getMediaListAll can return
	 * null as well as an empty list, and either one starts the query when isQuery is set.
	 */
	public ArrayList<IXMediaInfo> getFileDataWithQuery(int displayMode, boolean isQuery) {
		LOG.d(TAG, "getFileDataWithQuery");
		ArrayList<IXMediaInfo> retList = getMediaListAll(displayMode);
		if (isQuery && (retList == null || retList.size() == 0)) {
			startQuery(displayMode);
			retList = null;
		}
		return retList;
	}
	
	/**
	 * Replaces the whole entry for the mode, so lists cached earlier for it are no longer
	 * reachable through the getters.
	 */
	private void cacheFolderMedia(int displayMode, HashMap<String, ArrayList<IXMediaInfo>> floderList) {
		if (mDataList != null) {
			if (mDataList.get(displayMode) != null) {
				ArrayList<IXMediaInfo> oldList = mDataList.get(displayMode).get(FODLER_DOCUMENT);
				if (displayMode == 0 && oldList != null && dataList != null && floderList.get(FODLER_DOCUMENT) == dataList) {
					oldList.clear();
				}
			} 
			synchronized (mDataList) {
				mDataList.put(displayMode, floderList);
			}
		}
		LOG.d(TAG, "cacheFolderMedia  floderList size = " + floderList.size());
	}

	/**
	 * Builds one FolderInfo per key, taking the first item as the thumbnail, then sorts with
	 * MainApp.SortFoldByName. A sort failure is logged and the unsorted list is returned. Example:
	 * {/a: [x, y], /b: [z]} gives /a (count 2, thumb x) and /b (count 1, thumb z). An uncached
	 * mode gives an empty list.
	 */
	public ArrayList<FolderInfo> getFolderList(int mode) {
		ArrayList<FolderInfo> retList = new ArrayList<FolderInfo>();
		if (mDataList.get(mode) != null) {
			HashMap<String, ArrayList<IXMediaInfo>> floderList =  mDataList.get(mode);
			Iterator<String> iter=floderList.keySet().iterator();
			while (iter.hasNext()) {
				FolderInfo folderInfo = new FolderInfo();
				folderInfo.folderPath = iter.next();
				folderInfo.fileCount = floderList.get(folderInfo.folderPath).size();
				folderInfo.thumbPath = floderList.get(folderInfo.folderPath).get(0).getPath();
				folderInfo.thumbMediaId = floderList.get(folderInfo.folderPath).get(0).getDBId();
				retList.add(folderInfo);
			}
			try {
				Collections.sort(retList, new MainApp.SortFoldByName());
			} catch (Exception e) {
				e.printStackTrace();
				LOG.d(TAG, "SortByTime Exception + " + e.getMessage());
			}
		} 
		return retList;
		
	}
	
	/**
	 * Returns the cached list object itself, so a caller's edits change the cache; an uncached
	 * mode or unknown folder gives a new empty list.
	 */
	public ArrayList<IXMediaInfo> getMediaList(int mode, String floderPath) {
		ArrayList<IXMediaInfo> retList = new ArrayList<IXMediaInfo>();
		if (mDataList.get(mode) != null && mDataList.get(mode).containsKey(floderPath)) {
			retList = mDataList.get(mode).get(floderPath);
		} 
        
        return retList;
	}
	
	/**
	 * Photos (mode 1) are concatenated from all folders into a new list, in HashMap key order.
	 * Other modes return the cached list itself, or null when the key is missing. An uncached mode
	 * gives an empty list.
	 */
	public ArrayList<IXMediaInfo> getMediaListAll(int mode) {
		LOG.d(TAG, "getMediaListAll start");
		ArrayList<IXMediaInfo> retList = new ArrayList<IXMediaInfo>();
		if (mDataList.get(mode) != null) {
			HashMap<String, ArrayList<IXMediaInfo>> floderList =  mDataList.get(mode);
			if (mode == 1) {
				Iterator<String> iter=floderList.keySet().iterator();
				while (iter.hasNext()) {
					retList.addAll(floderList.get(iter.next()));
				}
			} else {
				if (mode == 0)
					retList = floderList.get(FODLER_DOCUMENT);
				else if (mode == 3)
					retList = floderList.get(FODLER_VIDEO);
				else if (mode == 2)
					retList = floderList.get(FODLER_AUDIO);
			}
		} 
		LOG.d(TAG, "getMediaListAll end");
		return retList;
	}
	
	/**
	 * Drops every mode, so the next getter with isQuery starts a fresh query.
	 */
	public void clearMediaCache() {
		clearCache(0);
		clearCache(1);
		clearCache(3);
		clearCache(2);
	}
	
	public void clearCache(int mode) {
		if (mDataList != null && mDataList.get(mode) != null) {
			synchronized (mDataList) {
				mDataList.remove(mode);
			}
		}
	}
	
	/**
	 * Wraps the row at childPosition in a one-item list, or returns an empty list when the row
	 * yields nothing.
	 */
	public static ArrayList<IXMediaInfo> getMediaInfo(Cursor cursor,
			int childPosition) {
		ArrayList<IXMediaInfo> photoList = new ArrayList<IXMediaInfo>();
		IXMediaInfo mediaInfo = getXMediaInfo(cursor, childPosition);
		if (mediaInfo != null) {
			photoList.add(mediaInfo);
		}
		
		return photoList;
	}
	
	/**
	 * Returns null for a null cursor, an out-of-range position or an unmatched MIME type. The MIME
	 * column is looked up by the Images column name for every type.
	 */
	public static IXMediaInfo getXMediaInfo(Cursor cursor, int position) {
		if (cursor == null) {
			return null;
		}
		
		if (cursor.moveToPosition(position)) {
			IXMediaInfo mediaInfo;
			String mimeType = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE));
			MEDIA_TYPE mediaType = MediaDataManager.getMediaType(mimeType);
			if (mediaType == MEDIA_TYPE.PHOTO) {
				mediaInfo = formatPhotoInfo(cursor);
				return mediaInfo;
			} else if (mediaType == MEDIA_TYPE.VIDEO) {
				mediaInfo = formatVideoInfo(cursor);
				return mediaInfo;
			} else if (mediaType == MEDIA_TYPE.FILE) {
				mediaInfo = formatFileInfo(cursor);
				return mediaInfo;
			} else if (mediaType == MEDIA_TYPE.AUDIO) {
				mediaInfo = formatAudioInfo(cursor);
				return mediaInfo;
			}
		}
		return null;
	}
	
	public static IXMediaInfo formatPhotoInfo(Cursor cursor) {
		PhotoInfo info = new PhotoInfo();
	
		info.setDBId(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID)));
		info.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE)));
		info.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
		info.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE)));
		info.setMimetype(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE)));
		info.setThumbPath(info.getPath());
		info.setProfile(info.getMimeType());
		File file = new File(info.getPath());
		// Replaces the TITLE read above with the file name from the path; the thumbnail is the
		// image's own path.
		info.setName(file.getName());
		
		return info;
	}
	
	public static IXMediaInfo formatVideoInfo(Cursor cursor) {
		VideoInfo info = new VideoInfo();
		// Rows with a "local" column are read with Files column names and the literal "size"
		// column; they get duration 0 and no DB id. Other rows use the Video columns, including
		// duration and _ID.
		if (cursor.getColumnIndex("local") == -1) {
			info.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE)));
			info.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)));
			info.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE)));
			info.setMimetype(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE)));
			info.setDBId(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID)));
			info.setDuration(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)));
		} else {
			
			info.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE)));
			info.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
			info.setSize(cursor.getLong(cursor.getColumnIndex("size")));
			info.setMimetype(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)));
			info.setDuration(0L);
		}
		info.setThumbPath(info.getPath());
		info.setProfile(info.getMimeType());
		File file = new File(info.getPath());
		info.setName(file.getName());
		return info;
	}
	
	public static IXMediaInfo formatFileInfo(Cursor cursor) {
		// Document rows reuse PhotoInfo as the holder. Unlike photos, no DB id is read and the
		// TITLE column stays as the name.
		PhotoInfo info = new PhotoInfo();
	
		info.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE)));
		info.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
		info.setSize(cursor.getLong(cursor.getColumnIndex("size")));
		info.setMimetype(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE)));
		info.setThumbPath(info.getPath());
		info.setProfile(info.getMimeType());
		return info;
	}
	
	public static IXMediaInfo formatAudioInfo(Cursor cur) {
		MusicInfo musicInfo = new MusicInfo();
		
		musicInfo.setName(cur.getString(cur.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)));
		musicInfo.setPath(cur.getString(cur.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)));
		musicInfo.setSize(cur.getLong(cur.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE)));
		musicInfo.setMimetype(cur.getString(cur.getColumnIndex(MediaStore.Audio.AudioColumns.MIME_TYPE)));
		musicInfo.setDuration(cur.getInt(cur.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION)));
		musicInfo.setAlbum(cur.getString(cur.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM)));
        musicInfo.setArtist(cur.getString(cur.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)));
        musicInfo.setAlbumId(cur.getInt(cur.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID)));
        // The _ID column goes into the song id, not the DB id; the thumbnail is the audio file's
        // own path.
        musicInfo.setSongId(cur.getInt(cur.getColumnIndex(MediaStore.Audio.AudioColumns._ID)));
        musicInfo.setThumbPath(musicInfo.getPath());
        musicInfo.setProfile(musicInfo.getMimeType());
		return musicInfo;
	}
	
	/**
	 * Extra document entries, shared by every instance. AsyncThread merges them into file queries,
	 * and cacheFolderMedia compares against this list by reference.
	 */
	private static ArrayList<IXMediaInfo> dataList;
	
	/**
	 * Only stores the reference; it takes effect on the next file query and leaves the current
	 * cache unchanged.
	 */
	public void updateDataList(ArrayList<IXMediaInfo> dataList) {
		MainDataManager.dataList = dataList;
	}
	
}
