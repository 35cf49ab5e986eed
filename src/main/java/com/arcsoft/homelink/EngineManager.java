/*
 * Runs one logged-in P2P session. login starts a LoginTask, and on success a LinkPeerManager; HTTP
 * requests for thumbnails or files go to a shared thread pool; P2P callbacks update a map of
 * online devices and pass changes on to the peer manager. Shutdown takes two steps: close marks
 * the manager as closing and logs out, and realClose reports onTaskOver to the owner once the
 * count of running tasks kept by myTaskCallback reaches zero. This pairs with the onTaskBegin sent
 * from the constructor.
 */
package com.arcsoft.homelink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.arcsoft.engine.data.PeerMessage;
import com.arcsoft.engine.httpserver.Request;
import com.arcsoft.homelink.entity.IXLinkDataDef;
import com.arcsoft.homelink.operation.ChangePasswordTask;
import com.arcsoft.homelink.operation.ContentSearcher;
import com.arcsoft.homelink.operation.FileDowner;
import com.arcsoft.homelink.operation.LoginTask;
import com.arcsoft.homelink.operation.RemoteConnect;
import com.arcsoft.homelink.response.FileResponse;
import com.arcsoft.homelink.response.ThumbResponse;
import com.arcsoft.homelink.utils.P2PFuncUtils;
import com.arcsoft.p2p.P2PCallback;
import com.arcsoft.p2p.P2PWrapper;
import com.arcsoft.p2p.TransSessionEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class EngineManager {
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 1;

    public static final long INVALID_SESSION_ID=-1;
    private static final String LOG_TAG = EngineManager.class.getSimpleName();

    /**
     * The queue holds 10 tasks. The pool grows past 5 threads only when the queue is full, up to
     * 128, and beyond that execute throws RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> sWorkQueue =
            new LinkedBlockingQueue<Runnable>(10);
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);
        public Thread newThread(Runnable r) {
            return new Thread(r, "Async Logon Task #" + mCount.getAndIncrement());
        }
    };
    /**
     * Static, so every EngineManager shares these threads.
     */
    private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
            sWorkQueue, sThreadFactory);

    private final Context mContext;
    private final Handler mSyncHandler;
    private final IXLinkDataDef.ITaskCallback taskCallback;
    /**
     * 0 is running, 1 is closing while tasks still run, and 2 is closed with the owner notified.
     * It is volatile because callbacks read it from other threads.
     */
    private volatile int closingFlag=0;

    private final P2PWrapper wrapper;
    private String loginName;
    private String loginPass;
    private String selfDevID;
    private LinkPeerManager peerMgr;

    private ContentSearcher curSearcher;//当前活跃的搜索器

    private Map<String, Boolean> p2pDevStatus = new HashMap<String, Boolean>();//存在的P2P设备及在线状态

    /**
     * Tasks poll this to stop early, once close has begun or the login status is no longer 1, the
     * success value set in login.
     */
    private final P2PFuncUtils.IFuncOPCallback taskFuncCallback = new P2PFuncUtils.IFuncOPCallback() {
        public boolean isStopped() {
            return closingFlag!=0 || LinkService.getLoginStatus()!=1;
        }
    };
    private AtomicInteger taskCount=new AtomicInteger(0);
    /**
     * Counts running child tasks. When the last one ends after close, it completes the shutdown
     * that close had to defer.
     */
    private final IXLinkDataDef.ITaskCallback myTaskCallback=new IXLinkDataDef.ITaskCallback(){
        @Override
        public void onTaskOver(String taskName) {
            int tc=taskCount.decrementAndGet();
            Log.w(LOG_TAG, "(" + tc + ")taskover --- " + taskName);
            if(tc==0 && closingFlag==1) realClose();
        }

        @Override
        public void onTaskBegin(String taskName) {
            int tc=taskCount.addAndGet(1);
            Log.w(LOG_TAG, "(" + tc + ")taskbegin --- " + taskName);
        }
    };

    public EngineManager(Handler handler,Context context,IXLinkDataDef.ITaskCallback cb,P2PWrapper w){
        mSyncHandler=handler;
        mContext=context;
        taskCallback=cb;
        // Pairs with the single onTaskOver in realClose, so the owner counts this manager as one
        // task until shutdown completes.
        taskCallback.onTaskBegin(LOG_TAG);
        wrapper=w;
    }
    /**
     * Clears the global callback so no further P2P events reach this instance, then stops the peer
     * manager and logs out. It finishes at once if no task is running; otherwise the last
     * onTaskOver finishes it.
     */
    public void close(){
        synchronized(this){
            closingFlag=1;
            P2PCallback.callback = null;
            if(peerMgr!=null) {
                peerMgr.stop();
                peerMgr=null;
            }
            wrapper.Logout();
            if(taskCount.get()==0) realClose();
        }
    }
    /**
     * Being synchronized and checking for 1 means the owner is notified once, even if close and
     * the last task end race each other.
     */
    private synchronized void realClose(){
        if(closingFlag==1) {
            closingFlag = 2;
            taskCallback.onTaskOver(LOG_TAG);
        }
    }
    /**
     * The first path segment picks the handler. "/thmb/x".split("/") gives ["", "thmb", "x"], so
     * uri[1] is "thmb" and a ThumbResponse runs; "file" or "play" runs a FileResponse. Any other
     * command, or a stopped manager, returns false.
     */
    public boolean processRequest(Request httpRequest){
        boolean ret=false;
        // Holding the lock means no request can start after close has set the flag.
        synchronized (this){
            if(taskFuncCallback.isStopped()==false) {
                String uri[] = httpRequest.getUri().split("/");
                // For "" or "/" the split has at most one element, so cmd is empty and matches
                // nothing.
                String cmd=uri.length>1 ? Uri.decode(uri[1]) : "";
                if (cmd.compareToIgnoreCase("thmb") == 0) {
                    ThumbResponse newResponse = new ThumbResponse(mContext, this, httpRequest, myTaskCallback, taskFuncCallback);
                    sExecutor.execute(newResponse);
                    ret = true;
                } else if (cmd.compareToIgnoreCase("file") == 0
                        || cmd.compareToIgnoreCase("play") == 0) {
                    FileResponse newResponse = new FileResponse(mContext, this, httpRequest, myTaskCallback, taskFuncCallback);
                    sExecutor.execute(newResponse);
                    ret = true;
                }
            }
        }
        return ret;
    }
    public void login(final String account,final String password){
        // Status 3 marks login in progress. The callback is installed before the task starts, so
        // device events that arrive during login are captured.
        LinkService.changeLoginStatus(mContext, 3);
        p2pDevStatus.clear();
        P2PCallback.callback=new DeviceCallbackImpl();
        new LoginTask(mContext, this, myTaskCallback, new LoginTask.ILoginCallback() {
            public void onLoginResult(LoginTask task,int resultcode) {
                // A result that arrives after close has begun is dropped entirely, with no status
                // change and no broadcast.
                if(closingFlag==0){
                    // A resultcode of 0 gives status 1 (logged in); any other code gives 2.
                    int st=(resultcode==0)?1:2;
                    LinkService.changeLoginStatus(mContext, st);
                    if(st==1){
                        loginName=account;
                        loginPass=password;
                        selfDevID=task.getDevID();
                        LinkPreferences.setNextAutoLogin(mContext, true);
                        peerMgr=new LinkPeerManager(mContext,mSyncHandler,EngineManager.this,myTaskCallback);
                        peerMgr.start();
                    }
                    // Broadcast for success and failure alike, carrying the raw resultcode.
                    nofityResult("com.arcsoft.linkengine.logincompleted", resultcode);
                }
            }
            private void nofityResult(String act, int code){
                Intent intent=new Intent(act);
                intent.putExtra("resultcode", code);
                mContext.sendBroadcast(intent);
            }
        }).start(account, password);
    }
    public void changePasswd(final String odlPassword, final String newPassword){
        // This task is not counted through myTaskCallback, so close does not wait for it.
        new ChangePasswordTask(wrapper, odlPassword, newPassword, new ChangePasswordTask.IChangePWCallback() {
            @Override
            public void onResult(ChangePasswordTask task, int resultcode) {
                if(closingFlag==0) {
                    Intent intent = new Intent("com.arcsoft.linkengine.changepasswdcompleted");
                    intent.putExtra("resultcode", resultcode);
                    mContext.sendBroadcast(intent);
                }
            }
        }).start();
    }

    /**
     * Returns 4 when the device is unknown, which includes any call before login because peerMgr
     * is then null, and 0 otherwise. The previous searcher is stopped so only one search is
     * active.
     */
    public int switchToServer(String dmsDevID){
        LinkPeerManager.DmsDevInfoEntry dmsDevEntry=getDmsDevInfo(dmsDevID);
        if(dmsDevEntry==null) return 4;//无效设备

        if(curSearcher!=null) curSearcher.stop();
        ContentSearcher cs=new ContentSearcher(mContext,this,dmsDevEntry,myTaskCallback,mSyncHandler,taskFuncCallback);
        cs.start();
        curSearcher=cs;
        return 0;
    }

    public LinkPeerManager.DmsDevInfoEntry getDmsDevInfo(String dmsDevID){
        return peerMgr==null? null : peerMgr.getLogonP2PDevID(dmsDevID);
    }
    public int getDeviceOnlineStatus(String p2pDevID){
        Boolean st=p2pDevStatus.get(p2pDevID);
        // 0 means never reported, 1 online, 2 offline.
        return st==null ? 0 : st.booleanValue() ? 1 : 2;
    }
    /**
     * True if any device seen in P2P events, other than this device (compared ignoring case), is
     * missing from devIDSet. The contains check is case-sensitive.
     */
    public boolean isExistUnknownDevice(Set<String> devIDSet){
        for(String devID : p2pDevStatus.keySet()){
            if(devID.equalsIgnoreCase(selfDevID)) continue;
            if(devIDSet.contains(devID)==false) return true;
        }
        return false;
    }
    private class DeviceCallbackImpl implements P2PCallback.StatusCallback{
        /**
         * The handler binds to the looper of the thread that calls login, so device-map updates
         * run there; that thread needs a Looper.
         */
        private final Handler callbackHandler = new Handler();
        @Override
        public boolean CBHandleRemoteConnect(final P2PWrapper wrapper, final long appObj) {
            final RemoteConnect.IRemoteConnectCallback listener=new RemoteConnect.IRemoteConnectCallback() {
                @Override
                public void onDmsDeviceStatusChanged(final String p2pDevID,final PeerMessage.PeerDevInfo dmsDevInfo,final boolean isOnline) {
                    callbackHandler.post(new Runnable() {
                        public void run() {
                            if(peerMgr!=null) peerMgr.whenDmsDeviceStatusChanged(p2pDevID, dmsDevInfo, isOnline);
                        }
                    });
                }
            };
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        RemoteConnect rc = new RemoteConnect(wrapper, appObj, listener);
                        rc.process();
                    }
                    finally {
                        wrapper.DestroyAppObj(appObj);
                    }
                    return null;
                }
            }.execute();
            return true;
        }
        @Override
        public void CBHandleUserEvent(final String src_id, final int status) {
            callbackHandler.post(new Runnable() {
                public void run() {
                    handleInternal(src_id, status);
                }
            });
        }
        private void handleInternal(final String src_id, final int status) {
            // The device ID is the last 12 characters; for a 20-character src_id, substring(8)
            // keeps characters 8 to 19. Shorter IDs are rejected.
            if(src_id.length()<12){
                Log.e("P2PWrapper","CBHandleUserEvent: invalid src_id!");
                return;
            }
            Log.e("P2PWrapper","CBHandleUserEvent: srcId="+src_id+", status="+status);

            String p2pID=src_id.substring(src_id.length()-12);
            // Only status 1 counts as online; every other value is stored as offline.
            boolean isOnline=(status==1);
            p2pDevStatus.put(p2pID,isOnline);
            if(peerMgr!=null) peerMgr.whenP2PDeviceStatusChanged(p2pID,isOnline);
        }
        @Override
        public TransSessionEvent CBHandleFileEvent(final long session, final String src_id, final long app_id, final int file_state) {
            Log.i(LOG_TAG,"HandleFileEvent app_id="+app_id+", srcId="+src_id+", file_state="+file_state);
            // Runs synchronously on the calling thread and returns FileDowner's event to the P2P
            // layer.
            return FileDowner.CBHandleFileEvent(EngineManager.this, session, src_id, app_id, file_state);
        }
    }

    public P2PWrapper getWrapper() {
        return wrapper;
    }
    public String getLoginName(){return loginName;}
    public String getLoginPass(){return loginPass;}
}
