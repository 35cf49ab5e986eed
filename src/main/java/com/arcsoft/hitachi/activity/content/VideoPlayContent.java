/*
 * Plays the current playlist item either in a local VideoView or on a remote renderer, routing
 * every play, pause, seek and volume call through mNowMediaPlay, which points at one of two
 * IMediaPlay players. Control-bar actions, gestures, keys and broadcasts feed a Handler that
 * delays play and pause/resume by 300 ms, polls local position every 300 ms and merges remote
 * volume changes. Positions are kept in milliseconds in mCurrentPlayTime, mLastPlayTime and
 * mMaxPlayTime; they are saved on stop or handover and restored on the next local poll. Play
 * states follow pause, resume and stop: 1 playing, 2 paused, 3 stopped. The receiver and
 * preference listener registered in init are released in dispose.
 */
package com.arcsoft.hitachi.activity.content;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.VideoView;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.entity.IMediaPlay;
import com.arcsoft.hitachi.activity.entity.LocalVideoPlay;
import com.arcsoft.hitachi.activity.entity.RemoteVideoPlay;
import com.arcsoft.hitachi.activity.event.ReceiverHelper;
import com.arcsoft.hitachi.activity.manager.PlayStatusHelper;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.activity.manager.remote.RemoteEngineProxy;
import com.arcsoft.hitachi.activity.manager.remote.RemotePlayListener;
import com.arcsoft.hitachi.activity.manager.socket.GestureController;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hrme.entity.IXMediaInfo;
import com.arcsoft.hrme.mock.VideoInfo;

public class VideoPlayContent extends BasePlayContent {
	private final static String TAG = "VideoPlayContentTest";

	private final static int MESSAGE_ADJUST_LOCAL_VOLUME = 4;
	// adjust remote volume delay 100
	private final static int MESSAGE_ADJUST_DMR_VOLUME = 5;
	// multicast play completed
	private final static int MESSAGE_MULTICAST_PLAY_COMPLETED = 6;

	/**
	 * Local position poll; each run reposts itself after TIMER_DELAY_GET_VIDEO_DURATION ms until
	 * something removes it.
	 */
	private final static int MESSAGE_GET_VIDEO_DURATION = 0;
	private final static int TIMER_DELAY_GET_VIDEO_DURATION = 300;
	/**
	 * Delayed start of the current item; senders remove any pending copy first, so quick repeated
	 * requests start only once.
	 */
	private final static int MESSAGE_PLAY_VIDEO = 1;
	private final static int TIMER_DELAY_PLAY_VIDEO = 300;
	/**
	 * Carries a Boolean in obj: true resumes, false pauses.
	 */
	private final static int MESSAGE_PAUSE_RESUME = 3;

	/**
	 * Minimum gap in ms between remote volume sends; faster changes are deferred and merged into
	 * one send.
	 */
	private final static int TIMER_ADJUST_VOLUME = 100;

	/**
	 * Latest known position in ms, written by local polling, remote time callbacks and seek.
	 */
	private int mCurrentPlayTime = 0;
  /**
   * Position in ms to restore; when nonzero, the next local poll seeks there once and then clears
   * it.
   */
  private int mLastPlayTime = 0;
	/**
	 * Highest position reached in ms, so end detection still works after the renderer has already
	 * reported zero.
	 */
	private int mMaxPlayTime = 0;

	/**
	 * Set by onStop, the alarm and some ends of playback, and cleared by onResume; it decides
	 * whether going back to local play starts now or waits.
	 */
	private boolean mLastStop = false;
	/**
	 * Lets the first onResume start local playback.
	 */
	private boolean mFirstInit = true;
	/**
	 * Play state saved when leaving, so onResume can restore it; -1 means nothing saved.
	 */
	private int mLastPlayState = -1;
	/**
	 * Set when a switch back to local play happens while stopped, so onResume starts the item
	 * again.
	 */
	private boolean mNeedRePlay = false;

	private VideoView mVideoView;
	private VideoControl mVideoControl;


	private ReceiverHelper mReceiverHelper;
	private IMediaPlay mLocalVideoPlay;
	private IMediaPlay mRemoteVideoPlay;
	/**
	 * Active player, one of the two above; onConnectToDMR switches it.
	 */
	private IMediaPlay mNowMediaPlay;

	/**
	 * Pending remote volume in 0..1, or -1 when nothing is waiting to be sent.
	 */
	private float mAdjustVolumePercent = -1;
	/**
	 * Start time of the current burst of remote volume changes, or -1 when no burst is running.
	 */
	private long mAdjustVolumeTimeStamp = -1;

	private ConfigChangeListener mConfigChangeListener;
	private LocalBroadcastReceiver mLocalBroadcastReceiver;
	private Context context;
	/**
	 * With repeat on and not in push mode, it restarts the item at once. Otherwise it passes the
	 * intent's end flag to MESSAGE_MULTICAST_PLAY_COMPLETED.
	 */
	private class LocalBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(ConfigInit.getVideoRepeat() && !mbPushMode){
				play();
			} else {
				boolean bPlayEnd = intent.getBooleanExtra("multicast_play_end", false);
				Message msg = mHandler.obtainMessage();
				msg.what = MESSAGE_MULTICAST_PLAY_COMPLETED;
				msg.obj = bPlayEnd;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Maps the repeat preference to a repeat mode: push mode repeats the whole list, other modes
	 * repeat one item, and off means no repeat. Then it refreshes the prev/next buttons.
	 */
	private class ConfigChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if(key.equals("options_video_repeat")){
				if(ConfigInit.getVideoRepeat()){
					PlayStatusHelper.getInstance().setRepeatMode(
							mbPushMode?PlayStatusHelper.RepeatMode.RepeatAll:PlayStatusHelper.RepeatMode.RepeatOne);
				} else {
					PlayStatusHelper.getInstance().setRepeatMode(PlayStatusHelper.RepeatMode.NoRepeat);
				}
				if (mVideoControl != null) {
					mVideoControl.updatePrevNextButton();
				}
			}
		}
	}

	public VideoPlayContent(Context context) {
		this(context, R.layout.play_video);
	}

	/**
	 * context must be assigned before init, which registers the receiver and preference listener
	 * with it.
	 */
	public VideoPlayContent(Context context, int layoutResId) {
		super(context, layoutResId);
		this.context = context;
		init();
	}

	/**
	 * Built with no Looper argument, so messages run on the thread that creates this object.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				// Reads the current item when the message fires, not when it was posted, so a
				// later index change wins.
				case MESSAGE_PLAY_VIDEO: {
					int playIndex = PlayStatusHelper.getInstance().getCurrentPosition();
					IXMediaInfo mediaInfo = PlayStatusHelper.getInstance().getMediaPlayInfo(playIndex);
					if (mediaInfo != null) {
						if (mNowMediaPlay != null) {
							mNowMediaPlay.play(mediaInfo.getPath());
						}

						if (mVideoControl != null) {
							mVideoControl.updateVideoName(mediaInfo.getName());
							mVideoControl.updatePlayState(1);
						}
					}
				}
					break;
				case MESSAGE_GET_VIDEO_DURATION: {
					// Position is read only while playing; in any other state the poll just
					// reschedules itself.
					if (mVideoView != null && mVideoView.isPlaying()) {
						int maxProgress = mVideoView.getDuration();
						int playProgress = mVideoView.getCurrentPosition();

						// Restores a saved position once. Example: mLastPlayTime 45000 on a 120000
						// ms video seeks to 45000 and shows it. A value past the duration is
						// dropped without a seek.
						if (mLastPlayTime != 0) {
							if (mLastPlayTime <= maxProgress) {
								seek(mLastPlayTime);
								playProgress = mLastPlayTime;
							}

							mLastPlayTime = 0;
						}

						if (playProgress > maxProgress)
							playProgress = maxProgress;

						mCurrentPlayTime = playProgress;
						if(mCurrentPlayTime > mMaxPlayTime)
							mMaxPlayTime = mCurrentPlayTime;

						if (mVideoControl != null) {
							mVideoControl.updateVideoProgress(playProgress, maxProgress);
						}
					}

					// update video position and duration ASYNC
					mHandler.sendEmptyMessageDelayed(MESSAGE_GET_VIDEO_DURATION, TIMER_DELAY_GET_VIDEO_DURATION);
				}
					break;
				case MESSAGE_PAUSE_RESUME: {
					boolean isPlay = (Boolean) msg.obj;
					if (isPlay) {
						resume();
					} else {
						pause();
					}
				}
					break;
				// Resets progress to zero over the helper's duration and marks the control
				// stopped. Only when the broadcast reported the end does it end pushing, or
				// outside push mode reset multicast state and mark stopped, and then show a toast.
				case MESSAGE_MULTICAST_PLAY_COMPLETED: {
					mCurrentPlayTime = 0;
					mMaxPlayTime = 0;
					if (mVideoControl != null) {
						mVideoControl.updatePlayState(3);
					}
					if (mVideoControl != null) {
						mVideoControl.updateVideoProgress(0, PlayStatusHelper.getInstance().getDuration());
						mVideoControl.setPauseButtonEnabled(true);
					}
					boolean bPlayEnd = (Boolean) msg.obj;
					if (bPlayEnd) {
						if(mbPushMode){
							onStopPushBySelf();
						} else {
							resetPushStateForMulticast();
							mLastStop = true;
						}
						MainApp.makeToast(R.string.message_completed);
					}
				}
					break;
				// Sends the merged volume only if the remote player is still active. Resetting it
				// to -1 makes the next key press read the renderer volume again.
				case MESSAGE_ADJUST_DMR_VOLUME: {
					//set dmr volume
					if (mNowMediaPlay != null && !mNowMediaPlay.isLocalPlay()) {
						if (mAdjustVolumePercent != -1) {
							setVolume(mAdjustVolumePercent);
							mAdjustVolumePercent = -1;
						}
					}
				}
					break;
			}
		}
	};

	private boolean isLocalPlay() {
		return mNowMediaPlay != null && mNowMediaPlay.isLocalPlay();
	}

	/**
	 * Wires the control bar, the VideoView listeners and the alarm receiver, and starts on the
	 * local player.
	 */
	private void init() {
		final IntentFilter intentFilter = new IntentFilter("intent.action.MULTICAST_PLAY_COMPLETED");
		mLocalBroadcastReceiver = new LocalBroadcastReceiver();
		context.registerReceiver(mLocalBroadcastReceiver, intentFilter);

		mConfigChangeListener = new ConfigChangeListener();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.registerOnSharedPreferenceChangeListener(mConfigChangeListener);

		mVideoControl = new VideoControl(getView());
		mVideoControl.setActionCallBack(mActionCallBack);
		mVideoControl.updateVideoInfoLayout(getContext().getResources().getConfiguration());

		mVideoView = (VideoView) findViewById(R.id.surfaceView1);
		// Restarts polling right away; removing first keeps only one poll loop running.
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mHandler != null) {
					mHandler.removeMessages(MESSAGE_GET_VIDEO_DURATION);
					mHandler.sendEmptyMessage(MESSAGE_GET_VIDEO_DURATION);
				}
			}
		});
		// On local completion, stops and cancels pending pause/resume and polling so neither acts
		// on the finished video.
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stop();
				if (mHandler != null) {
					mHandler.removeMessages(MESSAGE_PAUSE_RESUME);
					mHandler.removeMessages(MESSAGE_GET_VIDEO_DURATION);
				}
				if (mVideoControl != null) {
					mVideoControl.updateVideoProgress(mLastPlayTime, mLastPlayTime);
				}
			}
		});
		// Returning true marks the error handled, so VideoView shows no dialog of its own and
		// skips the completion listener.
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				MainApp.makeToast(R.string.message_video_play_error);
				return true;
			}
		});

		mLocalVideoPlay = new LocalVideoPlay(mVideoView);
		mRemoteVideoPlay = new RemoteVideoPlay();
		mNowMediaPlay = mLocalVideoPlay;

		mReceiverHelper = new ReceiverHelper(getContext());
		// During local play an alarm saves the play state and marks the screen stopped for
		// onResume; only a playing video is paused.
		mReceiverHelper.registerAlarmReceiver(new ReceiverHelper.AlarmListener() {
			@Override
			public void onAlarmAlert() {
				if (isLocalPlay()) {
					mLastPlayState = mVideoControl.getPlayState();
					mLastStop = true;
					if (mLastPlayState == 1)
						pause();
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mVideoControl != null) {
			mVideoControl.hideVolumeWindow();
			mVideoControl.updateVideoInfoLayout(newConfig);
		}
	}

	/**
	 * Acts only for local playback. The first resume starts play. After a stop it starts again if
	 * a handover happened meanwhile; otherwise it resumes state 1, and for state 2 resumes then
	 * pauses. mLastStop is cleared in every case.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LOG.d(TAG, "onResume()");
		if (isLocalPlay()) {
			if (mFirstInit) {
				mFirstInit = false;
				play();
			} else if(mLastStop){
				if(mNeedRePlay){
					mNeedRePlay = false;
					play();
				}else {
					if (mLastPlayState == 1) {
						resume();
					} else if (mLastPlayState == 2) {
						resume();
						pause();
					}
				}
			}
		}
		mLastStop = false;
	}

	/**
	 * For local play it saves the state and copies the position into mLastPlayTime, so the next
	 * poll seeks back. Polling is cancelled for both players.
	 */
	@Override
	public void onStop() {
		super.onStop();
		mLastStop = true;

		// save last play state and pause
		if (isLocalPlay()) {
			mLastPlayState = mVideoControl.getPlayState();
			if (mLastPlayState == 1) {
				pause();
			}
			mLastPlayTime = mCurrentPlayTime;
		}

		mHandler.removeMessages(MESSAGE_GET_VIDEO_DURATION);
	}

	/**
	 * Back is taken only to close the volume popup.
	 */
	@Override
	public boolean onBackDealed() {
		boolean deal = false;

		if (mVideoControl != null && mVideoControl.isVolumeWindowVisible()) {
			mVideoControl.hideVolumeWindow();
			deal = true;
		}

		return deal;
	}

	@Override
	public void onTitleActionButtonClick() {
		super.onTitleActionButtonClick();
		if (mVideoControl != null) {
			mVideoControl.hideVolumeWindow();
		}
	}

	/**
	 * Only the volume keys are taken. Local play steps one system volume unit; remote play steps
	 * 0.1.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean excute = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP: {
				if (mNowMediaPlay != null && mNowMediaPlay.isLocalPlay()) {
					AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
					int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					int nowVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					nowVolume += (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) ? -1 : 1;
					if (nowVolume < 0)
						nowVolume = 0;
					if (nowVolume > maxVolume)
						nowVolume = maxVolume;

					// Example: max 15, current 7, key up gives 8, so 8/15 ≈ 0.533 goes to
					// setVolume.
					float volumePercent = 1.0f * nowVolume / maxVolume;
					setVolume(volumePercent);
					if (mVideoControl != null && mVideoControl.isVolumeWindowVisible()) {
						mVideoControl.updateVolumeView(volumePercent);
					}
					excute = true;
				} else if (mNowMediaPlay != null && !mNowMediaPlay.isLocalPlay()) {
					// The first press of a burst reads the renderer volume. A value outside 0..1
					// is dropped, and the key is still taken.
					if (mAdjustVolumePercent == -1) {
						mAdjustVolumePercent = RemotePlayManager.getInstance().getRenderVolume();
					}
					if (mAdjustVolumePercent < 0 || mAdjustVolumePercent > 1) {
						mAdjustVolumePercent = -1;
						excute = true;
						break;
					}

					// Example: renderer at 0.95 plus 0.1 gives 1.05, clamped to 1.
					mAdjustVolumePercent += (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) ? -0.1f : 0.1f;
					if (mAdjustVolumePercent < 0)
						mAdjustVolumePercent = 0;
					if (mAdjustVolumePercent > 1)
						mAdjustVolumePercent = 1;

					if (mVideoControl != null && mVideoControl.isVolumeWindowVisible()) {
						mVideoControl.updateVolumeView(mAdjustVolumePercent);
					}

					// The first press stamps the burst start. Presses within 100 ms of it push the
					// send back 100 ms. The first press more than 100 ms later sends at once and
					// ends the burst.
					if (mAdjustVolumeTimeStamp == -1)
						mAdjustVolumeTimeStamp = System.currentTimeMillis();
					long now = System.currentTimeMillis();
					if (now - mAdjustVolumeTimeStamp > TIMER_ADJUST_VOLUME) {
						mAdjustVolumeTimeStamp = -1;
						if (mHandler != null) {
							mHandler.removeMessages(MESSAGE_ADJUST_DMR_VOLUME);
							mHandler.sendEmptyMessage(MESSAGE_ADJUST_DMR_VOLUME);
						}
					} else {
						if (mHandler != null) {
							mHandler.removeMessages(MESSAGE_ADJUST_DMR_VOLUME);
							mHandler.sendEmptyMessageDelayed(MESSAGE_ADJUST_DMR_VOLUME, TIMER_ADJUST_VOLUME);
						}
					}

					excute = true;
				}
			}
				break;
		}

		return excute;
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is no longer
	 * registered, so this must run once, after init.
	 */
	@Override
	public void dispose() {
		super.dispose();
		LOG.d(TAG, "dispose()");
		if (mReceiverHelper != null) {
			mReceiverHelper.unRegisterReceiver();
			mReceiverHelper = null;
		}
		context.unregisterReceiver(mLocalBroadcastReceiver);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.unregisterOnSharedPreferenceChangeListener(mConfigChangeListener);
	}

	/**
	 * Moves playback between the VideoView and the renderer. Unless stopped (state 3), the
	 * position goes into mLastPlayTime for the new player, and the counters reset because the new
	 * player reports from zero.
	 */
	@Override
	public void onConnectToDMR(boolean connect) {
		if(mVideoControl.getPlayState() == 3){
			mLastPlayTime = 0;
			mCurrentPlayTime = 0;
			mMaxPlayTime = 0;
		} else {
			mLastPlayTime = mCurrentPlayTime;
			mCurrentPlayTime = 0;
			mMaxPlayTime = 0;
		}
		// Stops the local player first and subscribes to renderer callbacks before play, so the
		// first remote events are seen.
		if (connect) {
			stop();
			mNowMediaPlay = mRemoteVideoPlay;
			RemotePlayManager.getInstance().setDmrPlayCallBack(mDmrPlayCallBack);
			play();
			if (mVideoControl != null) {
				mVideoControl.showVideoCover(true);
				mVideoControl.updateVideoProgress(0, PlayStatusHelper.getInstance().getDuration());
				mVideoControl.setSeekBarEnabled(true);

				mVideoControl.setPauseButtonEnabled(true);
				mVideoControl.setVolumeButtonEnabled(true);
				mVideoControl.updatePrevNextButton();
			}

			// Projection mode PROJECTION_MODE_MULTICAST leaves only the pause button usable.
			if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST) {
				mVideoControl.setSeekBarEnabled(false);
				mVideoControl.setPrevButtonEnabled(false);
				mVideoControl.setNextButtonEnabled(false);
				mVideoControl.setPauseButtonEnabled(true);
				mVideoControl.setVolumeButtonEnabled(false);
			}
		} else {
			// Unsubscribes, stops the remote side and returns to local play; while the screen is
			// stopped, the start is left to onResume through mNeedRePlay.
			RemotePlayManager.getInstance().removeDmrPlayCallBack(mDmrPlayCallBack);
			stop();
			if (mVideoControl != null) {
				mVideoControl.showVideoCover(false);
				mVideoControl.updateVideoProgress(0, PlayStatusHelper.getInstance().getDuration());
				mVideoControl.setSeekBarEnabled(true);
				mVideoControl.setVolumeButtonEnabled(true);
			}

			mNowMediaPlay = mLocalVideoPlay;
			if (!mLastStop)
				play();
			else
				mNeedRePlay = true;
		}
	}

	private VideoControl.ActionCallBack mActionCallBack = new VideoControl.ActionCallBack() {
		@Override
		public void onFullScreen(boolean bFullScreen) {
		}

		// Remote volume uses the same 100 ms merging as the volume keys; local volume is applied
		// at once.
		@Override
		public void onVolumeChanged(float percent) {
			if (RemotePlayManager.getInstance().isRemotePlayEnabled()) {
				mAdjustVolumePercent = percent;
				if (mAdjustVolumeTimeStamp == -1) {
					mAdjustVolumeTimeStamp = System.currentTimeMillis();
				}

				long now = System.currentTimeMillis();
				if (now - mAdjustVolumeTimeStamp > TIMER_ADJUST_VOLUME) {
					mAdjustVolumeTimeStamp = -1;
					if (mHandler != null) {
						mHandler.removeMessages(MESSAGE_ADJUST_DMR_VOLUME);
						mHandler.sendEmptyMessage(MESSAGE_ADJUST_DMR_VOLUME);
					}
				} else {
					if (mHandler != null) {
						mHandler.removeMessages(MESSAGE_ADJUST_DMR_VOLUME);
						mHandler.sendEmptyMessageDelayed(MESSAGE_ADJUST_DMR_VOLUME, TIMER_ADJUST_VOLUME);
					}
				}

			} else {
				setVolume(percent);
			}
		}

		// A user seek cancels any pending restore, so the next poll does not jump back.
		@Override
		public void onVideoProgressChanged(long curTimeMS) {
			seek((int)curTimeMS);
			mLastPlayTime = 0;
		}

		// A negative index means no previous item, and nothing happens. play reads the helper's
		// current position, and the counters reset so no restore or end check uses old values.
		@Override
		public void onActionPrev(boolean bUserTrigger) {
			int position = PlayStatusHelper.getInstance().getPrevIndex(true, bUserTrigger);
			if (position >= 0) {
				play();
				mNeedSeek = false;
				mCurrentPlayTime = 0;
        mLastPlayTime = 0;
				mMaxPlayTime = 0;
			}
		}

		// A negative index finishes the hosting activity, so mContext must be an Activity.
		@Override
		public void onActionNext(boolean bUserTrigger) {
			int position = PlayStatusHelper.getInstance().getNextIndex(true, bUserTrigger);
			if (position < 0) {
				// finish video play activity
				Activity activity = (Activity) mContext;
				activity.finish();
			} else {
				play();
				mVideoControl.updatePrevNextButton();
				mNeedSeek = false;
				mCurrentPlayTime = 0;
        mLastPlayTime = 0;
				mMaxPlayTime = 0;
			}
		}

		// Delayed start only, without the progress and name updates that play makes.
		@Override
		public void onActionPlay() {
			mHandler.removeMessages(MESSAGE_PLAY_VIDEO);
			mHandler.sendEmptyMessageDelayed(MESSAGE_PLAY_VIDEO, TIMER_DELAY_PLAY_VIDEO);
		}

		// Replaces any pending pause/resume, so a quick pause then resume runs only the last one.
		@Override
		public void onActionPause() {
			Message msg = new Message();
			msg.what = MESSAGE_PAUSE_RESUME;
			msg.obj = false;

			mHandler.removeMessages(MESSAGE_PAUSE_RESUME);
			mHandler.sendMessageDelayed(msg, TIMER_DELAY_PLAY_VIDEO);
		}

		@Override
		public void onActionResume() {
			Message msg = new Message();
			msg.what = MESSAGE_PAUSE_RESUME;
			msg.obj = true;

			mHandler.removeMessages(MESSAGE_PAUSE_RESUME);
			mHandler.sendMessageDelayed(msg, TIMER_DELAY_PLAY_VIDEO);
		}
	};

	private boolean mNeedSeek = false;
	private RemotePlayListener.DmrPlayCallBack mDmrPlayCallBack = new RemotePlayListener.DmrPlayCallBack() {
		@Override
		public void onPlayStateChanged(int playState) {
			LOG.d(TAG, "DMRender onPlayStateChanged " + playState + ", mLastPlayTime = " + mLastPlayTime);

			// State 3 counts as the end of the item only while the control shows playing and the
			// position is within 2000 ms of the duration, or it is 0 and the maximum reached that
			// range. Example: duration 60000, current 58500 gives 1500, which counts. Outside push
			// mode with NoRepeat it stops pushing; otherwise it advances as an automatic next.
			if (playState == 3) {
				mNeedSeek = false;
				long duration = PlayStatusHelper.getInstance().getDuration();
				if(mVideoControl.getPlayState() == 1
						&& (duration - mCurrentPlayTime<=2000 || mCurrentPlayTime==0 && duration - mMaxPlayTime<=2000)){
					if(!mbPushMode && PlayStatusHelper.getInstance().getRepeatMode() == PlayStatusHelper.RepeatMode.NoRepeat){
						stopPush();
						mLastStop = true;
					} else if (mActionCallBack != null) {
						mActionCallBack.onActionNext(false);;
					}
				}
			}

			if (mVideoControl != null) {
				mVideoControl.updatePlayState(playState);
			}

			// Seeking is allowed only in state 1.
			if (playState == 1) {
				if (mVideoControl != null) {
					mVideoControl.setSeekBarEnabled(true);
					mVideoControl.setPauseButtonEnabled(true);
				}
			} else {
				if (mVideoControl != null) {
					mVideoControl.setSeekBarEnabled(false);
				}
			}
		}

		// Times arrive in seconds; both zero carries no information and is ignored. A missing
		// total falls back to the item's duration, read as VideoInfo in ms and divided by 1000.
		@Override
		public void onPlayTimeChanged(long playSecond, long totalSecond) {
			LOG.d(TAG, "DMRender onPlayTimeChanged(), currentTime " + playSecond + ", duration = " + totalSecond);

			if (playSecond == 0 && totalSecond == 0)
				return;

			if (totalSecond == 0) {
				int playIndex = PlayStatusHelper.getInstance().getCurrentPosition();
				IXMediaInfo mediaInfo = PlayStatusHelper.getInstance().getMediaPlayInfo(playIndex);
				if (mediaInfo != null) {
					totalSecond = ((VideoInfo) mediaInfo).getDuration() / 1000;
				}
			}

			if (playSecond > totalSecond)
				playSecond = totalSecond;

			// Stored in ms to match local values: 42 s becomes 42000.
			mCurrentPlayTime = (int) (playSecond * 1000);
			if(mCurrentPlayTime > mMaxPlayTime)
				mMaxPlayTime = mCurrentPlayTime;

			if (mVideoControl != null) {
				mVideoControl.updateVideoProgress(playSecond * 1000, totalSecond * 1000);
			}
		}

		@Override
		public void onPlayVolumeChanged(float percent) {
			if (mVideoControl != null) {
				mVideoControl.updateVolumeView(percent);
			}
		}

		// Re-enables pause for any error, so the user can still act.
		@Override
		public void onPlayError(int errorCode) {
			if (mVideoControl != null) {
				mVideoControl.setPauseButtonEnabled(true);
			}
			// Only these codes end playback, and ERROR_CLEAR ends it without a toast.
			if (errorCode == RemoteEngineProxy.ERROR_PLAY
					|| errorCode == RemoteEngineProxy.ERROR_SETURL_714_MIME_TYPE
					|| errorCode == RemoteEngineProxy.ERROR_CLEAR) {
				// In push mode it finishes the activity through onStopPushBySelf; otherwise it
				// stops pushing.
				if(mbPushMode){
					onStopPushBySelf();
				} else {
					stopPush();
				}
				if (errorCode != RemoteEngineProxy.ERROR_CLEAR)
					MainApp.makeToast(R.string.message_video_play_error);
			}
		}

		@Override
		public void onPlayNextMedia() {
			// do nothing
		}
	};

	/**
	 * Updates the bar at once and starts the player 300 ms later through the handler; with no
	 * current item it does nothing.
	 */
	public void play() {
		int playIndex = PlayStatusHelper.getInstance().getCurrentPosition();
		IXMediaInfo mediaInfo = PlayStatusHelper.getInstance().getMediaPlayInfo(playIndex);
		if (mediaInfo != null) {
			if (!isLocalPlay() && mVideoControl != null) {
				mVideoControl.setSeekBarEnabled(true);
				mVideoControl.setPauseButtonEnabled(true);
			}
			if (mVideoControl != null) {
				mVideoControl.updateVideoProgress(0, PlayStatusHelper.getInstance().getDuration());
				mVideoControl.updateVideoName(mediaInfo.getName());
			}

			mHandler.removeMessages(MESSAGE_PLAY_VIDEO);
			mHandler.sendEmptyMessageDelayed(MESSAGE_PLAY_VIDEO, TIMER_DELAY_PLAY_VIDEO);
		}
	}

	/**
	 * Resets the counters, so end detection and restore do not use the old item.
	 */
	public void stop() {
		mCurrentPlayTime = 0;
		mMaxPlayTime = 0;
		if (mNowMediaPlay != null) {
			mNowMediaPlay.stop();
		}
		if (mVideoControl != null) {
			mVideoControl.updatePlayState(3);
		}
	}

	/**
	 * The control shows 2 only when the player reports success; otherwise it stays at 1.
	 */
	public void pause() {
		boolean pause = false;
		if (mNowMediaPlay != null) {
			pause = mNowMediaPlay.pause();
		}
		if (mVideoControl != null) {
			mVideoControl.updatePlayState(pause ? 2
					: 1);
		}
	}

	/**
	 * The control shows 1 only when the player reports success; otherwise it stays at 2.
	 */
	public void resume() {
		boolean resume = false;
		if (mNowMediaPlay != null) {
			resume = mNowMediaPlay.resume();
		}
		if (mVideoControl != null) {
			mVideoControl.updatePlayState(resume ? 1
					: 2);
		}
	}

	/**
	 * Sets mCurrentPlayTime before the player moves, so onStop saves the new position even before
	 * the next poll.
	 */
	public void seek(int msec) {
		mCurrentPlayTime = msec;
		if (mNowMediaPlay != null) {
			mNowMediaPlay.seek(msec);
		}
	}

	public void setVolume(float volume) {
		if (mNowMediaPlay != null) {
			mNowMediaPlay.setVolume(volume);
		}
	}

	/**
	 * Left and right act as user prev/next. Up and down step volume by 0.2, clamped; 0.9 up
	 * becomes 1.0, and a value already at the limit is left alone.
	 */
	@Override
	public void onGesture(GestureController.DIRECTION direction) {
		super.onGesture(direction);
		if (direction == GestureController.DIRECTION.LEFT) {
			if(mActionCallBack != null){
				mActionCallBack.onActionPrev(true);
			}
		} else if (direction == GestureController.DIRECTION.RIGHT) {
			if(mActionCallBack != null){
				mActionCallBack.onActionNext(true);
			}
		} else if (direction == GestureController.DIRECTION.TOP) {
			if(mVideoControl != null){
				float volume = mVideoControl.getVolumePercent();
				if(volume != 1){
					volume = Math.min(volume + 0.2f, 1);
					mVideoControl.updateVolumeView(volume);
					setVolume(volume);
				}
			}
		} else if (direction == GestureController.DIRECTION.BOTTOM) {
			if(mVideoControl != null){
				float volume = mVideoControl.getVolumePercent();
				if(volume != 0){
					volume = Math.max(volume - 0.2f, 0);
					mVideoControl.updateVolumeView(volume);
					setVolume(volume);
				}
			}
		}
	}
	/**
	 * Stops renderer callbacks and pending play or poll messages, so none of them run after
	 * finishing.
	 */
	@Override
	public void finish() {
		RemotePlayManager.getInstance().removeDmrPlayCallBack(mDmrPlayCallBack);
		mHandler.removeMessages(MESSAGE_PLAY_VIDEO);
		mHandler.removeMessages(MESSAGE_GET_VIDEO_DURATION);
		super.finish();
	}
	@Override
	public void onStopPushBySelf() {
		Activity activity = (Activity) mContext;
		activity.finish();
	}
}
