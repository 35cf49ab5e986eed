/*
 * Loads thumbnails for list or grid rows off the UI thread and delivers them back through a
 * Handler. Each request first checks a bitmap cache keyed by path. On a miss it shows the default
 * image, queues a LoadTask keyed by row position, and wakes the single background
 * LoadBitmapThread. That thread scans positions from mStartRow to mEndRow and decodes one task at
 * a time by its operation code. It then posts the task to mHandler, which caches the bitmap under
 * its path and calls the BitmapCallback; setVisibleRows steers which queued rows load, and release
 * stops the thread and drops the handler and callback.
 */
package com.arcsoft.hitachi.activity.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.util.Log;
import android.widget.ImageView;

import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.common.BitmapFunction;
import com.arcsoft.hitachi.activity.common.bitmap.BitmapCacheManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BitmapManager {
	
	private static final String TAG = "BitmapManager";
	/**
	 * Passed as both width and height to toShapeBitmap, and used as the size above which video and
	 * music bitmaps are reshaped.
	 */
	private static final int VIDEO_THUMBNAIL_WIDTH = 150;
	private static final int VIDEO_ROUND_CORNER = 28;
	
	/**
	 * Operation codes stored in LoadTask.operation and switched on by the loader; a task whose
	 * code has no case there is removed from the queue and never answered.
	 */
	public static final int OPREATION_LOAD_PHOTO = 0;
	public static final int OPREATION_LOAD_PHOTO_ROUND = 1;
	public static final int OPREATION_LOAD_PHOTO_FOLDER = 2;
	public static final int OPREATION_LOAD_VIDEO = 5;
	public static final int OPREATION_LOAD_MUSIC = 6;
	public static final int OPREATION_LOAD_OFFICE_BITMAP = 10;
	
	/**
	 * Pending work keyed by row position and wrapped synchronized because request methods add and
	 * the loader removes on different threads. A new request for a position replaces any task
	 * still waiting there, so for position 5 requested with path A and then path B before loading,
	 * only B loads.
	 */
	private Map<Integer, LoadTask> mLoadBitmapQueue = null;
	private LoadBitmapThread mLoadBitmapThread = null;
	private BitmapCacheManager mBitmapCacheManager = null;
	
	/**
	 * Loader scan state: mProcessRow is the next position checked, walking mStartRow..mEndRow
	 * inclusive and wrapping. mLoadCycle records that one full pass has wrapped. mInit turns true
	 * on the first setVisibleRows, after which a wrap with mLoadCycle already set puts the loader
	 * to sleep.
	 */
	private int mProcessRow = 0;
	private int mStartRow = 0;
	private int mEndRow = 0;
	private boolean mLoadCycle = false;
	private boolean mInit = false;
	private boolean mScroll = false;
	private boolean mNeedRoundCorner = false;
	
	public BitmapManager() {
		mBitmapCacheManager = new BitmapCacheManager(32, BitmapCacheManager.CACHE_TYPE.SOFTREFERENCE);
		mLoadBitmapQueue = Collections.synchronizedMap(new HashMap<Integer, BitmapManager.LoadTask>());
		// The loader starts at once; with an empty queue it goes straight to waiting until a
		// request or setVisibleRows wakes it.
		mLoadBitmapThread = new LoadBitmapThread();
		mLoadBitmapThread.start();
	}
	
	public void setNeedRoundCorner(boolean roundCorner) {
		mNeedRoundCorner = roundCorner;
	}
	
	public void setDecodeHelper() {
	}
	
	public void clearCache() {
		LOG.d(TAG, "clearCache");
		if (mBitmapCacheManager != null) {
			mBitmapCacheManager.clearCache();
		}
	}
	
	public void release() {
		LOG.d(TAG, "release");
		// Setting the stop flag and then waking the loader lets it leave a wait and exit its loop.
		// A decode in progress still finishes, but with mHandler nulled its result is not posted,
		// and messages already queued find the cache and callback null, so they do nothing.
		if (mLoadBitmapThread != null) {
			mLoadBitmapThread.onStop();
			loadNotify();
		}
		mLoadBitmapThread = null;
		mBitmapCallback = null;
		mBitmapCacheManager = null;
		mHandler = null;
	}
	
	private BitmapCallback mBitmapCallback;
	/**
	 * Called on the handler's thread after each finished task; the bitmap may be null. This class
	 * never sets the result on the view itself, so the receiver must apply it.
	 */
	public interface BitmapCallback {
		void bitmapLoaded(Bitmap bitmap, ImageView imageView, String filePath, int position);
	}
	
	public void setBitmapCallback(BitmapCallback bitmapCallback) {
		mBitmapCallback = bitmapCallback;
	}
	
	private LoadTaskHelper mLoadTaskHelper;
	/**
	 * Runs on the loader thread, not the UI thread; its return value becomes the delivered bitmap
	 * for office tasks.
	 */
	public interface LoadTaskHelper {
		Bitmap onDealLoadTask(int position, ImageView imageView);
	}
	
	public void setLoadTaskHelper(LoadTaskHelper loadTaskHelper) {
		mLoadTaskHelper = loadTaskHelper;
	}
	
	/**
	 * A cache hit is shown at once with no task queued; on a miss the default resource stays until
	 * the receiver of the callback replaces it.
	 */
	public void requestPhotoThumbnail(int position, ImageView imageView, String filePath, long mediaId, int defaultRes) {
		if (imageView == null || filePath == null) {
			return;
		}
		Bitmap bitmap = getBitmapFromCache(filePath);
		Log.i("dbid", "" + mediaId);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(defaultRes);
			addLoadBitmapTask(position, imageView, filePath, OPREATION_LOAD_PHOTO, mediaId,
					Images.Thumbnails.MINI_KIND);
		}
	}
	
	/**
	 * Asks for the micro kind and later shapes the result to 150 and, when
	 * setNeedRoundCorner(true), rounds it. The cache is keyed by path only, so a plain thumbnail
	 * cached earlier for the same path is returned here too.
	 */
	public void requestPhotoThumbnailRound(int position, ImageView imageView, String filePath, long mediaId, int defaultRes) {
		if (imageView == null || filePath == null) {
			return;
		}
		Bitmap bitmap = getBitmapFromCache(filePath);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(defaultRes);
			addLoadBitmapTask(position, imageView, filePath, OPREATION_LOAD_PHOTO_ROUND, mediaId,
					Images.Thumbnails.MICRO_KIND);
		}
	}
	
	public void requestPhotoFolderThumbnail(int position, ImageView imageView, String filePath, long mediaId, int defaultRes) {
		if (imageView == null || filePath == null) {
			return;
		}
		Bitmap bitmap = getBitmapFromCache(filePath);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(defaultRes);
			addLoadBitmapTask(position, imageView, filePath, OPREATION_LOAD_PHOTO_FOLDER, mediaId,
					Images.Thumbnails.MINI_KIND);
		}
	}
	
	public void requestVideoThumbnail(int position, ImageView imageView, String filePath, long mediaId, int defaultRes) {
		if (imageView == null || filePath == null) {
			return;
		}
		Bitmap bitmap = getBitmapFromCache(filePath);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(defaultRes);
			addLoadBitmapTask(position, imageView, filePath, OPREATION_LOAD_VIDEO, mediaId,
					Video.Thumbnails.MINI_KIND);
		}
	}
	
	/**
	 * Artwork is fetched by songId and albumId; filePath serves only as the cache key and the
	 * callback argument.
	 */
	public void requestMusicThumbnail(int position, ImageView obj, String filePath, int songId, int albumId, int defaultRes) {
		if (obj == null || filePath == null) {
			return;
		}
		Bitmap bitmap = getBitmapFromCache(filePath);
		if(bitmap != null){
			obj.setImageBitmap(bitmap);
		} else {
			obj.setImageResource(defaultRes);
			addLoadMusicBitmapTask(position, obj, filePath, OPREATION_LOAD_MUSIC, songId, albumId);
		}
	}
	
	/**
	 * The office case ignores mediaId and kind; its bitmap comes from the LoadTaskHelper, so one
	 * must be set for results to be non-null.
	 */
	public void requestOfficeThumbnail(int position, ImageView imageView, String filePath, int defaultRes){
		if (imageView == null || filePath == null) {
			return;
		}
		Bitmap bitmap = getBitmapFromCache(filePath);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(defaultRes);
			addLoadBitmapTask(position, imageView, filePath, OPREATION_LOAD_OFFICE_BITMAP, 0,
					Images.Thumbnails.MICRO_KIND);
		}
	}
	
	/**
	 * A changed range restarts the scan at startRow and clears mLoadCycle, so the new rows get
	 * full passes before the loader sleeps; switching from 0..9 to 10..20 makes row 10 the next
	 * one checked. An identical range changes nothing and sends no wake-up.
	 */
	public void setVisibleRows(int startRow, int endRow) {
		LOG.d(TAG, "setVisibleRows startRow = " + startRow + ", endRow = " + endRow);
		if (!(startRow == mStartRow && endRow == mEndRow)) {
			mStartRow = startRow;
			mProcessRow = mStartRow;
			mEndRow = endRow;
			mLoadCycle = false;
			if (!mInit) {
				mInit = true;
			}
			loadNotify();
		}
	}
	
	public void setScrollState(boolean scroll) {
		mScroll = scroll;
	}
	
	/**
	 * One pending request: its inputs, plus the result bitmap in obj once loaded. The whole task
	 * is the Message payload handed to mHandler.
	 */
	@SuppressWarnings("unused")
	private class LoadTask {
		public Bitmap obj;
		public int operation;
		public int position;
		public String path;
		public ImageView view;
		public int kind;
		public long duration;
		public long mediaId;
		public int songId;
		public int albumId;
	}
	
	/**
	 * The only consumer of mLoadBitmapQueue; obj is the monitor it shares with loadNotify for
	 * sleeping and waking.
	 */
	private class LoadBitmapThread extends Thread {
		private boolean mbStop = false;
		public Object obj = new Object();
		// Guarded by obj. Set by loadNotify, so a wake-up sent while the loader is busy is not lost.
		private boolean mWakeup = false;
		
		@Override
		public void run() {
			// Background priority lets decoding yield CPU to the UI thread.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			while (!mbStop) {
				// An empty queue, or mEndRow still 0 because no range or task has set it, leaves
				// nothing to scan.
				if (mLoadBitmapQueue.isEmpty() || 0 == mEndRow) {
					goToWait();
					continue;
				}
				// Example with rows 3..5 and a task only at 10: rows 3, 4 and 5 are empty, the
				// wrap to 3 sets mLoadCycle, the next wrap waits. The task at 10 stays queued
				// until the range covers it.
				if (!mLoadBitmapQueue.containsKey(mProcessRow)) {
					++mProcessRow;
					if (mProcessRow > mEndRow) {
						mProcessRow = mStartRow;
						if (mLoadCycle) {
							if (mInit) {
								goToWait();
							}
						} else {
							mLoadCycle = true;
						}
					}
					continue;
				}

				// Removing before decoding means a request for this position made during the
				// decode queues a fresh task instead of being lost.
				LoadTask task = mLoadBitmapQueue.remove(mProcessRow);
				mProcessRow++;
				if (mProcessRow > mEndRow) {
					mProcessRow = mStartRow;
				}
				if (task == null) {
					continue;
				}
				
				switch (task.operation) {
					case OPREATION_LOAD_PHOTO:
					case OPREATION_LOAD_PHOTO_ROUND:
					case OPREATION_LOAD_PHOTO_FOLDER:
						LOG.d(TAG, "OPREATION_LOAD_PHOTO postion = " + task.position + ", mediaId = " + task.mediaId + ", path = " + task.path);
						task.obj = BitmapFunction.creatPhotoThumbnail(MainApp.getContext(),
								task.path, task.mediaId, task.kind, true);
						
						// The decoded source is shaped to 150 by 150 and recycled. With
						// mNeedRoundCorner the shaped copy is rounded and then recycled too;
						// otherwise the shaped copy is delivered. A null decode leaves task.obj
						// null.
						if (OPREATION_LOAD_PHOTO_ROUND == task.operation) {
							Bitmap srcBitmap = null;
							if (task.obj != null) {
								srcBitmap = BitmapFunction.toShapeBitmap(task.obj,
										VIDEO_THUMBNAIL_WIDTH, VIDEO_THUMBNAIL_WIDTH, false);
								task.obj.recycle();
								task.obj = null;
							}
							
							if (mNeedRoundCorner) {
								if (srcBitmap != null) {
									task.obj = BitmapFunction.toRoundCorner(srcBitmap, VIDEO_ROUND_CORNER);
									srcBitmap.recycle();
								}
							} else {
							 	task.obj = srcBitmap;
							}
						}
						LOG.d(TAG, "OPREATION_LOAD_PHOTO return bitmap = " + task.obj);
						Message message = new Message();
						message.obj = task;
						if (mHandler != null) {
							sendLoadedMessage(message);
						}
						break;
						
					case OPREATION_LOAD_VIDEO:
						LOG.d(TAG, "LoadBitmapThread OPREATION_LOAD_VIDEO task.path = " + task.path);
						// A freshly queued task has no bitmap, so the thumbnail is built here;
						// getVideoThumbnail already shapes it, so the check below only reshapes
						// results still wider or taller than 150.
						if (task.obj == null) {
							task.obj = getVideoThumbnail(MainApp.getContext(), task.path, task.mediaId);
						}
						
						if (task.obj != null && (task.obj.getWidth() > VIDEO_THUMBNAIL_WIDTH ||
								task.obj.getHeight() > VIDEO_THUMBNAIL_WIDTH)) {
							Bitmap srcBitmap = BitmapFunction.toShapeBitmap(task.obj,
									VIDEO_THUMBNAIL_WIDTH, VIDEO_THUMBNAIL_WIDTH, false);
							if (!task.obj.isRecycled()) {
								task.obj.recycle();
							}
							task.obj = srcBitmap;
						}
						
						if (mNeedRoundCorner && task.obj != null) {
							task.obj = BitmapFunction.toRoundCorner(task.obj, VIDEO_ROUND_CORNER);
							// On a device whose Build.MODEL ends with this suffix, the rounding is
							// applied a second time.
							if (android.os.Build.MODEL != null &&
								android.os.Build.MODEL.endsWith("F-01D") && task.obj != null) {
								task.obj = BitmapFunction.toRoundCorner(task.obj, VIDEO_ROUND_CORNER);
							}
						}
						
						LOG.d(TAG, "LoadBitmapThread OPREATION_LOAD_VIDEO finish task.obj = " + task.obj);
						Message msg = new Message();
						msg.obj = task;
						if (mHandler != null) {
							sendLoadedMessage(msg);
						}
						break;
					case OPREATION_LOAD_MUSIC:
						task.obj = BitmapFunction.getArtwork(MainApp.getContext(), task.songId, task.albumId);

						// Artwork no larger than 150 in either dimension is delivered unchanged.
						if (task.obj != null && (task.obj.getWidth() > VIDEO_THUMBNAIL_WIDTH || 
								task.obj.getHeight() > VIDEO_THUMBNAIL_WIDTH)) {
							Bitmap srcBitmap = BitmapFunction.toShapeBitmap(task.obj,
									VIDEO_THUMBNAIL_WIDTH, VIDEO_THUMBNAIL_WIDTH, false);
							if (!task.obj.isRecycled()) {
								task.obj.recycle();
							}
							task.obj = srcBitmap;
						}
						
						Message msg1 = new Message();
						msg1.obj = task;
						if (mHandler != null) {
							sendLoadedMessage(msg1);
						}
						break;
						
					case OPREATION_LOAD_OFFICE_BITMAP:
						try {
							// The pause runs on the loader thread, so each office task costs at
							// least 100 ms and delays every task behind it.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						// Without a helper, task.obj stays null and the null result is still
						// posted.
						if (mLoadTaskHelper != null) {
							task.obj = mLoadTaskHelper.onDealLoadTask(task.position, task.view);
						}
						
						Message offmessage = new Message();
						offmessage.obj = task;
						if (mHandler != null) {
							sendLoadedMessage(offmessage);
						}
					break;
				}
			}

			LOG.d(TAG, "LoadBitmapThread THREAD quit" + hashCode());
			// With the field cleared, later loadNotify calls skip the monitor.
			mLoadBitmapThread = null;
		}
		
		/**
		 * Checking the flags under obj before waiting covers a loadNotify that ran between the
		 * loader's queue test and this call. The flag is cleared whether or not a wait happened,
		 * and callers re-check the queue after returning.
		 */
		public void goToWait() {
			synchronized (obj) {
				try {
					LOG.d(TAG, "LoadBitmapThread THREAD Wait" + hashCode());
					if (!mbStop && !mWakeup) {
						obj.wait();
					}
					mWakeup = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				LOG.d(TAG, "LoadBitmapThread THREAD Restart" + hashCode());
			}
		}
		
		public void onStop() {
			// Only sets the flag, which the loader reads at the top of its loop or in goToWait, so
			// release also calls loadNotify to end a wait.
			mbStop = true;
		}
	}
	
	/**
	 * The local copy means release nulling mHandler between the check and the send cannot cause a
	 * call on null.
	 */
	private void sendLoadedMessage(Message message) {
		Handler handler = mHandler;
		if (handler != null) {
			handler.sendMessage(message);
		}
	}
	
	/**
	 * After release the cache is null, so this returns null and requests fall through to queueing.
	 */
	private Bitmap getBitmapFromCache(String filePath) {
		Bitmap bitmap = null;
		if (mBitmapCacheManager != null) {
			bitmap = mBitmapCacheManager.getBitmap(filePath);
		}
		return bitmap;
	}
	
	private void addLoadBitmapTask(int position, ImageView imageView, String filePath, int operation,
			long mediaId, int kind) {
		LoadTask loadTask = new LoadTask();
		loadTask.operation = operation;
		loadTask.position = position;
		loadTask.path = filePath;
		loadTask.view = imageView;
		loadTask.kind = kind;
		if (operation == OPREATION_LOAD_VIDEO) {
			loadTask.mediaId = mediaId;
		} else {
			loadTask.mediaId = mediaId;
		}
		
		if (mLoadBitmapQueue != null) {
			mLoadBitmapQueue.put(position, loadTask);
			// Raising mEndRow from 0 to 1 lets the loader pass its empty-range test before
			// setVisibleRows is called; until then it scans only mStartRow..1, positions 0 and 1
			// with the default start.
			if (mEndRow == 0 && mLoadBitmapQueue.size() > 0) {
				mEndRow = 1;
			}
			loadNotify();
		}
	}
	
	/**
	 * Same queuing rule as addLoadBitmapTask, but fills songId and albumId instead of mediaId and
	 * kind.
	 */
	private void addLoadMusicBitmapTask(int position, ImageView imageView, String filePath, 
			int operation, int songId, int albumId) {
		LoadTask loadTask = new LoadTask();
		loadTask.operation = operation;
		loadTask.position = position;
		loadTask.path = filePath;
		loadTask.view = imageView;
		loadTask.songId = songId;
		loadTask.albumId = albumId;
		if (mLoadBitmapQueue != null) {
			mLoadBitmapQueue.put(position, loadTask);
			if (mEndRow == 0 && mLoadBitmapQueue.size() > 0) {
				mEndRow = 1;
			}
			loadNotify();
		}
	}

	/**
	 * Wakes the loader if it is waiting. If it is busy, the flag makes its next wait return at
	 * once, so it scans again and picks up the new work.
	 */
	private void loadNotify() {
		try {
			// A null thread means release has run or the loader has exited, so there is nothing to
			// wake.
			if (mLoadBitmapThread != null) {
				synchronized (mLoadBitmapThread.obj) {
					mLoadBitmapThread.mWakeup = true;
					if (Thread.holdsLock(mLoadBitmapThread.obj)) {
						mLoadBitmapThread.obj.notify();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOG.e(TAG, "loadNotify Exception");
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs BitmapManager, so
	 * results are cached and reported there. The cache write comes before the callback, so a
	 * callback that re-requests the same path gets a cache hit.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			LoadTask loadBitmaTask = (LoadTask) msg.obj;
			if (mBitmapCacheManager != null) {
				mBitmapCacheManager.addToCache(loadBitmaTask.path, loadBitmaTask.obj);
			}
			if (mBitmapCallback != null) {
				mBitmapCallback.bitmapLoaded(loadBitmaTask.obj, loadBitmaTask.view,
						loadBitmaTask.path, loadBitmaTask.position);
			}
		};
	};
	
	/**
	 * Uses BitmapFunction.createVideoThumbnail, not the private method below, then shapes the
	 * frame and recycles it; returns null when no frame was produced.
	 */
	private Bitmap getVideoThumbnail(Context context, String filePath, long dbid) {
		Bitmap bitmap = null;
		Bitmap videoThumbnail = BitmapFunction.createVideoThumbnail(context, filePath, dbid);
		if (videoThumbnail != null) {
			bitmap = BitmapFunction.toShapeBitmap(videoThumbnail,
					VIDEO_THUMBNAIL_WIDTH,VIDEO_THUMBNAIL_WIDTH, false);
			videoThumbnail.recycle();
		}
		
		return bitmap;
	}
	
	/**
	 * Reads a frame with MediaMetadataRetriever on API 10 and later, returning null below it. Any
	 * exception is printed and the current value of bitmap is returned.
	 */
	private Bitmap createVideoThumbnail(Context context, String filePath, long duration) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = null;

		Bitmap srcBitmap = null;
		try {
			if (Build.VERSION.SDK_INT >= 10) {
				retriever = new MediaMetadataRetriever();
				retriever.setDataSource(filePath);
				srcBitmap = retriever.getFrameAtTime();
				if (srcBitmap == null) {
					return bitmap;
				}

				bitmap = BitmapFunction.toShapeBitmap(srcBitmap,
						VIDEO_THUMBNAIL_WIDTH, VIDEO_THUMBNAIL_WIDTH, false);
				if (bitmap == null) {
					return bitmap;
				}
				
				// Frames that are all black or white are replaced by frames from the middle of the video
				boolean isBlackBitmap = BitmapFunction.isBlackOrWhiteBitmap(bitmap);
				if (isBlackBitmap) {
					srcBitmap.recycle();
					bitmap.recycle();
					// getFrameAtTime takes microseconds, so duration must be in microseconds; a
					// 10,000,000 microsecond video is probed at the next sync frame after
					// 5,000,000.
					srcBitmap = retriever.getFrameAtTime(duration / 2,
							MediaMetadataRetriever.OPTION_NEXT_SYNC);
					if (srcBitmap == null) {
						return null;
					}
					
					bitmap = BitmapFunction.toShapeBitmap(srcBitmap,
							VIDEO_THUMBNAIL_WIDTH,VIDEO_THUMBNAIL_WIDTH, false);
					if (bitmap == null) {
						return bitmap;
					}
					
					isBlackBitmap = BitmapFunction.isBlackOrWhiteBitmap(bitmap);
					if (isBlackBitmap) {
						srcBitmap.recycle();
						bitmap.recycle();
						
						// Second fallback takes the sync frame before the midpoint; if that is
						// also black or white the method returns null.
						srcBitmap = retriever.getFrameAtTime(duration / 2,
								MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
						bitmap = BitmapFunction.toShapeBitmap(srcBitmap,
								VIDEO_THUMBNAIL_WIDTH, VIDEO_THUMBNAIL_WIDTH, false);
						if (bitmap != null) {
							isBlackBitmap = BitmapFunction.isBlackOrWhiteBitmap(bitmap);
							if (isBlackBitmap) {
								srcBitmap.recycle();
								bitmap.recycle();
								LOG.d(TAG, "isBlackBitmap = " + isBlackBitmap);
								return null;
							}
						}
						LOG.d(TAG, "isBlackBitmap = " + isBlackBitmap);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The retriever is released on every path, including the early returns. Because
			// srcBitmap is recycled here while the shaped bitmap is returned, the code relies on
			// toShapeBitmap producing a separate bitmap.
			if (retriever != null) {
				try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
			}
			if (srcBitmap != null) {
				srcBitmap.recycle();
			}
		}
		return bitmap;
	}
}
