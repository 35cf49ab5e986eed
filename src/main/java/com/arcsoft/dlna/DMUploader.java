/*
 * Uploads one media item to a server through the engine manager's UPnP manager and reports
 * progress and outcome to a single listener. Callers set the item, server UUID and listener before
 * start(). start() checks that the server exists, begins the upload, stores the returned id and
 * starts a handler loop that reads progress once a second. The loop runs until cancel(), close()
 * or the OnUploadResult callback removes the pending message.
 */
package com.arcsoft.dlna;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.arcsoft.adk.atv.UPCPCallback;
import com.arcsoft.hrme.entity.IXMediaInfo;

public class DMUploader implements UPCPCallback {
    public static final int UPLOAD_SUCCESS = 0;

    public static final int UPLOAD_FAILED = 1;

    public static final int UPLOAD_FAILED_MEDIATYPE_NOT_SUPPORT = 2;

    private static final String LOG_TAG = "UploadServer";
    /**
     * Delay in milliseconds between progress queries, so the loop reports about once per second.
     */
    private static final int INTERVAL_QUERY_PROGRESS = 1000;
    private static final int MSG_QUERY_PROGRESS = 1;

    private final HRMEngineManager m_App;
    private final Context mContext;

    private UploadListener mUploadListener;

    private boolean closingFlag = false;
    private int m_nState = 1;

    private IXMediaInfo uploadItem;
    private String serverUUID;
    /**
     * Id returned by UploadFile, used for progress queries and cancellation, and reset to 0 by
     * cancel().
     */
    private int currentUploadId;

    // Polls the upload progress periodically until the upload ends or is cancelled
    private Handler m_Handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

            case MSG_QUERY_PROGRESS:
                notifyProgressChanged();
                // Re-posts itself so polling continues until another path removes
                // MSG_QUERY_PROGRESS.
                sendEmptyMessageDelayed(MSG_QUERY_PROGRESS, INTERVAL_QUERY_PROGRESS);
                break;

            default:
                break;
            }
        }
    };

    public DMUploader(final HRMEngineManager app, Context mContext) {
        m_App = app;
        this.mContext = mContext;
    }

    public void Realclose() {
        this.closingFlag = true;
    }

    private void notifyProgressChanged() {

        // Single-element arrays act as out-parameters filled by GetUploaderProgress. They start at
        // 0, so the listener gets 0 if nothing is written. Only the position reaches notifyDone.
        int[] lTotal = new int[1];
        lTotal[0] = 0;

        int[] lPos = new int[1];
        lPos[0] = 0;

        m_App.GetUPnPMgr().GetUploaderProgress(currentUploadId, lTotal, lPos);
        if (mUploadListener != null) {
            mUploadListener.notifyDone(this, lPos[0]);
        }
    }

    public int getRenderStatus() {
        return this.m_nState;
    }

    public IXMediaInfo getUploadItem() {
        return uploadItem;
    }

    public void setUploadItem(IXMediaInfo item) {
        this.uploadItem = item;
    }

    public void setServer(String serverUUID) {
        this.serverUUID = serverUUID;
    }

    public void setUploadListener(UploadListener listener) {
        this.mUploadListener = listener;
    }

    public void start() {

        // A missing server is reported as error 3, the same code used for general upload failures,
        // and no upload is started.
        if (!m_App.isServerExist(serverUUID)) {

            if (mUploadListener != null) {
                mUploadListener.notifyError(this, 3);
            }
            return;
        }

        // uploadItem must be set before start(), since its name and path are read here and below.
        Log.e(LOG_TAG, "start upload : " + uploadItem.getName());

        int[] lUploadId = new int[1];
        lUploadId[0] = 0;

        m_App.GetUPnPMgr().UploadFile(serverUUID, "DLNA.ORG_AnyContainer", uploadItem.getName(), uploadItem.getPath(),
                lUploadId);

        currentUploadId = lUploadId[0];

        // The first query runs immediately, and each later one waits INTERVAL_QUERY_PROGRESS.
        m_Handler.sendEmptyMessage(MSG_QUERY_PROGRESS);
    }

    public void cancel() {
        // If the server is gone, polling stops without asking the UPnP manager to cancel, and
        // currentUploadId keeps its value.
        if (!m_App.isServerExist(serverUUID)) {
            m_Handler.removeMessages(MSG_QUERY_PROGRESS);
            return;
        }

        m_App.GetUPnPMgr().UploaderCancel(currentUploadId);

        m_Handler.removeMessages(MSG_QUERY_PROGRESS);

        currentUploadId = 0;
    }

    public void close() {
        m_Handler.removeMessages(MSG_QUERY_PROGRESS);
    }

    @Override
    public void OnUploadResult(int lUploadId, int nErrorCode) {
        Log.e(LOG_TAG, "OnUploadResult : " + nErrorCode);

        // Polling is stopped before the listener is notified, so no further queued progress query
        // runs after the result.
        m_Handler.removeMessages(MSG_QUERY_PROGRESS);

        if (nErrorCode == 0) {
            if (mUploadListener != null) {
                mUploadListener.notifyCompleted(this, true);
            }
        } else {
            // For example, nErrorCode 2 reaches notifyError as 2, while 5 reaches it as 3.
            if (nErrorCode == 2) {
                if (mUploadListener != null) {
                    mUploadListener.notifyError(this, 2);
                }
            } else {
                if (mUploadListener != null) {
                    mUploadListener.notifyError(this, 3);
                }
            }
        }
    }

    public interface UploadListener {
        public void notifyCompleted(DMUploader renderer, boolean success);

        public void notifyDone(DMUploader renderer, long pcDown);

        public void notifyError(DMUploader renderer, int errorCode);

        public void notifyLength(DMUploader renderer, long l);

        public boolean willContinue(DMUploader renderer);
    }
}
