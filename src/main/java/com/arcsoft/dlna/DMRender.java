package com.arcsoft.dlna;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.arcsoft.adk.atv.MRCPCallback;
import com.arcsoft.adk.atv.UPnP;
import com.arcsoft.base.TimeUtil;
import com.arcsoft.common.PositionUtils;
import com.arcsoft.common.URLAddressUtils;
import com.arcsoft.dlna.windows.UPnPUtils;
import com.arcsoft.homelink.LinkService;
import com.arcsoft.hrme.EngineDataHelper;
import com.arcsoft.hrme.EngineRenderDataHelper;
import com.arcsoft.hrme.entity.IRenderStatusListener;
import com.arcsoft.hrme.entity.IXItemAdapter;
import com.arcsoft.hrme.entity.IXMediaDefinition;
import com.arcsoft.hrme.entity.IXMediaInfo;
import com.arcsoft.hrme.entity.IXServerInfo;
import com.arcsoft.hrme.mock.ItemAdapterInfoListImpl;
import com.arcsoft.hrme.utilis.ContentProtocolUtils;
import com.arcsoft.hrme.utilis.DMRUtils;
import com.arcsoft.hrme.utilis.DeviceDescUtils;
import com.arcsoft.hrme.utilis.EngineDataUtils;
import com.arcsoft.hrme.utilis.LinkDataUtils;
import com.arcsoft.hrme.utilis.LogUtils;
import com.arcsoft.hrme.utilis.VirtualMIUUtils;

import java.util.List;

public class DMRender implements IRenderStatusListener{
    private static final String LOG_TAG = "DMRender";
    private static final int  MSG_GETPOSITION_TIMER = 1;
    private static final int  MSG_GETPOSITION_TIMEOUT = 2;
    private static final int  MSG_GETSTATE_TIMER = 3;
    private static final int  MSG_GETMUTE_TIMER = 4;
    private static final int  MSG_GETVOLUME_TIMER = 5;
    private static final int  MSG_SERVER_STATUSCLOSE = 6;
    private static final int  MSG_GET_MEDIAINFO_TIMER = 7;
    private static final int MSG_SLIDESHOW_INTERVAL = 200;
    private static final int NOT_SUPPORT_FORMAT = 5555;


    private static final int TIMEOUT_MSG_GETPOSITION = 3000; //3.0 seconds

    private static final int INTERVAL_GETPOSITION = 600;
    private static final int INTERVAL_GETMUTE = 3000; //3 seconds
    private static final int INTERVAL_GETVOLUME = 3000;

    private static final int INTERVAL_GETSTATE = 1500;
    private static final int INTERVAL_MEDIAINFO = 1000;
    private static final String PLAY_SPEED_NORMAL = "1";
    private static final int COMMAND_SETVOLUME = 7;
    private static final int COMMAND_STOP = 10;
    private static final int COMMAND_PLAY = 11;
    private static final int COMMAND_PAUSE = 12;
    private static final int COMMAND_MUTE = 13;
    private static final int COMMAND_SETURI = 14;

    private static final int TIME_SLIDESHOW_DURATION = 3000;


    private long photoStartT;
    private List<UPnPUtils.AVDeviceCaps> protocolCaps;

    private final HRMEngineManager m_App;
    private final Context mContext;
    private final UPnP.MediaRenderDesc sWorkingDmr;

    private boolean closingFlag = false;
    private boolean stopingFlag = true;
    public static final int PLAY_ERROR = 10001;
    public static final int STOP_ERROR = 10000;
    public static final int STOP_ERROR_PROJECTOR_IN_PRESENTER_MODE = 801;

    //the index on the copy items
    private int iCurrentIndex = 0;
    private IXItemAdapter playItems = new ItemAdapterInfoListImpl((IXMediaInfo) null);
    private SparseBooleanArray errorPlayStatus = new SparseBooleanArray();

    private boolean bMute = false;
    private long lastMaxCurTime = 0;
    private long iCurTime = 0;
    private long iTotalTime = 0;
    private int m_nVolume = 0;
    private int m_nState = 1;
    private int m_nAllowOp;
    private boolean isError = false;

    private boolean mNeedSendStop = false;
    private boolean mInitGetMeidaInfo = false;

    private String m_strPjControlPwd;
    private String m_strPjPushPwd;
    private CommandForPlay mCurrentPlayCmd;
    private CommandForSeek mCurrentSeekCmd;

    private IXMediaInfo mOpenMediaInfo;
    private volatile SparseIntArray commandMap = new SparseIntArray();

    private Handler m_Handler = new Handler(){@Override
    public void handleMessage(Message msg) {
        if(!mControled)return;
        switch(msg.what){
            case MSG_GETPOSITION_TIMER:
                if(!isMyCurrentToPlayPhoto())
                    subOperateGetPosition();
                break;
            case MSG_GETPOSITION_TIMEOUT:
                if(!isMyCurrentToPlayPhoto())
                    subOperateGetPosition();
                break;
            case MSG_GETSTATE_TIMER:
                if(!isMyCurrentToPlayPhoto()){
                    subOperateGetTransportInfo();
                }
                break;
            case MSG_GETMUTE_TIMER:
                if(!isMyCurrentToPlayPhoto())
                    subOperateGetMute();
                break;

            case MSG_GETVOLUME_TIMER:
                if(!isMyCurrentToPlayPhoto())
                    subOperateGetVolume();
                break;

            case MSG_SERVER_STATUSCLOSE:
                PlayClose(false);
                break;
            case MSG_GET_MEDIAINFO_TIMER:
                break;
            case MSG_SLIDESHOW_INTERVAL:
                LogUtils.d(LOG_TAG, "MSG_SLIDESHOW_INTERVAL  mSlideSuspend = " + mSlideSuspend);
                if(!mSlideSuspend) {
                    photoStartT += INTERVAL_GETPOSITION;
                }
                LogUtils.d(LOG_TAG, "MSG_SLIDESHOW_INTERVAL photoStartT = " + photoStartT);
                if(photoStartT >= TIME_SLIDESHOW_DURATION){
                    photoStartT = TIME_SLIDESHOW_DURATION;
                    Intent i = new Intent("com.arcsoft.dlnaengine.nowplaying.slideshow.next");
                    mContext.sendBroadcast(i);
                }
                else {
                    notifyChanged("com.arcsoft.dlnaengine.nowplaying.progresschanged");
                    sendEmptyMessageDelayed(MSG_SLIDESHOW_INTERVAL, INTERVAL_GETPOSITION);
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    };

    private boolean mControled = false;
    private int mPlayScreenIndex = -1;
    private int mSetScreenIndex = -1;
    private String mDmcUUID = "";
    private int mScreenMode = 0;
    private int mPresenterMode = 0;
    private String mSelBestUrl = "";
    private boolean m_bControledByOther = true;
    private boolean mSlideSuspend = false;
    private boolean positionInProcess = false;
    private boolean mutestatusInProcess = false;
    private boolean volumestatusInProcess = false;

    public void setRenderControled(boolean controled){
        LogUtils.d(LOG_TAG, "setRenderControled mControled = " + controled);
        mControled = controled;
        if(!controled) {
            m_nVolume = 0;
        }
        mInitGetMeidaInfo = false;
        volumestatusInProcess = false;
    }

    public void setDmcUuid(String strDmcUuid){
        mDmcUUID = strDmcUuid;

    }

    public void setMultiScreenIndex(int index){
        mSetScreenIndex = index;
        if(mPlayScreenIndex == -1){
            mPlayScreenIndex = index;
        }
    }

    public void setPushParameters(int screenIndex, int screenMode, int presentorMode){
        mSetScreenIndex = screenIndex;
        if(mPlayScreenIndex == -1){
            mPlayScreenIndex = screenIndex;
        }
        mScreenMode = screenMode;
        mPresenterMode = presentorMode;
    }

    public DMRender( HRMEngineManager app, Context ctx, final UPnP.MediaRenderDesc DMR){
        this.m_App = app;
        this.mContext = ctx;
        this.sWorkingDmr = DMR;

        this.m_nState = DMR.m_nState;

        subOperateGetProtocolInfo();
    }

    public String getPlayUrl(String filepath){
        if(m_App == null || m_App.GetUPnPMgr() == null)return  null;
        UPnPManager pnpMgr = m_App.GetUPnPMgr();

        return pnpMgr.GetUri(filepath);
    }

    public void Realclose(){
        closingFlag = true;

        subOperateClose();

        m_Handler.removeCallbacksAndMessages(null);
        playItems.closeX();

        playItems =  new ItemAdapterInfoListImpl((IXMediaInfo) null);
        iCurrentIndex = 0;

        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... voids) {
                Context ctx = mContext;
                final ContentResolver co = ctx.getContentResolver();
                if(sWorkingDmr != null) {
                    LogUtils.d(LOG_TAG, "==== remove Render: Name = " + sWorkingDmr.m_strFriendlyName);
                }
                LogUtils.d(LOG_TAG, "     remove Render: UUID = " + getUUID());
                EngineRenderDataHelper.removeRender(co, getUUID());

                notifyRenderChanged("com.arcsoft.dlnaengine.renderchanged",2);
                return null;
            }
        }.execute();
    }

    public void LostControl(){
        m_Handler.removeCallbacksAndMessages(null);
        playItems.closeX();
        iCurrentIndex = 0;

        subOperateClose();
        m_nState = 1;
    }

    public IXItemAdapter getItemAdapter(){
        return playItems;
    }

    public void openItems(IXItemAdapter itemAdapter, int currentPlayIndex){
        if(itemAdapter == null)
            throw new RuntimeException("can't open item with null");

        setControlByOther(false,false);

        if(stopingFlag) {
            stopingFlag = false;
            m_App.broadNowPlayingCount();
        }

        m_Handler.removeMessages(MSG_SERVER_STATUSCLOSE);
        errorPlayStatus.clear();
        iCurrentIndex = Math.min(Math.max(0, itemAdapter.getCount() - 1), Math.max(currentPlayIndex,0));
        this.playItems = itemAdapter;

        notifyChanged("com.arcsoft.dlnaengine.nowplaying.renderqueuechanged");
    }

    // replaces the queue, keeping the current item
    public void ReSetItems(IXItemAdapter itemAdapter){
        if(itemAdapter == null)
            throw new RuntimeException("can't open item with null");

        if(stopingFlag) {
            stopingFlag = false;
            m_App.broadNowPlayingCount();
        }

        notifyPlayStatusChange(2);

        m_Handler.removeMessages(MSG_SERVER_STATUSCLOSE);
        errorPlayStatus.clear();

        iCurrentIndex = itemAdapter.getCurrentIndex(playItems.getItem(iCurrentIndex).getPath());
        this.playItems = itemAdapter;

        notifyChanged("com.arcsoft.dlnaengine.nowplaying.renderqueuechanged");
    }
    public boolean removeItem(int posIndex){
        boolean bFlag = true;
        if(isControlByOther()) {
            bFlag = false;
        }
        else{
            playItems.removeItem(posIndex);
            notifyChanged("com.arcsoft.dlnaengine.nowplaying.renderqueuechanged");

            if(getItemCount() == 0){
                PlayClose(true);
            }else {
                if(posIndex < iCurrentIndex){
                    --iCurrentIndex;
                }
                else if(posIndex == iCurrentIndex){
                    //the current item was removed
                    subOperateStop();
                    if(iCurrentIndex > getItemCount() - 1)
                        iCurrentIndex = getItemCount() - 1;
                    PlayIndex(iCurrentIndex);
                }
            }
        }

        return bFlag;
    }

    public boolean moveItem(int fromIndex,int toIndex){
        boolean bFlag = false;
        if(isControlByOther() || fromIndex == toIndex) {
            bFlag = false;
        }
        else{
            playItems.moveItem( fromIndex, toIndex);
            iCurrentIndex = PositionUtils.getNewIndex(fromIndex,toIndex,iCurrentIndex);
            notifyChanged("com.arcsoft.dlnaengine.nowplaying.renderqueuechanged");
            bFlag = true;
        }
        return bFlag;
    }

    public int getItemCount(){
        return playItems == null ? 0 : playItems.getCount();
    }

    public int GetCurrentIndex(){

        return iCurrentIndex;
    }


    public int getRenderStatus(){
        return m_nState;
    }

    public IXMediaInfo getItemInfo(int posIndex){
        return playItems.getItem(posIndex);
    }

    public boolean isUUIDMatch(String uuid){

        return uuid.equals(getUUID());
    }

    private boolean isInCommandOpenOperation(){
        return mCurrentPlayCmd != null;
    }

    private boolean isInCommandSeekOperation(){
        return mCurrentSeekCmd != null;
    }


    public long getCurrentTime(){
        if (isInCommandOpenOperation())return 0;
        return isMyCurrentToPlayPhoto() ? (photoStartT / 1000) :(mCurrentSeekCmd == null ? iCurTime : mCurrentSeekCmd.getSeekPosTime());
    }

    public void suspendPictureInterVal() {
        mSlideSuspend = true;
    }

    public void resumePictureInverVal() {
        mSlideSuspend = false;
    }

    public long getCurrentDuration(){
        if(isInCommandOpenOperation())return 0;
        return isMyCurrentToPlayPhoto() ? TIME_SLIDESHOW_DURATION / 1000 : iTotalTime;
    }


    public int getAllowOP(){
        return m_nAllowOp;
    }

    public String getUUID(){
        return sWorkingDmr == null ? "" : sWorkingDmr.m_strUuid;
    }

    public String getIp(){
        return sWorkingDmr == null ? null : sWorkingDmr.m_strSrcIp;
    }

    public boolean isRunning(){
        return !stopingFlag;
    }


    public String getFriendName(){
        return sWorkingDmr.m_strFriendlyName;
    }

    public String getManufacturer(){
        return sWorkingDmr.m_strManufacturer;
    }

    public String getSerialNumber(){
        return sWorkingDmr.m_strSerialNumber;
    }

    public Bitmap getIcon(){
        return sWorkingDmr.m_DeviceIcon;
    }

    public boolean isControlByOther(){
        return m_bControledByOther;
    }

    public void setControlByOther(boolean value,boolean bstop){
        m_bControledByOther = value;
        if(m_bControledByOther){
            LostControl();
        }else{
            subOperateGetTransportInfo();
            positionInProcess = false;
        }

        if(bstop){
            subOperateStop();
        }
    }

    public String getIconPath(){
        return DeviceDescUtils.getIconName(sWorkingDmr);
    }

    public boolean getMuteStatus(){
        return bMute;
    }

    public void setMuteStatus(boolean mute){
        bMute = mute;
    }

    public int getVolumeValue(){
        return m_nVolume;
    }



    public boolean canPlayNext(){

        return iCurrentIndex < getItemCount() - 1;
    }
    public void PlayNext()
    {
        PlayIndex(iCurrentIndex + 1);
    }

    public boolean  canPlayPrev(){

        return iCurrentIndex > 0;
    }

    public void PlayPrev()
    {
        PlayIndex(iCurrentIndex - 1);
    }

    public void PlayClose(boolean forceFlag){

        LostControl();
        subOperateClose();
        if(forceFlag)
            subOperateStop();
        mPlayScreenIndex = -1;
        mSetScreenIndex = -1;

    }

    public String getCurrentPlayAddr(){
        return mSelBestUrl;
    }

    private void subOperateClose(){
        mSelBestUrl = "";
        m_Handler.removeMessages(MSG_SLIDESHOW_INTERVAL);
        if(!stopingFlag){
            stopingFlag = true;
            m_App.broadNowPlayingCount();
        }
    }

    //for control pin
    public String getPJControlPwd(){
        return m_strPjControlPwd;
    }

    public void setPJControlPwd(String pwd){
        m_strPjControlPwd = pwd;
    }

    public String getPJPushPwd(){
        return m_strPjPushPwd;
    }

    public void setPJPushPwd(String pwd){
        m_strPjPushPwd = pwd;
    }


    //Index >= 0 && index < videocount
    public void PlayIndex(int nIndex){

        if(mCurrentPlayCmd != null){
            mCurrentPlayCmd.stop();
            mCurrentPlayCmd = null;
        }

        CommandForPlay playCmd = new CommandForPlay(nIndex);
        mCurrentPlayCmd = playCmd;

        playCmd.start();
    }

    private int subOperateStop(){
        int lCmdID = 0;
        if(!closingFlag) {
            if(isExistCommandInvoke(COMMAND_STOP) || isExistCommandInvoke(COMMAND_SETURI)){
                mNeedSendStop = true;
            }
            else {
                mNeedSendStop = false;
                LogUtils.d(LOG_TAG, "@@@@@@@@@@@@@@@ send stop command to mPlayScreenIndex = " + mPlayScreenIndex);
                m_Handler.removeMessages(MSG_SLIDESHOW_INTERVAL);
                int[] lUpdateId = {0};
                if(m_App.GetUPnPMgr().RemoteStopMedia(getUUID(), mPlayScreenIndex, lUpdateId))
                {
                    addCommandInvoke(COMMAND_STOP);
                    notifyPlayStatusChange(4);
                    LogUtils.d(LOG_TAG, "@@@@@@@@@@@@@@@ send stop lUpdateId = " + lUpdateId[0]);
                    lCmdID = lUpdateId[0];
                }else{
                    throw new RuntimeException("can't be here, why stop or play command is failed");
                }
            }
        }
        return lCmdID;
    }

    @Override
    public void OnMediaStop(int errorCode, int lUpdateId){

        LogUtils.d(LOG_TAG, "------------------ OnMediaStop errorCode = (" + errorCode + ") " + getUUID());
        LogUtils.d(LOG_TAG, "------------------ OnMediaStop lUpdateId = (" + lUpdateId + ") ");
        removeCommandInvoke(COMMAND_STOP);

        mSlideSuspend = false;
        LogUtils.d(LOG_TAG, "------------------ OnMediaStop mCurrentPlayCmd = (" + mCurrentPlayCmd + ") ");
        sendMediaErrorCode(errorCode, -1);
        if(!mControled){
            mPlayScreenIndex = -1;
            mSetScreenIndex = -1;
            LogUtils.d(LOG_TAG, "onMediaStop mControled = " + mControled);
            return;
        }else if(mCurrentPlayCmd != null) {
            mCurrentPlayCmd.onMediaStop(errorCode, lUpdateId);
        }


    }

    @Override
    public void OnSetAVTransportURI(int errorCode, int lUpdateId){
        sendMediaErrorCode(errorCode, -1);
        if(mCurrentPlayCmd != null){
            mCurrentPlayCmd.OnSetAVTransportURI(errorCode, lUpdateId);
        }
    }

    public boolean canPlayorPause() {

        if(isInCommandOpenOperation() || errorPlayStatus.get(iCurrentIndex)){
            return false;
        }

        return true;
    }

    public boolean Play(){
        LogUtils.d(LOG_TAG, "operation = play");
        if(isMyCurrentToPlayPhoto()){
            m_Handler.removeMessages(MSG_SLIDESHOW_INTERVAL);
            m_Handler.sendEmptyMessage(MSG_SLIDESHOW_INTERVAL);
            notifyPlayStatusChange(2);
            resumePictureInverVal();
            return true;
        }

        if(isInCommandOpenOperation()){
            return false;
        }

        subOperatePlay();
        return true;
    }

    private int subOperatePlay(){
        int lCmdID = 0;
        if(!closingFlag) {
            LogUtils.d(LOG_TAG, "send play command--------");
            int[] lCommandID = {0};
            if(m_App.GetUPnPMgr().RemotePlayMedia(getUUID(), mPlayScreenIndex, PLAY_SPEED_NORMAL, lCommandID))
            {
                addCommandInvoke(COMMAND_PLAY);
                lCmdID = lCommandID[0];
            }
            else{
                throw new RuntimeException("can't be here, the command Play is failed");
            }
        }
        return lCmdID;
    }

    @Override
    public void OnMediaPlay(int errorCode, int lUpdateId) {

        LogUtils.d(LOG_TAG, "OnMediaPlay errorCode = (" + errorCode + ")");
        removeCommandInvoke(COMMAND_PLAY);
        sendMediaErrorCode(errorCode, 1);
        if(mCurrentPlayCmd != null)
            mCurrentPlayCmd.onMediaPlay(errorCode, lUpdateId);

    }

    public boolean Pause(){
        LogUtils.d(LOG_TAG, "operation = pause");
        LogUtils.d(LOG_TAG, "send pause isMyCurrentToPlayPhoto --------" + isMyCurrentToPlayPhoto());
        if(isMyCurrentToPlayPhoto()){
            m_Handler.removeMessages(MSG_SLIDESHOW_INTERVAL);
            notifyPlayStatusChange(3);
            suspendPictureInterVal();
            return true;
        }

        LogUtils.d(LOG_TAG, "send pause isInCommandOpenOperation --------" + isInCommandOpenOperation());
        if(isInCommandOpenOperation()){
            return false;
        }

        subOperatePause();
        return true;
    }

    private void subOperatePause(){
        if(!closingFlag) {
            LogUtils.d(LOG_TAG, "send pause command--------");
            if(m_App.GetUPnPMgr().RemotePauseMedia(getUUID(), mPlayScreenIndex))
            {
                addCommandInvoke(COMMAND_PAUSE);
                notifyPlayStatusChange(3);
            }
        }
    }
    @Override
    public void OnMediaPause(int errorCode, int lUpdateId) {

        LogUtils.d(LOG_TAG, "OnMediaPause errorCode = (" + errorCode + ")");

        removeCommandInvoke(COMMAND_PAUSE);
        sendMediaErrorCode(errorCode, 2);
    }


    @Override
    public void OnMediaNext(int errorCode, int lUpdateId){}

    @Override
    public void OnMediaPrevious(int errorCode, int lUpdateId){}

    private void sendMediaErrorCode(int errorCode, int states) {
        if(errorCode < 0 ){
            Intent i = new Intent("com.arcsoft.dlnaengine.nowplaying.rendererrorcode");
            i.putExtra("com.arcsoft.dlnaengine.nowplaying.rendererrorcode", errorCode);
            i.putExtra("mediastates", states);
            mContext.sendBroadcast(i);
        }
    }


    public boolean SeekTo(long lSeconds){
        boolean bFlag = false;
        if(closingFlag) {
            bFlag = false;
        }
        else {
            if(mCurrentSeekCmd != null){
                mCurrentSeekCmd = null;
            }

            if(isMyCurrentToPlayPhoto()){
                photoStartT = lSeconds * 1000;
            }else {
                mCurrentSeekCmd = new CommandForSeek(lSeconds);
                mCurrentSeekCmd.start();
            }
            bFlag = true;
        }
        return bFlag;
    }

    @Override
    public void OnMediaSeek(int errorCode, int lUpdateId) {

        LogUtils.d(LOG_TAG, "OnMediaSeek errorCode = (" + errorCode + ")");
        if(mCurrentSeekCmd != null){
            mCurrentSeekCmd.OnMediaSeek(errorCode, lUpdateId);

        }
        sendMediaErrorCode(errorCode, 3);
    }

    private void subOperateGetPosition()
    {
        positionInProcess = false;
        if(!closingFlag && !isInCommandOpenOperation()) {
            int[] lUpdateId = {0};
            if(m_App.GetUPnPMgr().RemoteGetPositionInfo(getUUID(), mPlayScreenIndex, lUpdateId)){
                LogUtils.d(LOG_TAG, "@@@@@@@@@@@@@@@ send get position command");
                positionInProcess = true;
            }
        }
    }

    @Override
    public void OnGetPositionInfo(int errorCode, final MRCPCallback.DataOnGetPositionInfo data, int lUpdateId){

        LogUtils.d(LOG_TAG, "------- OnGetPositionInfo");
        if(errorCode != 0){
            if(isCurrentStatusRunning() && !isMyCurrentToPlayPhoto() && !isInCommandOpenOperation()) {
                m_Handler.sendEmptyMessageDelayed(MSG_GETPOSITION_TIMER, INTERVAL_GETPOSITION);
            }
            else
                positionInProcess = false;

            return;
        }

        try {
            if (!isInCommandOpenOperation()) {
                String s = data.m_strTrackUri == null ?"":data.m_strTrackUri;
                if (s.length() >= 0 && isCurrentStatusRunning() && !URLAddressUtils.isAddressSame(s, mSelBestUrl)) {
                    setControlByOther(true, false);

                    List<IXMediaInfo> lst = DMRUtils.getDMRPlaylist(data);
                    openItems(new ItemAdapterInfoListImpl(lst), data.m_nTrack - 1);
                    m_bControledByOther = true;
                    mSelBestUrl = s;
                }
            }

            if (!isInCommandOpenOperation() && !isInCommandSeekOperation() && !isMyCurrentToPlayPhoto()) {
                LogUtils.d(LOG_TAG, "------- OnGetPositionInfo time " + data.m_strRelTime);
                iTotalTime = TimeUtil.convertTimeStringToSec(data.m_strTrackDuration);
                long notifyTime = TimeUtil.convertTimeStringToSec(data.m_strRelTime);
                if(notifyTime != iCurTime){
                    iCurTime = notifyTime;
                    lastMaxCurTime = Math.max(iCurTime, lastMaxCurTime);
                    notifyChanged("com.arcsoft.dlnaengine.nowplaying.progresschanged");
                }else if((iTotalTime - notifyTime) < 2){
                    notifyChanged("com.arcsoft.dlnaengine.nowplaying.progresschanged");
                }
            }

        }finally {
            if(isCurrentStatusRunning() && !isMyCurrentToPlayPhoto() && !isInCommandOpenOperation())
                m_Handler.sendEmptyMessageDelayed(MSG_GETPOSITION_TIMER, INTERVAL_GETPOSITION);
            else
                positionInProcess = false;
        }
    }

    private boolean isMyCurrentToPlayPhoto(){
        return !isControlByOther() && mOpenMediaInfo != null && mOpenMediaInfo.getType() == IXMediaDefinition.Media_Type_Photo;
    }

    public boolean setMute(boolean bYes)
    {
        boolean bFlag = false;
        if(m_App.GetUPnPMgr().RemoteSetMute(getUUID(), mPlayScreenIndex, "Master", bYes)){
            bMute = bYes;
            addCommandInvoke(COMMAND_MUTE);
            bFlag = true;
            notifyChanged("com.arcsoft.dlnaengine.nowplaying.mutechanged");
        }
        return bFlag;
    }


    @Override
    public void OnSetMute(int errorCode, int lUpdateId){
            removeCommandInvoke(COMMAND_MUTE);
    }

    private void subOperateGetMute(){
        mutestatusInProcess = false;
        if(!closingFlag){
            if(m_App.GetUPnPMgr().RemoteGetMute(getUUID(),mPlayScreenIndex, "Master")){
                mutestatusInProcess = true;
            }
        }
    }

    @Override
    public void OnGetMute(int errorCode, boolean bYes, int lUpdateId){

        try{
            {
                if(bMute != bYes && !isExistCommandInvoke(COMMAND_MUTE)) {
                    bMute = bYes;
                    notifyChanged("com.arcsoft.dlnaengine.nowplaying.mutechanged");
                }
            }
        }
        finally {
            if(isCurrentStatusRunning()){
                m_Handler.sendEmptyMessageDelayed(MSG_GETMUTE_TIMER,INTERVAL_GETMUTE);
            }
            else
                mutestatusInProcess = false;

        }

    }

    public boolean SetVolume(int uiNewValue, boolean inAdjust){

        boolean bFlag = false;
        if(inAdjust) {
            m_nVolume = uiNewValue;
        }
        else if(m_App.GetUPnPMgr().RemoteSetVolume(getUUID(), mPlayScreenIndex, "Master", uiNewValue)){
            m_nVolume = uiNewValue;
            bFlag = true;
            addCommandInvoke(COMMAND_SETVOLUME);
        }
        return bFlag;
    }

    @Override
    public void OnSetVolume(int errorCode, int lUpdateId){

        removeCommandInvoke(COMMAND_SETVOLUME);
    }

    private void subOperateGetVolume(){
        volumestatusInProcess = false;
        if(!closingFlag){
            if(m_App.GetUPnPMgr().RemoteGetVolume(getUUID(), mPlayScreenIndex, "Master")){
                volumestatusInProcess = true;
            }
        }
    }

    @Override
    public void OnGetVolume(int errorCode, int uiCurVolume, int lUpdateId){
        LogUtils.d(LOG_TAG, "OnGetVolume errorCode = (" + errorCode + "), uiCurVolume = " + uiCurVolume);
        try{
            if(!isExistCommandInvoke(COMMAND_SETVOLUME) && m_nVolume != uiCurVolume) {
                m_nVolume = uiCurVolume;
                this.notifyChanged("com.arcsoft.dlnaengine.nowplaying.volumechanged");
            }
        }
        finally {
            if(isCurrentStatusRunning()) {
                m_Handler.sendEmptyMessageDelayed(MSG_GETVOLUME_TIMER, INTERVAL_GETVOLUME);
            }
            else
                volumestatusInProcess = false;
        }

    }


    @Override
    public void OnCommand(int nErrorCode, String strData, String strUDN, long lcommandID) {

        LogUtils.d(LOG_TAG,"OnCommand errorCode: " + nErrorCode);
        LogUtils.d(LOG_TAG,"OnCommand result: " + strData);
        LogUtils.d(LOG_TAG,"lcommandID lUpdateId: " + lcommandID);
        Intent i = new Intent("com.arcsoft.dlnaengine.nowplaying.commandresponse");
        i.putExtra("errorcode", nErrorCode);
        i.putExtra("result", strData);
        i.putExtra("dmruuid", getUUID());
        i.putExtra("commandid", lcommandID);
        mContext.sendBroadcast(i);
    }

    public void sendCommand(String strCommandString){
        if(closingFlag || m_App == null || m_App.GetUPnPMgr() == null) return;
        int result = m_App.GetUPnPMgr().SendCommand(getUUID(),strCommandString);
        LogUtils.d(LOG_TAG,"sendCommand: " + strCommandString + ", res = " + result);
    }


    @Override
    public void OnMediaInfoChanged(int nErrorCode,String strCurUri,String strCurUriMetadata, String strUdn){}

    @Override
    public void OnCommonInfo(String strData,String strUDN){
        LogUtils.d(LOG_TAG,"OnCommonInfo commonInfo: " + strData);
        LogUtils.d(LOG_TAG,"OnCommonInfo lUuid: " + strUDN);
        Intent i = new Intent("com.arcsoft.dlnaengine.nowplaying.commoninfo");
        i.putExtra("commoninfo", strData);
        i.putExtra("dmruuid", getUUID());
        mContext.sendBroadcast(i);
    }

    @Override
    public void OnGetCurrentTransportActions(int errorCode,
                                             String actions, int lUpdateId){
        if(errorCode == 0){
            int nAllowOp = CommFun.DMRAllowStringToInt(actions);
            LogUtils.d(LOG_TAG, "OnGetCurrentTransportActions: " + errorCode + ", " + actions);
            if(m_nAllowOp != nAllowOp){
                m_nAllowOp = nAllowOp;
                notifyChanged("com.arcsoft.dlnaengine.nowplaying.optionchanged");
            }
        }
    }
    private void subOperateGetProtocolInfo()
    {
        if(!closingFlag){
            LogUtils.d(LOG_TAG, "subOperateGetProtocolInfo: " + getUUID());
            m_App.GetUPnPMgr().RemoteGetProtocolInfo(getUUID());
        }
    }



    @Override
    public void OnGetProtocolInfo(int errorCode, final MRCPCallback.DataOnGetProtocolInfo pInfo, int lUpdateId){

        String[] strArr = pInfo.m_SinkValues != null ? pInfo.m_SinkValues : pInfo.m_strSourceValues;

        LogUtils.d(LOG_TAG, "OnGetProtocolInfo strArr = " + strArr);
        if(strArr == null) {
            LogUtils.e(LOG_TAG, "this is error");
        }
        else  {
            protocolCaps = DMRUtils.ExtractAVDeviceCaps(strArr);
            if(protocolCaps.size() <= 0){
            }

            // register this renderer in the render table
            new AsyncTask<Void, Void, Void>(){

                @Override
                protected Void doInBackground(Void... voids) {
                    IXServerInfo svrInfo = EngineDataUtils.formatServer(mContext, sWorkingDmr);
                    Context ctx = mContext;
                    final ContentResolver co = ctx.getContentResolver();
                    LogUtils.d(LOG_TAG, "find render , svrInfo = " + svrInfo);

                    if(svrInfo != null) {
                        LogUtils.d(LOG_TAG, "==== find render, Name = " + svrInfo.getName());
                        LogUtils.d(LOG_TAG, "     find render, UUID = " + svrInfo.getUUId());
                        LogUtils.d(LOG_TAG, "     find render, m_strModelName = " + sWorkingDmr.m_strModelName);
                        LogUtils.d(LOG_TAG, "     find render, m_strUuid = " + sWorkingDmr.m_strUuid);
                        LogUtils.d(LOG_TAG, "     find render, m_strSrcIp = " + sWorkingDmr.m_strSrcIp);
                    }

                    if(sWorkingDmr.m_strModelName != null && sWorkingDmr.m_strUuid.startsWith("3ab71fac-95ab-2a36")){
                        EngineRenderDataHelper.insertRender(co, svrInfo, false);
                        notifyRenderChanged("com.arcsoft.dlnaengine.renderchanged",1);
                    }

                    return null;
                }
            }.execute();

        }

    }


    @Override
    public void OnGetMeidaInfo(int errorCode, final MRCPCallback.DataOnGetMediaInfo info,
                               int lUpdateId){

        LogUtils.d(LOG_TAG, "OnGetMeidaInfo errorCode = (" + errorCode + ")");
        String localHttp = null;
        if(m_App != null && m_App.GetUPnPMgr() != null) {
            UPnPManager hrmeManager = m_App.GetUPnPMgr();

            String url = hrmeManager.GetUri("\u0001.png");
            if(url != null) {
                localHttp = url.replace("http://", "");
                localHttp = localHttp.substring(0, localHttp.indexOf("/"));
            }
        }

        LogUtils.d(LOG_TAG, "OnGetMeidaInfo strCurUri: " + info.m_strCurUri);
        LogUtils.d(LOG_TAG, "OnGetMeidaInfo localHttp: " + localHttp);
        if(info.m_strCurUri != null && !info.m_strCurUri.equals("") && localHttp != null && !localHttp.equals("")) {
            if (!info.m_strCurUri.contains(localHttp)) {
                LogUtils.d(LOG_TAG, "OnGetMeidaInfo sendBroadcast");
                Intent i = new Intent("com.arcsoft.dlnaengine.nowplaying.mediainfochanged");
                mContext.sendBroadcast(i);
            }
            else{
                m_Handler.sendEmptyMessageDelayed(MSG_GET_MEDIAINFO_TIMER, INTERVAL_MEDIAINFO);
            }
        }else{
            m_Handler.sendEmptyMessageDelayed(MSG_GET_MEDIAINFO_TIMER, INTERVAL_MEDIAINFO);
        }

    }

    @Override
    public void OnGetTransportSettings(int errorCode,
                                       final MRCPCallback.DataOnGetTransportSettings pInfo, int lUpdateId){

    }

    private void subOperateGetTransportInfo(){
        if(!closingFlag){
            LogUtils.d(LOG_TAG, "subOperateGetTransportInfo");
            m_App.GetUPnPMgr().RemoteGetTransportInfo(getUUID(), mPlayScreenIndex);
        }
    }

    private void subOperateGetMediaInfo(){
        if(!closingFlag){
            LogUtils.d(LOG_TAG, "subOperateGetMediaInfo");
            m_App.GetUPnPMgr().RemoteGetMediaInfo(getUUID(), mPlayScreenIndex);
        }
    }

    @Override
    public void OnGetTransportInfo(int errorCode,
                                   final MRCPCallback.DataOnGetTransportInfo pInfo, int lUpdateId){

        Log.d("tracer", "OnGetTransportInfo error : " + errorCode);
        String strUDN =getUUID();
        if(errorCode == 0){
            int nState = CommFun.DMRGetState(pInfo.strCurrentTransportState);
            LogUtils.d(LOG_TAG, "OnGetTransportInfo error = " + errorCode + " ------ will get state = (" + nState + ") from "+strUDN);
            if(mCurrentPlayCmd != null){
                mCurrentPlayCmd.OnGetTransportInfo(errorCode, nState, lUpdateId);
            }
            if(!mInitGetMeidaInfo)
            {
                mInitGetMeidaInfo = true;
                m_Handler.sendEmptyMessageDelayed(MSG_GET_MEDIAINFO_TIMER, INTERVAL_MEDIAINFO * 3);
            }
            else if (!m_Handler.hasMessages(MSG_GET_MEDIAINFO_TIMER)) {
                m_Handler.sendEmptyMessageDelayed(MSG_GET_MEDIAINFO_TIMER, INTERVAL_MEDIAINFO);
            }
            processStatusChange(nState);
            int interval = nState == 1 ?INTERVAL_GETPOSITION:INTERVAL_GETSTATE;
            m_Handler.sendEmptyMessageDelayed(MSG_GETSTATE_TIMER,interval);
        }
        else {
            m_Handler.sendEmptyMessageDelayed(MSG_GETSTATE_TIMER, INTERVAL_GETSTATE);
        }
    }

    private void notifyPlayStatusChange(final int willToState){
        if(willToState == m_nState) return;

        m_nState = willToState;
        LogUtils.d(LOG_TAG, "PLAYSTATUS_CHANGED = (" + willToState + ")");
        Intent i = new Intent("com.arcsoft.dlnaengine.nowplaying.playstatuschanged");
        i.putExtra("DMR_STATE", willToState);
        i.putExtra("dmruuid", getUUID());
        mContext.sendBroadcast(i);
    }

    private void subOperateSendMonitorCommands(){
        if(!closingFlag){
            if(!positionInProcess && !isMyCurrentToPlayPhoto())
                subOperateGetPosition();

            if(!mutestatusInProcess)
                subOperateGetMute();

            if(!volumestatusInProcess)
                subOperateGetVolume();
        }
    }

    private void processStatusChange(int nState){
        boolean latestIsRunning = CommFun.DMRIsRunningWithTransition(nState);
        LogUtils.d(LOG_TAG, "processStatusChange: state = " + nState + ", latestIsRunning = " + latestIsRunning);

        if(nState != m_nState && !isInCommandOpenOperation() && !isExistCommandInvoke(COMMAND_STOP) && !isExistCommandInvoke(COMMAND_PLAY) && !isExistCommandInvoke(COMMAND_PAUSE)) {
            boolean oldIsRunning = CommFun.DMRIsRunningWithTransition(m_nState);
            if(!isMyCurrentToPlayPhoto() || !CommFun.DMRIsInPlayOrPause(nState) || !CommFun.DMRIsInPlayOrPause(m_nState))
                notifyPlayStatusChange(nState);

            if(isControlByOther()){
                if(!latestIsRunning){
                    if (oldIsRunning)
                        m_Handler.sendEmptyMessageDelayed(MSG_SERVER_STATUSCLOSE,5000);
                }
                else{
                    m_Handler.removeMessages(MSG_SERVER_STATUSCLOSE);
                }
            }
        }

        if(latestIsRunning){
            subOperateSendMonitorCommands();
        }

    }

    private void notifyChanged(final String what) {
        final Intent intent = new Intent(what);
        intent.putExtra("dmruuid", getUUID());
        mContext.sendBroadcast(intent);
    }

    private void notifyRenderChanged(String what,int type)
    {
        final Intent intent = new Intent(what);
        intent.putExtra("dmruuid", getUUID());
        intent.putExtra("type",type);
        mContext.sendBroadcast(intent);
    }

    private boolean isCurrentStatusRunning(){
        return CommFun.DMRIsRunningWithTransition(m_nState);
    }

    private int addCommandInvoke(int commandID){
        int retCount = commandMap.get(commandID) + 1;
        commandMap.put(commandID, retCount);
        return retCount;
    }

    private int removeCommandInvoke(int commandID){
        int retCount = commandMap.get(commandID);
        if (retCount > 0) {
            if(retCount == 1)
                commandMap.delete(commandID);
            else
                commandMap.put(commandID, retCount - 1);
        }
        return retCount;
    }

    public boolean isExistCommandInvoke(int commandID){
        return getExistCommandInvoke(commandID) > 0;
    }

    public int getExistCommandInvoke(int commandID){
        return commandMap.get(commandID);
    }


    private void judgePlayNextOrStop(boolean forceNext){
        if(!isError &&!isInCommandOpenOperation()){
            if(!forceNext && isMyCurrentToPlayPhoto()){
                PlayClose(false);
            }else if(!forceNext && !isMyCurrentToPlayPhoto() && iTotalTime > 0 && Math.abs(iTotalTime - lastMaxCurTime) > 5){
                PlayClose(false);
            }else if (canPlayNext()) {
                PlayNext();
            }else{
                PlayClose(forceNext);
            }
        }
    }

    private class CommandForPlay{
        private final int playIndex;
        private UPnP.RemoteItemDesc mOpenItemDesc;
        private String m_strMIUData;
        private boolean mMetaModeFlag = false;
        private boolean stopingCmdFlag = false;

        private int stopCmdID;
        private int setAVCmdID;
        private int playCmdID;
        private String mWaitUrl;
        private boolean commandIsOver = false;

        private boolean mNeedStop = false;
        public CommandForPlay(int nIndex){
            this.playIndex = nIndex;
            LogUtils.d(LOG_TAG, "CommandForPlay will playindex = (" + playIndex + ")");
            if(nIndex < 0 || nIndex >= getItemCount())
                throw new RuntimeException("can't be here, play index is exceed the limit in videoPlayServer");
        }

        public void start(){
            new AsyncTask<Void, Void, UPnP.RemoteItemDesc>(){

                private IXMediaInfo media;

                @Override
                protected void onPreExecute() {
                    LogUtils.d(LOG_TAG, "CommandForPlay onPreExecute");
                    media = getItemInfo(playIndex);
                    mOpenMediaInfo = media;
                    m_Handler.removeMessages(MSG_SLIDESHOW_INTERVAL);
                    photoStartT = 0;
                    iCurTime = 0;
                    lastMaxCurTime = 0;
                    iTotalTime = 0;
                    iCurrentIndex = playIndex;
                    mSlideSuspend = false;
                    notifyChanged("com.arcsoft.dlnaengine.nowplaying.metachanged");
                }

                @Override
                protected UPnP.RemoteItemDesc doInBackground(Void... params) {
                    LogUtils.d(LOG_TAG, "CommandForPlay doInBackground");
                    if(media.getServerType() == 2){
                        UPnPManager pnpMgr = m_App.GetUPnPMgr();
                        String metaData = pnpMgr.GetLocalMediaDidlData("@" + LinkDataUtils.formatUriPath(media));
                        UPnP.RemoteItemDesc desc = pnpMgr.Sharp5906ExtractMediaItem(metaData);
                        if(desc != null && desc.m_PresentItem != null
                                && desc.m_PresentItem.m_ResourceList.size() > 0) {
                            desc.m_PresentItem.m_ResourceList.get(0).m_strUri =
                                    LinkService.formatPlayUri(media.getServerUUID(), media.getPath()).toString();
                        }
                        return desc;

                    } else if("local".equals(media.getServerUUID()) || "download".equals(media.getServerUUID())){
                        UPnPManager pnpMgr = m_App.GetUPnPMgr();
                        String metaData = pnpMgr.GetLocalMediaDidlData(media.getPath());
                        m_strMIUData  = metaData;
                        LogUtils.d(LOG_TAG, "CommandForPlay doInBackground metaData = " + metaData);
                        UPnP.RemoteItemDesc desc = null;
                        try {
                            desc = pnpMgr.Sharp5906ExtractMediaItem(metaData);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.d(LOG_TAG, "doInBackground Exception = " + e.getMessage());
                        }
                        return desc;
                    }else{
                        Context ctx = mContext;
                        final ContentResolver co = ctx.getContentResolver();
                        return EngineDataHelper.fetchRemoteItemDesc(co, media.getPath());
                    }
                }

                @Override
                protected void onPostExecute(final UPnP.RemoteItemDesc itemDesc) {
                    LogUtils.d(LOG_TAG, "CommandForPlay onPostExecute");
                    if(itemDesc == null && !stopingCmdFlag && isRunning() && mCurrentPlayCmd == CommandForPlay.this){
                        notifyPlayError(PLAY_ERROR);
                        return;
                    }
                    if(stopingCmdFlag || !isRunning() || itemDesc == null || playIndex != iCurrentIndex || mCurrentPlayCmd != CommandForPlay.this){
                        return;
                    }

                    mOpenItemDesc = itemDesc;
                    subOperatePrepare(media,itemDesc);
                    notifyPlayStatusChange(6);
                }

            }.execute();
        }

        private void subOperatePrepare(IXMediaInfo media,final UPnP.RemoteItemDesc itemDesc){

            UPnPManager pnpMgr = m_App.GetUPnPMgr();
            String strPro = "&screenMode=" + mScreenMode;
            String strPre = "&presenterMode=" + mPresenterMode;
            String ProtocolUrl = pnpMgr.GetUri_Ex(media.getPath(),"&" + strPro + strPre);
            if(ProtocolUrl == null){
                Log.e(LOG_TAG, "ProtocolUrl = " + ProtocolUrl);
                if(media!=null)
                    Log.e(LOG_TAG, "Path = " + media.getPath());
            }
            else
                LogUtils.d(LOG_TAG,"protocolUrl = "+ ProtocolUrl);
            if(ProtocolUrl != null && ProtocolUrl.length() != 0){
                mMetaModeFlag = true;
                mWaitUrl = ProtocolUrl;

                setControlByOther(false,false);
                if (!isExistCommandInvoke(COMMAND_STOP)) {
                    LogUtils.d(LOG_TAG, "===not ExistCommandInvoke COMMAND_STOP");
                    if(!isExistCommandInvoke(COMMAND_SETURI)) {
                        LogUtils.d(LOG_TAG, "===not ExistCommandInvoke COMMAND_SETURI");
                        stopCmdID = subOperateStop();
                    }
                    else{
                        mNeedStop = true;
                        LogUtils.d(LOG_TAG, "===ExistCommandInvoke COMMAND_SETURI");
                    }
                }else{
                    LogUtils.d(LOG_TAG, "===ExistCommandInvoke COMMAND_STOP");
                }
            }
            else{
                if(getManufacturer().toUpperCase().contains("SHARP")){
                    mMetaModeFlag = false;
                    mWaitUrl = ContentProtocolUtils.getHttpPath(itemDesc);

                    setControlByOther(false, false);
                    stopCmdID = subOperateStop();
                }
                else {
                    if((media.getServerType() == 2) || !(media.getType() == IXMediaDefinition.Media_Type_Video && playToVirtualDMR(itemDesc))){
                        //can't support render
                        notifyPlayError(NOT_SUPPORT_FORMAT);
                        return;
                    }
                    mMetaModeFlag = true;
                    m_strMIUData = "";
                    setControlByOther(false, false);
                }
            }

        }

        private boolean playToVirtualDMR(UPnP.RemoteItemDesc itemDesc){
            UPnP.MediaRenderDesc virtualDesc = m_App.getVirtualDMR(getUUID());
            if(virtualDesc != null) {

                String strMetaData = VirtualMIUUtils.formatVirtualMIUMetaData(m_App.GetUPnPMgr(), getUUID(),
                        itemDesc);
                int[] cmdID = {0};
                m_App.GetUPnPMgr().RemoteOpenMedia(virtualDesc.m_strUuid, mPlayScreenIndex, "", strMetaData, cmdID);
                return true;
            }
            return false;
        }

        public void stop(){
            stopingCmdFlag = true;

        }

        public boolean onMediaStop(int errorCode, int cmdID){
            LogUtils.d(LOG_TAG, "onMediaStop errorCode = " + errorCode + ", mControled = " + mControled);
            if(mControled){
                boolean result = false;
                if(errorCode != 0) {
                    if(errorCode < 0 )  // custom error
                        notifyPlayError(errorCode);
                    else if(errorCode == STOP_ERROR_PROJECTOR_IN_PRESENTER_MODE) //custom error
                        notifyPlayError(STOP_ERROR_PROJECTOR_IN_PRESENTER_MODE);
                    else
                        notifyPlayError(STOP_ERROR);
                }else {

                    if (mPlayScreenIndex != mSetScreenIndex) {
                        sendCommand("ARC_CLEAR_SCREEN;" + mDmcUUID + ";" + mPlayScreenIndex);
                        LogUtils.d(LOG_TAG, "onMediaStop ARC_CLEAR_SCREEN = " + mPlayScreenIndex);
                        mPlayScreenIndex = mSetScreenIndex;
                        stopCmdID = subOperateStop();
                    } else {
                        LogUtils.d(LOG_TAG, "onMediaStop mWaitUrl = " + mWaitUrl);
                        if (mWaitUrl != null) {
                            setAVCmdID = setAVTransportURI();
                            LogUtils.d(LOG_TAG, "onMediaStop setAVCmdID = " + setAVCmdID);
                        }
                    }
                    result = true;
                }
                return result;
            }else {
                return false;
            }
        }


        private int setAVTransportURI(){
            int lcmdID = -1;
            if(mWaitUrl == null){
                return lcmdID;
            }
            LogUtils.d(LOG_TAG, "setAVTransportURI mPlayScreenIndex  = " + mPlayScreenIndex);
            LogUtils.d(LOG_TAG, "setAVTransportURI mMetaModeFlag  = " + mMetaModeFlag + ", m_strMIUData  = " + m_strMIUData);
            addCommandInvoke(COMMAND_SETURI);
            if(mMetaModeFlag){
                int[] lCommandID = {0};
                m_App.GetUPnPMgr().RemoteOpenMedia(getUUID(), mPlayScreenIndex, mWaitUrl, m_strMIUData, lCommandID);
                lcmdID = lCommandID[0];
            }else{
                int[] lCommandID = {0};
                m_App.GetUPnPMgr().RemoteOpenMedia_EX(getUUID(), mPlayScreenIndex, mWaitUrl, mOpenItemDesc, lCommandID);
                lcmdID = lCommandID[0];
            }
            return lcmdID;
        }

        public boolean OnSetAVTransportURI(int errorCode, int lUpdateId){
            LogUtils.d(LOG_TAG, "OnSetAVTransportURI errorCode = " + errorCode + "," + UPnP.UPnPErrorCode2String(errorCode));
            LogUtils.d(LOG_TAG, "OnSetAVTransportURI setAVCmdID = " + setAVCmdID + ", cmdID = " + lUpdateId);
            LogUtils.d(LOG_TAG, "OnSetAVTransportURI mNeedStop = " + mNeedStop + ", mControled = " + mControled);
            removeCommandInvoke(COMMAND_SETURI);
            if(mControled){
                if(setAVCmdID != lUpdateId){
                    if(mNeedStop || mNeedSendStop){
                        mNeedStop = false;
                        mNeedSendStop = false;
                        subOperateStop();
                    }
                    return false;
                }
                if(mNeedStop || mNeedSendStop){
                    mNeedStop = false;
                    mNeedSendStop = false;
                    subOperateStop();
                    return false;
                }

                if(errorCode != 0) {
                    notifyPlayError(errorCode);
                    return true;
                }
                else {
                    playCmdID = subOperatePlay();
                }
                return true;
            }

            return false;
        }

        public boolean onMediaPlay(int errorCode, long cmdID){
            if(playCmdID != cmdID)
                return false;
            if(errorCode != 0) {
                if(isExistCommandInvoke(COMMAND_STOP)){
                    //do nothing
                }
                else if (isExistCommandInvoke(COMMAND_SETURI)) {
                    //do nothing
                }
                else{
                    isError = true;
                    notifyPlayError(PLAY_ERROR);
                }
            }else {
                isError = false;
                commandIsOver = true;
                mSelBestUrl = mWaitUrl;
                notifyProcessStage(3);
            }
            return true;
        }

        private void notifyProcessStage(int stage){
            Intent i = new Intent("com.arcsoft.dlnaengine.nowplaying.processstage");
            i.putExtra("processstage", stage);
            mContext.sendBroadcast(i);
        }

        private void notifyPlayError(int errorCode){
            mCurrentPlayCmd = null;
            errorPlayStatus.put(playIndex,true);

            Intent i = new Intent("com.arcsoft.dlnaengine.nowplaying.rendererrorcode");
            i.putExtra("com.arcsoft.dlnaengine.nowplaying.rendererrorcode", errorCode);

            mContext.sendBroadcast(i);
        }

        public void OnGetMeidaInfo(int errorCode, final MRCPCallback.DataOnGetMediaInfo info, long lUpdateId){
            if(errorCode == 0 && info.m_strCurUriMetadata.length() > 0){

                LogUtils.d(LOG_TAG, "OnGetMeidaInfo info.m_strCurUri = " + info.m_strCurUri);
                mWaitUrl = info.m_strCurUri;
                m_strMIUData = info.m_strCurUriMetadata;
                stopCmdID = subOperateStop();

            }else{
                notifyPlayError(errorCode);
            }
        }

        public void OnGetTransportInfo(int errorCode, int nState, int lUpdateId){
            if(commandIsOver && nState == 2){
                mCurrentPlayCmd = null;
                if(mOpenMediaInfo != null && mOpenMediaInfo.getType() == IXMediaDefinition.Media_Type_Photo){
                    m_Handler.removeMessages(MSG_SLIDESHOW_INTERVAL);
                    m_Handler.sendEmptyMessageDelayed(MSG_SLIDESHOW_INTERVAL, INTERVAL_GETPOSITION);
                }
                notifyChanged("com.arcsoft.dlnaengine.nowplaying.itemprepared");
            }
        }
    }

    private class CommandForSeek{
        private final long mSeekPosT;
        private int seekCmdID;

        public CommandForSeek(long seekPosTime) {
            mSeekPosT = seekPosTime;
        }
        public long getSeekPosTime(){
            return mSeekPosT;
        }

        public boolean start(){
            boolean bRet = false;
            String timestring = TimeUtil.convertSecToTimeString(mSeekPosT, true);
            int[] lUpdateId = {0};
            if(m_App.GetUPnPMgr().RemoteSeekMedia(getUUID(), mPlayScreenIndex,
                    "REL_TIME", timestring, lUpdateId)){
                seekCmdID = lUpdateId[0];
                bRet = true;
                LogUtils.d(LOG_TAG, "RemoteSeekMedia true");
            }
            else{
                LogUtils.d(LOG_TAG, "RemoteSeekMedia false");
            }
            return bRet;
        }

        public void OnMediaSeek(int errorCode, final int lUpdateId){
            if(lUpdateId == seekCmdID)
                mCurrentSeekCmd = null;
        }
    }

}
