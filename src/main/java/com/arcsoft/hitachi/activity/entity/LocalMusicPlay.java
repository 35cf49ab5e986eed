/*
 * Plays audio files on the device through a MediaPlayer supplied by the caller, and sets volume on
 * the system music stream, which changes the whole stream and not just this player. Each method
 * does nothing when its player or AudioManager is null.
 */
package com.arcsoft.hitachi.activity.entity;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.liveviewer.R;

public class LocalMusicPlay implements IMediaPlay {
    private MediaPlayer mMusicPlayer;
    private AudioManager mAudioManager;

    public LocalMusicPlay(Context context, MediaPlayer player) {
        mMusicPlayer = player;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Resets first so the player goes back to the idle state that setDataSource requires. prepare
     * is synchronous and blocks the calling thread until the file is ready. Any failure is logged
     * and shown as a toast rather than thrown.
     */
    @Override
    public void play(String filepath) {
        if (mMusicPlayer != null) {
            try {
                mMusicPlayer.reset();
                mMusicPlayer.setDataSource(filepath);
                mMusicPlayer.prepare();
                mMusicPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
                MainApp.makeToast(R.string.message_music_play_error);
            }
        }
    }

    @Override
    public void stop() {
        if (mMusicPlayer != null)
            mMusicPlayer.stop();
    }

    /**
     * Returns true even when there is no player, and resume does the same.
     */
    @Override
    public boolean pause() {
        if (mMusicPlayer != null)
            mMusicPlayer.pause();
        return true;
    }

    @Override
    public boolean resume() {
        if (mMusicPlayer != null)
            mMusicPlayer.start();
        return true;
    }

    @Override
    public void seek(int msec) {
        if (mMusicPlayer != null)
            mMusicPlayer.seekTo(msec);
    }

    /**
     * Scales percent to the stream's integer steps and truncates: 0.5 with a maximum of 15 sets
     * step 7.
     */
    @Override
    public void setVolume(float percent) {
        if (mAudioManager != null) {
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (percent *
                    maxVolume), 0);
        }
    }

    /**
     * Reverses setVolume, so step 7 of 15 reads back as about 0.47 and a set followed by a get
     * need not match. Returns 0 when there is no AudioManager.
     */
    @Override
    public float getVolume() {
        float volume = 0f;
        if (mAudioManager != null) {
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 1f / maxVolume;
        }
        return volume;
    }

    @Override
    public boolean isLocalPlay() {
        return true;
    }
}
