/*
 * Declares the callback interfaces through which remote-playback events are reported: Wi-Fi, stage
 * and renderer state, playback progress and errors, raw renderer notifications, moderator and
 * display-mode results, push permission and requests, and moderator changes. The outer class has
 * no fields or methods and only groups these interfaces.
 */
package com.arcsoft.hitachi.activity.manager.remote;

import java.util.List;

public class RemotePlayListener {

    public interface StateChangeCallBack {
        public void onWifiStateChanged(boolean enabled);

        public void onProcessStageChanged(int state);

        public void onDmrStateChanged(boolean enabled);
    }

    /**
     * Covers playback: state changes, errors, current time with duration, volume, and moving to
     * the next media item.
     */
    public interface DmrPlayCallBack {
        public void onPlayStateChanged(int playstatus);

        public void onPlayError(int error);

        public void onPlayTimeChanged(long currentTime, long duration);

        public void onPlayVolumeChanged(float p);

        public void onPlayNextMedia();
    }

    public interface DmrConnectCallBack {
        public void onDmrNotify(String uuid, String[] values);
    }
    
    public interface DmrOptionCallBack {
        public void onPresenterModeChanged(boolean enabled);

        public void onScreenModeChanged(int mode);
        
        public void onSetModeRatorResult(int result, int errorcode);

        public void onSetDisplayModeResult(boolean result);

        /**
         * Receives DmcInfo entries, the type that RemoteCommandHelper.getDmcListInfo builds from a
         * DMC list reply.
         */
        public void onGetDmcListInfo(List<RemoteCommandHelper.DmcInfo> list);

        public void onModeratorSetScreenMode(String uuid, int screen);

        public void onModeratorSetOutput(int screen, int enable, int page);

        public void onDmcListChanged(RemoteCommandHelper.DmcInfo dmc, int remove);

        public void onModeratorScreenToFull(boolean result, int screen, int pos);
    }
    
    /**
     * Covers push permission with its screen, a moderator turning push off, interrupted pushes,
     * and the renderer being occupied by others.
     */
    public interface DmrPushCallBack {
        public void onPushAllowed(boolean allowed, int screen);

        public void onModeratorPushOff(String ruuid, String name,String emailcontext);

        public void onPushInterrupted(boolean interrupted);

        public void onDmrOccupiedByOthers(boolean is);

    }
    
    public interface DmrRequestPushCallBack {
        public void onRequestPush(String ruuid, int result);

        public void onGetModeratorStatus(String [] value);
    }
    
    public interface DmrModeratorChangeCallBack {
        public void onModeRatorUserChanged(String ruuid, String user);     
    }
}
