/*
 * Runs the host side of a multicast projection session and tracks every render that is selected
 * for it. Static maps hold each render's UUID-to-IP link, the reverse IP-to-UUID link, its
 * connection state and its play state. Commands go out through MulticastServer to port 5656 on
 * each render's IP. Replies come back through the listener set in hostInit, are posted onto
 * mHandler, and are parsed by message prefix to update those states and send broadcasts. hostInit
 * must run before addRemoteMember and the startSend methods, which return early otherwise, and
 * hostUnInit clears all render state.
 */
package com.arcsoft.multicast;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.ModeratorActivity;
import com.arcsoft.hitachi.activity.common.PushProcess;
import com.arcsoft.hitachi.activity.dialog.CommonAlertDialog;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.activity.manager.remote.RemoteEngineProxy;
import com.arcsoft.hitachi.liveviewer.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MulticastManager {
    /**
     * Connecting is stored when a render is selected, and Connected when it answers
     * ADD_MEMBER_RESULT with code 0; DisConnect is only returned as the default for an IP that has
     * no entry.
     */
    public enum ConnectState {
        DisConnect, Connecting, Connected,
    }

    /**
     * SELECTED is set on selection, TRANSITION when a play command is sent, and PLAYING, STOP or
     * COMPLETED from render replies.
     */
    public enum PlayState {
        SELECTED, TRANSITION, PLAYING, STOP,COMPLETED
    }

    private static final String TAG = "MulticastManager";

    /**
     * Carries the sender IP and the raw reply text together, so the listener can hand both to
     * mHandler as a single Message.obj.
     */
    private class MulticastNotify {
        public String srcIP;
        public String message;

    }

    /**
     * Used as the key of a boolean extra set to true on the ACTION_MULTICAST_PLAY_COMPLETED
     * broadcast.
     */
    public static final String ACTION_MULTICAST_PLAY_END = "multicast_play_end";
    public static final String ACTION_MULTICAST_STATE_CHANGED = "intent.action.MULTICAST_STATE_CHANGED";
    public static final String ACTION_MULTICAST_PLAY_COMPLETED = "intent.action.MULTICAST_PLAY_COMPLETED";
    public static final int MAX_SELECT_COUNT = 4;

    private static final int MESSAGE_MULTICAST_NOTIFY = 1;

    /**
     * The four maps are static, so every MulticastManager instance shares them. Replies identify a
     * render only by IP, which is why the reverse IP-to-UUID map exists; selectDMRender and
     * unselectDMRender keep all four maps in step.
     */
    private static HashMap<String, String> mSelectUUIDMap = new HashMap<String, String>();
    private static HashMap<String, String> mIpToUUIDMap = new HashMap<String, String>();
    private static HashMap<String, ConnectState> mConnectStateMap = new HashMap<String, ConnectState>();
    private static HashMap<String, PlayState> mPlayStateMap = new HashMap<String, PlayState>();

    /**
     * IPs that answered CLEAR with a result other than 1 during the current clear round; emptied
     * when the round closes.
     */
    private List<String> clearList = new ArrayList<String>();
    private boolean mHasInit = false;
    private String mGroupIpAddress = null;
    private int mGroupPort = 0;
    private CommonAlertDialog messageDlg = null;
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that builds this
     * manager; all reply handling is serialized there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_MULTICAST_NOTIFY:
                    MulticastNotify notify = (MulticastNotify) msg.obj;
                    String dmrIP = notify.srcIP;
                    String message = notify.message;

                    LOG.d(TAG, "handleMessage MESSAGE_MULTICAST_NOTIFY");
                    // A null reply is dropped without changing any state.
                    if (message == null) {
                        break;
                    }
                    // A reply of the form ADD_MEMBER_RESULT;code, for example
                    // "ADD_MEMBER_RESULT;0".
                    if (message.startsWith("ADD_MEMBER_RESULT")) {

                        Integer errno = parseResultCode(message);
                        if (errno == null) {
                            LOG.e(TAG, "handleMessage: malformed message from " + dmrIP);
                            break;
                        }

                        // Connected is recorded only when the IP still has an entry, so a render
                        // unselected before its reply arrives is not brought back.
                        if (errno == 0) {
                            // success
                            if (mConnectStateMap != null && mConnectStateMap.containsKey(dmrIP)) {
                                mConnectStateMap.put(dmrIP, ConnectState.Connected);
                            }
                        } else {
                            // failed
                            mMulticastServer.addOrRemoveClient(dmrIP, false);
                            unselectDMRender(getDMRenderUUID(dmrIP));
                        }
                        // Sent on success and on failure alike, so listeners re-read the
                        // connection counts either way.
                        Intent it = new Intent(ACTION_MULTICAST_STATE_CHANGED);
                        MainApp.getContext().sendBroadcast(it);

                    } else if (message.startsWith("PLAY_IMAGE")
                            || message.startsWith("PLAY_AUDIO")
                            || message.startsWith("PLAY_VIDEO")) {
                        // set playing or stop
                        Integer errno = parseResultCode(message);
                        if (errno == null) {
                            LOG.e(TAG, "handleMessage: malformed message from " + dmrIP);
                            break;
                        }

                        // PLAYING on code 0, and STOP on any other code.
                        if (errno == 0) {
                            //set playing dmrIP
                            LOG.d(TAG, "set PLAYING dmrIp : "+dmrIP);
                            recordPlayState(dmrIP, PlayState.PLAYING);
                        } else {
                            //set stop dmrIP
                            LOG.d(TAG, "set STOP dmrIp : "+dmrIP);
                            recordPlayState(dmrIP, PlayState.STOP);
                            // Waiting is abandoned once every selected render is STOP. Example: 3
                            // selected, 2 already STOP, the third fails, 3 == 3, and the
                            // projection is interrupted.
                            if (getSelectDMRenderCount() == getDMRenderCountOfPlayState(PlayState.STOP)) {
                                //interrupt wait projection
                                RemotePlayManager.getInstance().interruptProjection();
                            }
                        }

                    }else if(message.startsWith("PLAY_OCCUPIED")){
                        //set play OCCUPIED dmrIP
                        LOG.d(TAG, "set play occupied dmrIp : "+dmrIP);
                        // An occupied render carries no result code and is treated like a failed
                        // play result.
                        recordPlayState(dmrIP, PlayState.STOP);
                        if (getSelectDMRenderCount() == getDMRenderCountOfPlayState(PlayState.STOP)) {
                            //interrupt wait projection
                            RemotePlayManager.getInstance().interruptProjection();
                        }
                    }else if(message.startsWith("PLAY_FAILED")){
                        //set play failed dmrIP
                        LOG.d(TAG, "set play failed dmrIp : "+dmrIP);
                        // Same STOP counting as above, but when every render has stopped it
                        // reports ERROR_PLAY instead of interrupting.
                        recordPlayState(dmrIP, PlayState.STOP);
                        if (getSelectDMRenderCount() == getDMRenderCountOfPlayState(PlayState.STOP)) {
                            LOG.d(TAG, "play error");
                            RemotePlayManager.getInstance().handleRenderError(RemoteEngineProxy.ERROR_PLAY);
                        }
                    }
                    else if(message.startsWith("COMPLETED")){
                        // only the first completed render triggers clearing all screens
                        if(getDMRenderCountOfPlayState(PlayState.COMPLETED) <= 0 ){
                            // The COMPLETED entry stays until clearPlayState runs in CLEAR
                            // handling, so later COMPLETED replies are ignored until then.
                            recordPlayState(dmrIP, PlayState.COMPLETED);
                            LOG.d(TAG, "onReceivedMessage: set completed dmrIp : "+dmrIP);
                            // Sends the clear-screen command to each connected render; their CLEAR
                            // replies are handled below.
                            stopToRender(true);
                        }
                    }else if(message.startsWith("CLEAR")){
                        // Result 1 marks the render STOP; any other result adds its IP to
                        // clearList, at most once.
                        Integer clearResult = parseResultCode(message);
                        if (clearResult == null) {
                            LOG.e(TAG, "handleMessage: malformed message from " + dmrIP);
                            break;
                        }
                        LOG.d(TAG, "onReceivedMessage: clear array: "+message);
                        if(clearResult != 1 ){
                            LOG.d(TAG, "onReceivedMessage: set clear ip: "+dmrIP);
                            if(!clearList.contains(dmrIP))
                                clearList.add(dmrIP);
                        }else{
                            // This is checked before the STOP is recorded, so error ERROR_CLEAR is
                            // raised only for the first render in a round that answers with result
                            // 1.
                            if(getDMRenderCountOfPlayState(PlayState.STOP) == 0){
                                RemotePlayManager.getInstance().handleRenderError(RemoteEngineProxy.ERROR_CLEAR);
                            }
                            recordPlayState(dmrIP, PlayState.STOP);
                            LOG.d(TAG, "onReceivedMessage: set stop ip: "+dmrIP);
                        }
                        // The round closes when at least one render is STOP and STOP renders plus
                        // listed renders cover every selected one. Example: 3 selected, 1 answered
                        // 1 and 2 answered 0, so 1 + 2 == 3; states and list are wiped, and the
                        // list is then empty.
                        if(getDMRenderCountOfPlayState(PlayState.STOP) != 0 && (getDMRenderCountOfPlayState(PlayState.STOP) + clearList.size() == getSelectDMRenderCount() ) ){
                            LOG.d(TAG, "onReceivedMessage: CLREA ALL");
                            clearPlayState();
                            clearList.clear();
                        }
                        // Reached when every selected render answered with a result other than 1,
                        // so no STOP was recorded. Example: 2 selected, both answered 0, list size
                        // 2 == 2, and the play-end broadcast goes out.
                        if(getSelectDMRenderCount() == clearList.size()){
                            LOG.d(TAG, "onReceivedMessage: count : "+getSelectDMRenderCount());
                            LOG.d(TAG, "onReceivedMessage: palystate : "+clearList.size());
                            LOG.d(TAG, "onReceivedMessage:  repeat");
                            Intent it = new Intent(ACTION_MULTICAST_PLAY_COMPLETED);
                            it.putExtra(ACTION_MULTICAST_PLAY_END, true);
                            MainApp.getContext().sendBroadcast(it);
                            clearList.clear();
                        }
                    }
                    break;

                default:
                    break;
            }
        }

    };
    private MulticastServer mMulticastServer = new MulticastServer();

    /**
     * Splits on ';' and parses the second field as an integer, ignoring any later fields.
     * "PLAY_VIDEO;-1" gives -1, while "PLAY_VIDEO" or "CLEAR;x" gives null.
     */
    private static Integer parseResultCode(String message) {
        String[] array = message.split(";");
        if (array.length < 2) {
            return null;
        }
        try {
            return Integer.valueOf(array[1]);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Empties all four shared maps; clearList is left as it is.
     */
    private void clearSelectDMRender() {
        if (mSelectUUIDMap != null) {
            mSelectUUIDMap.clear();
        }
        if (mIpToUUIDMap != null) {
            mIpToUUIDMap.clear();
        }
        if (mConnectStateMap != null) {
            mConnectStateMap.clear();
        }
        if (mPlayStateMap != null) {
            mPlayStateMap.clear();
        }
    }

    /**
     * An existing UUID or IP link is kept (the first one wins), but the connection and play states
     * are reset to Connecting and SELECTED on every call. Example: reselecting a UUID under a new
     * IP keeps the old UUID-to-IP entry but adds the new IP-to-UUID entry.
     */
    private void selectDMRender(String uuid, String ip) {
        if (mSelectUUIDMap != null && !mSelectUUIDMap.containsKey(uuid)) {
            mSelectUUIDMap.put(uuid, ip);
        }
        if (mIpToUUIDMap != null && !mIpToUUIDMap.containsKey(ip)) {
            mIpToUUIDMap.put(ip, uuid);
        }
        if (mConnectStateMap != null) {
            mConnectStateMap.put(ip, ConnectState.Connecting);
        }
        if (mPlayStateMap != null) {
            mPlayStateMap.put(ip, PlayState.SELECTED);
        }
    }

    /**
     * The IP comes only from mSelectUUIDMap, so an unknown UUID leaves ip null and the other maps
     * untouched.
     */
    private void unselectDMRender(String uuid) {
        String ip = null;
        if (mSelectUUIDMap != null && mSelectUUIDMap.containsKey(uuid)) {
            ip = mSelectUUIDMap.remove(uuid);
        }

        if (mIpToUUIDMap != null && mIpToUUIDMap.containsKey(ip)) {
            mIpToUUIDMap.remove(ip);
        }

        if (mConnectStateMap != null && mConnectStateMap.containsKey(ip)) {
            mConnectStateMap.remove(ip);
        }

        if (mPlayStateMap != null && mPlayStateMap.containsKey(ip)) {
            mPlayStateMap.remove(ip);
        }
    }

    /**
     * Returns null when the IP has no reverse entry.
     */
    private String getDMRenderUUID(String ip) {
        String uuid = null;
        if (mIpToUUIDMap != null) {
            if (mIpToUUIDMap.containsKey(ip)) {
                uuid = mIpToUUIDMap.get(ip);
            }
        }
        return uuid;
    }

    /**
     * Size of the selected map, used as the "all renders" total in the reply tests.
     */
    public int getSelectDMRenderCount() {
        int count = 0;
        if (mSelectUUIDMap != null) {
            count = mSelectUUIDMap.size();
        }
        return count;
    }

    /**
     * Returns the shared static map itself, so any change a caller makes alters this manager's
     * state.
     */
    public HashMap<String, String> getUUIDMap(){
        return mSelectUUIDMap;
    }

    public int getConnectedDMRenderCount() {
        int count = 0;
        if (mConnectStateMap != null) {
            Collection<ConnectState> c = mConnectStateMap.values();
            for (ConnectState connectState : c) {
                if (connectState == ConnectState.Connected) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * An IP without an entry reports DisConnect.
     */
    public ConnectState getDMRenderConnectState(String ip) {
        ConnectState state = ConnectState.DisConnect;
        if (mConnectStateMap.containsKey(ip)) {
            state = mConnectStateMap.get(ip);
        }
        return state;
    }

    /**
     * Resolves the UUID to its IP first; an unselected UUID reports DisConnect.
     */
    public ConnectState getDMRenderConnectStateByUUID(String uuid) {
        ConnectState state = ConnectState.DisConnect;
        if (mSelectUUIDMap.containsKey(uuid)) {
            String ip = mSelectUUIDMap.get(uuid);
            state = getDMRenderConnectState(ip);
        }
        return state;
    }

    /**
     * Stores the state for any IP, whether or not it is selected.
     */
    private void recordPlayState(String ip, PlayState state) {
        if (mPlayStateMap != null) {
            mPlayStateMap.put(ip, state);
        }
    }

    private void clearPlayState() {
        if (mPlayStateMap != null) {
            mPlayStateMap.clear();
        }
    }

    private PlayState getPlayState(String ip) {
        PlayState state = PlayState.STOP;
        if (mPlayStateMap != null) {
            if (mPlayStateMap.containsKey(ip)) {
                state = mPlayStateMap.get(ip);
            }
        }

        return state;
    }

    /**
     * Counts the entries in the play-state map that equal the given state, so the result is 0 when
     * none match.
     */
    private int getDMRenderCountOfPlayState(PlayState state) {
        int count = 0;
        if (mPlayStateMap != null) {
            Collection<PlayState> c = mPlayStateMap.values();
            for (PlayState playState : c) {
                if (state == playState) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * The render starts as Connecting; it becomes Connected only when ADD_MEMBER_RESULT;0 comes
     * back. The add command carries the group address and port set by createGroup, plus the DMC
     * name and MAC.
     */
    public void addRemoteMember(String uuid, String ip, String dmcName, String dmcMac) {
        LOG.d(TAG, "addRemoteMember ip = " + ip);
        if (!mHasInit) {
            LOG.e(TAG, "Error addRemoteMember, Not init");
            return;
        }

        selectDMRender(uuid, ip);
        if (mMulticastServer != null) {
            mMulticastServer.addOrRemoveClient(ip, true);
            mMulticastServer.notify(ip, 5656,
                    CommandConst.formatAddCommand(mGroupIpAddress, mGroupPort, dmcName, dmcMac));
        }
    }

    /**
     * Does not check mHasInit. Local state is removed first, then the remove command is sent
     * before the IP is dropped from the server's clients.
     */
    public void removeRemoteMember(String uuid, String ip) {
        LOG.d(TAG, "removeRemoteMember ip = " + ip);
        unselectDMRender(uuid);
        if (mMulticastServer != null) {
            mMulticastServer.notify(ip, 5656, CommandConst.formatRemoveCommand());
            mMulticastServer.addOrRemoveClient(ip, false);
        }
    }

    /**
     * A second call is refused while already initialised; the listener only wraps each reply and
     * posts it, so parsing runs on mHandler's thread.
     */
    public void hostInit() {
        if (mHasInit) {
            LOG.e(TAG, "Error hostInit, Multicast already init");
            return;
        }
        if (mMulticastServer != null) {
            mMulticastServer.hostInit(new MulticastListener() {

                @Override
                public void onReceivedMessage(String ip, String message) {
                    LOG.d(TAG, "onReceivedMessage: " + ip + ", " + message);
                    if (mHandler != null) {
                        MulticastNotify notify = new MulticastNotify();
                        notify.srcIP = ip;
                        notify.message = message;

                        Message msg = new Message();
                        msg.what = MESSAGE_MULTICAST_NOTIFY;
                        msg.obj = notify;
                        mHandler.sendMessage(msg);
                    }
                }

            });
            // Set before createGroup, which returns early while mHasInit is false.
            mHasInit = true;

            createGroup();
        }
        LOG.d(TAG, "hostInit init end");
    }

    /**
     * destroyGroup also requires mHasInit, so the flag is cleared only after the group is torn
     * down.
     */
    public void hostUnInit() {
        if (!mHasInit) {
            LOG.e(TAG, "Error hostUnInit, Multicast not init");
            return;
        }

        clearSelectDMRender();
        destroyGroup();
        if (mMulticastServer != null) {
            mMulticastServer.hostUnInit();
            mHasInit = false;
        }
        LOG.d(TAG, "hostUnInit end");
    }

    /**
     * Uses a fixed group address and port 10000; being public, it can be called again after init
     * to re-add the group member.
     */
    public void createGroup() {
        if (!mHasInit) {
            LOG.e(TAG, "Error createGroup, Multicast not init");
            return;
        }
        if (mMulticastServer != null) {
            mGroupIpAddress = "224.111.111.111";
            mGroupPort = 10000;

            mMulticastServer.addMember(mGroupIpAddress, mGroupPort);
        }
        LOG.d(TAG, "createGroup end");
    }

    /**
     * Resets the group address and port, so a later add command would carry null and 0 until
     * createGroup runs again.
     */
    private void destroyGroup() {
        if (!mHasInit) {
            LOG.e(TAG, "Error destroyGroup, Multicast not init");
            return;
        }
        if (mMulticastServer != null) {
            mMulticastServer.removeMember();
            mGroupIpAddress = null;
            mGroupPort = 0;
        }
    }

    /**
     * The URL is built from the host IP and the file path; a null URL means no command is sent.
     */
    public void startSendVideoFile(String filepath) {
        if (!mHasInit) {
            LOG.d(TAG, "Error startSendVideoFile, Multicast not init");
            return;
        }
        if (mMulticastServer != null) {
            String httpPath = mMulticastServer.createUrl(RemotePlayManager.getInstance().getIpAdress(), filepath);
            if (httpPath != null) {
                String command = CommandConst.formatPlayVideoCommand(httpPath);
                startPlayFile(command);
            }
        }
    }

    /**
     * Same flow as the video variant; the album art value goes into the audio command.
     */
    public void startSendAudioFile(String filepath, String albumArt) {
        if (!mHasInit) {
            LOG.d(TAG, "Error startSendVideoFile, Multicast not init");
            return;
        }
        if (mMulticastServer != null) {
            String httpPath = mMulticastServer.createUrl(RemotePlayManager.getInstance().getIpAdress(), filepath);
            if (httpPath != null) {
                String command = CommandConst.formatPlayAudioCommand(httpPath, albumArt);
                startPlayFile(command);
            }
        }
    }

    /**
     * Same flow as the video variant, using the photo command.
     */
    public void startSendPhotoFile(String filepath) {
        if (!mHasInit) {
            LOG.d(TAG, "Error startSendFile, Multicast not init");
            return;
        }

        if (mMulticastServer != null) {
            String httpPath = mMulticastServer.createUrl(RemotePlayManager.getInstance().getIpAdress(), filepath);
            if (httpPath != null) {
                String command = CommandConst.formatPlayPhotoCommand(httpPath);
                startPlayFile(command);
            }
        }
    }

    /**
     * Relies on its callers for the mHasInit check. Play status on the server is reset once, then
     * only Connected renders get the command and move to TRANSITION; renders still Connecting keep
     * SELECTED.
     */
    private void startPlayFile(String command) {

        LOG.d(TAG, "startPlayFile : " + command);
        if (mSelectUUIDMap != null) {
            Collection<String> c = mSelectUUIDMap.values();
            Iterator<String> v = c.iterator();
            mMulticastServer.resetPlayStatus();
            while (v.hasNext()) {
                String ip = v.next();
                if (getDMRenderConnectState(ip) == ConnectState.Connected) {
                    recordPlayState(ip, PlayState.TRANSITION);
                    mMulticastServer.notify(ip, 5656, command);
                }
            }
        }

    }

    /**
     * Acts only when the lost UUID is selected, or when the map is null. What follows depends on
     * the projection mode, and the password and control resets at the end run in either case.
     */
    public void onProjectorLost(String uuid) {
        if (mSelectUUIDMap == null || mSelectUUIDMap.containsKey(uuid)) {
            Intent it = new Intent(ACTION_MULTICAST_STATE_CHANGED);
            MainApp.getContext().sendBroadcast(it);
            if(ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST){
                // clear the screen of the other render before leaving shared mode
                if (mSelectUUIDMap != null && mSelectUUIDMap.size() == 2) {
                    Iterator<Map.Entry<String, String>> iter = mSelectUUIDMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, String> entry = iter.next();
                        String remainUuid = entry.getKey();
                        if (!remainUuid.equals(uuid)) {
                            String remainIp = entry.getValue();
                            mMulticastServer.notify(remainIp, 5656,
                                    CommandConst.formatClearScreen());
                            SystemClock.sleep(300);
                            break;
                        }
                    }
                }
                // Removal happens only when an IP is stored for the UUID.
                String ip = mSelectUUIDMap.get(uuid);
                if (!TextUtils.isEmpty(ip)) {
                    removeRemoteMember(uuid, ip);
                    // Example: 3 selected, one lost, the other two already COMPLETED, so 2 == 2
                    // and the play-end broadcast is sent.
                    if(RemotePlayManager.getInstance().isRemotePlayEnabled()&&getSelectDMRenderCount() == getDMRenderCountOfPlayState(PlayState.COMPLETED)){
                        it = new Intent(ACTION_MULTICAST_PLAY_COMPLETED);
                        it.putExtra(ACTION_MULTICAST_PLAY_END, true);
                        MainApp.getContext().sendBroadcast(it);
                    }
                    MainApp.showMessageBox(R.string.message_projector_lost);
                }
            }else if(ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_DLNA) {

                // Only the recorded render resets the record, moderator and presenter settings;
                // losing any other render changes none of them.
                if (uuid.equals(ConfigInit.getRecordDmrUuid())) {
                    ConfigInit.setRecordDmrIp("");
                    ConfigInit.setRecordDmrUuid("");
                    RemotePlayManager.getInstance().updateSelectedRender();
                    if(ConfigInit.getDMCModeratorMode() != ConfigInit.MODERATORMODE_NONE){
                        ConfigInit.setDMCModeratorMode(ConfigInit.MODERATORMODE_NONE);
                        ModeratorActivity.getModeratorDmcInfoList().clear();
                    }
                    ConfigInit.setPresenterMode(false);
                    ConfigInit.setPresenterUUid("");
                    MainApp.showMessageBox(R.string.message_projector_lost);
                }
            }
            // In PROJECTION_MODE_MULTICAST, a lost render that leaves exactly one behind also
            // removes that one. It becomes the recorded render and the mode drops to
            // PROJECTION_MODE_DLNA. Example: 2 renders, one lost, and the other becomes the
            // single target.
            if (mSelectUUIDMap != null && mSelectUUIDMap.size() == 1 && ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST) {
                // only one render left: fall back to single projection mode
                String remainUuid = mSelectUUIDMap.keySet().iterator().next();
                // The survivor is removed from the multicast group here and then becomes the
                // recorded single target below.
                String remainIp = mSelectUUIDMap.get(remainUuid);
                removeRemoteMember(remainUuid, remainIp);
                // The DMR state-changed flag is cleared only when the survivor was already the
                // recorded render.
                if(ConfigInit.getRecordDmrUuid().equals(remainUuid)){
                    RemotePlayManager.getInstance().setDmrStateChanged(false);
                }
                // The recorded IP is blanked while the UUID is set to the survivor, and
                // updateSelectedRender then runs on those values.
                ConfigInit.setRecordDmrIp("");
                ConfigInit.setRecordDmrUuid(remainUuid);
                RemotePlayManager.getInstance().updateSelectedRender();
                ConfigInit.setProjectionMode(ConfigInit.PROJECTION_MODE_DLNA);
                // Presenter mode stays on only if the survivor was the presenter; otherwise both
                // the mode and the presenter UUID are cleared.
                if(remainUuid.equals(ConfigInit.getPresenterUUid())){
                    ConfigInit.setPresenterMode(true);
                }else{
                    ConfigInit.setPresenterMode(false);
                    ConfigInit.setPresenterUUid("");
                }
                MainApp.makeToast(R.string.message_release_multicast_mode);
            }

            // Runs for every selected lost UUID, whatever the projection mode.
            PushProcess.getInstance().resetDMRenderPwd(uuid);
            ConfigInit.resetControlDmrUUID(uuid);
        }

    }

    /**
     * Sends pause only to Connected renders and returns true whether or not anything was sent.
     */
    public boolean pauseToRender() {
        if (mSelectUUIDMap != null) {
            Collection<String> c = mSelectUUIDMap.values();
            Iterator<String> v = c.iterator();
            while (v.hasNext()) {
                String ip = v.next();
                if (getDMRenderConnectState(ip) == ConnectState.Connected && mMulticastServer != null) {
                    mMulticastServer.notify(ip, 5656,
                            CommandConst.formatPauseCommand());
                }
            }
        }

        return true;
    }

    /**
     * Mirrors pauseToRender with the resume command, and also always returns true.
     */
    public boolean resumeToRender() {
        if (mSelectUUIDMap != null) {
            Collection<String> c = mSelectUUIDMap.values();
            Iterator<String> v = c.iterator();
            while (v.hasNext()) {
                String ip = v.next();
                if (getDMRenderConnectState(ip) == ConnectState.Connected && mMulticastServer != null) {
                    mMulticastServer.notify(ip, 5656,
                            CommandConst.formatResumeCommand());
                }
            }
        }

        return true;
    }

    /**
     * resetPlayStatus takes no IP, so the same call is repeated once per Connected render, and is
     * not made at all when none are connected.
     */
    public void resetMulticastRender(){
        if(mSelectUUIDMap != null){
            Collection<String> c = mSelectUUIDMap.values();
            Iterator<String> v = c.iterator();
            while (v.hasNext()) {
                String ip = v.next();
                if(getDMRenderConnectState(ip) == ConnectState.Connected && mMulticastServer != null){
                    mMulticastServer.resetPlayStatus();
                }
            }
        }
    }
    /**
     * With force false nothing happens. With true, the clear-screen command goes to Connected
     * renders, and play states are left for the CLEAR replies to update.
     */
    public void stopToRender(boolean force) {

        if (force) {
            if(mSelectUUIDMap != null){
                Collection<String> c = mSelectUUIDMap.values();
                Iterator<String> v = c.iterator();
                while (v.hasNext()) {
                    String ip = v.next();
                    if(getDMRenderConnectState(ip) == ConnectState.Connected && mMulticastServer != null){
                        mMulticastServer.notify(ip, 5656,
                                CommandConst.formatClearScreen());
                    }
                }
            }
        }

    }

    /**
     * Sends remove to every selected IP whatever its connection state, and does not check
     * mHasInit. The maps are cleared only after the loop, because clearing them inside it would
     * change the map under its live iterator.
     */
    public void removeAllRemoteMember() {
        if (mSelectUUIDMap != null) {
            Collection<String> c = mSelectUUIDMap.values();
            Iterator<String> v = c.iterator();
            while (v.hasNext()) {
                String ip = v.next();
                if (mMulticastServer != null) {
                    mMulticastServer.notify(ip, 5656, CommandConst.formatRemoveCommand());
                    mMulticastServer.addOrRemoveClient(ip, false);
                }
            }

            clearSelectDMRender();

        }

    }

}
