/*
 * Drives the playback controls of a video screen: it binds the info bar, the volume button and its
 * popup, the seek bar, the time labels and the play, previous and next buttons, and sizes them
 * through WidthHeightResolution. User actions leave through an ActionCallBack: play, pause,
 * resume, seek, volume, next, previous and full screen. The owner pushes state back in through
 * updatePlayState, updateVideoProgress and updateVolumeView. mPlayState decides what a play-button
 * tap does, and a stopped state forces the shown position to zero. Both bars use scaled integer
 * ranges, and the static VIDEO_PROGRESS_MAX is rewritten on each progress update and read back
 * when a seek is turned into milliseconds.
 */
package com.arcsoft.hitachi.activity.content;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.Resolution;
import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.activity.common.TimeUtil;
import com.arcsoft.hitachi.activity.content.view.VerticalSeekBar;
import com.arcsoft.hitachi.activity.manager.PlayStatusHelper;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.resolution.WidthHeightResolution;

public class VideoControl implements android.view.View.OnClickListener {
	private static final String TAG = "VideoControl";
	protected ImageView mVideoSurfaceBg;
	// 音量控制
	private View mBtnVolumeArea;// 包括mBtnVolume和mBtnFullScreen的区域
	private ImageView mBtnVolume; // 音量按钮（显示音量滑动条window）
	private ImageView mBtnFullScreen; // 全屏按钮（只有横屏有）
	private PopupWindow mVolumeWindow = null; // 音量控制
	private VerticalSeekBar mVolumeBar;
	// 信息栏控制（信息，图片名，图片说明等）
	protected View mVideoInfoArea;// 视频信息控制区域
	private TextView mTextVideoName;// 视频名称
	protected TextView mTextVideoDirector;// 视频说明（目前没有用到）
	// 播放控制
	protected View mLeftBlankArea; // 播放控制左下侧空白区域
	protected View mRightBlankArea;// 播放控制右下侧空白区域
	private View mPlayControlArea; // 播放控制区域
	private SeekBar mVideoSeekBar; // 视频进度条
	private TextView mTextCurTime; // 视频当前时间
	private TextView mTextDuration; // 视频时间长度
	private ImageView mBtnPlay; // 视频播放按钮（播放、暂停、继续）
	private ImageView mBtnNext; // 播放下一个按钮
	private ImageView mBtnPrev; // 播放上一个按钮
	// 音频管理器
	private AudioManager mAudioManager;
	private ActionCallBack mActionCallBack;
	/**
	 * Seek-bar units per millisecond of duration; updateVideoProgress sets the bar max to duration
	 * * 10, so a 60 000 ms video gets a range of 600 000.
	 */
	private static final int VIDEO_PROGRESS_SETP = 10;
	/**
	 * Not final: set to duration * VIDEO_PROGRESS_SETP on each update with a nonzero duration, and
	 * shared by all instances because it is static; dividing a scaled position by
	 * VIDEO_PROGRESS_SETP gives milliseconds.
	 */
	private static int VIDEO_PROGRESS_MAX = 10000;
	/**
	 * Volume bar range; a percent of 0.35 becomes progress 35.
	 */
	private static int VOLUME_PROGRESS_MAX = 100;
	/**
	 * True while updateVolumeView moves the volume bar, so that move is not sent back as a new volume.
	 */
	private boolean mVolumeUpdating = false;
	/**
	 * True from the start to the end of a user drag; while set, updateVideoProgress ignores player
	 * positions so the thumb is not pulled from under the finger.
	 */
	private boolean mVideoTrackingTouch = false; // 是否正在调整进条
	/**
	 * Holds -1 until updatePlayState first receives 1, 2 or 3; while it is -1, a play-button tap
	 * sends no action.
	 */
	private int mPlayState = -1;
	private Context mContext = null;

	/**
	 * The context must be an Activity because of the cast. mTextVideoDirector and mVideoSeekBar
	 * are used without checks, and the buttons inside volume_fullscreen and video_play_control are
	 * bound only when those containers exist.
	 */
	public VideoControl(View rootView) {
		mContext = rootView.getContext();
		((Activity) mContext).findViewById(R.id.play_linear_layout).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideVolumeWindow();
				return false;
			}
		});

		mVideoSurfaceBg = (ImageView) rootView.findViewById(R.id.video_landscape_img);
		if(mVideoSurfaceBg!=null)
			mVideoSurfaceBg.bringToFront();
		mVideoInfoArea = rootView.findViewById(R.id.play_video_info);
		mTextVideoName = (TextView) rootView.findViewById(R.id.play_video_name);
		mTextVideoDirector = (TextView) rootView.findViewById(R.id.play_video_director);
		mTextVideoDirector.setVisibility(View.GONE);
		mBtnVolumeArea = rootView.findViewById(R.id.volume_fullscreen);
		if (mBtnVolumeArea != null) {
			mBtnVolume = (ImageView) mBtnVolumeArea.findViewById(R.id.volume);
			mBtnVolume.setOnClickListener(this);

			mBtnFullScreen = (ImageView) mBtnVolumeArea.findViewById(R.id.fullscreen);
			mBtnFullScreen.setOnClickListener(this);
			// 隐藏全屏按钮
			mBtnFullScreen.setVisibility(View.INVISIBLE);
		}

		mLeftBlankArea = rootView.findViewById(R.id.video_play_left_blank_area);
		mRightBlankArea = rootView.findViewById(R.id.video_play_right_blank_area);
		mPlayControlArea = rootView.findViewById(R.id.video_play_control);
		if (mPlayControlArea != null) {
			mVideoSeekBar = (SeekBar) mPlayControlArea.findViewById(R.id.seekBar1);
			mTextCurTime = (TextView) mPlayControlArea.findViewById(R.id.positionTime);
			mTextDuration = (TextView) mPlayControlArea.findViewById(R.id.duration);
			mBtnPlay = (ImageView) mPlayControlArea.findViewById(R.id.play);
			mBtnNext = (ImageView) mPlayControlArea.findViewById(R.id.NextOne);
			mBtnPrev = (ImageView) mPlayControlArea.findViewById(R.id.Previous);
			mBtnPlay.setOnClickListener(this);
			mBtnNext.setOnClickListener(this);
			mBtnPrev.setOnClickListener(this);

			mVideoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					mVideoTrackingTouch = false;
					// Only on release is the final position turned into a seek and sent out.
					onVideoProgressChanged(seekBar.getProgress(), seekBar.getMax());
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// While dragging, only the time label previews the target. For example,
					// progress 300 000 of max 600 000 gives 0.5, then 600 000 * 0.5 / 10 = 30 000
					// ms, shown as 30 s.
					if (mVideoTrackingTouch) {
						if (seekBar.getMax() != 0) {
							float percent = 1.f * progress / (float) seekBar.getMax();
							long curTimeMS = (long) ((float) VIDEO_PROGRESS_MAX * percent / (float) VIDEO_PROGRESS_SETP);
							if (mTextCurTime != null)
								mTextCurTime.setText(TimeUtil.convertSecToTimeString(curTimeMS / 1000, false));
						}
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					mVideoTrackingTouch = true;
					hideVolumeWindow();
				}
			});
			// Fills the labels and bar from the helper's duration at position zero.
			updateVideoProgress(0, PlayStatusHelper.getInstance().getDuration());
		}
		// Runs whether or not the control area was found, so the previous and next buttons must
		// exist.
		updatePrevNextButton();

		mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		WidthHeightResolution.adjustVideoBottomAreaHeight(rootView.findViewById(R.id.video_play_bottom));
		WidthHeightResolution.adjustVideoControlAreaHeight(mPlayControlArea);
		WidthHeightResolution.adjustVideoVolumeAreaHeight(mBtnVolumeArea);
		WidthHeightResolution.adjustVideoSeekbarAreaHeight((View) mVideoSeekBar.getParent());
		WidthHeightResolution.adjustVideoSeekbarHeight(mVideoSeekBar);
		WidthHeightResolution.adjustVideoInfoAreaHeight(mVideoInfoArea); 
		WidthHeightResolution.adjustVideoVolumeButtonWidth(mBtnVolume);
		WidthHeightResolution.adjustVideoDurationTextWidth(mTextDuration);
		WidthHeightResolution.adjustVideoDurationTextWidth(mTextCurTime);
		WidthHeightResolution.adjustVideoPlayButtonWidth(mBtnPlay);
		WidthHeightResolution.adjustVideoPlayButtonWidth(mBtnNext);
		WidthHeightResolution.adjustVideoPlayButtonWidth(mBtnPrev);
	}
	protected Context getContext(){
		return mContext;
	}
	/**
	 * 显示音量控制Window
	 */
	private void showVolumeWindow() {
		// The PopupWindow is built once and reused, but its layout and mVolumeBar are inflated
		// anew on each showing, which resets the listener and the bar value each time.
		if (mVolumeWindow == null) {
			mVolumeWindow = new PopupWindow(getContext());
			WidthHeightResolution.adjustVideoVolumeSeekBarWindow(mVolumeWindow,getContext());		
			mVolumeWindow.setBackgroundDrawable(new BitmapDrawable());
			mVolumeWindow.setFocusable(false);
			mVolumeWindow.setTouchable(true);
			mVolumeWindow.setOutsideTouchable(false);
		 
		}

		LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());
		View volumeLayout = mLayoutInflater.inflate(R.layout.mvolume_layout, null);
		mVolumeBar = (VerticalSeekBar) volumeLayout.findViewById(R.id.volumeBar);
		WidthHeightResolution.adjustVideoVolumeSeekBarWidth(mVolumeBar);
		mVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				float percent = 0.f;
				if (seekBar.getMax() != 0) {
					percent = 1.f * seekBar.getProgress() / (float) seekBar.getMax();
				}

				// The value sent during the drag is sent once more on release.
				if (mActionCallBack != null) {
					mActionCallBack.onVolumeChanged(percent);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				float percent = 0.f;
				if (seekBar.getMax() != 0) {
					percent = 1.f * progress / (float) seekBar.getMax();
				}
				// mVolumeUpdating blocks the callback while updateVolumeView sets the bar, so
				// setting the bar to match the device is not echoed back as a new volume.
				if (!mVolumeUpdating && mActionCallBack != null) {
					mActionCallBack.onVolumeChanged(percent);
				}
			}
		});
		mVolumeWindow.setContentView(volumeLayout);

		// Local mode reads the music stream; for example, volume 7 of 15 gives about 0.47, which
		// is progress 46. In remote mode, an exception leaves the bar at its inflated default.
		if (!RemotePlayManager.getInstance().isRemotePlayEnabled()) {
			// 非远程播放模式下，显示系统媒体音量
			if (mAudioManager != null) {
				int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int nowVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

				if (maxVolume != 0) {
					updateVolumeView((float) nowVolume / maxVolume);
				} else {
					updateVolumeView(0.f);
				}

			}
		} else {
			// 设置成当前Speaker的Volume
			try {
				float percent = RemotePlayManager.getInstance().getRenderVolume();
				updateVolumeView(percent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mVolumeWindow != null) {
			Rect volumeOutRect = new Rect();
			if(mBtnVolumeArea!=null)
				mBtnVolumeArea.getDrawingRect(volumeOutRect);
			Rect playOutRect = new Rect();
			if(mPlayControlArea!=null)
				mPlayControlArea.getDrawingRect(playOutRect);
			int[] location = new int[2];
			if (mBtnVolume != null) {
				mBtnVolume.getLocationInWindow(location);
				Resolution resolustion = new Resolution((Activity)getContext());
				// With BOTTOM | CENTER_HORIZONTAL gravity, y lifts the popup above both areas'
				// drawing-rect bottoms, and x shifts it from screen centre onto the button. A
				// button at x 900 and 100 wide on a 1080-wide screen gives 900 + 50 - 540 = 410.
				int windowY = volumeOutRect.bottom + playOutRect.bottom;
				int windowX = location[0] + mBtnVolume.getWidth()/2 - resolustion.getScreenWidth()/2;
				mVolumeWindow.showAtLocation(mBtnVolume, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, windowX, windowY);
			}
		}
	}

	/**
	 * 设置响应事件回调
	 * 
	 * @param callback
	 */
	public void setActionCallBack(ActionCallBack callback) {
		mActionCallBack = callback;
	}

	/**
	 * 更新音量
	 * 
	 * @param percent
	 */
	public void updateVolumeView(float percent) {
		// Clamps to 0..1. Before the popup is first shown, mVolumeBar is null and the value is
		// dropped; showVolumeWindow reads the volume again anyway.
		if (percent > 1.f) {
			percent = 1.f;
		}
		if (percent < 0.f) {
			percent = 0.f;
		}
		if (mVolumeBar != null) {
			int position = (int) ((float) VOLUME_PROGRESS_MAX * percent);
			mVolumeUpdating = true;
			mVolumeBar.setMax(VOLUME_PROGRESS_MAX);
			mVolumeBar.setProgress(position);
			mVolumeUpdating = false;
		}
	}

	/**
	 * 获取音量
	 * 
	 * @return 音量(0~1.f)
	 */
	public float getVolumePercent() {
		float percent = 0.f;
		// Returns 0 before the popup has been shown once.
		if (mVolumeBar != null && mVolumeBar.getMax() != 0) {
			percent = 1.f * mVolumeBar.getProgress() / (float) mVolumeBar.getMax();
		}
		return percent;
	}

	/**
	 * 更新视频名称
	 * 
	 * @param name
	 */
	public void updateVideoName(String name) {
		if (mTextVideoName != null)
			mTextVideoName.setText(name);
	}

	/**
	 * Target time in ms of the last user seek, or -1 when none is pending.
	 */
	private long seekBarChange = -1;

	/**
	 * 更新视频播放进度 更新过程中使用long防止由于视频时间过长引起的溢出
	 * 
	 * @param curTimeMS
	 *            当前播放时刻 (MS)
	 * @param durationMS
	 *            播放的总时长 (MS)
	 */
	public void updateVideoProgress(long curTimeMS, long durationMS) {
		LOG.d(TAG, "updateVideoProgress: " + curTimeMS + ", " + durationMS);
		// After a seek to 30 000 ms, a stale report of 5 000 ms is dropped because it is more than
		// 1000 ms away, while 30 400 ms is accepted and clears the marker.
		if (!mVideoTrackingTouch) {
			// A stopped state shows position zero and also clears any pending seek.
			if (mPlayState == 3) {
				curTimeMS = 0;
			} else if (seekBarChange != -1) {
				if (curTimeMS - seekBarChange > 1000 || curTimeMS - seekBarChange < -1000) {
					return;
				}
			}
			seekBarChange = -1;
			// The duration comes from the helper; the durationMS argument only reaches the log.
			long duration = PlayStatusHelper.getInstance().getDuration();

			if (mTextCurTime != null) {
				// Rounds to the nearest second, so 1 500 ms shows as 2 s; the drag preview
				// truncates instead.
				mTextCurTime.setText(TimeUtil.convertSecToTimeString(Math.round(1.f * curTimeMS / 1000.f), false));
			}

			if (mTextDuration != null) {
				mTextDuration.setText(TimeUtil.convertSecToTimeString(Math.round(1.f * duration / 1000.f), false));
			}
			if (mVideoSeekBar != null) {
				if (duration != 0) {

					float percent = 1.f * curTimeMS / duration;

					// For a 60 000 ms duration and a position of 15 000 ms, the max is 600 000 and
					// the progress is 0.25 * 600 000 = 150 000.
					VIDEO_PROGRESS_MAX = (int) (duration * VIDEO_PROGRESS_SETP);
					mVideoSeekBar.setMax(VIDEO_PROGRESS_MAX);
					mVideoSeekBar.setProgress((int) ((float) VIDEO_PROGRESS_MAX * percent));
					Log.i("updateVideoProgress", curTimeMS + ", " + mVideoSeekBar.isIndeterminate());
				} else {
					// With an unknown zero duration, the bar is emptied and VIDEO_PROGRESS_MAX
					// keeps its last value.
					mVideoSeekBar.setMax(0);
					mVideoSeekBar.setProgress(0);
				}
			}
		}
	}

	/**
	 * Maps the bar position back to ms and records it in seekBarChange so stale player reports are
	 * skipped; a zero max sends nothing.
	 */
	private void onVideoProgressChanged(long progress, long max) {
		// seek to
		if (max != 0) {
			float percent = 1.f * progress / max;
			long curTimeMS = (long) ((float) VIDEO_PROGRESS_MAX * percent / (float) VIDEO_PROGRESS_SETP);
			seekBarChange = curTimeMS;
			if (mTextCurTime != null) {
				mTextCurTime.setText(TimeUtil.convertSecToTimeString(curTimeMS / 1000, false));
			}

			if (mActionCallBack != null) {
				mActionCallBack.onVideoProgressChanged(curTimeMS);
			}
		}

	}

	/**
	 * 更新播放状态
	 * 
	 * @param state
	 *            1为正在播放，2为暂停，3为停止
	 */
	public void updatePlayState(int state) {
		// Repeating the current state, or passing any value other than 1, 2 or 3, changes nothing.
		// Stop sets mPlayState before refreshing progress, so the position shown is zero.
		if (mBtnPlay != null && mPlayState != state) {
			if (state == 1) {
				mBtnPlay.setBackgroundResource(R.drawable.video_pause_drawable);
				mPlayState = state;

			} else if (state == 3) {
				mBtnPlay.setBackgroundResource(R.drawable.video_play_drawable);
				mPlayState = state;
				updateVideoProgress(0, PlayStatusHelper.getInstance().getDuration());

			} else if (state == 2) {
				mBtnPlay.setBackgroundResource(R.drawable.video_play_drawable);
				mPlayState = state;
			}
		}
	}

	public int getPlayState() {
		return mPlayState;
	}

	@Override
	public void onClick(View v) {
		// Every control except the volume button closes the popup.
		if (v != mBtnVolume) {
			hideVolumeWindow();
		}
		if (v == mBtnFullScreen) {
			// 全屏
			if (mActionCallBack != null)
				mActionCallBack.onFullScreen(true);
		}
		if (v == mBtnVolume) {
			if (!isVolumeWindowVisible()) {
				showVolumeWindow();
			} else {
				hideVolumeWindow();
			}
		}
		
		if (v == mBtnPlay) {
			if (mActionCallBack != null) {
				// 切换播放状态：播放->暂停，停止->播放，暂停->继续
				if (mPlayState == 1) {
					mActionCallBack.onActionPause();
					updatePlayState(2);
				} else if (mPlayState == 3) {
					mActionCallBack.onActionPlay();
					updatePlayState(1);
				} else if (mPlayState == 2) {
					mActionCallBack.onActionResume();
					updatePlayState(1);
				}
			}
			
			if (RemotePlayManager.getInstance().isRemotePlayEnabled()) {
				// 远程播放时短暂禁用按钮，防止连续点击
				mBtnPlay.setEnabled(false);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mBtnPlay.setEnabled(true);
					}
				}, 800);
			}
		}
		if (v == mBtnNext) {
			if (mActionCallBack != null)
				mActionCallBack.onActionNext(true);
			// Recomputed after the callback returns, so it reflects the helper's indexes after the
			// move.
			updatePrevNextButton();
		}
		if (v == mBtnPrev) {
			if (mActionCallBack != null)
				mActionCallBack.onActionPrev(true);
			updatePrevNextButton();
		}
	}
	public void setSeekBarEnabled(boolean enabled){
		if(mVideoSeekBar!=null){
			mVideoSeekBar.setEnabled(enabled);
		}
	}
	public void setPauseButtonEnabled(boolean enabled) {
		if (mBtnPlay != null) {
			mBtnPlay.setEnabled(enabled);
		}
	}
	
	public void setNextButtonEnabled(boolean enabled) {
		if (mBtnNext != null) {
			mBtnNext.setEnabled(enabled);
		}
	}
	public void setPrevButtonEnabled(boolean enabled) {
		if (mBtnPrev != null) {
			mBtnPrev.setEnabled(enabled);
		}
	}
	public void setVolumeButtonEnabled(boolean enabled) {
		if (mBtnVolume != null) {
			mBtnVolume.setEnabled(enabled);
		}
	}

	public void updatePrevNextButton() {
		// A negative index from the helper disables the button.
		mBtnPrev.setEnabled(PlayStatusHelper.getInstance().getPrevIndex(false, true) >= 0);
		mBtnNext.setEnabled(PlayStatusHelper.getInstance().getNextIndex(false, true) >= 0);
	}

	/**
	 * Uses mVideoSurfaceBg and both blank areas without null checks, so they must exist here.
	 */
	public void updateVideoInfoLayout(Configuration config) {
		// 横屏的话，增加信息栏高度，并且显示两侧空白区域
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (mVideoInfoArea != null) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoInfoArea.getLayoutParams();
				params.height = (int) getContext().getResources().getDimension(R.dimen.play_video_info_height_landscape);
				mVideoInfoArea.setLayoutParams(params);
			}
			 mVideoSurfaceBg.setBackgroundResource(R.drawable.tablet_landscape_video_surface_bg);
			mLeftBlankArea.setVisibility(View.VISIBLE);
			mRightBlankArea.setVisibility(View.VISIBLE);
		} else {
			if (mVideoInfoArea != null) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoInfoArea.getLayoutParams();
				params.height = (int) getContext().getResources().getDimension(R.dimen.play_video_info_height);
				mVideoInfoArea.setLayoutParams(params);
			}
			mVideoSurfaceBg.setBackgroundResource(SystemUtils.isTablet(mContext) ? R.drawable.tablet_video_surface_bg
					: R.drawable.video_surface_bg);
			mLeftBlankArea.setVisibility(View.GONE);
			mRightBlankArea.setVisibility(View.GONE);
		}
	}

	/**
	 * 事件回调
	 * 
	 */
	public interface ActionCallBack {
		/**
		 * 返回全屏事件
		 * 
		 * @param fullScreen
		 */
		void onFullScreen(boolean fullScreen);

		/**
		 * 音量变化事件
		 * 
		 * @param value
		 *            (0~1.f)
		 */
		void onVolumeChanged(float value);

		/**
		 * 播放进度改变事件
		 * 
		 * @param progressMS
		 */
		void onVideoProgressChanged(long progressMS);

		void onActionPlay();

		void onActionResume();

		void onActionPause();

		void onActionNext(boolean forward);

		void onActionPrev(boolean forward);
	}

	public void showVideoCover(boolean show) {
		if (mVideoSurfaceBg != null) {
			// INVISIBLE keeps the cover's layout space, unlike GONE.
			mVideoSurfaceBg.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * 隐藏音量window
	 */
	public void hideVolumeWindow() {
		// The popup is only dismissed, never released, so showVolumeWindow can reuse it.
		if (mVolumeWindow != null) {
			mVolumeWindow.dismiss();
		}
	}

	/**
	 * 返回音量window状态
	 * 
	 * @return true 音量window显示 false 音量window不显示
	 */
	public boolean isVolumeWindowVisible() {
		// False before the popup has been created.
		return mVolumeWindow != null ? mVolumeWindow.isShowing() : false;
	}
}
