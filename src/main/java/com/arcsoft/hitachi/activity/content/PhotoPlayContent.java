/*
 * Shows one photo at a time from the shared play list held by PlayStatusHelper, with paging, zoom
 * gestures and a push mode that drives background music on a remote player. Navigation sets the
 * current position, then playPhoto shows a cached large bitmap or schedules MESSAGE_FLIP_EVENT,
 * which asks ExecutorMnanager to load small and large bitmaps. Load callbacks post to the image
 * view, store results in two caches keyed by file path, and display them only if their position is
 * still current. A preference listener updates the remote music when the slideshow music option
 * changes; dispose unregisters it and releases the executor and caches.
 */
package com.arcsoft.hitachi.activity.content;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.activity.common.bitmap.BitmapCacheManager;
import com.arcsoft.hitachi.activity.content.view.ImageViewTouch;
import com.arcsoft.hitachi.activity.manager.CacheHelper;
import com.arcsoft.hitachi.activity.manager.ExecutorMnanager;
import com.arcsoft.hitachi.activity.manager.PhotoGestureManager;
import com.arcsoft.hitachi.activity.manager.PlayStatusHelper;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.activity.manager.socket.GestureController;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hrme.entity.IXMediaInfo;

import java.io.File;

public class PhotoPlayContent extends BasePlayContent {
	/**
	 * Message codes handled by mHandler. FLIP_EVENT loads the bitmap for whatever position is
	 * current when it runs.
	 */
	public static final int MESSAGE_FLIP_EVENT = 0;

	public static final int MESSAGE_FLIP_NEXT = 1;

	public static final int MESSAGE_FLIP_PREV = 2;

	public static final int MESSAGE_VIEW_CAHNGE = 3;
	
	private static final int MESSAGE_SMALL_THUMB_SHOW = 20;

	/**
	 * playPhoto removes any pending FLIP_EVENT before posting a new one with this delay, so rapid
	 * paging loads only the last position reached.
	 */
	public static final int TIMER_FLIP_DELAY = 100;

	public static final int TIMER_VIEW_CAHNGE_DELAY = 0;

	private ImageViewTouch mImageViewTouch;

	private PhotoGestureManager mPhotoGestureManager;

	private ExecutorMnanager mExecutorMnanager;

	/**
	 * Large bitmaps keyed by file path; playPhoto checks it first so a revisited photo appears
	 * without a reload.
	 */
	private BitmapCacheManager mBitmapCache = new BitmapCacheManager(2, BitmapCacheManager.CACHE_TYPE.SOFTREFERENCE);
	
	/**
	 * Small bitmaps keyed by file path, read by MESSAGE_SMALL_THUMB_SHOW with msg.obj as the path.
	 */
	private BitmapCacheManager mSmallBitmapCache = new BitmapCacheManager(2, BitmapCacheManager.CACHE_TYPE.SOFTREFERENCE);
	private static final String TAG = "PhotoPlayContent";

	private ConfigChangeListener mConfigChangeListener;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_FLIP_EVENT:
				final int position=PlayStatusHelper.getInstance().getCurrentPosition();
				IXMediaInfo newMediaPlay = PlayStatusHelper.getInstance().getMediaPlayInfo(position);
				if (newMediaPlay != null && mExecutorMnanager != null) {
					mExecutorMnanager.getPhotoThumb(newMediaPlay,
							position,new ExecutorMnanager.PhotoLoadCallBack() {

								@Override
								public void onSmallBitmapCreate(
										final Bitmap bitmap,
										final String filepath,final int position) {
									if(null!=mImageViewTouch)
									{
										// post moves the cache write and view update onto the
										// view's UI thread.
										mImageViewTouch.post(new Runnable() {
											
											@Override
											public void run() {
												if (null != mSmallBitmapCache) {
													mSmallBitmapCache.addToCache(filepath, bitmap);
												}
												// Guards against stale results: if the user paged
												// from 3 to 4 before photo 3 finished loading, its
												// bitmap is cached but not shown.
												if (position == PlayStatusHelper
														.getInstance()
														.getCurrentPosition()) {
													mImageViewTouch.setImageBitmap(bitmap,true);
												}
											}
										});
									}
								}

								@Override
								public void onLargeBitmapCreate(
										final Bitmap bitmap,
										final String filepath, final int position) {
									if(null!=mImageViewTouch)
									{
										mImageViewTouch.post(new Runnable() {
											@Override
											public void run() {
												if (null != mBitmapCache) {
													mBitmapCache
															.addToCache(filepath, bitmap);
												}

												// Only show the large bitmap if it is still the current photo
												if (position == PlayStatusHelper
														.getInstance()
														.getCurrentPosition()) {
													// A null large bitmap leaves the small one on
													// screen.
													if (null != bitmap) {
														mImageViewTouch
																.setImageBitmap(
																		bitmap, false);
													}
													if (null != mHandler) {

													}
												}
											}
										});
									}
								}

							});
				}
				break;
			case MESSAGE_FLIP_NEXT:

				playNext();
				break;
			case MESSAGE_FLIP_PREV:

				playPrev();
				break;

			case MESSAGE_VIEW_CAHNGE:
				preparePlayToRenderDelay();
				break;
			case MESSAGE_SMALL_THUMB_SHOW:
				if (null != msg.obj && null != mSmallBitmapCache) {
					Bitmap bm = mSmallBitmapCache.getBitmap((String) msg.obj);
					mImageViewTouch.setImageBitmap(bm);
				}
			default:
				break;
			}
		}

	};

	public PhotoPlayContent(Context context) {
		this(context, R.layout.play_photo);
	}

	public PhotoPlayContent(Context context, int layoutResID) {
		super(context, layoutResID);
		init();
	}

	private void init() {

		mImageViewTouch = (ImageViewTouch) findViewById(R.id.photo_view);
		mPhotoGestureManager = new PhotoGestureManager(mImageViewTouch,
				mHandler);

		mExecutorMnanager = new ExecutorMnanager(getContext());

		if (getTitleActionBar() != null) {
			// Drawing on the title bar is enabled only when slideshow mode is off.
			getTitleActionBar().setDrawEnabled(!ConfigInit.getSlideShow());
		}
		mConfigChangeListener = new ConfigChangeListener();
		// Kept in a field because SharedPreferences holds its listeners weakly; dispose
		// unregisters this same instance.
		PreferenceManager.getDefaultSharedPreferences(getContext())
				.registerOnSharedPreferenceChangeListener(mConfigChangeListener);

		setScreenShotView(mImageViewTouch);
		enableDrawOpration();
	}

	@Override
	public Bitmap getViewBitmap() {
		Bitmap bitmap = null;
		try {
			if (null != mImageViewTouch) {
				LOG.d(TAG,"getViewBitmap start");
				Bitmap _bitmap = CacheHelper.convertViewToBitmap(mImageViewTouch);
				RectF mRectF = mImageViewTouch.getImageRectF();
				if (null != mRectF) {
					int x = (int) (mRectF.left);
					int width = (int) (mRectF.right - mRectF.left);
					if (x < 0 || x == 0) {
						x = 0;
						width = _bitmap.getWidth();
					}
					int y = (int) (mRectF.top);
					int height = (int) (mRectF.bottom - mRectF.top);
					if (y < 0 || y == 0) {
						y = 0;
						height = _bitmap.getHeight();
					}
					LOG.d(TAG, "getViewBitmap _bitmap = "
							+ _bitmap.getWidth() + ", " + _bitmap.getHeight());
					LOG.d(TAG, "getViewBitmap _bitmap = " + x + " , " + y
							+ "; " + width + " , " + height);

					// The crop covers the whole capture, so no sub-region is cut.
					if (width >= _bitmap.getWidth()
							&& height >= _bitmap.getHeight()) {

						if (needScaleDraw()) {
							bitmap = createScaleBitmap(_bitmap, 0.5f);
						} else {
							bitmap = _bitmap;
						}
					} else {
						if (needScaleDraw()) {
							bitmap = createScaleBitmap(_bitmap, 0.5f,
									(_bitmap.getWidth() - width) / 2,
									(_bitmap.getHeight() - height) / 2, width,
									height);
						} else {
							bitmap = createScaleBitmap(_bitmap, 1.0f, (_bitmap
									.getWidth() - width) / 2,
									(_bitmap.getHeight() - height) / 2, width,
									height);
						}
					}
				} else {
					if (needScaleDraw()) {
						bitmap = createScaleBitmap(_bitmap, 0.5f);
					} else {
						bitmap = _bitmap;
					}
				}
				LOG.d(TAG, "getViewBitmap width1 = " + bitmap.getWidth()
						+ ", height = " + bitmap.getHeight());
			}
		} catch (Exception e) {
			LOG.e(TAG, "getViewBitmap Exception : " + e.getMessage());
			e.printStackTrace();
		}

		return bitmap;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		resetDrawPanel();
		// Re-renders after a configuration change only outside slideshow mode.
		if (!ConfigInit.getSlideShow()) {
			preparePlayToRenderDelay();
		}
	}

	@Override
	public void setFilepath(String filepath) {
		if (mImageViewTouch != null) {
			// Titles the view with the current item's file name, then sends FLIP_EVENT at once
			// instead of after TIMER_FLIP_DELAY.
			int position=PlayStatusHelper.getInstance().getCurrentPosition();
			IXMediaInfo newMediaPlay = PlayStatusHelper.getInstance().getMediaPlayInfo(position);
			if(null!=newMediaPlay)
			{
				File _file=new File(newMediaPlay.getPath());
				setTitle(_file.getName());
			}
			mHandler.sendEmptyMessage(MESSAGE_FLIP_EVENT);
		}
		super.setFilepath(filepath);
	}

	@Override
	public void finish() {
		// Turns off remote background music when leaving while pushing.
		if (mbPushMode && RemotePlayManager.getInstance().isRemotePlayEnabled()) {
			RemotePlayManager.getInstance().setBackgroundMusic(false, null);
		}
		super.finish();
	}

	@Override
	public void dispose() {
		super.dispose();
		PreferenceManager.getDefaultSharedPreferences(getContext())
				.unregisterOnSharedPreferenceChangeListener(
						mConfigChangeListener);
		// Pending loads are dropped before the executor is disposed; the callbacks check the
		// caches for null after they are cleared.
		mHandler.removeMessages(MESSAGE_FLIP_EVENT);
		if (mExecutorMnanager != null) {
			mExecutorMnanager.dispose();
			mExecutorMnanager = null;
		}
		if (null != mBitmapCache) {
			mBitmapCache.clearCache();
			mBitmapCache = null;
		}
		if (null != mSmallBitmapCache) {
			mSmallBitmapCache.clearCache();
			mSmallBitmapCache = null;
		}
	}

	@Override
	protected void playPrev() {
		// Stops at the first photo; there is no wrap backwards.
		int position = PlayStatusHelper.getInstance().getCurrentPosition() - 1;
		if (position >= 0) {
			PlayStatusHelper.getInstance().setCurrentPosition(position);
			playPhoto(position);
		}
	}

	@Override
	protected void playNext() {
		int position = PlayStatusHelper.getInstance().getCurrentPosition() + 1;
		// With 5 photos at position 4, next is 5, equal to the count. Outside push mode nothing
		// happens; in push mode without repeat the activity finishes; with repeat the position
		// wraps to 0.
		if (position == PlayStatusHelper.getInstance().getMediaPlayListCount()) {
			if (!mbPushMode) {
				return;
			} else if (!ConfigInit.getSlideshowRepeat()) {
				((Activity) mContext).finish();
				return;
			}
			position = 0;
		}
		PlayStatusHelper.getInstance().setCurrentPosition(position);
		playPhoto(position);
		super.playNext();
	}

	public void playPhoto(int position) {
		// Title updates at once. A cache hit shows immediately, a miss schedules a delayed load.
		// MESSAGE_VIEW_CAHNGE is always re-posted with zero delay, so preparePlayToRenderDelay
		// runs after the current message.
		PlayStatusHelper.getInstance().setCurrentPosition(position);
		IXMediaInfo newMediaPlay = PlayStatusHelper.getInstance().getMediaPlayInfo(position);
		
		if (newMediaPlay != null) {

			LOG.d(TAG, "playPhoto(), " + position+", "+newMediaPlay.getPath());
			File _file=new File(newMediaPlay.getPath());
			setTitle(_file.getName());
			Bitmap bm = null;
			if (null != mBitmapCache) {
				bm= mBitmapCache
						.getBitmap(newMediaPlay.getPath());
			}
			if (null == bm) {
				mHandler.removeMessages(MESSAGE_FLIP_EVENT);
				mHandler.sendEmptyMessageDelayed(MESSAGE_FLIP_EVENT,
						TIMER_FLIP_DELAY);
			} else {
				mImageViewTouch.setImageBitmap(bm, true);
			}
			if (null != mHandler) {
				mHandler.removeMessages(MESSAGE_VIEW_CAHNGE);
				mHandler.sendEmptyMessageDelayed(MESSAGE_VIEW_CAHNGE,
						TIMER_VIEW_CAHNGE_DELAY);
			}
		}
	}

	@Override
	public void onGesture(GestureController.DIRECTION direction) {
		super.onGesture(direction);
		if (direction == GestureController.DIRECTION.LEFT) {

			playPrev();

		} else if (direction == GestureController.DIRECTION.RIGHT) {

			playNext();

		} else if (direction == GestureController.DIRECTION.TOP && mImageViewTouch != null) {
			// Each TOP gesture zooms in by 1.25 times with no upper cap.
			float scale = mImageViewTouch.getScale() * 1.25f;
			mImageViewTouch.zoomTo(scale);
		} else if (direction == GestureController.DIRECTION.BOTTOM && mImageViewTouch != null) {
			float scale = mImageViewTouch.getScale() * 0.8f;
			// Zoom-out is capped at 1: scale 2.0 gives 1.6, then becomes 1, so one BOTTOM gesture
			// from any scale above 1.25 returns to 1.
			scale = Math.min(scale, 1);
			mImageViewTouch.zoomTo(scale);
		}
	}

	@Override
	protected void onStartPush() {
		super.onStartPush();
		if (mbPushMode) {
			// Push start applies the configured slideshow music and list, and turns off swipe
			// scaling; onStopPush reverses both.
			RemotePlayManager.getInstance().setBackgroundMusic(
					ConfigInit.getSlideshowMusic(),
					PlayStatusHelper.getInstance().getMusicList());
		}
		if (mbPushMode && mPhotoGestureManager != null) {
			mPhotoGestureManager.disableSwipeScaleEvent();
		}
	}

	@Override
	protected void onStopPush() {
		super.onStopPush();
		if (mbPushMode) {
			RemotePlayManager.getInstance().setBackgroundMusic(false, null);
		}
		if (mbPushMode && mPhotoGestureManager != null) {
			mPhotoGestureManager.enableSwipeScaleEvent();
		}
	}

	@Override
	public void onStopPushBySelf() {
		stopPush();
	}

	private class ConfigChangeListener implements
			SharedPreferences.OnSharedPreferenceChangeListener {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
			// Reacts only to the music option, and only while pushing with remote play enabled.
			if ("options_slideshow_music".equals(key) && mbPushMode
					&& RemotePlayManager.getInstance().isRemotePlayEnabled()) {
				RemotePlayManager.getInstance().setBackgroundMusic(
						ConfigInit.getSlideshowMusic(),
						PlayStatusHelper.getInstance().getMusicList());
			}
		}

	}
}
