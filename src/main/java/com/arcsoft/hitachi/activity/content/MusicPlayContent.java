/*
 * Runs the music playback screen and drives one set of controls against either a local MediaPlayer
 * or a remote renderer reached through RemotePlayManager. mNowMediaPlay picks which IMediaPlay
 * gets play, stop, pause, resume, seek and volume calls, and onConnectToDMR swaps it between the
 * two. Delayed play and pause/resume requests, the 500 ms progress poll of the local player,
 * album-cover display and merged remote volume changes all run through mHandler. The position
 * fields are shared by both paths, so a track can resume after a stop or a target switch, and the
 * renderer's end-of-track check depends on them. Receivers and listeners registered in init() are
 * released in dispose().
 */
package com.arcsoft.hitachi.activity.content;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.common.bitmap.BitmapCacheManager;
import com.arcsoft.hitachi.activity.entity.IMediaPlay;
import com.arcsoft.hitachi.activity.entity.LocalMusicPlay;
import com.arcsoft.hitachi.activity.entity.RemoteMusicPlay;
import com.arcsoft.hitachi.activity.event.ReceiverHelper;
import com.arcsoft.hitachi.activity.manager.ExecutorMnanager;
import com.arcsoft.hitachi.activity.manager.PlayStatusHelper;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.activity.manager.remote.RemoteEngineProxy;
import com.arcsoft.hitachi.activity.manager.remote.RemotePlayListener;
import com.arcsoft.hitachi.activity.manager.socket.GestureController;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hrme.entity.IXMediaInfo;
import com.arcsoft.hrme.mock.MusicInfo;
import com.arcsoft.hrme.mock.VideoInfo;

public class MusicPlayContent extends BasePlayContent {

    private static final String TAG = "MusicPlayContentNew";

    /**
     * Window in milliseconds within which repeated remote volume steps are merged into one delayed
     * MESSAGE_ADJUST_DMR_VOLUME send.
     */
    private static final int TIMER_ADJUST_VOLUME = 100; // 音量调节定时器

    /**
     * Codes that mHandler switches on; MESSAGE_GET_VIDEO_DURATION is the self-rescheduling
     * progress poll of the local player.
     */
    private static final int MESSAGE_GET_VIDEO_DURATION = 0; // 获取音轨总时长
    private static final int MESSAGE_PLAY_VIDEO = 1; // 播放音轨
    private static final int MESSAGE_SHOW_THUMBNAIL = 2; // 显示专辑封面
    private static final int MESSAGE_PAUSE_RESUME = 3; // 暂停/恢复
    private static final int MESSAGE_ADJUST_LOCAL_VOLUME = 4; // 调节本机音量
    private static final int MESSAGE_ADJUST_DMR_VOLUME = 5; // 调节DMR音量
    private static final int MESSAGE_MULTICAST_PLAY_COMPLETED = 6; // MulticastServer返回音轨播放完毕

    /**
     * Both values are in milliseconds; the 300 ms delay lets removeMessages collapse rapid play,
     * pause or resume taps into the last one.
     */
    private static final int TIMER_DELAY_GET_VIDEO_DURATION = 500; // 获取音轨总时长定时器
    private static final int TIMER_DELAY_PLAY_VIDEO = 300; // 播放延时

    private Context context;

    /**
     * Shared with LocalMusicPlay and also read directly by the progress poll; dispose() releases
     * it and sets it to null, which the poll checks.
     */
    private MediaPlayer mMusicPlayer;

    private IMediaPlay mRemoteMusicPlay;
    private IMediaPlay mLocalMusicPlay;
    /**
     * Active target for every transport call; it starts as the local player and only
     * onConnectToDMR changes it.
     */
    private IMediaPlay mNowMediaPlay;

    private MusicControl mMusicControl;

    private ReceiverHelper mReceiverHelper;

    /**
     * Milliseconds on both paths; remote callbacks report seconds and are multiplied by 1000
     * before being stored here.
     */
    private int mCurrentPlayTime = 0;
    /**
     * Position to restore: when non-zero, the next progress poll seeks to it once and then clears
     * it.
     */
    private int mLastPlayTime = 0;
    /**
     * Furthest position reached in the current track, so end detection still works after
     * mCurrentPlayTime has been reset to 0.
     */
    private int mMaxPlayTime = 0;
    /**
     * True from onStop or an alarm until the next onResume; onResume uses it to decide between
     * replaying, resuming or pausing.
     */
    private boolean mLastStop = false;
    private boolean mFirstInit = true;
    /**
     * Control state saved on stop: 1 is the state a started track shows, 2 the state a successful
     * pause sets.
     */
    private int mLastPlayState = -1;
    /**
     * Set when playback switches back to local while the screen is stopped, so onResume calls
     * play() rather than resume().
     */
    private boolean mNeedRePlay = false;

    /**
     * -1 means no remote volume change is pending; the timestamp uses the same sentinel for no
     * open merge window.
     */
    private float mAdjustVolumePercent = -1.0f;
    private long mAdjustVolumeTimeStamp = -1;

    /**
     * Covers are cached under each track's media path.
     */
    private BitmapCacheManager mBitmapCache = new BitmapCacheManager(8, BitmapCacheManager.CACHE_TYPE.SOFTREFERENCE);

    private ConfigChangeListener mConfigChangeListener;

    private LocalBroadcastReceiver mLocalBroadcastReceiver;
    private ExecutorMnanager mExecutorMnanager;

    public MusicPlayContent(Context context) {
        this(context, R.layout.play_music);

    }

    public MusicPlayContent(Context context, int resource) {
        super(context, resource);

        this.context = context;

        init();
    }

    /**
     * mHandler and mActionCallBack are field initializers, which Java runs before the constructor
     * body, so both are set by the time init() uses them.
     */
    private void init() {
        IntentFilter filter = new IntentFilter("intent.action.MULTICAST_PLAY_COMPLETED");
        mLocalBroadcastReceiver = new LocalBroadcastReceiver();
        context.registerReceiver(mLocalBroadcastReceiver, filter);

        mConfigChangeListener = new ConfigChangeListener();
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(
                mConfigChangeListener);

        mMusicControl = new MusicControl(getView());
        mMusicControl.setActionCallBack(mActionCallBack);
        mMusicControl.updateVideoInfoLayout(getContext().getResources().getConfiguration());

        /***********************************************************
         * 系统播放器初始化
         ***********************************************************/
        mMusicPlayer = new MediaPlayer();

        // Starts the progress poll as soon as the track is prepared; removing first keeps only one
        // poll chain in the queue.
        mMusicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mHandler != null) {
                    mHandler.removeMessages(MESSAGE_GET_VIDEO_DURATION);
                    mHandler.sendEmptyMessage(MESSAGE_GET_VIDEO_DURATION);
                }
            }
        });

        // stop() resets the position fields, and the queued poll and pending pause/resume are
        // dropped so neither acts on the finished track.
        mMusicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
                if (mHandler != null) {
                    mHandler.removeMessages(MESSAGE_PAUSE_RESUME);
                    mHandler.removeMessages(MESSAGE_GET_VIDEO_DURATION);
                }
                if (mMusicControl != null) {
                    mMusicControl.updateVideoProgress(mLastPlayTime, mLastPlayTime);
                }
            }
        });

        mMusicPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Error code -38 gets no toast. Returning true marks the error as handled, so
                // MediaPlayer does not then call the completion listener.
                if (what != -38) {
                    MainApp.makeToast(R.string.message_music_play_error);
                }
                return true;
            }
        });
        mLocalMusicPlay = new LocalMusicPlay(getContext(), mMusicPlayer);
        mRemoteMusicPlay = new RemoteMusicPlay();
        mNowMediaPlay = mLocalMusicPlay;

        mReceiverHelper = new ReceiverHelper(getContext());
        // An alarm pauses only a local track in state 1 and records that state, so onResume can
        // resume it afterwards.
        mReceiverHelper.registerAlarmReceiver(new ReceiverHelper.AlarmListener() {
            @Override
            public void onAlarmAlert() {
                if (isLocalPlay()) {
                    mLastPlayState = mMusicControl.getPlayState();
                    mLastStop = true;
                    if (mLastPlayState == 1) {
                        pause();
                    }
                }
            }
        });

        mExecutorMnanager = new ExecutorMnanager(getContext());
    }

    /**
     * 判断播放是否为本地播放
     * 
     * @return 为true，是本地播放
     */
    private boolean isLocalPlay() {
        // A null target counts as not local.
        return mNowMediaPlay != null && mNowMediaPlay.isLocalPlay();
    }

    /**
     * 监视屏幕旋转的事件
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mMusicControl != null) {
            mMusicControl.hideVolumeWindow();
            mMusicControl.updateVideoInfoLayout(newConfig);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        LOG.d(TAG, "onResume()");

        // The first resume starts playback. Later resumes after a stop either replay after a
        // switch back to local or restore the saved state, 1 by resume and 2 by pause.
        if (isLocalPlay()) {
            if (mFirstInit) {
                mFirstInit = false;
                play();
            } else if (mLastStop) {
                if (mNeedRePlay) {
                    mNeedRePlay = false;
                    play();
                } else if (mLastPlayState == 1) {
                    resume();
                } else if (mLastPlayState == 2) {
                    pause();
                }
            }
            // The poll always restarts on a local resume, because onStop removed it.
            if (mHandler != null) {
                mHandler.removeMessages(MESSAGE_GET_VIDEO_DURATION);
                mHandler.sendEmptyMessage(MESSAGE_GET_VIDEO_DURATION);
            }
        }
        // Cleared on every resume, remote or local, so a later switch to local calls play()
        // directly.
        mLastStop = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        mLastStop = true;
        if (isLocalPlay()) {
            // Saving mCurrentPlayTime into mLastPlayTime lets the first poll after a replay seek
            // back to where playback stopped.
            mLastPlayState = mMusicControl.getPlayState();
            if (mLastPlayState == 1) {
                pause();
            }
            mLastPlayTime = mCurrentPlayTime;
        }
        // Halts the progress poll; onResume restarts it for local play.
        mHandler.removeMessages(MESSAGE_GET_VIDEO_DURATION);
    }

    @Override
    public boolean onBackDealed() {
        boolean dealed = false;
        // Back is consumed only to close the volume window; otherwise the caller handles it.
        if (mMusicControl != null && mMusicControl.isVolumeWindowVisible()) {
            mMusicControl.hideVolumeWindow();
            dealed = true;
        }
        return dealed;
    }

    /**
     * 监视顶部栏操作按钮点击事件
     */
    @Override
    public void onTitleActionButtonClick() {
        super.onTitleActionButtonClick();
        if (mMusicControl != null) {
            mMusicControl.hideVolumeWindow();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean dealed = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_VOLUME_UP:
            if (mNowMediaPlay != null && mNowMediaPlay.isLocalPlay()) {
                AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int cur = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                // Steps the system music stream by one and clamps it; with max 15 and current 7,
                // volume up gives 8 and a percent of 8/15, about 0.53.
                cur += keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? -1 : 1;
                if (cur < 0) {
                    cur = 0;
                }
                if (cur > max) {
                    cur = max;
                }

                final float percnet = cur * 1.0f / max;

                setVolume(percnet);

                if (mMusicControl != null && mMusicControl.isVolumeWindowVisible()) {
                    mMusicControl.updateVolumeView(percnet);
                }
            } else if (mNowMediaPlay != null && !mNowMediaPlay.isLocalPlay()) {
                // The first press of a burst seeds the level from the renderer; later presses keep
                // adding to the pending value.
                if (mAdjustVolumePercent == -1.0f) {
                    mAdjustVolumePercent = RemotePlayManager.getInstance().getRenderVolume();
                }
                // An out-of-range renderer reading drops the pending value and skips the step, but
                // the key still counts as handled.
                if (mAdjustVolumePercent < 0 || mAdjustVolumePercent > 1) {
                    mAdjustVolumePercent = -1.0f;
                    break;
                }

                // Steps of 0.1 clamped to 0..1; from 0.35, volume up gives 0.45.
                mAdjustVolumePercent += (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) ? -0.1f : 0.1f;

                if (mAdjustVolumePercent < 0.0f) {
                    mAdjustVolumePercent = 0.0f;
                }
                if (mAdjustVolumePercent > 1.0f) {
                    mAdjustVolumePercent = 1.0f;
                }

                if (mMusicControl != null && mMusicControl.isVolumeWindowVisible()) {
                    mMusicControl.updateVolumeView(mAdjustVolumePercent);
                }

                // The first press opens a merge window. A press more than 100 ms after it sends at
                // once and closes the window; earlier presses reschedule one send 100 ms later.
                // Either way the pending percent goes out once.
                if (mAdjustVolumeTimeStamp == -1) {
                    mAdjustVolumeTimeStamp = System.currentTimeMillis();
                }

                // 连续调节时合并发送，避免频繁设置DMR音量
                long nFreshNow = System.currentTimeMillis();
                if ((nFreshNow - mAdjustVolumeTimeStamp) > TIMER_ADJUST_VOLUME) {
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
                // Without an active target the volume key is left to the system.
                dealed = false;
            }
            break;
        default:
            dealed = false;
            break;
        }
        return dealed;
    }

    @Override
    public void dispose() {
        super.dispose();

        LOG.d(TAG, "dispose()");

        // Each registration made in init() is undone here, and the player and cache are set to
        // null after release so later handler runs skip them.
        if (mReceiverHelper != null) {
            mReceiverHelper.unRegisterReceiver();
            mReceiverHelper = null;
        }
        context.unregisterReceiver(mLocalBroadcastReceiver);
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(
                mConfigChangeListener);

        if (mMusicPlayer != null) {
            mMusicPlayer.release();
            mMusicPlayer = null;
        }
        if (mBitmapCache != null) {
            mBitmapCache.clearCache();
            mBitmapCache = null;
        }
        if (mExecutorMnanager != null) {
            mExecutorMnanager.dispose();
            mExecutorMnanager = null;
        }
    }

    @Override
    public void onConnectToDMR(boolean connectRemote) {
        // From a stopped state, 3, the new target starts at 0. Otherwise the current position is
        // kept in mLastPlayTime so the poll can seek back to it.
        if (mMusicControl.getPlayState() == 3) {
            mLastPlayTime = 0;
            mCurrentPlayTime = 0;
            mMaxPlayTime = 0;
        } else {
            mLastPlayTime = mCurrentPlayTime;
            mCurrentPlayTime = 0;
            mMaxPlayTime = 0;
        }

        // Stops the local track before changing target, then registers for renderer callbacks
        // before play() sends the track.
        if (connectRemote) {
            stop();
            mNowMediaPlay = mRemoteMusicPlay;
            RemotePlayManager.getInstance().setDmrPlayCallBack(mDmrPlayCallBack);
            play();
            if (mMusicControl != null) {
                mMusicControl.updateVideoProgress(0, PlayStatusHelper.getInstance().getDuration());
                mMusicControl.setSeekBarEnabled(true);
                mMusicControl.setPauseButtonEnabled(true);
                mMusicControl.setVolumeButtonEnabled(true);
                mMusicControl.updatePrevNextButton();
            }
            // Multicast projection overrides the enables above, leaving only pause/resume usable.
            if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST) {
                mMusicControl.setSeekBarEnabled(false);
                mMusicControl.setPrevButtonEnabled(false);
                mMusicControl.setNextButtonEnabled(false);
                mMusicControl.setPauseButtonEnabled(true);
                mMusicControl.setVolumeButtonEnabled(false);
            }
        } else {
            /***********************************************************
             * 切换回本地播放
             ***********************************************************/

            RemotePlayManager.getInstance().removeDmrPlayCallBack(mDmrPlayCallBack);
            stop();
            if (mMusicControl != null) {
                mMusicControl.updateVideoProgress(0, PlayStatusHelper.getInstance().getDuration());
                mMusicControl.setSeekBarEnabled(true);
                mMusicControl.setPauseButtonEnabled(true);
            }

            mNowMediaPlay = mLocalMusicPlay;
            // While the screen is stopped, playback waits for onResume through mNeedRePlay.
            if (!mLastStop) {
                play();
            } else {
                mNeedRePlay = true;
            }
        }
    }

    /**
     * Reads the current index from PlayStatusHelper, refreshes the title, artist and cover at
     * once, then queues the actual start 300 ms later. Nothing happens if that index has no media
     * info.
     */
    public void play() {
        final int position = PlayStatusHelper.getInstance().getCurrentPosition();
        final IXMediaInfo mediaPlayInfo = PlayStatusHelper.getInstance().getMediaPlayInfo(position);
        if (mediaPlayInfo != null) {
            if (!isLocalPlay()) {
                if (mMusicControl != null) {
                    mMusicControl.setSeekBarEnabled(true);
                    mMusicControl.setPauseButtonEnabled(true);
                }
            }

            Bitmap bmp = null;
            if (mBitmapCache != null) {
                bmp = mBitmapCache.getBitmap(mediaPlayInfo.getPath());
            }

            if (mMusicControl != null) {
                mMusicControl.updateVideoProgress(0, PlayStatusHelper.getInstance().getDuration());
                // Items are cast to MusicInfo, so the play list must hold music entries.
                mMusicControl.showMusicDirector(((MusicInfo) mediaPlayInfo).getArtist());
                mMusicControl.updateVideoName(mediaPlayInfo.getName());
                mMusicControl.showMusicCover(bmp);
            }

            // On a cache miss the cover is loaded through ExecutorMnanager; the result is posted
            // to mHandler together with the index it was requested for.
            if (bmp == null && mExecutorMnanager != null) {
                mExecutorMnanager.getMusicThumb(mediaPlayInfo, position, new ExecutorMnanager.MusicLoadCallBack() {
                    @Override
                    public void onArtworkCreate(Bitmap next, String musicPath, int index) {
                        Message msg = new Message();
                        msg.what = MESSAGE_SHOW_THUMBNAIL;
                        msg.arg1 = index;
                        msg.obj = next;

                        mHandler.sendMessage(msg);
                    }
                });
            }

            // Rapid calls, for example several next taps, collapse into one start of the latest
            // current track.
            mHandler.removeMessages(MESSAGE_PLAY_VIDEO);
            mHandler.sendEmptyMessageDelayed(MESSAGE_PLAY_VIDEO, TIMER_DELAY_PLAY_VIDEO);
        }
    }

    /**
     * Resets the progress fields and shows state 3, which the rest of the code treats as stopped.
     */
    public void stop() {
        mCurrentPlayTime = 0;
        mMaxPlayTime = 0;
        if (mNowMediaPlay != null) {
            mNowMediaPlay.stop();
        }
        if (mMusicControl != null) {
            mMusicControl.updatePlayState(3);
        }
    }

    /**
     * State 2 is shown only if the target reports a successful pause; otherwise the controls stay
     * at 1.
     */
    public void pause() {
        boolean ret = false;
        if (mNowMediaPlay != null) {
            ret = mNowMediaPlay.pause();
        }
        if (mMusicControl != null) {
            mMusicControl.updatePlayState(ret ? 2 : 1);
        }
    }

    /**
     * Mirrors pause(): 1 on success, 2 if the target refuses.
     */
    public void resume() {
        boolean ret = false;
        if (mNowMediaPlay != null) {
            ret = mNowMediaPlay.resume();
        }
        if (mMusicControl != null) {
            mMusicControl.updatePlayState(ret ? 1 : 2);
        }
    }

    /**
     * Records the position before the target seeks, so progress and end checks use it at once.
     */
    public void seek(final int msec) {
        mCurrentPlayTime = msec;
        if (mNowMediaPlay != null) {
            mNowMediaPlay.seek(msec);
        }
    }

    public void setVolume(final float percent) {
        if (mNowMediaPlay != null) {
            mNowMediaPlay.setVolume(percent);
        }
    }

    /**
     * Created with no looper argument, so messages run on the looper of the thread that builds
     * this object.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_GET_VIDEO_DURATION: {
                // Polls only while the local player is actually playing; with a remote target
                // mMusicPlayer is not playing, so this block is skipped.
                if (mMusicPlayer != null && mMusicPlayer.isPlaying()) {
                    int duration = mMusicPlayer.getDuration();
                    int curPosition = mMusicPlayer.getCurrentPosition();

                    // Restores a saved position once per track; a position past the end, such as
                    // 250000 against a 200000 duration, is discarded rather than sought.
                    if (mLastPlayTime != 0) {
                        if (mLastPlayTime <= duration) {
                            seek(mLastPlayTime);
                            curPosition = mLastPlayTime;
                        }
                        mLastPlayTime = 0;
                    }

                    // Clamps so the bar never passes its end and mMaxPlayTime never exceeds the
                    // duration.
                    if (curPosition > duration) {
                        curPosition = duration;
                    }
                    mCurrentPlayTime = curPosition;
                    if (mCurrentPlayTime > mMaxPlayTime) {
                        mMaxPlayTime = mCurrentPlayTime;
                    }

                    if (mMusicControl != null) {
                        mMusicControl.updateVideoProgress(curPosition, duration);
                    }
                }
                // Reschedules itself on every run, even when not playing; only removeMessages in
                // onStop or finish stops the chain.
                mHandler.sendEmptyMessageDelayed(MESSAGE_GET_VIDEO_DURATION, TIMER_DELAY_GET_VIDEO_DURATION);
            }
                break;
            // Reads the current index again at send time, so a change made during the 300 ms delay
            // plays the newest track.
            case MESSAGE_PLAY_VIDEO: {
                int index = PlayStatusHelper.getInstance().getCurrentPosition();
                IXMediaInfo mediaInfo = PlayStatusHelper.getInstance().getMediaPlayInfo(index);
                if (mediaInfo != null) {
                    if (mNowMediaPlay != null) {
                        mNowMediaPlay.play(mediaInfo.getPath());
                    }
                    if (mMusicControl != null) {
                        mMusicControl.showMusicDirector(((MusicInfo) mediaInfo).getArtist());
                        mMusicControl.updateVideoName(mediaInfo.getName());
                        mMusicControl.updatePlayState(1);
                    }
                }
            }
                break;
            // The index was captured when the load started; the cover is cached for that item's
            // path but shown only if that item is still current, so a late load does not replace a
            // newer track's cover.
            case MESSAGE_SHOW_THUMBNAIL: {
                Bitmap bmp = (Bitmap) msg.obj;
                int index = msg.arg1;

                IXMediaInfo mediaInfo = PlayStatusHelper.getInstance().getMediaPlayInfo(index);
                if (mediaInfo != null) {
                    if (mBitmapCache != null) {
                        mBitmapCache.addToCache(mediaInfo.getPath(), bmp);
                    }
                    if (mMusicControl != null && index == PlayStatusHelper.getInstance().getCurrentPosition()) {
                        mMusicControl.showMusicCover(bmp);
                    }
                }
            }
                break;
            // msg.obj carries true for resume and false for pause, as set by the action callbacks.
            case MESSAGE_PAUSE_RESUME:
                boolean resume = (Boolean) msg.obj;
                if (resume) {
                    resume();
                } else {
                    pause();
                }
                break;

            case MESSAGE_ADJUST_LOCAL_VOLUME:
                break;
            // Applies the merged remote volume once and clears it, so an extra delayed message
            // sends nothing.
            case MESSAGE_ADJUST_DMR_VOLUME:
                if (mNowMediaPlay != null && !mNowMediaPlay.isLocalPlay()) {
                    if (mAdjustVolumePercent != -1.0f) {
                        setVolume(mAdjustVolumePercent);
                        mAdjustVolumePercent = -1.0f;
                    }
                }
                break;
            // Resets progress and shows stopped; a true play-end extra then ends the push, by
            // finishing the activity in push mode or by resetting multicast state and marking the
            // screen stopped.
            case MESSAGE_MULTICAST_PLAY_COMPLETED:
                mCurrentPlayTime = 0;
                mMaxPlayTime = 0;

                if (mMusicControl != null) {
                    mMusicControl.updatePlayState(3);
                }

                if (mMusicControl != null) {
                    mMusicControl.updateVideoProgress(0, PlayStatusHelper.getInstance().getDuration());
                    mMusicControl.setPauseButtonEnabled(true);
                }

                if ((Boolean) (msg.obj)) {

                    if (mbPushMode) {
                        onStopPushBySelf();
                    } else {
                        resetPushStateForMulticast();

                        mLastStop = true;

                    }

                    MainApp.makeToast(R.string.message_completed);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Handles the control bar's actions; onGesture and the renderer callback also call it.
     */
    private VideoControl.ActionCallBack mActionCallBack = new VideoControl.ActionCallBack() {
        @Override
        public void onActionPrev(boolean userPush) {
            // Only the sign of the returned index is used; play() reads the current position from
            // PlayStatusHelper itself.
            int position = PlayStatusHelper.getInstance().getPrevIndex(true, userPush);
            if (position >= 0) {
                play();
                // Position fields are zeroed after play() so no seek carries over into the new
                // track.
                mNeedSeek = false;
                mCurrentPlayTime = 0;
                mLastPlayTime = 0;
                mMaxPlayTime = 0;
            }
        }

        @Override
        public void onActionPlay() {
            // Same delayed and collapsing start as play(), without refreshing the title or cover.
            mHandler.removeMessages(MESSAGE_PLAY_VIDEO);
            mHandler.sendEmptyMessageDelayed(MESSAGE_PLAY_VIDEO, TIMER_DELAY_PLAY_VIDEO);
        }

        @Override
        public void onActionPause() {
            // Pause is delayed like play; a later pause or resume within 300 ms replaces it.
            Message msg = new Message();
            msg.what = MESSAGE_PAUSE_RESUME;
            msg.obj = false;

            mHandler.removeMessages(MESSAGE_PAUSE_RESUME);
            mHandler.sendMessageDelayed(msg, TIMER_DELAY_PLAY_VIDEO);
        }

        @Override
        public void onActionNext(boolean userPush) {
            // A negative next index finishes the hosting activity instead of playing.
            int position = PlayStatusHelper.getInstance().getNextIndex(true, userPush);
            if (position < 0) {
                ((Activity) mContext).finish();
            } else {
                play();
                mMusicControl.updatePrevNextButton();
                mNeedSeek = false;
                mCurrentPlayTime = 0;
                mLastPlayTime = 0;
                mMaxPlayTime = 0;
            }
        }

        @Override
        public void onActionResume() {
            Message msg = new Message();
            msg.what = MESSAGE_PAUSE_RESUME;
            msg.obj = true;

            mHandler.removeMessages(MESSAGE_PAUSE_RESUME);
            mHandler.sendMessageDelayed(msg, TIMER_DELAY_PLAY_VIDEO);
        }

        @Override
        public void onFullScreen(boolean full) {

        }

        @Override
        public void onVolumeChanged(float percent) {
            // With remote play enabled, slider moves use the same 100 ms merge window as the
            // volume keys; otherwise they set the volume at once.
            if (RemotePlayManager.getInstance().isRemotePlayEnabled()) {
                mAdjustVolumePercent = percent;

                if (mAdjustVolumeTimeStamp == -1) {
                    mAdjustVolumeTimeStamp = System.currentTimeMillis();
                }

                long nFreshNow = System.currentTimeMillis();
                if ((nFreshNow - mAdjustVolumeTimeStamp) > TIMER_ADJUST_VOLUME) {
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

        // mLastPlayTime is cleared so a pending restore does not override the user's seek.
        @Override
        public void onVideoProgressChanged(long msec) {
            seek((int) msec);
            mLastPlayTime = 0;
        }
    };

    private boolean mNeedSeek = false;

    private RemotePlayListener.DmrPlayCallBack mDmrPlayCallBack = new RemotePlayListener.DmrPlayCallBack() {

        // Controls are re-enabled for every error; only the codes below also end the push.
        @Override
        public void onPlayError(int errorCode) {
            if (mMusicControl != null) {
                mMusicControl.setSeekBarEnabled(true);
                mMusicControl.setPauseButtonEnabled(true);
            }
            // Only these three codes end the push. Code ERROR_CLEAR does so without a toast.
            if (errorCode == RemoteEngineProxy.ERROR_PLAY || errorCode == RemoteEngineProxy.ERROR_SETURL_714_MIME_TYPE || errorCode == RemoteEngineProxy.ERROR_CLEAR) {
                if (mbPushMode) {
                    onStopPushBySelf();
                } else {
                    stopPush();
                }

                if (errorCode != RemoteEngineProxy.ERROR_CLEAR) {
                    MainApp.makeToast(R.string.message_music_play_error);
                }
            }
        }

        @Override
        public void onPlayStateChanged(int state) {
            LOG.d(TAG, "DMRender onPlayStateChanged " + state + ", mLastPlayTime = " + mLastPlayTime);

            // State 3 right after a track in state 1 counts as the end of the track when the
            // position was within 2000 ms of the duration. With a duration of 180000 and a
            // position of 178500, the gap is 1500, which passes; a position reset to 0 passes too
            // if mMaxPlayTime reached 179000.
            if (state == 3) {
                mNeedSeek = false;

                long duration = PlayStatusHelper.getInstance().getDuration();
                if ((mMusicControl.getPlayState() == 1)
                        && ((duration - mCurrentPlayTime) <= 2000 || (mCurrentPlayTime == 0 && (duration - mMaxPlayTime) <= 2000))) {
                    // Push mode or any repeat mode moves to the next track; otherwise the push
                    // stops and the screen is marked stopped.
                    if (mbPushMode || PlayStatusHelper.getInstance().getRepeatMode() != PlayStatusHelper.RepeatMode.NoRepeat) {
                        if (mActionCallBack != null) {
                            mActionCallBack.onActionNext(false);
                        }
                    } else {
                        stopPush();
                        mLastStop = true;
                    }
                }
            }
            // The state is applied after the end check, which needs the previous state from
            // getPlayState().
            if (mMusicControl != null) {
                mMusicControl.updatePlayState(state);
            }
            // Seeking is allowed only while the renderer reports state 1.
            if (state == 1) {
                if (mMusicControl != null) {
                    mMusicControl.setSeekBarEnabled(true);
                    mMusicControl.setPauseButtonEnabled(true);
                }
            } else {
                if (mMusicControl != null) {
                    mMusicControl.setSeekBarEnabled(false);
                }
            }
        }

        @Override
        public void onPlayVolumeChanged(float percent) {
            if (mMusicControl != null) {
                mMusicControl.updateVolumeView(percent);
            }
        }

        @Override
        public void onPlayTimeChanged(long currentPosition, long duration) {
            LOG.d(TAG, "DMRender onPlayTimeChanged(), currentTime " + currentPosition + ", duration = " + duration);
            // A report of 0 and 0 is ignored.
            if (currentPosition != 0 || duration != 0) {
                // A missing duration falls back to the item's own length, divided by 1000 to match
                // the seconds the renderer reports; 240000 becomes 240.
                if (duration == 0) {
                    final int position = PlayStatusHelper.getInstance().getCurrentPosition();
                    final IXMediaInfo mediaInfo = PlayStatusHelper.getInstance().getMediaPlayInfo(position);
                    if (mediaInfo != null) {
                        duration = ((MusicInfo) mediaInfo).getDuration() / 1000;
                    }
                }
                if (currentPosition > duration) {
                    currentPosition = duration;
                }
                // Stored as milliseconds; 95 seconds becomes 95000, and the bar is given 95000 of
                // 240000.
                mCurrentPlayTime = (int) (currentPosition * 1000);
                if (mCurrentPlayTime > mMaxPlayTime) {
                    mMaxPlayTime = mCurrentPlayTime;
                }

                if (mMusicControl != null) {
                    mMusicControl.updateVideoProgress(currentPosition * 1000, duration * 1000);
                }
            }
        }

        @Override
        public void onPlayNextMedia() {
        }
    };

    @Override
    public void onGesture(GestureController.DIRECTION direction) {
        super.onGesture(direction);

        // Left and right go to the previous and next track as user actions; up and down move the
        // volume by 0.2.
        if (direction == GestureController.DIRECTION.LEFT) {
            if (mActionCallBack != null) {
                mActionCallBack.onActionPrev(true);
            }
        } else if (direction == GestureController.DIRECTION.RIGHT) {
            if (mActionCallBack != null) {
                mActionCallBack.onActionNext(true);
            }
        } else if (direction == GestureController.DIRECTION.TOP) {
            if (mMusicControl != null) {
                float percent = mMusicControl.getVolumePercent();
                // From 0.9, up gives min(1.1, 1.0) = 1.0; at exactly 1.0 nothing is sent.
                if (percent != 1.0f) {
                    percent = Math.min(percent + 0.2f, 1.0f);

                    mMusicControl.updateVolumeView(percent);
                    setVolume(percent);
                }
            }
        } else if (direction == GestureController.DIRECTION.BOTTOM) {
            if (mMusicControl != null) {
                float percent = mMusicControl.getVolumePercent();
                if (percent != 0.0f) {
                    percent = Math.max(percent - 0.2f, 0.0f);

                    mMusicControl.updateVolumeView(percent);
                    setVolume(percent);
                }
            }
        }
    }

    /**
     * The renderer callback and the repeating messages are removed before the screen finishes, so
     * neither touches it afterwards.
     */
    @Override
    public void finish() {
        RemotePlayManager.getInstance().removeDmrPlayCallBack(mDmrPlayCallBack);
        mHandler.removeMessages(MESSAGE_PLAY_VIDEO);
        mHandler.removeMessages(MESSAGE_GET_VIDEO_DURATION);

        super.finish();
    }

    private class ConfigChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
            // Copies the shuffle option into PlayStatusHelper and refreshes prev/next, since
            // either may become unavailable.
            if (key.equals("options_music_shuffle")) {
                PlayStatusHelper.getInstance().setShuffle(ConfigInit.getMusicShuffle());

                if (mMusicControl != null) {
                    mMusicControl.updatePrevNextButton();
                }
            } else if (key.equals("options_music_repeat")) {
                // A repeat setting means repeat-all in push mode and repeat-one otherwise.
                if (ConfigInit.getMusicRepeat()) {
                    PlayStatusHelper.getInstance().setRepeatMode(
                            mbPushMode ? PlayStatusHelper.RepeatMode.RepeatAll : PlayStatusHelper.RepeatMode.RepeatOne);
                } else {
                    PlayStatusHelper.getInstance().setRepeatMode(PlayStatusHelper.RepeatMode.NoRepeat);
                }

                if (mMusicControl != null) {
                    mMusicControl.updatePrevNextButton();
                }
            }
        }

    }

    /**
     * Ending a push from this screen finishes the hosting activity.
     */
    @Override
    public void onStopPushBySelf() {
        ((Activity) mContext).finish();
    }

    private class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With repeat on outside push mode the track plays again at once; otherwise the
            // play-end extra is handed to mHandler as a completion message.
            if (ConfigInit.getMusicRepeat() && !mbPushMode) {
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

}
