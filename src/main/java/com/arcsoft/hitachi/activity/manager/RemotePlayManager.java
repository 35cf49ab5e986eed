/*
 * Manages projecting local media to a remote renderer, through the DLNA render held by the parent
 * proxy or through the multicast manager, chosen by the projection mode in ConfigInit. startEngine
 * and stopEngine reference-count the binding to EngineService and the broadcast receivers. When
 * the service connects, a timer task starts, a render is selected and the storage observer starts
 * watching. Play requests store the media in mPushMedias and post MESSAGE_PLAY_TO_RENDER to
 * mHandler, which sets push parameters and calls the engine's playTo; an ARC_PUSH_ALLOWED reply
 * can post it again. Engine broadcasts are parsed into responses and notifications that update
 * moderator, screen-index and DMC-list state and are passed on through RemoteCallBack; getInstance
 * returns null until init has run.
 */
package com.arcsoft.hitachi.activity.manager;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;

import com.arcsoft.dlna.DMRender;
import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.ModeratorActivity;
import com.arcsoft.hitachi.activity.common.RecursiveFileObserver;
import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.activity.common.TimeOutChecker;
import com.arcsoft.hitachi.activity.manager.remote.DmcListManager;
import com.arcsoft.hitachi.activity.manager.remote.RemoteCallBack;
import com.arcsoft.hitachi.activity.manager.remote.RemoteCommandHelper;
import com.arcsoft.hitachi.activity.manager.remote.RemoteCommandHelper.DmcInfo;
import com.arcsoft.hitachi.activity.manager.remote.RemoteEngineProxy;
import com.arcsoft.hitachi.activity.manager.remote.RemotePlayListener;
import com.arcsoft.hitachi.activity.manager.remote.RemoteTimerTask;
import com.arcsoft.hitachi.fragment.ProjectorFragment;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hrme.EngineService;
import com.arcsoft.hrme.entity.IXEngineManager;
import com.arcsoft.hrme.entity.IXMediaInfo;
import com.arcsoft.hrme.mock.ItemAdapterInfoListImpl;
import com.arcsoft.hrme.mock.MediaInfoMock;
import com.arcsoft.hrme.mock.MusicInfo;
import com.arcsoft.hrme.mock.PhotoInfo;
import com.arcsoft.hrme.mock.VideoInfo;
import com.arcsoft.multicast.MulticastManager;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Render access such as getDMRender, updateRender, getDMRenderUUID and setPushParameters is
 * inherited from RemoteEngineProxy and not defined in this class; the instance is the single
 * holder of projection state for the app.
 */
public class RemotePlayManager extends RemoteEngineProxy {
    private static final String TAG = "RemotePlayManager";
    /**
     * Passed to onPushAllowed when the render reports ERROR_STOP, so listeners get 0 rather than
     * the engine's stop code; other refusals forward the engine code itself.
     */
    private static final int COMMAND_ERROR_CODE = 0;
    private static final int MESSAGE_PLAY_TO_RENDER = 1;
    /**
     * Values handed to onPlayStateChanged; DmrPlayReceiver maps the engine's raw DMR_STATE 2, 3, 4
     * and 6 onto PLAY, PAUSE, STOP and TRANSITION.
     */
    public static final int STAET_NONE = -1;
    public static final int STAET_PLAY = 1;
    public static final int STAET_PAUSE = 2;
    public static final int STAET_STOP = 3;
    public static final int STATE_TRANSITION = 4;
    /**
     * The processstage broadcast extra is forwarded to onProcessStageChanged unchanged, so
     * listeners compare it against these values.
     */
    public static final int PROCESS_STAGE_ONSTOP = 1;
    public static final int PROCESS_STAGE_ONSETURI = 2;
    public static final int PROCESS_STAGE_ONMEDIAPLAY = 3;

    /**
     * Created once by init; getInstance returns null before that.
     */
    private static RemotePlayManager mInstance;
    /**
     * Static so getMulticastManager works without an instance, but it is assigned in the
     * constructor, so it stays null until init has run.
     */
    private static MulticastManager mMulticastManager;
    /**
     * Render name cache keyed by render UUID, filled by ARC_GET_DMR_NAME replies and emptied when
     * Wi-Fi goes down.
     */
    private static HashMap<String, String> mDmrList = new HashMap<String, String>();

    private Context mContext;
    private EngineService mEngineService;

    private DmcListManager mDmcListManager = new DmcListManager();
    private RemoteCallBack mRemoteCallBack = new RemoteCallBack();
    private RemoteTimerTask mRemoteTimerTask;
    private TimeOutChecker mTimeOutChecker;
    /**
     * UUID of the DMC holding the moderator role; the empty string, and also the literal text
     * "null" in the helpers below, mean no moderator.
     */
    private String mModeRatorDmcUUID = "";
    private boolean mIsWifiConnected = false;
    private String mLocalIpAddress = "";
    private String mLocalMac = "";
    /**
     * Last raw DMR_STATE seen, -1 for none; a stop state (4) is reported only when this is 2 or 3.
     */
    private int mLastDMRState = -1;
    /**
     * Screen slot granted to this DMC, -1 when none; set by push-allowed replies, moderator status
     * replies, display mode 0 and, without a moderator, from ConfigInit before each push.
     */
    private int mRealMultiScreenIndex = -1;
    /**
     * Number of startEngine calls not yet matched by stopEngine; setup happens only when it goes
     * from 0 to 1, teardown only when it drops back to 0.
     */
    private int mRefEngineCount = 0;
    private boolean mPushEnabled = false;
    /**
     * Media list waiting to be pushed or last pushed; null means nothing to push, and several
     * paths return early on null.
     */
    private List<IXMediaInfo> mPushMedias = null;

    private DmrPlayReceiver mDmrPlayReceiver;
    private WifiBroadcastReceiver mWifiReceiver;
    private ScreenActionReceiver mScreenReceiver;

    /**
     * Watches the external storage tree for deletes, creates and finished writes; it starts when
     * the engine service connects and stops in unregisterReceiver.
     */
    private RecursiveFileObserver rfObServer = null;

    private RemotePlayManager(Context context) {
        // The proxy starts with no render; updateRender supplies one later.
        super(null);
        mContext = context;
        // Replaces the static multicast manager; since init constructs only once, one manager
        // lives for the whole process.
        mMulticastManager = new MulticastManager();
        rfObServer = new RecursiveFileObserver(Environment.getExternalStorageDirectory().getPath(),
                FileObserver.DELETE | FileObserver.CREATE | FileObserver.CLOSE_WRITE);
    }

    /**
     * Only the first call creates the instance; later calls ignore their context, so the first
     * context is the one used for binding and receivers.
     */
    public static void init(Context context) {
        if (mInstance == null) {
            mInstance = new RemotePlayManager(context);
        }
    }

    public static RemotePlayManager getInstance() {
        return mInstance;
    }

    public static MulticastManager getMulticastManager() {
        return mMulticastManager;
    }

    public void setRemotePlayEnabled(boolean enabled) {
        mPushEnabled = enabled;
    }

    public boolean isRemotePlayEnabled() {
        return mPushEnabled;
    }

    /**
     * DLNA mode needs a current DMRender; any other mode counts the multicast renderers currently
     * connected, so zero means none selected.
     */
    public boolean hasSelectedRender() {
        boolean bHas = true;
        if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_DLNA) {
            DMRender dmRender = getDMRender();
            if (dmRender == null) {
                bHas = false;
            }
        } else {
            int count = getMulticastManager().getConnectedDMRenderCount();
            bHas = count > 0 ? true : false;
        }
        return bHas;
    }

    /**
     * Chooses the render to use: first the one whose IP was recorded by NFC, which consumes that
     * IP and records its UUID, otherwise the one whose UUID is recorded. A new render with a
     * version other than 32 causes an early return that keeps the old render. The old and new
     * renders are then compared: adopt when there was none, tear down and swap when the render
     * changed or vanished, and do nothing more when the UUID is the same.
     */
    public void updateSelectedRender() {
        DMRender oldRender = getDMRender();
        DMRender newRender = null;
        boolean bNFCConnect = false;

        // get render by nfc
        String ip = ConfigInit.getRecordDmrIp();
        // getRecordDmrIp must not return null here, since equals is called on it directly.
        if (!ip.equals("")) {
            newRender = getRenderByIP(ip);
            if (newRender != null) {
                bNFCConnect = true;
                ConfigInit.setRecordDmrIp("");
                ConfigInit.setRecordDmrUuid(newRender.getUUID());
            }
        }

        // get render by uuid
        if (newRender == null) {
            String renderUUID = ConfigInit.getRecordDmrUuid();
            newRender = getRenderByUUID(renderUUID);
        }

        // new render is avaliable?
        if (newRender != null) {
            // This return also skips the final setDmcUuid, while an NFC match has already cleared
            // the recorded IP and stored the UUID by this point.
            if (getInstance().getDMRenderVersion(newRender.getUUID()) != 32) {
                // invalid render version.
                return;
            }
        }

        // First connection: callbacks hear connected=true, the DMC list is requested from the
        // render and a toast confirms the link.
        if (oldRender == null) {
            updateRender(newRender);
            if (newRender != null) {
                setDmrStateChanged(true);
                RemoteCommandHelper.queryDmcList(newRender);
                MainApp.makeToast(R.string.message_projector_connected);
            }
        } else if (newRender == null || !oldRender.getUUID().equals(newRender.getUUID())) {
            // Stopping and sending the close notice must happen before updateRender, because both
            // act on the render that is still current.
            stopToRender(true);
            RemoteCommandHelper.notifyDmcClose(oldRender, ConfigInit.getDmcUuid());
            updateRender(newRender);
            if (newRender == null) {
                setDmrStateChanged(false);
                mModeRatorDmcUUID = "";
                ConfigInit.setRecordDmrUuid("");
            } else {
                // Switching to another render reports disconnected and drops the moderator; only
                // an NFC-driven switch shows the connected toast.
                setDmrStateChanged(false);
                mModeRatorDmcUUID = "";
                if (bNFCConnect) {
                    MainApp.makeToast(R.string.message_projector_connected);
                }
            }
        }

        // Stamps the local DMC UUID on the render every time, including when it was already
        // selected.
        if (newRender != null) {
            newRender.setDmcUuid(ConfigInit.getDmcUuid());
        }

    }

    /**
     * The binder cast assumes EngineService runs in this process and returns an EngineBinder.
     */
    private ServiceConnection mEngineConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            EngineService.EngineBinder binder = (EngineService.EngineBinder) service;
            // The service must be stored before the calls below, because getRenderByUUID and
            // getRenderByIP return null while mEngineService is null.
            mEngineService = binder.getService();
            initRemoteTimerTask();
            updateSelectedRender();

            // startWatching runs on a separate thread so that it does not block the main thread
            // while the observer is set up on the storage tree.
            Thread observer = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (rfObServer != null) {
                        rfObServer.startWatching();
                    }
                }
            });
            observer.start();
        }
    };

    /**
     * Only the first caller resets the render, registers receivers and binds the service;
     * startService as well as bindService keeps the service running after the last unbind.
     */
    public void startEngine() {
        if (mRefEngineCount == 0) {
            updateRender(null);
            registerReceiver();
            Intent intent = new Intent(mContext, EngineService.class);
            mContext.bindService(intent, mEngineConnection, Context.BIND_AUTO_CREATE);
            mContext.startService(intent);
        }
        // Every call raises the count, including the first, so each call needs a matching
        // stopEngine.
        mRefEngineCount++;
        LOG.d(TAG, "RefEngineCount add = " + mRefEngineCount);
    }

    /**
     * Undoes startEngine once the count returns to zero: gives up the moderator role, stops the
     * timer, unregisters receivers, unbinds, clears this render's DMC list and the multicast
     * members.
     */
    public void stopEngine() {
        mRefEngineCount--;
        if (mRefEngineCount == 0) {
            // Must run before the UUID is cleared below, since isLocalModerator compares against
            // mModeRatorDmcUUID.
            if (isLocalModerator()) {
                changeToModeRator(false, "");
            }
            mModeRatorDmcUUID = "";

            if (mRemoteTimerTask != null) {
                mRemoteTimerTask.stop();
                mRemoteTimerTask = null;
            }
            unregisterReceiver();
            if (mEngineConnection != null) {
                mContext.unbindService(mEngineConnection);
            }
            if (mDmcListManager != null) {
                // Uses the render UUID, so it runs before updateRender(null) removes the render.
                mDmcListManager.clearDmcList(getDMRenderUUID());
            }
            mRealMultiScreenIndex = -1;
            mIsWifiConnected = false;
            updateRender(null);
            getMulticastManager().removeAllRemoteMember();
        }
        LOG.d(TAG, "RefEngineCount reduce = " + mRefEngineCount);
    }

    /**
     * Office documents are sent the same way as photos, as a PhotoInfo in DLNA mode or as a photo
     * file in multicast mode; a null or missing path does nothing.
     */
    public void playOfficeToRender(String filepath) {
        if (filepath != null) {
            File file = new File(filepath);
            if (file.exists()) {
                if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST) {
                    getMulticastManager().startSendPhotoFile(filepath);
                } else {
                    List<IXMediaInfo> infoList = new ArrayList<IXMediaInfo>();
                    PhotoInfo photo = new PhotoInfo();
                    photo.setPath(filepath);
                    photo.setName(file.getName());
                    infoList.add(photo);
                    playToRender(infoList);
                }
            }
        }
    }

    /**
     * In multicast mode the thumbnail URL is the engine's URL for the file plus "?class=audio", or
     * null when the engine is not bound. In DLNA mode the file is wrapped as a MusicInfo with a
     * fixed mime type and zero duration.
     */
    public void playMusicToRender(String filepath) {
        if (filepath != null) {
            File file = new File(filepath);
            if (file.exists()) {
                if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST) {
                    String thumbsUrl = null;
                    if (mEngineService != null) {
                        IXEngineManager engineManager = mEngineService.getManager();
                        if (engineManager != null) {
                            thumbsUrl = engineManager.getUrlPath(filepath) + "?class=audio";
                        }
                    }
                    getMulticastManager().startSendAudioFile(filepath, thumbsUrl);
                } else {
                    List<IXMediaInfo> infoList = new ArrayList<IXMediaInfo>();
                    MusicInfo music = new MusicInfo();
                    music.setPath(filepath);
                    music.setName(file.getName());
                    music.setMimetype("audio/mp3");
                    music.setDuration(0L);
                    infoList.add(music);
                    playToRender(infoList);
                }
            }
        }
    }

    /**
     * Same pattern as music with a fixed mp4 mime type and zero duration; multicast mode sends the
     * file directly with no thumbnail URL.
     */
    public void playVideoToRender(String filepath) {
        if (filepath != null) {
            File file = new File(filepath);
            if (file.exists()) {
                if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST) {
                    getMulticastManager().startSendVideoFile(filepath);
                } else {
                    List<IXMediaInfo> infoList = new ArrayList<IXMediaInfo>();
                    VideoInfo video = new VideoInfo();
                    video.setPath(filepath);
                    video.setName(file.getName());
                    video.setMimetype("video/mp4");
                    video.setDuration(0L);
                    infoList.add(video);
                    playToRender(infoList);
                }
            }
        }
    }

    /**
     * Photos carry only path and name; in multicast mode the file goes straight to the multicast
     * manager.
     */
    public void playPhotoToRender(String filepath) {
        if (filepath != null) {
            File file = new File(filepath);
            if (file.exists()) {
                if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST) {
                    getMulticastManager().startSendPhotoFile(filepath);
                } else {
                    List<IXMediaInfo> infoList = new ArrayList<IXMediaInfo>();
                    PhotoInfo photo = new PhotoInfo();
                    photo.setPath(filepath);
                    photo.setName(file.getName());
                    infoList.add(photo);
                    playToRender(infoList);
                }
            }
        }
    }

    /**
     * Does nothing unless the list, the engine service, its manager and a DLNA render all exist.
     * Each item is cast to MediaInfoMock and stamped with the focused server's name, type and
     * UUID. The list is stored and the push runs later on mHandler.
     */
    public void playToRender(List<IXMediaInfo> medias) {
        if (medias != null && mEngineService != null && mEngineService.getManager() != null
                && getDMRender() != null) {
            // Drops a queued push so that only the newest list is sent when calls arrive quickly.
            mHandler.removeMessages(MESSAGE_PLAY_TO_RENDER);
            int size = medias.size();
            for (int i = 0; i < size; i++) {
                // Every item must be a MediaInfoMock, or the cast throws ClassCastException.
                MediaInfoMock info = (MediaInfoMock) medias.get(i);
                info.setFromServerName(getFocusServerName());
                info.setServerType(getFocusServerType());
                info.setServerUUID(getFocusServerUUID());
            }
            mPushMedias = medias;
            mHandler.sendEmptyMessage(MESSAGE_PLAY_TO_RENDER);
        }
    }

    /**
     * Sends the stored list again only when a render is available, remote play is on and no other
     * DMC is moderator; otherwise, or with no stored list, nothing is sent.
     */
    public void repushLastMedia() {
        if (isDMRenderAvilable() && isRemotePlayEnabled() && !isOtherModerator()) {
            if (mPushMedias != null) {
                mHandler.sendEmptyMessage(MESSAGE_PLAY_TO_RENDER);
            }
        }
    }

    /**
     * Sorts render errors: negative codes only show a toast; ERROR_STOP reports push refused with
     * code 0; play, MIME-type (714) and clear errors go to onPlayError; any other code reports
     * push refused with that code and clears the screen unless video, music or camera video is
     * showing.
     */
    public void handleRenderError(int errCode) {
        if (mRemoteCallBack != null) {
            if (errCode < 0) {
                MainApp.makeToast(R.string.message_communication_error);
            } else if (errCode == RemoteEngineProxy.ERROR_STOP) {
                mRemoteCallBack.onPushAllowed(false, COMMAND_ERROR_CODE);
            } else if (errCode == RemoteEngineProxy.ERROR_PLAY || errCode == RemoteEngineProxy.ERROR_SETURL_714_MIME_TYPE || errCode == RemoteEngineProxy.ERROR_CLEAR) {
                mRemoteCallBack.onPlayError(errCode);
            } else {
                mRemoteCallBack.onPushAllowed(false, errCode);
                int type = PlayStatusHelper.getInstance().getType();
                if (type != ConfigInit.DISPLAY_MODE_VIDEO && type != ConfigInit.DISPLAY_MODE_MUSIC && type != ConfigInit.DISPLAY_MODE_CAMERA_VIDEO) {
                    notifyClearScreen();
                }
            }
        }
    }

    /**
     * Tells push listeners that projection was interrupted, passing true, but only while remote
     * play is enabled.
     */
    public void interruptProjection() {
        if (isRemotePlayEnabled() && mRemoteCallBack != null) {
            mRemoteCallBack.onPushInterrupted(true);
        }
    }

    /**
     * Created without a Looper argument, so messages run on the looper of the thread that built
     * this singleton, which is the thread that called init.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_PLAY_TO_RENDER:
                LOG.d(TAG, "PUSH MESSAGE_PLAY_TO_RENDER");
                // Skips the push when the stored list is empty or cleared, or no render UUID
                // exists, for example after stopToRender.
                if (mPushMedias != null && mPushMedias.size() != 0 && getDMRenderUUID() != null) {
                    setRenderControled(true);

                    // With a moderator present the slot set by ARC_PUSH_ALLOWED or
                    // ARC_GET_MODERATOR_STATUS is kept; otherwise the locally configured index is
                    // used.
                    if (!hasModeratorDevice()) {
                        mRealMultiScreenIndex = ConfigInit.getMultiScreenIndex();
                    }

                    // presenterMode is 1 only in full-screen mode with presenter mode on and no
                    // moderator mode; for example, full screen with presenter on and moderator
                    // mode OTHER gives 0.
                    int screenMode = ConfigInit.getMultiScreenMode();
                    int presenterMode = 0;
                    if (screenMode == ConfigInit.MULTI_SCREEN_MODE_FULL) {
                        if (ConfigInit.isPresenterMode()) {
                            presenterMode = 1;
                        }
                    }
                    if (ConfigInit.getDMCModeratorMode() != ConfigInit.MODERATORMODE_NONE) {
                        presenterMode = 0;
                    }

                    setPushParameters(mRealMultiScreenIndex, screenMode, presenterMode);
                    LOG.d(TAG, "PUSH setPushParameters");
                    // The manager is checked again because it may have become null between
                    // playToRender and this message.
                    if (mEngineService.getManager() != null) {
                        mEngineService.getManager().playTo(
                                new ItemAdapterInfoListImpl(mPushMedias), getDMRenderUUID(), true);
                    }
                }
                LOG.d(TAG, "PUSH MESSAGE_PLAY_TO_RENDER end");
                break;
            }
        }
    };

    /**
     * Returns false outside multicast mode; otherwise returns the multicast manager's result.
     */
    public boolean setMulticastRenderPause() {
        boolean bPause = false;
        if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST) {
            bPause = getMulticastManager().pauseToRender();
        }
        return bPause;
    }

    /**
     * Same as pause: false unless in multicast mode.
     */
    public boolean setMulticastRenderResume() {
        boolean bResume = false;
        if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST) {
            bResume = getMulticastManager().resumeToRender();
        }
        return bResume;
    }

    public void resetMulticastRenderStatus() {
        getMulticastManager().resetMulticastRender();
    }

    /**
     * Ends projection: clears the stored media so later ARC_PUSH_ALLOWED replies and repushes do
     * nothing, stops the timeout tracker, then closes the multicast stream or the DLNA render. A
     * forced stop also clears the remote screen.
     */
    public void stopToRender(boolean bForeStop) {
        mPushMedias = null;

        if (mTimeOutChecker != null) {
            mTimeOutChecker.stopTrack();
        }

        if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST) {
            getMulticastManager().stopToRender(bForeStop);
        } else {
            // Close is sent only while the render reports running; control is released and queued
            // pushes are dropped in either case.
            if (isDMRenderRunning()) {
                setRenderClose(bForeStop);
            }
            setRenderControled(false);

            mHandler.removeMessages(MESSAGE_PLAY_TO_RENDER);
        }

        if (bForeStop == true) {
            notifyClearScreen();
        }
    }

    /**
     * Null while the engine service or its manager is missing, or when the engine knows no render
     * with that UUID.
     */
    public DMRender getRenderByUUID(String uuid) {
        DMRender render = null;
        if (mEngineService != null) {
            IXEngineManager engineManager = mEngineService.getManager();
            if (engineManager != null) {
                render = engineManager.getPlayServer(uuid);
            }
        }
        return render;
    }

    /**
     * Returns the first cached render whose IP equals the argument, or null; each cached render
     * must report a non-null IP for the equals call.
     */
    public DMRender getRenderByIP(String ip) {
        DMRender renderRet = null;
        if (mEngineService != null && ip != null) {
            IXEngineManager engineManager = mEngineService.getManager();
            if (engineManager != null) {
                List<DMRender> renderList = engineManager.getCacheRenders();
                for (DMRender render : renderList) {
                    if (render.getIp().equals(ip)) {
                        renderRet = render;
                        break;
                    }
                }
            }
        }
        return renderRet;
    }

    /**
     * Detaches the old task's listener before stopping it, then starts a new task, so a reconnect
     * of the service never leaves two tasks running.
     */
    private void initRemoteTimerTask() {
        if (mRemoteTimerTask != null) {
            mRemoteTimerTask.setTimeOutListener(null);
            mRemoteTimerTask.stop();
        }
        mRemoteTimerTask = new RemoteTimerTask();
        mRemoteTimerTask.start();
    }

    /**
     * Each of the three receivers is registered only if its field is null, so repeated calls add
     * nothing. The engine receiver is registered as not exported on Android 13 and later, so only
     * this app's own broadcasts reach it.
     */
    private void registerReceiver() {
        if (mDmrPlayReceiver == null) {
            mDmrPlayReceiver = new DmrPlayReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.arcsoft.dlnaengine.nowplaying.renderplaying");
            filter.addAction("com.arcsoft.dlnaengine.nowplaying.renderchanged");
            filter.addAction("com.arcsoft.dlnaengine.nowplaying.rendererrorcode");
            filter.addAction("com.arcsoft.dlnaengine.nowplaying.renderqueuechanged");
            filter.addAction("com.arcsoft.dlnaengine.nowplaying.metachanged");
            filter.addAction("com.arcsoft.dlnaengine.nowplaying.itemprepared");
            filter.addAction("com.arcsoft.dlnaengine.nowplaying.optionchanged");
            filter.addAction("com.arcsoft.dlnaengine.nowplaying.playstatuschanged");
            filter.addAction("com.arcsoft.dlnaengine.nowplaying.volumechanged");
            filter.addAction("com.arcsoft.dlnaengine.nowplaying.progresschanged");
            filter.addAction("com.arcsoft.dlnaengine.nowplaying.mutechanged");
            filter.addAction("com.arcsoft.dlnaengine.nowplaying.commandresponse");
            filter.addAction("com.arcsoft.dlnaengine.nowplaying.mediainfochanged");
            filter.addAction("com.arcsoft.dlnaengine.nowplaying.slideshow.next");
            filter.addAction("com.arcsoft.dlnaengine.nowplaying.commoninfo");
            filter.addAction("com.arcsoft.dlnaengine.renderchanged");
            filter.addAction("com.arcsoft.dlnaengine.nowplaying.processstage");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mDmrPlayReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mDmrPlayReceiver, filter);
            }
        }

        if (mWifiReceiver == null) {
            mWifiReceiver = new WifiBroadcastReceiver();
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            mContext.registerReceiver(mWifiReceiver, mFilter);
        }
        if (mScreenReceiver == null) {
            mScreenReceiver = new ScreenActionReceiver();
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(Intent.ACTION_SCREEN_ON);
            mFilter.addAction(Intent.ACTION_SCREEN_OFF);
            mContext.registerReceiver(mScreenReceiver, mFilter);
        }
    }

    /**
     * Unregisters and nulls each receiver so registerReceiver can register it again, and also
     * stops the storage observer.
     */
    private void unregisterReceiver() {
        if (mDmrPlayReceiver != null) {
            mContext.unregisterReceiver(mDmrPlayReceiver);
            mDmrPlayReceiver = null;
        }
        if (mWifiReceiver != null) {
            mContext.unregisterReceiver(mWifiReceiver);
            mWifiReceiver = null;
        }
        if (mScreenReceiver != null) {
            mContext.unregisterReceiver(mScreenReceiver);
            mScreenReceiver = null;
        }

        if (rfObServer != null) {
            rfObServer.stopWatching();
        }
    }

    public String getIpAdress() {
        return mLocalIpAddress;
    }

    public String getDMCMac() {
        return mLocalMac;
    }

    /**
     * On connect, records the Wi-Fi IP and MAC and starts the multicast host. On loss, clears IP,
     * moderator and last play state, re-runs render selection, empties the name cache and stops
     * the host. Callbacks are told in both cases.
     */
    private void onWifiStateChanged(boolean bOpen) {
        if (bOpen) {
            mIsWifiConnected = true;
            mLocalIpAddress = SystemUtils.getLocalIpViaWiFi(mContext);
            mLocalMac = SystemUtils.getMacAddress();
            if (mMulticastManager != null) {
                mMulticastManager.hostInit();
            }
        } else {
            mIsWifiConnected = false;
            mLocalIpAddress = "";
            mModeRatorDmcUUID = "";
            mLastDMRState = -1;
            // Re-selection here stops and drops the old render if the engine can no longer resolve
            // it.
            updateSelectedRender();
            clearDmrNameCache();
            if (mMulticastManager != null) {
                mMulticastManager.hostUnInit();
            }
        }
        if (mRemoteCallBack != null) {
            mRemoteCallBack.onWifiStateChanged(bOpen);
        }
    }

    /**
     * Handles a reply to a command sent to a render. A nonzero error other than 501 shows a toast,
     * except for command id 1 when the render's connection status is 1. The reply is then
     * dispatched by its prefix, with fields separated by ';'; result must not be null.
     */
    private void handleRenderResponse(String result, String renderUUID, int errorCode,
            long command) {
        LOG.d(TAG, "handleRenderResponse ----------------- ");
        LOG.d(TAG, "handleRenderResponse uuid = " + renderUUID);
        LOG.d(TAG, "handleRenderResponse response = " + result);
        LOG.d(TAG, "handleRenderResponse errorCode = " + errorCode);
        LOG.d(TAG, "handleRenderResponse commandId = " + command);

        if (errorCode != 0 && errorCode != RemoteEngineProxy.ERROR_SETURL_501_ACTION_FAIL) {
            LOG.d(TAG,
                    "handleRenderResponse ConnectionStatus = "
                            + ProjectorFragment.getConnectionStatus(renderUUID));
            // Command id 1 failures are not shown while ProjectorFragment reports status 1 for
            // that render.
            if (command == 1L) {
                if (ProjectorFragment.getConnectionStatus(renderUUID) != 1) {
                    MainApp.makeToast(R.string.message_communication_error);
                }
            } else {
                MainApp.makeToast(R.string.message_communication_error);
            }
        }

        if (result.startsWith("ARC_DMC_NOTIFY")) {
            // This reply uses the escape-aware split, so escaped separators inside field values
            // are not split; at least three fields are required.
            String[] parts = RemoteCommandHelper.escapeSplit(result, ";");
            if (parts.length >= 3) {
                if (ProjectorFragment.getConnectionStatus(renderUUID) != 1) {
                    if (mRemoteCallBack != null) {
                        mRemoteCallBack.onDmrNotify(renderUUID, parts);
                    }
                }
            }
        } else if (result.startsWith("ARC_GET_DMC_LIST")) {
            List<DmcInfo> dmcInfoList = RemoteCommandHelper.getDmcListInfo(result);
            if (mDmcListManager != null) {
                // The list is cached and published only when the DMC list manager's check for
                // operation 0 passes; queryDmcListInfo records that same operation code.
                if (mDmcListManager.checkNeedUpdate(0)) {
                    cacheDmcList(dmcInfoList);
                    if (mRemoteCallBack != null) {
                        mRemoteCallBack.onGetDmcListInfo(getDMCList());
                    }
                }
            }
        } else if (result.startsWith("ARC_GET_DISPLAY_MODE")) {
            // While video or music is showing, only mode 0 is applied; other modes are applied at
            // once.
            int mode = RemoteCommandHelper.getDisplayMode(result);
            if (PlayStatusHelper.getInstance().getType() != ConfigInit.DISPLAY_MODE_VIDEO
                    && PlayStatusHelper.getInstance().getType() != ConfigInit.DISPLAY_MODE_MUSIC) {
                handleDisplayModeChange(mode);
            } else {
                if (mode == 0) {
                    handleDisplayModeChange(mode);
                }
            }
        } else if (result.startsWith("ARC_SET_MODERATOR")) {
            // Expects "ARC_SET_MODERATOR;a;b" with two integer fields passed to the callback.
            String[] parts = result.split(";");
            if (mRemoteCallBack != null) {
                mRemoteCallBack.onSetModeRatorResult(Integer.parseInt(parts[1]),
                        Integer.parseInt(parts[2]));
            }
        } else if (result.startsWith("ARC_PUSH_ALLOWED")) {
            // Format "ARC_PUSH_ALLOWED;single;index". With single 0, only index 0 allows the push
            // and the configured slot is used. With single 1, an index from 0 to 6 allows it and
            // becomes the slot. For example "...;1;3" allows slot 3, "...;0;2" refuses and sets
            // -1.
            if (mTimeOutChecker != null) {
                mTimeOutChecker.stopTrack();
            }

            // A reply arriving after stopToRender has nothing to push, so no callback fires.
            if (mPushMedias == null) {
                LOG.e(TAG, "mPushMedias == null");
                return;
            }
            String[] parts = result.split(";");
            boolean bSingleMode = Integer.valueOf(parts[1]) == 1;
            boolean bAllowed = false;

            if (!bSingleMode) {
                int iMultiScreenIndex = Integer.valueOf(parts[2]);
                if (iMultiScreenIndex == 0) {
                    bAllowed = true;
                    mRealMultiScreenIndex = ConfigInit.getMultiScreenIndex();
                } else {
                    bAllowed = false;
                    mRealMultiScreenIndex = -1;
                }
            } else {
                int iMultiScreenIndex = Integer.valueOf(parts[2]);
                if (iMultiScreenIndex > -1 && iMultiScreenIndex < 7) {
                    bAllowed = true;
                    mRealMultiScreenIndex = iMultiScreenIndex;
                } else {
                    bAllowed = false;
                    mRealMultiScreenIndex = -1;
                }
            }
            LOG.d(TAG, "handleRenderResponse allowed = " + bAllowed + ", mRealMultiScreenIndex = "
                    + mRealMultiScreenIndex);
            if (mRemoteCallBack != null) {
                mRemoteCallBack.onPushAllowed(bAllowed, 0);
            }
            // Only an allowed reply triggers the push; the parameters prepared in the handler use
            // the slot chosen above.
            if (bAllowed) {
                LOG.d("DMRender", "push trace : " + "COMMAD_ARC_PUSH_ALLOWED");
                mHandler.sendEmptyMessage(MESSAGE_PLAY_TO_RENDER);
            }
        } else if (result.startsWith("ARC_GET_DMR_NAME")) {
            LOG.d("DMRender", "COMMAND_ARC_GET_DMR_NAME");
            String[] parts = result.split(";");
            // Format "ARC_GET_DMR_NAME;uuid;name"; shorter replies are ignored.
            if (parts != null && parts.length > 2) {
                String uuid = parts[1];
                String name = parts[2];
                addDmrNameToCache(uuid, name);
            }
        } else if (result.startsWith("ARC_CHECK_PLAYER_ALIVE")) {
            String[] parts = result.split(";");
            if (parts != null && parts.length > 1) {
                // A reply of 0 while remote play is enabled reports an interruption with false,
                // unlike interruptProjection, which passes true.
                boolean alive = Integer.valueOf(parts[1]) == 1 ? true : false;
                if (isRemotePlayEnabled() && !alive) {
                    if (mRemoteCallBack != null) {
                        mRemoteCallBack.onPushInterrupted(false);
                    }
                }
            }
        } else if (result.startsWith("ARC_REQUEST_PUSH")) {
            // Forwards a push request from the render with the integer in the second field.
            String[] parts = result.split(";");
            if (parts != null && parts.length > 1) {
                if (mRemoteCallBack != null) {
                    mRemoteCallBack.onRequestPush(renderUUID, Integer.valueOf(parts[1]));
                }
            }
        } else if (result.startsWith("ARC_GET_MODERATOR_STATUS")) {
            String[] parts = result.split(";");
            if (parts != null && parts.length > 3) {
                // When the status field is 2, the fourth field becomes the granted screen slot
                // before listeners are told.
                if (Integer.parseInt(parts[1]) == 2) {
                    mRealMultiScreenIndex = Integer.parseInt(parts[3]);
                }
                if (mRemoteCallBack != null) {
                    mRemoteCallBack.onGetModeratorStatus(parts);
                }
            }
        } else if (result.startsWith("ARC_MODERATOR_SET_OUTPUT")) {
            String[] parts = result.split(";");
            // Fewer than four fields means the render speaks an older format, so a
            // version-mismatch toast is shown.
            if (parts != null && parts.length >= 4) {
                if (parts != null && parts.length > 3 && !TextUtils.isEmpty(parts[1])) {
                    if (mRemoteCallBack != null) {
                        mRemoteCallBack.onModeratorSetOutput(Integer.parseInt(parts[1]),
                                Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
                    }
                }
            } else {
                MainApp.makeToast(R.string.message_match_current_version_of_app);
            }
        } else if (result.startsWith("ARC_SCREEN_TO_ORIGINAL")) {
            // Both screen replies use the same callback; the boolean is false here for original
            // size and true below for full screen.
            String[] parts = result.split(";");
            if (parts != null && parts.length > 2) {
                if (mRemoteCallBack != null) {
                    mRemoteCallBack.onModeratorScreenToFull(false, Integer.parseInt(parts[1]),
                            Integer.parseInt(parts[2]));
                }
            }
        } else if (result.startsWith("ARC_SCREEN_TO_FULL")) {
            String[] parts = result.split(";");
            if (parts != null && parts.length > 2) {
                if (mRemoteCallBack != null) {
                    mRemoteCallBack.onModeratorScreenToFull(true, Integer.parseInt(parts[1]),
                            Integer.parseInt(parts[2]));
                }
            }
        }
    }

    /**
     * Handles notifications pushed by a render, formatted "PREFIX;uuid;...". In multicast mode the
     * UUID must belong to a connected multicast renderer; in DLNA mode it must equal the current
     * render, except for ARC_NOTIFY_SET_SCREEN_MODE. Notifications that fail the check are
     * dropped.
     */
    private void handleRenderNotify(String content, String renderUUID) {
        LOG.d(TAG, "handleRenderNotify commonInfo = " + content);
        LOG.d(TAG, "handleRenderNotify dmrUuid = " + renderUUID);

        // Null or blank content is dropped before parsing.
        if (content == null || content.trim().equals("")) {
            return;
        }
        String[] notify = RemoteCommandHelper.escapeSplit(content, ";");
        if (notify != null && notify.length >= 2) {
            String notifyUUID = notify[1];
            if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST) {
                boolean bHas = false;
                HashMap<String, String> mapDmr = getMulticastManager().getUUIDMap();
                for (String uuid : mapDmr.keySet()) {
                    if (uuid.equals(notifyUUID)) {
                        bHas = true;
                        break;
                    }
                }
                if (!bHas) {
                    return;
                }
            } else {
                if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_DLNA) {
                    if (!content.startsWith("ARC_NOTIFY_SET_SCREEN_MODE")) {
                        String uuid = getDMRenderUUID();
                        if (uuid == null || !notifyUUID.equals(uuid)) {
                            return;
                        }
                    }
                }
            }

            if (content.startsWith("ARC_DMC_OCCUPIED")) {
                if (notify.length > 2) {
                    String uuid = notify[2];
                    boolean bOccupied = false;

                    if (uuid != null && uuid.equals(ConfigInit.getDmcUuid()) && mRemoteCallBack != null) {
                        mRemoteCallBack.onDmrOccupiedByOthers(bOccupied);
                    }
                }
            } else if (content.startsWith("ARC_MODERATOR_CHANGED")) {
                if (notify.length > 2) {
                    String uuid = notify[2];
                    // An empty field or the text "null" means the moderator was released.
                    if (TextUtils.isEmpty(uuid) || uuid.equals("null")) {
                        mModeRatorDmcUUID = "";
                        ConfigInit.setDMCModeratorMode(ConfigInit.MODERATORMODE_NONE);
                    } else {
                        mModeRatorDmcUUID = uuid;
                        // The moderator mode becomes SELF when the new UUID is this DMC's,
                        // otherwise OTHER.
                        ConfigInit.setDMCModeratorMode(isLocalModerator() ? ConfigInit.MODERATORMODE_SELF : ConfigInit.MODERATORMODE_OTHER);
                    }
                } else {
                    mModeRatorDmcUUID = "";
                    ConfigInit.setDMCModeratorMode(ConfigInit.MODERATORMODE_NONE);
                }

                if (mRemoteCallBack != null) {
                    mRemoteCallBack.onModeRatorUserChanged(notify[1], mModeRatorDmcUUID);
                    // The toast is shown only when another DMC took the role, and only when
                    // callbacks exist.
                    if (ConfigInit.getDMCModeratorMode() == ConfigInit.MODERATORMODE_OTHER) {
                        MainApp.makeToast(R.string.message_moderator_on);
                    }
                }
            } else if (content.startsWith("ARC_DISPLAY_MODE_CHANGED")) {
                if (notify.length > 2) {
                }
            } else if (content.startsWith("ARC_PRESENTER_CHANGED")) {
                // The presenter flag is 1 or 0; the presenter UUID is the notifying render's UUID
                // while the flag is on and empty otherwise.
                if (notify.length > 2) {
                    boolean bPresenter = Integer.parseInt(notify[2]) == 1;
                    ConfigInit.setPresenterMode(bPresenter);
                    ConfigInit.setPresenterUUid(!bPresenter ? "" : renderUUID);

                    if (mRemoteCallBack != null) {
                        mRemoteCallBack.onPresenterModeChanged(bPresenter);
                    }
                }
            } else if (content.startsWith("ARC_DMC_LIST_CHANGED")) {
                // Format "ARC_DMC_LIST_CHANGED;uuid;op;uuid,name,index[,ip]"; the name is
                // unescaped and the IP is optional, so info.ip is left unset without it.
                if (notify.length > 3) {
                    int op = Integer.valueOf(notify[2]);
                    String[] infos = RemoteCommandHelper.escapeSplit(notify[3], ",");
                    DmcInfo info = new DmcInfo();
                    info.uuid = infos[0];
                    info.name = RemoteCommandHelper.unescape(infos[1]);
                    info.multiScreenIndex = Integer.valueOf(infos[2]);
                    if (infos.length > 3) {
                        if (infos[3] != null) {
                            info.ip = infos[3];
                        }
                    }
                    if (mRemoteCallBack != null) {
                        mRemoteCallBack.onDmcListChanged(info, op);
                    }
                }
            } else if (content.startsWith("ARC_MODERATOR_CMD_TO_LINKPLUS")) {
                // Applies only when the fourth field is this DMC's UUID. The push status comes
                // from the fifth field. Toasts appear only when the third and fourth fields
                // differ, and the off toast only while remote play is enabled.
                if (notify.length > 4) {
                    if (notify[3].equals(ConfigInit.getDmcUuid())) {
                        ConfigInit.setModeratorClientPushStatus((Integer.parseInt(notify[4]) == 1));
                        if (ConfigInit.getModeratorClientPushStatus()) {
                            if (!notify[2].equals(notify[3])) {
                                MainApp.makeToast(R.string.message_moderator_display_on);
                            }
                        } else {
                            if (mRemoteCallBack != null) {
                                if (!notify[2].equals(notify[3])) {
                                    if (getInstance().isRemotePlayEnabled()) {
                                        MainApp.makeToast(R.string.message_moderator_display_off);
                                    }
                                }
                                mRemoteCallBack
                                        .onModeratorPushOff(notify[1], notify[2], notify[3]);
                            }
                        }
                    }
                }
            } else if (content.startsWith("ARC_NOTIFY_PLAYER_ERROR")) {
                // A player error from the render is treated as ERROR_PLAY and reaches onPlayError.
                handleRenderError(RemoteEngineProxy.ERROR_PLAY);
            } else if (content.startsWith("ARC_NOTIFY_SET_SCREEN_MODE")) {
                // Mode 0 marks ModeratorActivity as enlarged; any other mode clears that state.
                if (notify.length > 2) {
                    int iMode = Integer.parseInt(notify[2]);
                    mRemoteCallBack.onModeratorSetScreenMode(notify[1], iMode);
                    ModeratorActivity.setEnlargeStates(iMode == 0 ? true : false);
                }
            }
        } else {
            LOG.e(TAG, "handleRenderNotify notify == null || notify.length < 2 ");
        }
    }

    /**
     * Mode 0 also resets the granted slot to 0; the mode is saved in ConfigInit before listeners
     * hear of it.
     */
    public void handleDisplayModeChange(int mode) {
        if (mode == 0) {
            mRealMultiScreenIndex = 0;
        }
        ConfigInit.setMultiScreenMode(mode);
        if (mRemoteCallBack != null) {
            mRemoteCallBack.onScreenModeChanged(mode);
        }
    }

    /**
     * These add and remove methods only delegate to mRemoteCallBack, which passes the events
     * handled above on to the registered listeners.
     */
    public void setDmrOptionCallBack(RemotePlayListener.DmrOptionCallBack callBack) {
        if (mRemoteCallBack != null) {
            mRemoteCallBack.setDmrOptionCallBack(callBack);
        }
    }

    public void removeDmrOptionCallBack(RemotePlayListener.DmrOptionCallBack callBack) {
        if (mRemoteCallBack != null) {
            mRemoteCallBack.removeDmrOptionCallBack(callBack);
        }
    }

    public void setDmrPushCallBack(RemotePlayListener.DmrPushCallBack callBack) {
        if (mRemoteCallBack != null) {
            mRemoteCallBack.setDmrPushCallBack(callBack);
        }
    }

    public void removeDmrPushCallBack(RemotePlayListener.DmrPushCallBack callBack) {
        if (mRemoteCallBack != null) {
            mRemoteCallBack.removeDmrPushCallBack(callBack);
        }
    }

    public void setDmrPlayCallBack(RemotePlayListener.DmrPlayCallBack callBack) {
        if (mRemoteCallBack != null) {
            mRemoteCallBack.setDmrPlayCallBack(callBack);
        }
    }

    public void removeDmrPlayCallBack(RemotePlayListener.DmrPlayCallBack callBack) {
        if (mRemoteCallBack != null) {
            mRemoteCallBack.removeDmrPlayCallBack(callBack);
        }
    }

    public void setStateChangeCallBack(RemotePlayListener.StateChangeCallBack callBack) {
        if (mRemoteCallBack != null) {
            mRemoteCallBack.setStateChangeCallBack(callBack);
        }
    }

    public void removeStateChangeCallBack(RemotePlayListener.StateChangeCallBack callBack) {
        if (mRemoteCallBack != null) {
            mRemoteCallBack.removeStateChangeCallBack(callBack);
        }
    }

    public void setDmrConnectCallBack(RemotePlayListener.DmrConnectCallBack callBack) {
        if (mRemoteCallBack != null) {
            mRemoteCallBack.setDmrConnectCallBack(callBack);
        }
    }

    public void removeDmrConnectCallBack(RemotePlayListener.DmrConnectCallBack callBack) {
        if (mRemoteCallBack != null) {
            mRemoteCallBack.removeDmrConnectCallBack(callBack);
        }
    }

    public void setDmrModeratorChangeCallBack(
            RemotePlayListener.DmrModeratorChangeCallBack callBack) {
        if (mRemoteCallBack != null) {
            mRemoteCallBack.setDmrModeratorChangeCallBack(callBack);
        }
    }

    public void removeDmrModeratorChangeCallBack(
            RemotePlayListener.DmrModeratorChangeCallBack callBack) {
        if (mRemoteCallBack != null) {
            mRemoteCallBack.removeDmrModeratorChangeCallBack(callBack);
        }
    }

    public void setDmrRequestPushCallBack(RemotePlayListener.DmrRequestPushCallBack callBack) {
        if (mRemoteCallBack != null) {
            mRemoteCallBack.setDmrRequestPushCallBack(callBack);
        }
    }

    public void removeDmrRequestPushCallBack(RemotePlayListener.DmrRequestPushCallBack callBack) {
        if (mRemoteCallBack != null) {
            mRemoteCallBack.removeDmrRequestPushCallBack(callBack);
        }
    }

    /**
     * True only when this DMC's configured UUID is non-null and equals the stored moderator UUID.
     */
    public boolean isLocalModerator() {
        String uuid = ConfigInit.getDmcUuid();
        if (uuid != null && uuid.equals(mModeRatorDmcUUID)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when a moderator exists and it is not this DMC; empty and "null" count as no moderator,
     * as in hasModeratorDevice.
     */
    public boolean isOtherModerator() {
        return !isLocalModerator() && mModeRatorDmcUUID != null && !mModeRatorDmcUUID.equals("")
                && !mModeRatorDmcUUID.equals("null");
    }

    public void changeToPresenter(boolean bPresenter) {
        DMRender dmRender = getDMRender();
        RemoteCommandHelper.setPresenterMode(dmRender, ConfigInit.getDmcUuid(), bPresenter);
    }

    public boolean hasModeratorDevice() {
        return mModeRatorDmcUUID != null && !mModeRatorDmcUUID.equals("")
                && !mModeRatorDmcUUID.equals("null");
    }

    public void changeUserName(String userName) {
        DMRender dmRender = getDMRender();
        String dmcUUID = ConfigInit.getDmcUuid();
        RemoteCommandHelper.sendDmcState(dmRender, dmcUUID, userName, getIpAdress(), getDMCMac());
    }

    /**
     * Taking the role sends the password and waits for ARC_MODERATOR_CHANGED to set the UUID;
     * releasing sends the stop command and clears the UUID at once.
     */
    public void changeToModeRator(boolean bOpenModerator, String pass) {
        DMRender render = getDMRender();
        String dmcUUID = ConfigInit.getDmcUuid();
        if (bOpenModerator) {
            RemoteCommandHelper.setDmrModeRator(render, pass, dmcUUID);
        } else {
            RemoteCommandHelper.stopDmrModeRator(render, dmcUUID);
            mModeRatorDmcUUID = "";
        }
    }

    public void changeScreenMode(int model) {
        DMRender dmRender = getDMRender();
        String dmcUUID = ConfigInit.getDmcUuid();
        RemoteCommandHelper.setDmrDisplayMode(dmRender, model, dmcUUID);
    }

    public void clearScreen() {
        DMRender dmRender = getDMRender();
        String dmcUUID = ConfigInit.getDmcUuid();
        RemoteCommandHelper.clearScreen(dmRender, dmcUUID);
    }

    public void queryDmrDisplayMode() {
        RemoteCommandHelper.getDmrDisplayMode(getDMRender());
    }

    /**
     * Sends a name query to every cached render; the replies fill mDmrList asynchronously through
     * ARC_GET_DMR_NAME.
     */
    public void queryDmrName() {
        if (mEngineService != null && mEngineService.getManager() != null) {
            List<DMRender> dmRenderlist = mEngineService.getManager().getCacheRenders();
            if (dmRenderlist != null) {
                int size = dmRenderlist.size();
                for (int i = 0; i < size; i++) {
                    DMRender render = dmRenderlist.get(i);
                    RemoteCommandHelper.queryDmrName(render);
                }
            }
        }
    }

    /**
     * Returns null when the UUID has not been cached yet.
     */
    public String getDmrNameFromCache(String uuid) {
        String name = null;
        if (mDmrList != null) {
            if (mDmrList.containsKey(uuid)) {
                name = mDmrList.get(uuid);
            }
        }
        return name;
    }

    private void clearDmrNameCache() {
        if (mDmrList != null) {
            mDmrList.clear();
        }
    }

    private void addDmrNameToCache(String uuid, String name) {
        if (mDmrList != null) {
            mDmrList.put(uuid, name);
        }
    }

    public void removeDmrNameFromCache(String uuid) {
        if (mDmrList != null) {
            if (mDmrList.containsKey(uuid)) {
                mDmrList.remove(uuid);
            }
        }
    }

    /**
     * Operation codes recorded in this file: 0 for a list query, 1 for clearing, 2 for a slot
     * change and 3 for moderator output.
     */
    public void changeMultiScreenIndex(String renderUUID, int index) {
        if (mDmcListManager != null) {
            mDmcListManager.recordOpration(2);
        }
        DMRender dmRender = getDMRender();
        String dmcUUID = ConfigInit.getDmcUuid();
        RemoteCommandHelper.setMultiScreenIndex(dmRender, dmcUUID, renderUUID, index);
    }

    /**
     * Records operation 0 first, so the matching ARC_GET_DMC_LIST reply passes checkNeedUpdate(0).
     */
    public void queryDmcListInfo() {
        if (mDmcListManager != null) {
            mDmcListManager.recordOpration(0);
        }
        RemoteCommandHelper.queryDmcList(getDMRender());
    }

    public void clearDmcList() {
        if (mDmcListManager != null) {
            mDmcListManager.recordOpration(1);
            mDmcListManager.clearDmcList(getDMRenderUUID());
        }
    }

    public void clearDmcListExceptSelf() {
        if (mDmcListManager != null) {
            mDmcListManager.recordOpration(1);
            mDmcListManager.clearDmcListExceptSelf(getDMRenderUUID(), ConfigInit.getDmcUuid());
        }
    }

    public List<DmcInfo> getDMCList() {
        List<DmcInfo> list = new ArrayList<DmcInfo>();
        if (mDmcListManager != null) {
            list = mDmcListManager.getDmcList(getDMRenderUUID());
        }
        return list;
    }

    /**
     * The added and updated lists are re-sorted by name; the list after a removal is returned as
     * the manager gives it.
     */
    public List<DmcInfo> addDmcToList(DmcInfo info) {
        List<DmcInfo> list = new ArrayList<DmcInfo>();
        if (mDmcListManager != null) {
            list = mDmcListManager.addDmc(getDMRenderUUID(), info);
        }
        return sortData(list);
    }

    public List<DmcInfo> removeDmcFromList(DmcInfo info) {
        List<DmcInfo> list = new ArrayList<DmcInfo>();
        if (mDmcListManager != null) {
            list = mDmcListManager.removeDmc(getDMRenderUUID(), info);
        }
        return list;
    }

    public List<DmcInfo> updateDmcInList(DmcInfo dmc) {
        List<DmcInfo> list = new ArrayList<DmcInfo>();
        if (mDmcListManager != null) {
            list = mDmcListManager.updateDmc(getDMRenderUUID(), dmc);
        }
        return sortData(list);
    }

    /**
     * The list is sorted in place before it is stored under the current render's UUID.
     */
    private void cacheDmcList(List<DmcInfo> list) {
        List<DmcInfo> sortedList = sortData(list);
        if (sortedList != null && mDmcListManager != null) {
            mDmcListManager.addDmcList(getDMRenderUUID(), sortedList);
        }
    }

    public void requestPush(String name, DMRender render) {
        String dmcUUID = ConfigInit.getDmcUuid();
        RemoteCommandHelper.requestPush(render, dmcUUID, name);
    }

    /**
     * Multicast mode sends one command per connected multicast renderer with the trailing flag 1;
     * DLNA mode sends one to the current render with 0. Stopping sends an empty URL string.
     */
    public void setBackgroundMusic(boolean bStart, List<IXMediaInfo> infoList) {
        String dmcUUID = ConfigInit.getDmcUuid();
        if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST) {
            HashMap<String, String> map = getMulticastManager().getUUIDMap();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                DMRender render = getInstance().getRenderByUUID(entry.getKey());
                RemoteCommandHelper.setBackgroundMusic(render, dmcUUID,
                        ConfigInit.getMultiScreenIndex(), bStart ? 1 : 0, 1,
                        buildPlayUrls(render, bStart, infoList));
            }
        } else if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_DLNA) {
            DMRender render = getDMRender();
            RemoteCommandHelper.setBackgroundMusic(render, dmcUUID,
                    ConfigInit.getMultiScreenIndex(), bStart ? 1 : 0, 0,
                    buildPlayUrls(render, bStart, infoList));
        }
    }

    /**
     * Joins each media's play URL with a trailing ';', for example two files give "u1;u2;". The
     * result is empty when stopping, or when the list or render is null.
     */
    private String buildPlayUrls(DMRender render, boolean bStart, List<IXMediaInfo> infoList) {
        StringBuilder url = new StringBuilder();
        if (bStart && infoList != null && render != null) {
            for (IXMediaInfo info : infoList) {
                String path = info.getPath();
                String urlPlay = render.getPlayUrl(path);
                // Only lengths are logged, not the path or URL text.
                LOG.d(TAG, "[Music]PATH: " + path.length() + ", URL: " + urlPlay.length());
                url.append(urlPlay);
                url.append(";");
            }
        }
        return url.toString();
    }

    public void setModeratorOutput(String uuid, int mode, int index) {
        if (mDmcListManager != null) {
            mDmcListManager.recordOpration(3);
        }
        String dmcUUID = ConfigInit.getDmcUuid();
        RemoteCommandHelper.setModeratorOutput(getDMRender(), dmcUUID, uuid, mode, index);
    }

    public void setScreenToFull(String dmcUuid, int index) {
        RemoteCommandHelper.setScreenToFull(getDMRender(), dmcUuid, index);
    }

    public void setScreenToOriginal(String dmcUuid, int index) {
        RemoteCommandHelper.setScreenToOriginal(getDMRender(), dmcUuid, index);
    }

    public void setModeratorCmdToLinkplus(String dmcUuid, int status) {
        // The command carries the current moderator UUID as well as the target DMC.
        RemoteCommandHelper.setModeratorCmdToLinkplus(getDMRender(), mModeRatorDmcUUID, dmcUuid,
                status);
    }

    public void getModeratorStatus(int statusSingle, String dmcUuid) {
        RemoteCommandHelper.getModeratorStatus(getDMRender(), statusSingle, dmcUuid);
    }

    /**
     * In multicast mode every connected renderer is told to clear this DMC's slot; in DLNA mode
     * only the current render is.
     */
    public void notifyClearScreen() {
        if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST) {
            HashMap<String, String> map = getMulticastManager().getUUIDMap();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                DMRender render = getInstance().getRenderByUUID(entry.getKey());
                RemoteCommandHelper.clearProjectorScreen(render, ConfigInit.getDmcUuid(),
                        ConfigInit.getMultiScreenIndex());
            }
        } else if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_DLNA) {
            RemoteCommandHelper.clearProjectorScreen(getDMRender(), ConfigInit.getDmcUuid(),
                    ConfigInit.getMultiScreenIndex());
        }
    }

    /**
     * rfObServer is set in the constructor, so these calls work once init has run.
     */
    public void setRecursiveHanlder(Handler _handler) {
        rfObServer.setHandler(_handler);
    }

    public void removeRecursiveHanlder() {
        rfObServer.removeRecursiveHanlder();
    }

    /**
     * Sorts DMC entries by name, in place, and returns the same list. Names whose first character
     * is 0x00 to 0x7F are collated first, then the rest. Each sorted name is matched back to the
     * first remaining entry with that name. One forward pass then moves an entry one place right
     * when its IP is higher than the next same-named entry's. Entries with empty names are
     * appended last.
     */
    private List<RemoteCommandHelper.DmcInfo> sortData(List<RemoteCommandHelper.DmcInfo> dataList) {

        if (dataList == null) {
            return null;
        }

        // Lists of zero or one entry are returned unchanged.
        if (dataList.size() <= 1) {
            return dataList;
        }

        // split names into single-byte and multi-byte first characters
        List<String> strOneName = new ArrayList<String>();
        List<String> strDoubleName = new ArrayList<String>();
        for (int i = 0; i < dataList.size(); i++) {
            String targetName = dataList.get(i).name;
            if (TextUtils.isEmpty(targetName)) {
                continue;
            }
            char targetChar = targetName.charAt(0);
            if (targetChar >= 0x00 && targetChar <= 0x7F) {
                strOneName.add(dataList.get(i).name);
            } else {
                strDoubleName.add(dataList.get(i).name);
            }
        }

        Locale targetLocale = Locale.ENGLISH;
        // The collator follows the system language: zh uses CHINA, ja uses JAPAN, and anything
        // else uses ENGLISH.
        String systemLanguage = mContext.getResources().getConfiguration().locale.getLanguage();
        if (systemLanguage.endsWith("zh")) {
            targetLocale = Locale.CHINA;
        } else if (systemLanguage.endsWith("ja")) {
            targetLocale = Locale.JAPAN;
        } else if (systemLanguage.endsWith("en")) {
            targetLocale = Locale.ENGLISH;
        }

        Comparator<Object> comp = Collator.getInstance(targetLocale);
        Collections.sort(strOneName, comp);
        Collections.sort(strDoubleName, comp);

        strOneName.addAll(strDoubleName);

        List<RemoteCommandHelper.DmcInfo> dmcSortList = new ArrayList<RemoteCommandHelper.DmcInfo>();
        // Matched entries are removed from dataList, so equal names map to different entries and
        // only nameless entries remain afterwards.
        for (int index = 0; index < strOneName.size(); index++) {
            for (int i = 0; i < dataList.size(); i++) {
                if (strOneName.get(index).equals(dataList.get(i).name)) {
                    dmcSortList.add(dataList.get(i));
                    dataList.remove(i);
                    break;
                }
            }
        }

        // sort same name according to ip
        for (int i = 1; i < dmcSortList.size(); i++) {
            // Only named entries are in dmcSortList, so name is non-null here; both IPs must be
            // dotted four-part strings for ipToLong.
            if (dmcSortList.get(i - 1).name.equals(dmcSortList.get(i).name)) {
                if (ipToLong(dmcSortList.get(i - 1).ip) > ipToLong(dmcSortList.get(i).ip)) {
                    RemoteCommandHelper.DmcInfo temp = dmcSortList.get(i - 1);
                    dmcSortList.remove(i - 1);
                    dmcSortList.add(i, temp);
                }
            }
        }

        // The input list is refilled in the new order, so callers holding it see the sorted
        // result.
        dmcSortList.addAll(dataList);
        dataList.clear();
        dataList.addAll(dmcSortList);

        return dataList;
    }

    private static long ipToLong(String strIp) {
        String[] ip = strIp.split("\\.");
        return (Long.parseLong(ip[0]) << 24) + (Long.parseLong(ip[1]) << 16)
                + (Long.parseLong(ip[2]) << 8) + (Long.parseLong(ip[3]));
    }

    public void setModeRatorDmcUUID(String moderatorUUid) {
        mModeRatorDmcUUID = moderatorUUid;
    }

    /**
     * Sends this DMC's name, UUID, IP and MAC to the given render; a null render does nothing.
     */
    public void sendDmcState(DMRender dmRender) {
        if (dmRender != null) {
            String dmcUserName = ConfigInit.getDmcName();
            String dmcUUID = ConfigInit.getDmcUuid();
            String ip = getInstance().getIpAdress();
            String mac = getInstance().getDMCMac();
            RemoteCommandHelper.sendDmcState(dmRender, dmcUUID, dmcUserName, ip, mac);
            LOG.d(TAG, "handleRenderResponse click uuid : " + dmRender.getUUID());

        }
    }

    public void setDmrStateChanged(boolean bConnected) {
        if (mRemoteCallBack != null) {
            mRemoteCallBack.onDmrStateChanged(bConnected);
        }
    }

    /**
     * Routes the engine's broadcasts: render changes, play progress, volume and state go to the
     * callbacks; command responses go to handleRenderResponse, notifications to handleRenderNotify
     * and error codes to handleRenderError.
     */
    private class DmrPlayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LOG.d(TAG, "action = " + action);
            if (action != null) {
                if (action.endsWith("com.arcsoft.dlnaengine.renderchanged")) {
                    String uuid = intent.getStringExtra("dmruuid");
                    int type = intent.getIntExtra("type", -1);
                    // For a change of type 1, the render that changed is told this DMC closed, and
                    // then render selection runs again.
                    if (type == 1) {
                        if (mEngineService != null && mEngineService.getManager() != null) {
                            DMRender dmRender = mEngineService.getManager().getPlayServer(uuid);
                            if (dmRender != null) {
                                String dmcUUID = ConfigInit.getDmcUuid();
                                ConfigInit.getDmcName();
                                RemoteCommandHelper.notifyDmcClose(dmRender, dmcUUID);
                            }
                        }
                        updateSelectedRender();
                    }
                } else if (action.equals("com.arcsoft.dlnaengine.nowplaying.processstage")) {
                    int status = intent.getIntExtra("processstage", -1);
                    if (mRemoteCallBack != null) {
                        mRemoteCallBack.onProcessStageChanged(status);
                    }
                } else if (action.equals("com.arcsoft.dlnaengine.nowplaying.progresschanged")) {
                    if (mRemoteCallBack != null) {
                        long current = getRenderCurrentTime();
                        long duration = getRenderCurrentDuration();
                        mRemoteCallBack.onPlayTimeChanged(current, duration);
                    }
                } else if (action.equals("com.arcsoft.dlnaengine.nowplaying.volumechanged")) {
                    if (mRemoteCallBack != null) {
                        float percent = getRenderVolume();
                        mRemoteCallBack.onPlayVolumeChanged(percent);
                    }
                } else if (action.equals("com.arcsoft.dlnaengine.nowplaying.playstatuschanged")) {
                    // Raw states 2 and 3 report PLAY and PAUSE. State 4 reports STOP only after 2
                    // or 3, so 2 then 4 gives PLAY then STOP, while 4 then 4 gives nothing. State
                    // 6 reports TRANSITION, and other states are only remembered.
                    int status = intent.getIntExtra("DMR_STATE", -1);

                    if (status == 2) {
                        mLastDMRState = status;
                        if (mRemoteCallBack != null) {
                            mRemoteCallBack.onPlayStateChanged(STAET_PLAY);
                        }
                    } else if (status == 3) {
                        mLastDMRState = status;
                        if (mRemoteCallBack != null) {
                            mRemoteCallBack.onPlayStateChanged(STAET_PAUSE);
                        }
                    } else if (status == 4) {
                        if (mLastDMRState == 2 || mLastDMRState == 3) {
                            mLastDMRState = status;
                            if (mRemoteCallBack != null) {
                                mRemoteCallBack.onPlayStateChanged(STAET_STOP);
                            }
                        }
                    } else {
                        if (status == 6 && mRemoteCallBack != null) {
                            mRemoteCallBack.onPlayStateChanged(STATE_TRANSITION);
                        }
                        mLastDMRState = status;
                    }
                } else if (action.equals("com.arcsoft.dlnaengine.nowplaying.slideshow.next")) {
                    if (mRemoteCallBack != null) {
                        mRemoteCallBack.onPlayNextMedia();
                    }
                } else if (action.equals("com.arcsoft.dlnaengine.nowplaying.mediainfochanged")) {

                } else if (action.equals("com.arcsoft.dlnaengine.nowplaying.commandresponse")) {
                    String uuid = intent.getStringExtra("dmruuid");
                    String result = intent.getStringExtra("result");
                    // A missing errorcode extra defaults to 100, which handleRenderResponse treats
                    // as an error and shows a toast for.
                    int errorCode = intent.getIntExtra("errorcode", 100);
                    long command = intent.getLongExtra("commandid", 0L);
                    handleRenderResponse(result, uuid, errorCode, command);

                } else if (action.equals("com.arcsoft.dlnaengine.nowplaying.commoninfo")) {
                    String uuid = intent.getStringExtra("dmruuid");
                    String commonInfo = intent.getStringExtra("commoninfo");
                    handleRenderNotify(commonInfo, uuid);

                } else if (action.equals("com.arcsoft.dlnaengine.nowplaying.rendererrorcode")) {
                    // The error code is read from an extra whose key is the action name itself,
                    // defaulting to 0.
                    int errorCode = intent.getIntExtra("com.arcsoft.dlnaengine.nowplaying.rendererrorcode", 0);
                    intent.getIntExtra("mediastates", -1);
                    LOG.d(TAG, "NOWPLAYING_RENDER_ERRORCODE = " + errorCode);
                    handleRenderError(errorCode);
                }
            }
        }
    }

    /**
     * When the screen turns on during remote play, asks the render whether this DMC's player is
     * still alive; the ARC_CHECK_PLAYER_ALIVE reply may report an interruption.
     */
    private class ScreenActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LOG.d(TAG, "ScreenActionReceiver action " + action);
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                if (isRemotePlayEnabled()) {
                    RemoteCommandHelper.checkDmcAlive(getDMRender(), ConfigInit.getDmcUuid());
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {

            }
        }

    }

    /**
     * Wi-Fi disabled, or any network state other than connected, reports loss; poor-link
     * verification and captive-portal checks are ignored so that brief checks do not drop the
     * render.
     */
    private class WifiBroadcastReceiver extends BroadcastReceiver {
        public WifiBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LOG.d(TAG, "action = " + action);
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int nowState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_DISABLED);
                // Only the disabled state acts here; enabling is handled by the network-state
                // branch once a connection exists.
                if (nowState == WifiManager.WIFI_STATE_DISABLED) {
                    onWifiStateChanged(false);
                }
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                Parcelable parcel = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (parcel != null) {
                    NetworkInfo networkinfo = (NetworkInfo) parcel;
                    NetworkInfo.State wifiState = networkinfo.getState();
                    boolean isWifiConnected = (wifiState == NetworkInfo.State.CONNECTED);

                    if (isWifiConnected) {
                        onWifiStateChanged(true);
                    } else {
                        if (!(networkinfo.getDetailedState().toString().equals("VERIFYING_POOR_LINK") || networkinfo
                                .getDetailedState().toString().equals("CAPTIVE_PORTAL_CHECK"))) {
                            onWifiStateChanged(false);
                        }

                    }

                }
            }
        }
    }

}
