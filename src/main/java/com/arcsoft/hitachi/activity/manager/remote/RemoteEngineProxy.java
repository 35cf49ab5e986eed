/*
 * Wraps a DMRender that may be null, forwards playback, volume, seek and command calls to it, and
 * reports defaults when it is absent. Getters return 0, null or false without a renderer. Volume,
 * seek, play, pause, close, sendCommand and setDmcUuid also require SystemUtils.judgeWifiIsOK()
 * and are dropped without notice when it fails. updateRender replaces the wrapped renderer, so
 * every later call acts on the renderer set last. getRenderList separately reads stored renders
 * through a content resolver and filters them by renderer version and serial number.
 */
package com.arcsoft.hitachi.activity.manager.remote;

import android.content.Context;
import android.database.Cursor;

import com.arcsoft.dlna.DMRender;
import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hrme.EngineRenderDataHelper;
import com.arcsoft.hrme.database.RenderDbAdapter;
import com.arcsoft.hrme.entity.IXServerInfo;

import java.util.ArrayList;

public class RemoteEngineProxy {

    /**
     * Scale between the renderer's integer volume and the fraction used by getRenderVolume and
     * setRenderVolume.
     */
    public static final int RENDER_MAX_VOLUME = 100;

    public static final int DMR_VERSION_NULL = 0;
    public static final int DMR_VERSION_1 = 0x10;
    public static final int DMR_VERSION_1_5_MULTICAST = 0x15;
    public static final int DMR_VERSION_2 = 0x20;
    public static final int DMR_VERSION_ELSE = 0x3;

    public static final int ERROR_SETURL_501_ACTION_FAIL = 501;
    public static final int ERROR_SETURL_705_PLAY_STATUS_ERROR = 705;
    public static final int ERROR_SETURL_714_MIME_TYPE = 714;
    public static final int ERROR_STOP_801_PROJECTOR_IN_PRESENTER_MODE = 801;
    public static final int ERROR_STOP = 10000;
    public static final int ERROR_PLAY = 10001;
    public static final int ERROR_CLEAR = 10002;
    
    public static final boolean COMPATIBILITY_MODE_ENABLED = false; //default disable this feature

    private DMRender mDMRender = null;

    /**
     * The three static getters return fixed values and never touch the renderer.
     */
    public static int getFocusServerType() {
        return 1;
    }
    
    public static String getFocusServerUUID() {
        return "local";
    }
    
    public static String getFocusServerName() {
        return "This Device";
    }
    
    public RemoteEngineProxy(DMRender irender) {
        mDMRender = irender;
    }    
    
    public DMRender getDMRender() {
        return mDMRender;
    }

    public String getDMRenderUUID() {
        return (mDMRender != null ? mDMRender.getUUID() : null);
    }
    
    public int getDMRenderVersion() {
        String uuid = getDMRenderUUID();  
        return getDMRenderVersion(uuid);
    }
    
    /**
     * Classifies by UUID prefix: each of three fixed prefixes maps to version 1, version 2 or
     * version 1.5 multicast. A null or unmatched UUID yields DMR_VERSION_ELSE, so this method
     * never returns DMR_VERSION_NULL.
     */
    public int getDMRenderVersion(String uuid) {
        int nVersion = DMR_VERSION_ELSE;
        if (uuid != null) {
            if (uuid.startsWith("3ab71fac-95ab-2a36-c268")) {
                nVersion = DMR_VERSION_1;                
            } else if (uuid.startsWith("3ab71fac-95ab-2a36-0001")) {
                nVersion = DMR_VERSION_2;
            } else if (uuid.startsWith("02b71fac-95ab-2a36-c268")) {
                nVersion = DMR_VERSION_1_5_MULTICAST;
            }
        }
        return nVersion;        
   }

    public String getIp() {
        return mDMRender != null ? mDMRender.getIp() : null;
    }
    
    /**
     * Returns 0 when no renderer is set, which looks the same as a real index of 0.
     */
    public int getCurrentPlayIndex() {
        int index = 0;
        if (mDMRender != null) {
        	index = mDMRender.GetCurrentIndex();
        }
        return index;
    }
   public void playNext(){
        if (mDMRender != null) {
            mDMRender.PlayNext();
        }
    }

    public void playPrev(){
        if (mDMRender != null) {
            mDMRender.PlayPrev();
        }
    }
    
    public void playIndex(int index){
        if (mDMRender != null) {
            mDMRender.PlayIndex(index);
        }
    }

    public boolean isDMRenderAvilable() {
        return (mDMRender != null);
    }
    
    public boolean isDMRenderRunning() {
        return (mDMRender != null && mDMRender.isRunning());
    }
    
    protected void updateRender(DMRender mi) {
        mDMRender = mi;
    }

    protected void setRenderControled(boolean bControl) {
        if (mDMRender != null) {
            mDMRender.setRenderControled(bControl);
        }
    }


    public long getRenderCurrentTime() {
        return mDMRender != null ? mDMRender.getCurrentTime() : 0;
    }

    public long getRenderCurrentDuration() {
        return mDMRender != null ? mDMRender.getCurrentDuration() : 0;
    }

    /**
     * Divides the renderer's integer volume by 100, so 45 gives 0.45; without a renderer the
     * result is 0.
     */
    public float getRenderVolume() {
        return mDMRender != null ? mDMRender.getVolumeValue() * 1.0f / RENDER_MAX_VOLUME : 0;
    }

    /**
     * Scales back by 100 and truncates toward zero, so 0.457 sends 45.
     */
    public void setRenderVolume(float p) {
        if (mDMRender != null && SystemUtils.judgeWifiIsOK()) {
            mDMRender.SetVolume((int) (p * RENDER_MAX_VOLUME), false);
        }
    }

    public void setRenderPlayTime(long c) {
        if (mDMRender != null && SystemUtils.judgeWifiIsOK()) {
            mDMRender.SeekTo(c);
        }
    }

    /**
     * Returns false both when the renderer or Wi-Fi is unavailable and when Play itself reports
     * false.
     */
    public boolean setRenderPlay() {
        return mDMRender != null && SystemUtils.judgeWifiIsOK() ? mDMRender.Play() : false;
    }

    public boolean setRenderPause() {
        return mDMRender != null && SystemUtils.judgeWifiIsOK() ? mDMRender.Pause() : false;
    }

    public void setRenderClose(boolean force) {
        if (mDMRender != null && SystemUtils.judgeWifiIsOK()) {
            mDMRender.PlayClose(force);
        }
    }
    
    public String getRenderPlayUrl(String url) {
        return mDMRender != null ? mDMRender.getPlayUrl(url) : null;
    }
    
    public void sendCommand(String command){
        if (mDMRender != null && SystemUtils.judgeWifiIsOK()) {
            mDMRender.sendCommand(command);
        }
    }
    
    public void setDmcUuid(String uuid){
        if (mDMRender != null && SystemUtils.judgeWifiIsOK()) {
            mDMRender.setDmcUuid(uuid);
        }
    }
    
    public void setPushParameters(int screen, int displayMode, int presenterStatus){
        if (mDMRender != null) {
            mDMRender.setPushParameters(screen, displayMode, presenterStatus);
        }
    }
    
    /**
     * Reads renders in the sort order chosen by ConfigInit and converts each row with
     * RenderDbAdapter. Each render's version is looked up through the RemotePlayManager singleton
     * rather than this instance, and only version-2 renders can be added.
     */
    public ArrayList<IXServerInfo> getRenderList(Context ctx) {
        ArrayList<IXServerInfo> list = new ArrayList<IXServerInfo>();
        String order = ConfigInit.LIST_SETTINGS_SORT_DISCOVERY[ConfigInit.getSortDiscovery()];
        Cursor cursor = EngineRenderDataHelper.getRenders(ctx.getContentResolver(), order);
        if (cursor != null) {
            int num = cursor.getCount();
            for (int i = 0; i < num; i++) {
                cursor.moveToPosition(i);
                IXServerInfo ixs = RenderDbAdapter.formatRenderInfo(cursor);
                if (RemotePlayManager.getInstance().getDMRenderVersion(ixs.getUUId()) == RemoteEngineProxy.DMR_VERSION_2) {
                    int serial = 0;
                    try {
                        // An unparsable serial counts as 0, so that render passes the mask check
                        // below.
                        serial = Integer.parseInt(ixs.getSerialNumber());
                    } catch (NumberFormatException e) {
                        serial = 0;
                    }
                    // Clearing the low three bits keeps only results 0 or 0x80. For example, 5
                    // gives 0 and 130 gives 0x80, both kept, while 8 and 136 are dropped; bits
                    // above 0xFF are cleared too, so 256 also passes.
                    serial &= 0xF8;
                    if ((0 == serial)||(0x80 == serial)) {
                        boolean bUuidSame = false;
                        // A linear scan skips any render whose UUID is already listed, so among
                        // duplicates the first row in sort order wins.
                        for (int j = 0; j < list.size(); j++) {
                            IXServerInfo check = list.get(j);
                            if (check != null && check.getUUId().equals(ixs.getUUId())) {
                                bUuidSame = true;
                                break;
                            }
                        }
                        if (!bUuidSame) {
                            list.add(ixs);
                        }
                    }
                }
            }
            // The cursor is closed after all rows are read; a null cursor simply yields an empty
            // list.
            cursor.close();
        }
        return list;
    }
}
