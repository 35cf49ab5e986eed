/*
 * Reads one incoming message from an app object per process call. It first reads a 4-byte command.
 * Command 1541 is handled by onRemoteDmsStateChange, which reads a 4-byte online status and a
 * 90-byte PeerDevInfo. Status 0 reports the device offline with an empty root ID. Status 1 reads a
 * second 90-byte record and reports the device online under that record's devId. Other commands
 * consume only their 4 bytes.
 */
package com.arcsoft.homelink.operation;

import android.util.Log;

import com.arcsoft.engine.data.PeerMessage;
import com.arcsoft.p2p.P2PWrapper;
import com.arcsoft.util.ByteUtils;
import com.arcsoft.util.UtilException;

public class RemoteConnect {

    private static final String LOG_TAG = RemoteConnect.class.getSimpleName();

    public interface IRemoteConnectCallback {
        void onDmsDeviceStatusChanged(String rootDevId, PeerMessage.PeerDevInfo dmsDevInfo, boolean isOnline);
    }

    private final P2PWrapper wrapper;
    private final IRemoteConnectCallback callback;
    private final long appObj;

    public RemoteConnect(P2PWrapper wrapper, long appObj, IRemoteConnectCallback callback) {
        this.wrapper = wrapper;
        this.appObj = appObj;
        this.callback = callback;
    }

    public void process() {
        byte[] temp = new byte[4];
        // Nothing happens if the 4-byte read fails, so a later call starts reading from wherever
        // the stream is.
        if (wrapper.RecvData(appObj, temp, 4)) {
            try {
                int cmdType = (int) ByteUtils.fourBytesToLong(temp);
                switch (cmdType) {
                    case 1541:
                        // Dms 状态变化
                        onRemoteDmsStateChange(wrapper, appObj);
                        break;

                    default:
                        break;
                }
            } catch (UtilException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every read here must succeed in order; if the 90-byte device record fails, the status is
     * dropped and no callback fires.
     */
    private void onRemoteDmsStateChange(P2PWrapper wrapper, long appObj) {
        try {
            // 这里返回的是在线状态
            byte[] temp = new byte[4];
            if (wrapper.RecvData(appObj, temp, 4)) {
                int dmsLineStatus = (int) ByteUtils.fourBytesToLong(temp);
                byte[] devTemp = new byte[90];
                if (wrapper.RecvData(appObj, devTemp, 90)) {
                    PeerMessage.PeerDevInfo dmsDevInfo = new PeerMessage.PeerDevInfo();
                    dmsDevInfo.parse(devTemp);

                    Log.e(LOG_TAG, "Dms " + dmsDevInfo.devName +
                            " id = " + dmsDevInfo.devId +
                            " status = " + dmsLineStatus);

                    switch (dmsLineStatus) {
                        case 0 :// Dms 下线状态
                            callback.onDmsDeviceStatusChanged("", dmsDevInfo, false);
                            break;

                        // The online case needs one more 90-byte record; if that read fails, no
                        // callback is made for this change.
                        case 1: // 主控端上线, 需要再 recv 一次获取通信 ID
                            if (wrapper.RecvData(appObj, devTemp, 90)) {
                                PeerMessage.PeerDevInfo p2pDevInfo = new PeerMessage.PeerDevInfo();
                                p2pDevInfo.parse(devTemp);
                                callback.onDmsDeviceStatusChanged(p2pDevInfo.devId, dmsDevInfo, true);
                            }
                            break;
                        default:
                            // Any status other than 0 or 1 is logged above but not reported.
                            break;	// 上线/下线 状态未知
                    }
                }
            } else {
                Log.e(LOG_TAG, "[Failed] %s RecvData for onRemoteDmsStateChange");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
