/*
 * Plays video files in a VideoView supplied by the caller, and sets volume on the system music
 * stream. The view's tag works as a flag between play and stop. play sets it to 0 and shows the
 * view. stop hides the view only while the tag is still 0, so a different tag keeps the view
 * visible after playback stops.
 */
package com.arcsoft.hitachi.activity.entity;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.VideoView;

import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.liveviewer.R;

public class LocalVideoPlay implements IMediaPlay {
    private VideoView mVideoView;
    private AudioManager mAudioManager;

    public LocalVideoPlay(VideoView view) {
        mVideoView = view;
        mAudioManager = (AudioManager) view.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * VideoView opens the file asynchronously, so this catch only sees errors raised while these
     * calls run.
     */
    @Override
    public void play(String filepath) {
        if (mVideoView != null) {
            try {
                mVideoView.setTag(0); // just for control the VideoView's visibilty
                mVideoView.setVisibility(View.VISIBLE);
                mVideoView.setVideoPath(filepath);
                mVideoView.start();
            } catch (Exception e) {
                e.printStackTrace();
                MainApp.makeToast(R.string.message_music_play_error);
            }
        }
    }

    @Override
    public void stop() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            // The tag must be an Integer whenever it is non-null, or the cast throws. A tag that
            // was never set, or any number other than 0, leaves the view visible.
            if (mVideoView.getTag() != null && ((Integer) mVideoView.getTag()) == 0) {
                mVideoView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean pause() {
        if (mVideoView != null)
            mVideoView.pause();
        return true;
    }

    @Override
    public boolean resume() {
        if (mVideoView != null)
            mVideoView.start();
        return true;
    }

    @Override
    public void seek(int msec) {
        if (mVideoView != null)
            mVideoView.seekTo(msec);
    }

    /**
     * Uses the same stream scaling as local music: 0.5 of 15 steps sets step 7, and getVolume
     * reads that back as about 0.47.
     */
    @Override
    public void setVolume(float percent) {
        if (mAudioManager != null) {
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (percent *
                    maxVolume), 0);
        }
    }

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
