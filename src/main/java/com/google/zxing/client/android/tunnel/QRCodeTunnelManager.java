/*
 * Turns a scanned QR code string into a Wi-Fi connection and hands the parsed data back to the
 * calling activity as its result. handleQRCodeData shows a progress dialog and starts
 * QRCodeAsyncTask, which parses the string into the shared connectData field and checks the Wi-Fi
 * state off the UI thread. Its onPostExecute then closes the screen, returns the data at once, or
 * calls showAlertDialog. That method connects directly or asks for a password through
 * showWifiConnectDlg, and WiFiConnectAsyncTask joins the network and reports through setResult and
 * finish. The volatile bDisConnectingWife flag lets the Back key stop the connect polling, and
 * mContext must be an Activity, and a CaptureActivity on the cancel path.
 */
package com.google.zxing.client.android.tunnel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.dialog.CustomDialog;
import com.arcsoft.hitachi.activity.dialog.QRCodeConnectDialog;
import com.arcsoft.hitachi.activity.manager.nfc.tunnel.WiFiUtils;
import com.arcsoft.hitachi.activity.manager.nfc.tunnel.util;
import com.arcsoft.hitachi.liveviewer.R;
import com.google.zxing.client.android.CaptureActivity;

import java.util.Iterator;
import java.util.List;

public class QRCodeTunnelManager {
    public static final int CONNECTION_MODE_SOFT_SAP = 1;

    public static final int CONNECTION_MODE_STA_1 = 2;

    public static final int CONNECTION_MODE_STA_2 = 3;

    /**
     * Bundle key under which sendDataToHomeActivity stores connectData as a Serializable.
     */
    public static final String RESULT_KEY_QRINFO = "qr_info";

    /**
     * Bundle key for the boolean that is true only when WiFiConnectAsyncTask joined the network,
     * and false when the device was already on it.
     */
    public static final String RESULT_KEY_WIFI_CHANGE = "wifi_change";

    private final int NO_PASSWORD_ECR = 0;

    /**
     * Message code that makes the handler open the password dialog.
     */
    private final int CONNECT_WIFI_AGAIN_MSG = 1;

    /**
     * Message code that makes the handler rerun showAlertDialog while Wi-Fi is still turning on.
     */
    private final int CHECK_WIFI_ENABLED_MSG = 2;

    /** Checks left for showAlertDialog while Wi-Fi turns on. */
    private int mWifiEnableChecks = 10;

    private static final String TAG = "QRCodeTunnelManager";

    /**
     * Cast to Activity for setResult, finish and isFinishing, and to CaptureActivity when the
     * password dialog is cancelled, so it must be that activity.
     */
    private Context mContext;

    /**
     * Created lazily on the first scan and reused afterwards; connect paths show it again after
     * QRCodeAsyncTask dismissed it.
     */
    private Dialog mQRCodeProcessDialog;

    /**
     * Non-null while a scan is being handled, which blocks new scans; only the password dialog's
     * cancel path sets it back to null.
     */
    private QRCodeAsyncTask mQRCodeAsyncTask;

    /**
     * Written by QRCodeAsyncTask on its background thread and read on the UI thread only after
     * onPostExecute, so each scan replaces the previous data.
     */
    private QRCodeInfo connectData;
    private QRCodeConnectDialog mWiFiConnectDialog;
    /**
     * Volatile because the Back key listener sets it on the UI thread while WiFiConnectAsyncTask
     * polls it on a worker thread.
     */
    private volatile boolean bDisConnectingWife = false;

    static {
        // Runs once when the class loads, before any manager is constructed.
        util.initKey();
    }

    public QRCodeTunnelManager(Context context) {
        mContext = context;
    }

    /**
     * Ignores a null tag, and ignores any scan while a parse task or password dialog is alive, so
     * repeated decode results cannot start parallel tasks.
     */
    public void handleQRCodeData(Context context, String tag) {
        if (tag != null && mQRCodeAsyncTask == null && mWiFiConnectDialog == null) {

            if (mQRCodeProcessDialog == null) {
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminate(true);

                mQRCodeProcessDialog = new Dialog(context,R.style.dialog_transparent);
                mQRCodeProcessDialog.setContentView(progressBar);
                mQRCodeProcessDialog.setCanceledOnTouchOutside(false);
                mQRCodeProcessDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Back key aborts the pending Wi-Fi connection
                            bDisConnectingWife = true;
                        }

                        // Returning false lets the dialog's own Back handling run after the flag
                        // is set.
                        return false;
                    }
                });

            }

            mQRCodeProcessDialog.show();
            mQRCodeAsyncTask = new QRCodeAsyncTask(tag);
            // The argument is ignored; doInBackground works only on the tag passed to the
            // constructor.
            mQRCodeAsyncTask.execute("");
        }

        // Clears the abort flag on every call, including calls the guard rejected; only
        // WiFiConnectAsyncTask reads it.
        bDisConnectingWife = false;
    }

    private void showAlertMessage(int resId) {

        MainApp.makeToast(resId);
    }

    /**
     * Only sets the activity result; each caller still calls finish so the result is delivered.
     */
    private void sendDataToHomeActivity(boolean bWifiChanged) {

        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putSerializable(RESULT_KEY_QRINFO, connectData);
        bundle.putBoolean(RESULT_KEY_WIFI_CHANGE, bWifiChanged);

        intent.putExtras(bundle);
        ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Drops the password dialog reference so a later handleQRCodeData call is not blocked, then
     * closes the activity.
     */
    private void finish(Context context) {

        mWiFiConnectDialog = null;
        ((Activity) context).finish();
    }

    /**
     * Runs on the UI thread after a network was found but not joined: open networks (ecr 0)
     * connect at once, on API 23 and up a network already saved under the same SSID also connects
     * at once, and all others ask for a password.
     */
    private void showAlertDialog() {

        // 无密码时直接连接
        if (connectData.ecr == 0) {

            showAlertMessage(R.string.qrcode_message_change_wifi);

            WiFiConnectAsyncTask wifiConnect = new WiFiConnectAsyncTask(
                    connectData, connectData.ip);
            wifiConnect.execute("");

        } else {

            // 若该SSID已保存在Wi-Fi配置中，直接连接
            if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 23) {
                WifiManager wifimanager = (WifiManager) MainApp.getContext().getSystemService(Context.WIFI_SERVICE);

                if (!wifimanager.isWifiEnabled()) {
                    wifimanager.setWifiEnabled(true);
                }

                {
                    // This runs on the UI thread, so while Wi-Fi turns on the handler runs it again
                    // every 500 ms, up to 10 times. If Wi-Fi is still off then, the screen closes
                    // with the failure message.
                    if (!wifimanager.isWifiEnabled()) {
                        // Post-decrement checks the old value: values 10 down to 1 each schedule a
                        // retry and 0 fails, so there are 10 retries, about 5 s. The counter is
                        // never reset in this class, so the budget is shared by every call on this
                        // manager.
                        if (mWifiEnableChecks-- == 0) {
                            showAlertMessage(R.string.qrcode_message_fail);
                            finish(mContext);
                        } else {
                            handler.sendEmptyMessageDelayed(CHECK_WIFI_ENABLED_MSG, 500);
                        }
                        return;
                    }
                }

                // The list may be null, which is treated like no saved match.
                List<WifiConfiguration> wifiConfigList = wifimanager.getConfiguredNetworks();

                if (wifiConfigList != null) {
                    for (WifiConfiguration wifiConfig : wifiConfigList) {
                        if (wifiConfig != null) {
                            // Saved configurations keep the SSID wrapped in double quotes, so the
                            // scanned name is quoted before comparing.
                            if (wifiConfig.SSID.equals("\"" + connectData.ssid + "\"")) {
                                if (mQRCodeProcessDialog != null)
                                    mQRCodeProcessDialog.show();

                                showAlertMessage(R.string.qrcode_message_change_wifi);

                                WiFiConnectAsyncTask wifiConnect = new WiFiConnectAsyncTask(connectData, connectData.ip);
                                wifiConnect.execute("");

                                return;
                            }
                        }
                    }
                }
            }

            showWifiConnectDlg();
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the manager; the isFinishing check keeps a delayed retry from reopening the flow after the
     * screen closed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == CONNECT_WIFI_AGAIN_MSG) {
                showWifiConnectDlg();
            } else if (msg.what == CHECK_WIFI_ENABLED_MSG && !((Activity) mContext).isFinishing()) {
                showAlertDialog();
            }
        }
    };

    /**
     * Reuses one dialog but installs fresh listeners each time, so they always see the current
     * connectData.
     */
    private void showWifiConnectDlg() {

        if (mWiFiConnectDialog == null) {
            mWiFiConnectDialog = new QRCodeConnectDialog(mContext);
        }

        mWiFiConnectDialog.setSelectOKListenerEx(new CustomDialog.SelectOkListenerEx() {

            @Override
            public void onSelectOK(Dialog dlgSelf, Object obj) {

                // The dialog passes the entered text as obj; it is stored on connectData so the
                // connect task can read it through getPassword.
                String password = (String) obj;
                connectData.setPassword(password);

                mWiFiConnectDialog.dismiss();

                if (mQRCodeProcessDialog != null)
                    mQRCodeProcessDialog.show();
                showAlertMessage(R.string.qrcode_message_change_wifi);

                WiFiConnectAsyncTask wifiConnect = new WiFiConnectAsyncTask(
                        connectData, connectData.ip);
                wifiConnect.execute("");

            }

        });

        mWiFiConnectDialog.setSelectCancelListener(new CustomDialog.SelectCancelListener() {

            @Override
            public void onSelectCancel(Dialog dlgSelf) {

                // Cancelling clears both guards checked by handleQRCodeData and restarts decoding,
                // so the next scanned code is accepted.
                CaptureActivity captureActivity = (CaptureActivity) mContext;
                mQRCodeAsyncTask = null;
                mWiFiConnectDialog = null;
                captureActivity.restartDecode();

            }
        });

        mWiFiConnectDialog.show();

        // The password field is editable only for secured networks (ecr not 0).
        mWiFiConnectDialog.enablePasswordEdit(connectData.ecr != 0);

        mWiFiConnectDialog.setSSID(connectData.ssid);
    }

    /**
     * Joins the network described by the QR data on a worker thread and, on the UI thread, returns
     * the result or shows a failure toast before closing the screen.
     */
    private class WiFiConnectAsyncTask extends AsyncTask<String, String, String> {
        private QRCodeInfo mConnectData;

        private String mProjectorIp;

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible to the UI thread.
         */
        private boolean mConnectSuccess = false;

        public WiFiConnectAsyncTask(QRCodeInfo connectData, String projectorIp) {

            mConnectData = connectData;
            mProjectorIp = projectorIp;
        }

        @Override
        protected String doInBackground(String... params) {

            boolean bresult = doWifiConnect(mConnectData);

            mConnectSuccess = bresult;

            return null;
        }

        /**
         * Returns true only when the device ends up associated with data.ssid; any timeout, Back
         * press or null data gives false.
         */
        private boolean doWifiConnect(QRCodeInfo data) {

            if (data == null) {
                return false;
            }

            WifiManager wifimanager = (WifiManager) MainApp.getContext().getSystemService(Context.WIFI_SERVICE);

            if (!wifimanager.isWifiEnabled()) {
                wifimanager.setWifiEnabled(true);
            }

            {
                // Waits for Wi-Fi in 500 ms steps: ntimes counts 10 down to 0 while sleeping 11
                // times, so it gives up after about 5.5 s.
                int ntimes = 10;
                while (!wifimanager.isWifiEnabled()) {
                    SystemClock.sleep(500);
                    if (ntimes == 0) {
                        LOG.e(TAG, "Can't enable Wi-Fi");
                        return false;
                    }
                    ntimes--;
                }
            }

            // Up to 25 attempts, each asking WiFiUtils to connect, then waiting 1 s before
            // checking scan results.
            for(int i=0;i < 25;i++)
            {
                WiFiUtils.connectWifi(
                        wifimanager, data.ssid, Integer.toString(data.ecr), data.getPassword(),
                        "0.0.0.0", 0, "", "");
                SystemClock.sleep(1000);

                ConnectivityManager connM = (ConnectivityManager) MainApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                // ScanResult.SSID carries no quotes, so it is compared with the raw QR SSID.
                List<ScanResult> sRet = wifimanager.getScanResults();

                Log.e(TAG, "ssid is " + data.ssid);

                if (sRet != null) {
                    for (ScanResult result : sRet) {
                        Log.e(TAG, "ScanResult ssid is " + result.SSID + ", " + result.frequency + ", " + result.level);

                        // 若匹配到了ssid
                        if (result.SSID.equals(data.ssid)) {

                            // 等待连接，超时则返回失败
                            boolean bwait = true;
                            // Polls every 500 ms and gives up at 60 polls, about 30 s per attempt,
                            // so the worst case is 25 attempts of about 31 s.
                            int ncount = 0;
                            while (bwait) {

                                boolean isConnected = connM.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();

                                if (isConnected) {

                                    WifiInfo wifiInfo = wifimanager.getConnectionInfo();

                                    Log.d(TAG, "ScanResult getConnectionInfo " + wifiInfo.getSSID());

                                    if (wifiInfo != null && wifiInfo.getSSID() != null) {
                                        // 判断是否连接成功
                                        if (wifiInfo.getSSID().replace("\"", "").equals(data.ssid)) {
                                            return true;
                                        }
                                    }

                                    // Connected to some other network: leaves the wait loop, and
                                    // the break below moves on to the next attempt.
                                    break;
                                }

                                SystemClock.sleep(500);
                                ncount += 1;

                                if (ncount == 60) {
                                    // 连接超时
                                    return false;
                                }

                                if (bDisConnectingWife) {
                                    return false;
                                }
                            }// while(bwait)

                            // Only the first scan result with a matching SSID is checked per
                            // attempt.
                            break;
                        }// if
                    }// for
                }// if

                // Lets Back stop attempts in which the SSID did not appear in the scan results.
                if (bDisConnectingWife) {
                    return false;
                }
            }

            return false;
        }

        /**
         * Success returns the data with wifi_change true; failure shows a toast that names the
         * SSID on API 23 and up. Both paths close the screen. Every caller passes connectData, so
         * it and mConnectData are the same object.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (mConnectSuccess) {
                sendDataToHomeActivity(true);

            } else {
                String message = null;
                if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 23) {
                    message = mContext.getResources().getString(R.string.qrcode_message_wifi_connect_failed,
                            connectData.ssid);
                } else {
                    message = mContext.getResources().getString(R.string.qrcode_message_fail);
                }

                MainApp.makeToast(message);
            }

            finish(mContext);
        }
    }

    /**
     * Outcome returned by QRCodeInfo.parserQRCodeData.
     */
    public enum RESULT {
        READ_FAILED, READ_SUCCESS
    }

    /**
     * Parses the QR string and works out, off the UI thread, whether its network is unusable,
     * already joined, or visible but not joined; onPostExecute acts on that state.
     */
    private class QRCodeAsyncTask extends AsyncTask<String, String, String> {
        private String mTag;

        private int STATE_DATA_READ_ERROR = -1;

        private int STATE_WIFI_NOT_FOUND = 0;

        private int STATE_WIFI_HAS_FOUND = 1;

        private int STATE_WIFI_HAS_CONNECT = 2;

        /**
         * Stays STATE_WIFI_NOT_FOUND unless parsing or the Wi-Fi check changes it.
         */
        private int mState = STATE_WIFI_NOT_FOUND;

        public QRCodeAsyncTask(String tag) {

            mTag = tag;
        }

        @Override
        protected String doInBackground(String... params) {

            RESULT res = handleReadConnect(mTag);
            if (res == RESULT.READ_SUCCESS) {
                mState = getConnectWifiState(connectData);

            } else if (res == RESULT.READ_FAILED) {
                mState = STATE_DATA_READ_ERROR;

            }

            // Runs after the Wi-Fi check, so a missing ip or name turns any state into a read
            // error; connectData is never null here because handleReadConnect always assigns it.
            if (TextUtils.isEmpty(connectData.ip)) {
                mState = STATE_DATA_READ_ERROR;
            }
            if (TextUtils.isEmpty(connectData.name)) {
                mState = STATE_DATA_READ_ERROR;
            }

            return null;
        }

        private RESULT handleReadConnect(String tag) {

            RESULT result = RESULT.READ_FAILED;

            connectData = new QRCodeInfo(tag);
            result = connectData.parserQRCodeData();

            return result;
        }

        /**
         * An empty SSID with ecr -1 counts as already connected and returns the data without
         * touching Wi-Fi.
         */
        private int getConnectWifiState(QRCodeInfo data) {

            if (TextUtils.isEmpty(data.ssid) && data.ecr == -1) {
                return STATE_WIFI_HAS_CONNECT;
            }

            // 判断有没有wifi热点
            WifiManager wifimanager = (WifiManager) MainApp.getContext().getSystemService(Context.WIFI_SERVICE);

            // With Wi-Fi off it reports the network as found, leaving the turn-on to
            // showAlertDialog or the connect task.
            if (!wifimanager.isWifiEnabled()) {
                return STATE_WIFI_HAS_FOUND;
            }

            {
                int ntimes = 10;
                while (!wifimanager.isWifiEnabled()) {
                    SystemClock.sleep(500);
                    if (ntimes == 0) {
                        LOG.e(TAG, "Can't enable Wi-Fi");
                        return STATE_WIFI_NOT_FOUND;
                    }
                    ntimes--;
                }
            }

            {
                // Polls up to 10 times, 500 ms apart (about 5 s), for the SSID to show up in the
                // scan results.
                int ntimes = 10;
                while (ntimes != 0) {
                    WifiConfiguration wifiConfig = WiFiUtils.getWifiConfiguration(MainApp.getContext());
                    WifiInfo wifiInfo = wifimanager.getConnectionInfo();

                    LOG.d(TAG, "getConnectAPState  config = " + wifiConfig);
                    LOG.d(TAG, "getConnectAPState  data.ssid = " + data.ssid);
                    LOG.d(TAG, "getConnectAPState  connectionInfo.getIpAddress() = "
                            + util.intToIp(wifiInfo.getIpAddress()));
                    LOG.d(TAG, "getConnectAPState  netWorkData.curIpAddress = " + data.ip);

                    List<ScanResult> sRet = wifimanager.getScanResults();

                    if (sRet != null) {
                        for (ScanResult result : sRet) {
                            // 若匹配到了ssid，判断连接情况
                            if (result.SSID.equals(data.ssid)) {
                                // 判断是否连接成功
                                if (wifiConfig != null
                                        && wifiConfig.SSID.replace("\"", "")
                                                .equals(data.ssid)
                                        && wifiInfo != null
                                        && data.ip
                                                .startsWith(util
                                                        .intToIpSub(wifiInfo
                                                                .getIpAddress()))) {
                                    return STATE_WIFI_HAS_CONNECT;
                                } else {
                                    return STATE_WIFI_HAS_FOUND;
                                }
                            }
                        }
                    }

                    SystemClock.sleep(500);
                    ntimes--;
                }// while(ntimes != 0)
            }

            // The SSID never appeared in about 5 s of scans.
            return STATE_WIFI_NOT_FOUND;
        }

        /**
         * Dismisses the progress dialog first; every state except STATE_WIFI_HAS_FOUND closes the
         * screen here, while that state keeps it open for showAlertDialog.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (mQRCodeProcessDialog != null)
                mQRCodeProcessDialog.dismiss();

            if (mState == STATE_DATA_READ_ERROR) {
                // 显示无效二维码并返回到首界面，不需要刷新
                showAlertMessage(R.string.qrcode_message_invalid);
                finish(mContext);

            } else if (mState == STATE_WIFI_NOT_FOUND) {
                // 显示二维码展示失败. 并返回到首界面，不需要刷新
                showAlertMessage(R.string.qrcode_message_fail);
                finish(mContext);

            } else if (mState == STATE_WIFI_HAS_CONNECT) {

                // 已连接，回到主界面
                sendDataToHomeActivity(false);
                finish(mContext);

            } else if (mState == STATE_WIFI_HAS_FOUND) {
                // 跳转切换WIFI界面
                showAlertDialog();
            }
        }

    }
}
