/*
 * Reads projector network settings from an IsoDep NFC tag and moves the phone onto that
 * projector's Wi-Fi. handleNfcIntent checks the tag, shows a spinner that the back key cannot
 * dismiss, and starts NFCAsyncTask. That task reads the tag and checks the current Wi-Fi state off
 * the UI thread. Its onPostExecute then either shows a toast and finishes the hosting Activity, or
 * opens a confirmation dialog whose OK button runs WiFiConnectAsyncTask. While mNFCAsyncTask or
 * mNfcConnectDialog is set, new tags are ignored. The Context given to the constructor must be an
 * Activity, because finish casts it.
 */
package com.arcsoft.hitachi.activity.manager.nfc.tunnel;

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
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.dialog.NfcConnectDialog;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.liveviewer.R;

import java.util.List;

public class NfcTunnelManager {
    private final static String TAG = "NfcTunnelManager";

    static {
    	// Runs util.initKey() once, when the class is loaded, before any instance handles a tag.
    	util.initKey();
    }

    private Context mContext;

    private Dialog mNfcProcessDialog;
    private NfcConnectDialog mNfcConnectDialog;

    private NFCAsyncTask mNFCAsyncTask;

    public static final int CONNECTION_MODE_SOFT_SAP = 0x01;
    public static final int CONNECTION_MODE_STA_1 = 0x02;
    public static final int CONNECTION_MODE_STA_2 = 0x03;

    /**
     * Outcome of handleReadConnect. doInBackground turns the two single-mode successes into
     * connect data and turns READ_FAILED into the read-error state.
     */
    public enum RESULT {
        READ_FAILED, READ_SINGLE_SAP_SUCCESS, READ_SINGLE_STA_SUCCESS, READ_SAP_STA_SUCCESS
    }

    public NfcTunnelManager(Context context) {
        this.mContext = context;
    }

    public void handleNfcIntent(Context context, Intent intent) {

        // An intent without a tag finishes the Activity and shows the invalid-tag toast.
        if (!intent.hasExtra(NfcAdapter.EXTRA_TAG)) {
            Log.e(TAG, "No EXTRA_TAG!");
            finish(mContext);
            //show the invalid tag message
            showAlertMessage(R.string.nfc_message_invalid);
            return;
        }

        final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // A tag with no IsoDep support is dropped silently, and the Activity stays open, unlike
        // the missing-extra case above.
        if (!checkTag(tag)) {
            return;
        }

        // Busy guard: a tag arriving while a read is running or the connect dialog is open is
        // ignored.
        if(mNFCAsyncTask != null || mNfcConnectDialog != null) {
            return;
        }

        // The spinner is built once and reused by both tasks. The key listener swallows the back
        // key so the spinner cannot be dismissed while a task runs.
        if(mNfcProcessDialog == null) {
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            mNfcProcessDialog = new Dialog(context, R.style.dialog_transparent);
            mNfcProcessDialog.setContentView(progressBar);
            mNfcProcessDialog.setCanceledOnTouchOutside(false);
            mNfcProcessDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }

        mNfcProcessDialog.show();
        // The string passed to execute is ignored by doInBackground.
        mNFCAsyncTask = new NFCAsyncTask(tag);
        mNFCAsyncTask.execute("");
    }

    /**
     * Returns true only when IsoDep.get gives a non-null handle for the tag.
     */
    private boolean checkTag(Tag tag) {
        IsoDep nfcB = IsoDep.get(tag);
        boolean ret = true;
        if (nfcB == null) {
            ret = false;
            Log.e(TAG, "TAG is not IsoDep tag!");
        } else {
            Log.d(TAG, "TAG is IsoDep tag!");
        }
        return ret;
    }

    private void showAlertMessage(int resID) {
        MainApp.makeToast(resID);
    }

    /**
     * Clears the dialog guard and then finishes the Activity. This throws ClassCastException if
     * the context is not an Activity.
     */
    private void finish(Context context) {
        mNfcConnectDialog = null;
        ((Activity)context).finish();
    }

    /**
     * Asks the user to switch Wi-Fi. OK shows the spinner again and runs WiFiConnectAsyncTask with
     * the same data and IP. Cancel or back finishes the Activity. The key listener returns false,
     * so back still reaches the dialog's own handling.
     */
    private void showAlertDialog(final ConnectDataReadWrite.ConnectData connectData, final String projectorIp) {
        mNfcConnectDialog = new NfcConnectDialog(mContext,
                mContext.getResources().getString(R.string.nfc_message_change_wifi));
        mNfcConnectDialog.setCanceledOnTouchOutside(false);
        mNfcConnectDialog.setSelectListener(new NfcConnectDialog.SelectListener() {
            @Override
            public void onSelectOK(Dialog dialog) {
                dialog.dismiss();
                if (mNfcProcessDialog != null) {
                    mNfcProcessDialog.show();
                }
                WiFiConnectAsyncTask wiFiConnectAsyncTask = new WiFiConnectAsyncTask(connectData, projectorIp);
                wiFiConnectAsyncTask.execute("");
            }

            @Override
            public void onSelectCancel(Dialog dialog) {
                dialog.dismiss();
                finish(mContext);
            }
        });
        mNfcConnectDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish(mContext);
                }
                return false;
            }
        });
        mNfcConnectDialog.show();
    }

    /**
     * Joins the projector's network in the background and always finishes the Activity when done,
     * after a success or failure toast.
     */
    private class WiFiConnectAsyncTask extends AsyncTask<String, String, String> {

        private ConnectDataReadWrite.ConnectData mConnectData;

        private boolean mConnectSuccess = false;

        private String mProjectorIp;

        public WiFiConnectAsyncTask(final ConnectDataReadWrite.ConnectData connectData, final String projectorIp) {
            this.mConnectData = connectData;
            mProjectorIp = projectorIp;
        }

        @Override
        protected String doInBackground(String... params) {
            // The outcome reaches onPostExecute through mConnectSuccess rather than the return
            // value. On success the projector IP is recorded while still on the background thread.
            boolean bWifiConnect = doWifiConnect(mConnectData);
            if (bWifiConnect) {
                mConnectSuccess = true;
                ConfigInit.setRecordDmrIp(mProjectorIp);
            } else {
                mConnectSuccess = false;
            }
            return null;
        }

        /**
         * Turns Wi-Fi on if needed, then makes up to 25 connect attempts. Each attempt is followed
         * by a check of the scan results and the connection state. Returns true only once the
         * connected SSID matches the target.
         */
        private boolean doWifiConnect(final ConnectDataReadWrite.ConnectData connectData) {

            //Connect to wifi
            if (connectData != null) {
                // Null connect data skips all of this and returns false.
                final WifiManager wifiManager = (WifiManager) MainApp.getContext().getSystemService(Context.WIFI_SERVICE);
                if(!wifiManager.isWifiEnabled())
                {
                    wifiManager.setWifiEnabled(true);
                }
                // The wait sleeps before each check, so it gives up after 11 sleeps of 500 ms,
                // about 5.5 s.
                int i = 10;
                while(!wifiManager.isWifiEnabled())
                {
                    SystemClock.sleep(500);
                    if(i==0)
                    {
                        LOG.e(TAG, "Can't enable Wi-Fi");
                        return false;
                    }
                    i--;
                }
                for(int ntimes = 0;ntimes != 25; ntimes++) {
                    // The encryption type is passed as a decimal string. The IP, port and other
                    // trailing arguments are fixed values.
                    WiFiUtils.connectWifi(wifiManager, connectData.ssid,
                            Integer.toString(connectData.encryptionType), connectData.key, "0.0.0.0", 0, "", "");
                    // Give the connection attempt some time
                    SystemClock.sleep(1000);

                    final ConnectivityManager connM = (ConnectivityManager) MainApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    final List<ScanResult> sRet = wifiManager.getScanResults();
                    Log.e(TAG, "ssid is " + connectData.ssid);
                    if (sRet != null)
                    {
                        for (final ScanResult s : sRet)
                        {
                            Log.e(TAG, "ScanResult ssid is " + s.SSID+", "+s.frequency+", "+s.level);
                            // Once the target SSID shows in a scan, the connection is polled every
                            // 500 ms. After 60 polls (about 30 s) with no Wi-Fi connection, the
                            // method returns false.
                            if (s.SSID.equals(connectData.ssid))
                            {
                                int i1 = 0;
                                while(true)
                                {
                                    if(!connM.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
                                    {
                                        SystemClock.sleep(500);
                                        i1++;
                                        if(i1 == 60)
                                        {
                                            return false;
                                        }
                                    } else
                                    {
                                        final WifiInfo info = wifiManager.getConnectionInfo();
                                        Log.d(TAG, "ScanResult getConnectionInfo "+ info.getSSID());
                                        // getSSID returns the name in quotes, so the quotes are
                                        // stripped before comparing. If Wi-Fi is connected to a
                                        // different SSID, the loop breaks and the next attempt
                                        // begins.
                                        if (info != null && info.getSSID() != null &&
                                                info.getSSID().replace("\"", "").equals(connectData.ssid))
                                        {
                                            return true;
                                        } else
                                        {
                                            break;
                                        }
                                    }
                                }
                                // Later scan results are skipped once the target SSID has been
                                // handled, and the outer loop starts the next attempt.
                                break;
                            }
                        }
                    }
                }

            }

            // Reached after 25 attempts without a confirmed match.
            return false;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(mNfcProcessDialog != null) {
                mNfcProcessDialog.dismiss();
            }
            if(mConnectSuccess) {
                //show the wifi connect success message
                showAlertMessage(R.string.nfc_message_success);
            } else {
                //show the wifi connect fail message
                showAlertMessage(R.string.nfc_message_fail);
            }
            finish(mContext);
        }
    }

    /**
     * Reads the tag and decides whether the phone is already on the projector's network, can reach
     * it, or has failed. onPostExecute acts on that decision.
     */
    private class NFCAsyncTask extends AsyncTask<String, String, String> {

        /**
         * State codes for mState. mState starts at STATE_WIFI_NOT_FOUND.
         */
        private int STATE_DATA_READ_ERROR = -1;
        private int STATE_WIFI_NOT_FOUND = 0;
        private int STATE_WIFI_HAS_FOUND = 1;
        private int STATE_WIFI_HAS_CONNECT = 2;

        private int mState = STATE_WIFI_NOT_FOUND;
        private Tag mTag;
        private ConnectDataReadWrite.ConnectData mConnectData;
        private String mProjectorIp;
        private NfcTunnelCommunication mNfcTunnelHelper;

        public NFCAsyncTask(Tag tag) {
            this.mTag = tag;
        }

        @Override
        protected String doInBackground(String... params) {
            // Single-SAP reads use the SAP connect data and single-STA reads use the STA data.
            // Both take the projector IP from the network data's curIpAddress through
            // util.changeToIp.
            RESULT result = handleReadConnect(mTag);
            if (result == RESULT.READ_SINGLE_SAP_SUCCESS) {
                mConnectData = mNfcTunnelHelper.getSAPConnectData();
                mProjectorIp = util.changeToIp(mNfcTunnelHelper.getNetworkData().curIpAddress);
                mState = getConnectAPState(mConnectData, mProjectorIp);
            } else if(result == RESULT.READ_SINGLE_STA_SUCCESS) {
                mConnectData = mNfcTunnelHelper.getSTAConnectData();
                mProjectorIp = util.changeToIp(mNfcTunnelHelper.getNetworkData().curIpAddress);
                mState = getConnectAPState(mConnectData, mProjectorIp);
            } else if(result == RESULT.READ_FAILED) {
                mState = STATE_DATA_READ_ERROR;
            }

            return null;
        }

        /**
         * Each step needs a return code of 0x63. First readJudeData(1), then version 1 with
         * readNetworkData. Mode 0 then reads connect data 1 and mode 1 reads connect data 2. Any
         * other mode or failed step leaves READ_FAILED. The helper stays in mNfcTunnelHelper
         * because doInBackground reads the parsed data from it afterwards.
         */
        private RESULT handleReadConnect(Tag tag) {
            RESULT result = RESULT.READ_FAILED;
            mNfcTunnelHelper = new NfcTunnelCommunication(tag);
            //读tag 支持图，确保当前的NFC标签文件是管理NFC文件
            int retCode = mNfcTunnelHelper.readJudeData(1);
            if (retCode != 0x63) {
                return result;
            }
            //读取NETWORK_FILE,确认投影机是单独模式还是共存模式
            LOG.d(TAG, "readNetworkData getVersion = "+mNfcTunnelHelper.getVersion());
            if(mNfcTunnelHelper.getVersion() == 1 && mNfcTunnelHelper.readNetworkData() == 0x63) {
                ConnectDataReadWrite.NetworkData data = mNfcTunnelHelper.getNetworkData();
                LOG.d(TAG, "readNetworkData data mode = "+data.mode);
                if(data.mode == 0) {
                    if(mNfcTunnelHelper.readConnectData(1) == 0x63) {
                        result = RESULT.READ_SINGLE_SAP_SUCCESS;

                    }
                } else if(data.mode == 1) {
                    if(mNfcTunnelHelper.readConnectData(2) == 0x63) {
                        result = RESULT.READ_SINGLE_STA_SUCCESS;

                    }
                }
            }
            return result;
        }

        /**
         * With Wi-Fi off, returns STATE_WIFI_HAS_FOUND so the user is prompted, and
         * WiFiConnectAsyncTask then turns Wi-Fi on. Otherwise up to 10 scans, 500 ms apart, are
         * checked for the target SSID.
         */
        private int getConnectAPState(final ConnectDataReadWrite.ConnectData connectData, String projectorIp) {
            final WifiManager wifiManager = (WifiManager) MainApp.getContext().getSystemService(Context.WIFI_SERVICE);
            if(wifiManager.isWifiEnabled())
            {
                int i = 10;
                while(!wifiManager.isWifiEnabled())
                {
                    SystemClock.sleep(500);
                    if(i==0)
                    {
                        LOG.e(TAG, "Can't enable Wi-Fi");
                        return STATE_WIFI_NOT_FOUND;
                    }
                    i--;
                }
                // The counter only drops at the bottom of the loop, so at most 10 passes run
                // before STATE_WIFI_NOT_FOUND.
                for(i = 10;i != 0;)
                {
                    final WifiConfiguration config = WiFiUtils.getWifiConfiguration(MainApp.getContext());
                    final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    LOG.d(TAG, "getConnectAPState  config = "+config);
                    LOG.d(TAG, "getConnectAPState  data.ssid = "+connectData.ssid);
                    LOG.d(TAG, "getConnectAPState  connectionInfo.getIpAddress() = "+
                            util.intToIp(
                                    connectionInfo.getIpAddress()
                            ));
                    LOG.d(TAG, "getConnectAPState  netWorkData.curIpAddress = "+projectorIp);
                    final List<ScanResult> sRet = wifiManager.getScanResults();
                    if (sRet != null)
                    {
                        for (final ScanResult s : sRet)
                        {
                            // The first scan result naming the target SSID decides the state.
                            if (s.SSID.equals(connectData.ssid))
                            {

                                // HAS_CONNECT needs three things: the configuration from WiFiUtils
                                // matches the SSID without quotes, connection info is present, and
                                // the projector IP starts with the prefix util.intToIpSub builds
                                // from the phone's IP. Otherwise the network only counts as found.
                                if (config != null && config.SSID.replace("\"", "").equals(connectData.ssid) &&
                                        connectionInfo != null &&
                                        projectorIp.startsWith(util.intToIpSub(connectionInfo.getIpAddress())))
                                {
                                    return STATE_WIFI_HAS_CONNECT;
                                } else
                                {
                                    return STATE_WIFI_HAS_FOUND;
                                }
                            }
                        }
                    }
                    --i;
                    SystemClock.sleep(500);
                }

            } else
            {
                return STATE_WIFI_HAS_FOUND;
            }
            return STATE_WIFI_NOT_FOUND;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(mNfcProcessDialog != null) {
                mNfcProcessDialog.dismiss();
            }
            if (mState == STATE_DATA_READ_ERROR) {
                //show invalid tag message
                showAlertMessage(R.string.nfc_message_invalid);
                finish(mContext);
            } else if (mState == STATE_WIFI_NOT_FOUND) {
                //show wifi not found message
                showAlertMessage(R.string.nfc_message_fail);
                finish(mContext);
            } else if (mState == STATE_WIFI_HAS_CONNECT) {
                //show the message the wifi has connected
                showAlertMessage(R.string.nfc_message_connected);
                ConfigInit.setRecordDmrIp(mProjectorIp);
                RemotePlayManager.getInstance().updateSelectedRender();
                finish(mContext);
            } else if (mState == STATE_WIFI_HAS_FOUND) {
                //show wifi has found message and ask user if they want to connect
                showAlertDialog(mConnectData, mProjectorIp);
            }
        }
    }
}
