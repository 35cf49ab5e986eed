/*
 * Plays music on a remote renderer by passing each call to the RemotePlayManager singleton. The
 * class keeps no state of its own.
 */
package com.arcsoft.hitachi.activity.entity;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;

public class RemoteMusicPlay implements IMediaPlay {

    @Override
    public void play(String filepath) {
        RemotePlayManager.getInstance().playMusicToRender(filepath);
    }

    @Override
    public void stop() {
        RemotePlayManager.getInstance().stopToRender(true);
    }

    @Override
    public boolean pause() {
        // Projection mode PROJECTION_MODE_MULTICAST uses the multicast pause call. Every other mode
        // uses the single-render call.
        if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST) {
            return RemotePlayManager.getInstance().setMulticastRenderPause();
        } else {
            return RemotePlayManager.getInstance().setRenderPause();
        }
    }

    @Override
    public boolean resume() {
        // Uses the same mode split as pause. The mode is read again at call time, not remembered
        // from the pause.
        if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST) {
            return RemotePlayManager.getInstance().setMulticastRenderResume();
        } else {
            return RemotePlayManager.getInstance().setRenderPlay();
        }
    }

    /**
     * Converts to whole seconds with integer division, dropping the remainder: 2500 ms seeks to 2
     * s, and anything under 1000 ms seeks to 0.
     */
    @Override
    public void seek(int msec) {
        RemotePlayManager.getInstance().setRenderPlayTime(msec / 1000);
    }

    @Override
    public void setVolume(float percent) {
        RemotePlayManager.getInstance().setRenderVolume(percent);
    }

    @Override
    public float getVolume() {
        return RemotePlayManager.getInstance().getRenderVolume();
    }

    /**
     * false lets callers tell this player apart from the local players.
     */
    @Override
    public boolean isLocalPlay() {
        return false;
    }

}
