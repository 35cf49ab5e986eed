/*
 * Shares one streaming session per transfer URL and serves byte-range reads of a remote file over
 * a P2P app object, caching received chunks in a local file. getOrCreateTransInfo and
 * recycleTransInfo count references, and when the count reaches zero a delayed destroyTransInfo
 * stops the session unless a new reference arrived first. start opens the app object, sends the
 * stream description and, for plain files, requests the whole file. readData then answers each
 * range from the cache, from data already queued, or after a new read request. A one-second timer
 * reports speed and percent to registered listeners until stop.
 */
package com.arcsoft.engine.data;

import android.os.Handler;
import android.util.Log;

import com.arcsoft.engine.Setting;
import com.arcsoft.engine.data.PeerMessage.PeerFileInfo;
import com.arcsoft.engine.data.PeerMessage.PeerMVPInfo;
import com.arcsoft.engine.data.PeerMessage.ReadParam;
import com.arcsoft.engine.data.PeerMessage.StreamInfo;
import com.arcsoft.homelink.DataConfig;
import com.arcsoft.homelink.EngineManager;
import com.arcsoft.homelink.LinkPeerManager;
import com.arcsoft.homelink.LinkService;
import com.arcsoft.homelink.utils.StreamInfoUtils;
import com.arcsoft.p2p.P2PWrapper;
import com.arcsoft.util.ByteUtils;
import com.arcsoft.util.UtilException;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class TransFileInfo {

    public static final int TRANS_TYPE_DOWNLOAD = 0;
    public static final int TRANS_TYPE_UPLOAD = 1;
    public static final int TRANS_TYPE_STREAMING = 2;

    /**
     * Status callbacks run on the thread calling start or stop, with TRANS_TYPE_DOWNLOAD when the
     * timer starts and TRANS_TYPE_STREAMING when it stops; speed callbacks run on the timer
     * thread.
     */
    public static interface ITransFileListener {

        public void onStatusChanged(TransFileInfo ptransFileInfo, int status);
        public void onUpdateSpeed(TransFileInfo ptransFileInfo, int speed, int percent);
    }
    private static final String LOG_TAG = TransFileInfo.class.getSimpleName();
    
    /**
     * Keyed by transfer URL, and locked during lookup with addReference and during destroy, so an
     * entry cannot be removed between its lookup and the new reference.
     */
    private static ConcurrentHashMap<String, TransFileInfo>  cacheTransInfos = new ConcurrentHashMap<String, TransFileInfo>();

    /**
     * Returns the cached entry for the URL or builds one, and counts the caller as a reference in
     * either case; engine and mvpInfo are used only when the entry is new.
     */
    public static TransFileInfo getOrCreateTransInfo(String transUrl,EngineManager engine, PeerMVPInfo mvpInfo) {
        synchronized (cacheTransInfos) {
            TransFileInfo retInfo = cacheTransInfos.get(transUrl);
            if (retInfo == null) {
                retInfo = new TransFileInfo(transUrl, engine, mvpInfo);
                cacheTransInfos.put(transUrl, retInfo);

                Log.e(LOG_TAG, "create transSession = " + transUrl );
            }
            retInfo.addReference();
            return retInfo;        
        }
    }

    /**
     * Each get must be matched by one recycle; the last one schedules destruction rather than
     * destroying at once.
     */
    public static void recycleTransInfo(TransFileInfo transInfo) {
        transInfo.removeReference();    
    }

    public static void destroyTransInfo(TransFileInfo transInfo) {
        Log.e(LOG_TAG, "destroy transSession = " + transInfo.transKey);
        synchronized (cacheTransInfos) {
            // A caller that re-acquired the entry during the delay keeps it alive; the count is
            // read under the map lock, so it cannot rise between this check and the removal.
            if (transInfo.referenceCount.get() > 0) {
                return;
            }
            cacheTransInfos.remove(transInfo.transKey);
            transInfo.stop();
        }
    }

    private final String transKey;

    private boolean hasStartFlag = false;
    private AtomicInteger referenceCount = new AtomicInteger(0);
    private CopyOnWriteArrayList<ITransFileListener> listeners = new CopyOnWriteArrayList<ITransFileListener>();

    /**
     * Posted with a delay when references drop to zero and cancelled by addReference, so a
     * transfer reopened within the delay reuses the running session.
     */
    private Runnable cacheRunner = new Runnable() {

        @Override
        public void run() {
            destroyTransInfo(TransFileInfo.this);
        }        
    };

    /**
     * Handle of the P2P app object; zero means no open session, which sendRequest and updateSpeed
     * check.
     */
    private long session = 0;

    private StreamInfo streamInfo;
    private PeerMVPInfo mvpInfo;
    private EngineManager engineMgr;

    private ReadParam readReturnParam = new ReadParam();
    private ReadParam readParam = new ReadParam();

    /**
     * Last request sent, starting at -1 so an initial request with a non-negative offset is never
     * taken for a duplicate.
     */
    private long lLastRequestOffset = -1;
    private long   lLastRequestSize = -1;
    /**
     * True until readDataInternal sends a request; while false, reads only wait for data, until
     * setbSendReadRequest sets it again.
     */
    private boolean bSendReadRequest = true;
    private CacheFile cacheFile = null;
    /**
     * File length in bytes, or 1024*1024*1024 as a placeholder while a transcoded stream's end is
     * unknown; readData_ replaces it once the end is seen.
     */
    private long total;
    private long received = 0;
    private long receivedDuringTimer = 0;
    private Timer mTimer = null;
    /**
     * End offset of the last successful readData, used for the progress percentage.
     */
    private long lastReadDataPosition = 0;

    public TransFileInfo(String uriKey, EngineManager engineMgr, PeerMVPInfo mvpInfo) {
        this.transKey = uriKey;
        this.engineMgr = engineMgr;
        this.mvpInfo = mvpInfo;
        this.streamInfo = StreamInfoUtils.formatStreamInfo(mvpInfo);
        // A transcoded stream has no known length yet, so the placeholder is used; a plain file
        // takes its stated size.
        if (isbIsTranscode()) {
            total = 1024 * 1024 * 1024;
        } else {
            total = mvpInfo.peerFileInfo.llSize;
        }
        // The cache path is built from the device id and file name, so the same file on one device
        // always maps to the same cache file.
        String cachefilePath = DataConfig.getCachedFileStreamingPath(mvpInfo.peerFileInfo.devInfo.devId + "_" , mvpInfo.peerFileInfo.getFileName()); 
        cacheFile = new CacheFile(cachefilePath);
    }

    public void registerListener(ITransFileListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(ITransFileListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void addReference() {
        referenceCount.addAndGet(1);

        Handler handler = LinkService.appHandler;
        if (handler != null) {
            handler.removeCallbacks(cacheRunner);
        }    
    }

    public void removeReference() {
        int curVal = referenceCount.decrementAndGet();    
        if (curVal == 0) {
            Handler handler = LinkService.appHandler;
            if (handler != null) {
                handler.postDelayed(cacheRunner, 5000);
            } else {
                new Thread(cacheRunner).start();
            }

        }
    }

    public boolean start() {


        // A second start on a shared entry returns true without opening another app object.
        if (hasStartFlag) {
            return true;
        }

        PeerFileInfo peerFileInfo = mvpInfo.peerFileInfo;
        LinkPeerManager.DmsDevInfoEntry dmsEntry = engineMgr.getDmsDevInfo(peerFileInfo.devInfo.devId);

              
        // Without device info for the file's device no app object can be created.
        if (dmsEntry == null) {
            return false;
        }
        P2PWrapper wrapper = engineMgr.getWrapper();
        long session = wrapper.CreateAppObj(engineMgr.getLoginName(),dmsEntry.p2pDevID);

        long XID = wrapper.GetAppId(session);
        Log.w(LOG_TAG,"the transfile info Object ID = " + XID);
        try {

            // 4-byte message type followed by the stream info block
            byte[] temp = new byte[2620];
            System.arraycopy(ByteUtils.integerToFourBytes(1537), 0, temp, 0, 4);
            System.arraycopy(streamInfo.getBytes(), 0, temp, 4, 2616);

            // A failed send returns early, but the finally block still runs and destroys the new
            // app object.
            if (!wrapper.SendData(session, temp)) {
                return false;
            }

            this.session = session;
            

            // The receive buffer is sized for the largest payload readData_ accepts.
            readReturnParam.pData = new byte[MAX_BUFFER_SIZE];
            startTimer();
            // A plain file is requested whole from offset 0; a transcoded stream waits for
            // readData to issue ranged requests.
            if (!isbIsTranscode()) {
                sendRequest(0, getTotalSize());
            }

            hasStartFlag = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Every failure path, thrown or returned, reaches here with hasStartFlag unset; the
            // local session is stored so stop destroys it.
            if (!hasStartFlag) {
                this.session = session;
                stop();
            }
        }

        return false;
    }

    public void stop() {
        // Listeners get the stopped status before the app object is destroyed; session is then
        // zeroed so later requests are skipped.
        stopTimer();

        P2PWrapper wrapper = engineMgr.getWrapper();
        wrapper.DestroyAppObj(session);
        session = 0;
    }

    public long getTotalSize() {
        return total;
    }

    public boolean isbIsTranscode() {
        return streamInfo.bNeedTransCode != 0;
    }

    public synchronized boolean isbTranscodeFinished () {
        // Finished once readData_ has replaced the placeholder with a real positive length.
        if (total != 1024 * 1024 * 1024 && total > 0) {
            return true;
        } else { 
            return false;
        }
    }
    
    private void updateSpeed() {
        // Locking the timer means stopTimer's cancel cannot run while an update is inside this
        // block.
        synchronized (mTimer) {
            if (session != 0 && listeners.size() > 0) {
                P2PWrapper wrapper = engineMgr.getWrapper();
                int curDownSpeed = (int) wrapper.GetSpeed(session);
                // Percent is measured against the source file size; for example, 5242880 bytes
                // read of 20971520 gives 25.
                int curPercent = (int) (lastReadDataPosition * 100 / mvpInfo.peerFileInfo.llSize);
                
                for (ITransFileListener listener : listeners) {
                    listener.onUpdateSpeed(this, curDownSpeed, curPercent);
                }
            }
        }
    }
    
    private void startTimer() {
        
        mTimer = new Timer();
        TimerTask mTimerTask = new TimerTask() {

            @Override
            public void run() {
                updateSpeed();
            }
        };
        // The first run is immediate, then once per second on the timer's own thread.
        mTimer.schedule(mTimerTask, 0, 1000);
        
        for (ITransFileListener listener : listeners) {
            listener.onStatusChanged(this, TRANS_TYPE_DOWNLOAD);
        }
    }

    private void stopTimer() {

        if (mTimer != null) {
            synchronized (mTimer) {
                mTimer.cancel();
            }
        }

        for (ITransFileListener listener : listeners) {
            listener.onStatusChanged(this, TRANS_TYPE_STREAMING);
        }
    }


    public boolean sendRequest(long lOffset,long readSize) throws UtilException {
        // With no session yet, waits one second once and checks again before giving up.
        if (session == 0) {
            try {
                Thread.sleep(1000);
            }catch (Exception e) {
                
            }

            if (session == 0) {
                if (Setting.DEBUG) {
                    Log.w(LOG_TAG,"Skip send read data request, because session is null!");
                }

                return false;
            }
        }

        // A request matching the last one exactly is treated as already sent and reported as
        // success.
        if (lLastRequestOffset == lOffset && lLastRequestSize == readSize ) {
            if (Setting.DEBUG) {
                Log.w(LOG_TAG, "Http skip send duplicate request! lLastRequestOffset=" + lLastRequestOffset + ", lastRequestEnd=" + (lLastRequestOffset + lLastRequestSize)
                        + ", newOffset=" + lOffset + ", newEnd=" + (lOffset + readSize));
            }

            return true;
        }

        lLastRequestOffset = lOffset;
        lLastRequestSize = readSize;
        readParam.lOffset = lOffset;
        readParam.readSize = readSize;

        P2PWrapper wrapper = engineMgr.getWrapper();
        if (wrapper.SendData(session, readParam.getBytes())) {
            if (Setting.DEBUG) {
                Log.w(LOG_TAG, "send read data request: lOffset=" + readParam.lOffset + ", readSize=" + readParam.readSize);
            }

            return true;
        }

        return false;
    }


    public synchronized void setbSendReadRequest(boolean bSendReadRequest) {
        this.bSendReadRequest = bSendReadRequest;
    }

    /**
     * Clamps the range to the known length, so total 1000, offset 900 and size 200 reads 100
     * bytes; while total is the placeholder no clamping is done.
     */
    private boolean readFromCache(long lOffset,int readSize) throws MessageException, UtilException {
        if (total != 1024 * 1024 * 1024) {
            if (readSize + lOffset > total) {
                readSize = (int)(total - lOffset);
            }
        }

        // An offset past total makes the clamped size negative.
        if (readSize < 0) {
            if (Setting.DEBUG) {
                Log.v(LOG_TAG,"readFromCache readsize < 0");
            }
            return false;
        }
        // Only a positive byte count counts as a hit; readReturnParam then describes the cached
        // bytes held in pData.
        long retSize = cacheFile.readCachedData(readReturnParam.pData, lOffset, readSize);
        if (retSize > 0) {
            if (Setting.DEBUG) {
                Log.v(LOG_TAG, "read cache data! return " + retSize + "! lloffset =" + lOffset + ", size=" + readSize);
            }
            readReturnParam.lOffset = lOffset;
            readReturnParam.readSize = retSize;
            return true;
        }

        return false;
    }
    /**
     * The returned object is the shared readReturnParam, so its contents are replaced by the next
     * read on this entry.
     */
    public synchronized ReadParam readData(long lOffset,long lRequestSize) throws MessageException, UtilException {
       ReadParam retParam = readDataInternal(lOffset, lRequestSize);
       if (retParam != null) {
           lastReadDataPosition = retParam.lOffset + retParam.readSize;
       }
       return retParam;
    }

    public synchronized ReadParam readDataInternal(long lOffset,long lRequestSize) throws MessageException, UtilException {
        int readSize;

        // Each call returns at most BUFFER_SIZE bytes, so a request for 200000 yields at most
        // 65536.
        if (lRequestSize < BUFFER_SIZE) {
            readSize = (int)lRequestSize;
        } else {
            readSize = BUFFER_SIZE;
        }

        // Offsets at or past the end are rejected, except for a transcoded stream whose length is
        // still the placeholder.
        if (lOffset >= total && !(isbIsTranscode() && total == 1024 * 1024 * 1024)) {
            if (Setting.DEBUG) {
                Log.v(LOG_TAG, "readData out of EOF! llOffset=" + lOffset + ", llFileSize=" + total);
            }

            return null;
        }

        if (readSize <= 0 ) {
            if (Setting.DEBUG) {
                Log.v(LOG_TAG, "readData: readSize invalide. readSize=" + readSize);
            }
            return null;
        }

        if (readFromCache(lOffset, readSize)){
            return readReturnParam;
        }


        // While a send is allowed, queued data is polled for up to one second first; if none
        // matches, the full lRequestSize rather than the capped size is requested, and further
        // sends are disabled.
        if (bSendReadRequest) {
            if (readData_(lOffset, readSize, 0) != null) {
                return readReturnParam;
            } else {
                if (sendRequest(lOffset, lRequestSize)) {
                    bSendReadRequest = false;
                } else {

                    new Throwable("Send read request failed!", new Throwable());
                }
            }
        }

        // Waits with a 30 second receive timeout for the requested range to arrive.
        return readData_(lOffset, readSize, 30 * 1000);
    }

    /**
     * Reads header and payload chunks until one covers the requested range, and returns null once
     * a receive fails or a header is invalid.
     */
    private PeerMessage.ReadParam readData_(long lOffset, long lSize, int timeout) throws MessageException, UtilException {
        long startTime = System.currentTimeMillis();
        
        P2PWrapper wrapper = engineMgr.getWrapper();
        // Each chunk starts with a 20-byte header parsed into offset and size; the payload is then
        // read into the same buffer, overwriting the header.
        while (wrapper.RecvData1(session, readReturnParam.pData, 20, true, timeout)) {
            
            received += 20;
            readReturnParam.parse(readReturnParam.pData);
            if (readReturnParam.readSize <= 0 || readReturnParam.readSize > MAX_BUFFER_SIZE
                    || readReturnParam.pData == null || readReturnParam.readSize > readReturnParam.pData.length) {
                // In a transcoded stream a size of -1 marks the end, and its offset becomes the
                // final length.
                if (isbIsTranscode() && readReturnParam.readSize == -1) {
                    total = readReturnParam.lOffset;
                }
                if (Setting.DEBUG) {
                    Log.e(LOG_TAG, "readSize is too large, can't alloc buffer!");
                }
                break;
            }

            if (wrapper.RecvData1(session, readReturnParam.pData, (int)readReturnParam.readSize, false, 30000)) {
                received += readReturnParam.readSize;
                    // A transcoded chunk of any size other than BUFFER_SIZE is taken as the last
                    // one; offset 3145728 with 1000 bytes sets total to 3146728.
                    if (isbIsTranscode() && readReturnParam.readSize != BUFFER_SIZE) {
                        total = (long)(readReturnParam.lOffset + readReturnParam.readSize);
                    }
                // A cached chunk may not cover the request, so the range is re-read from the
                // cache, and if it is still missing the loop waits for the next chunk.
                if (cacheFile.cacheToFile(readReturnParam)) {
                    if (readFromCache(lOffset, (int)lSize)) {
                        return readReturnParam;
                    }
                } else {
                    // Without caching, only a chunk starting exactly at the requested offset is
                    // returned; others are dropped.
                    if (lOffset == readReturnParam.lOffset) {
                        return readReturnParam;
                    } else {

                        if (Setting.DEBUG) {
                            Log.w(LOG_TAG, "Received data is not the requested! requestOffset=" + lOffset + ", returnOffset=" + readReturnParam.lOffset);
                        }
                    }
                }
            } else {
                break;
            }

            // Non-blocking polls give up after one second
            if (timeout == 0) {
                // Time is measured from entry, so chunks keep being drained until a second has
                // passed.
                if (System.currentTimeMillis() - startTime > 1000) {
                    if (Setting.DEBUG) {
                        Log.w(LOG_TAG, "Not requested data in buffer! send new request!");
                    }
                    break;
                }
            }
        }

        return null;
    }
    /**
     * BUFFER_SIZE caps the bytes returned per read; MAX_BUFFER_SIZE is the largest payload
     * accepted from the peer and the receive buffer's size.
     */
    private static final int BUFFER_SIZE = 65536;
    private static final int MAX_BUFFER_SIZE = 131072;
}
