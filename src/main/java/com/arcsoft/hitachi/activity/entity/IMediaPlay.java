/*
 * Playback controls shared by the local and remote players, so callers drive either one the same
 * way.
 */
package com.arcsoft.hitachi.activity.entity;

public interface IMediaPlay {
    void play(String filepath);

    void stop();

    boolean pause();

    boolean resume();

    void seek(int msec);

    void setVolume(float percent);

    float getVolume();

    boolean isLocalPlay();
}
