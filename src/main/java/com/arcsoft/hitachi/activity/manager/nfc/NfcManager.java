/*
 * Keeps one shared instance, created by init(context) and returned by getInstance(), and wires NFC
 * input to Wi-Fi setup. While an activity is in the foreground, enableForegroundDispatch routes
 * NDEF and NfcB tech intents to NfcActivity, and paserProjectorInfo passes an NDEF message to
 * HandoverManager.parse. broadProjectorInfo sends the parsed Wi-Fi settings as a broadcast limited
 * to this app's package, the action that registerReceiver listens for. startWifiConnectAsyncTask
 * maps an authentication code to a cipher type on a background thread and asks WifiConnect to join
 * the network. The adapter and dispatch settings are static fields shared by every caller.
 */
package com.arcsoft.hitachi.activity.manager.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcB;
import android.os.AsyncTask;

import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.activity.NfcActivity;
import com.arcsoft.hitachi.activity.dialog.NfcConnectDialog;

/**
 * NfcManager :  manager nfc module ,  parser messages which coming from android beam.
 * 
 *
 */
public class NfcManager {
    
    private static final String TAG = "NfcManager";
    

    // The singleton instance.
    private static NfcManager mInstance = null;
    private static NfcAdapter mAdapter;
    private static PendingIntent mPendingIntent;
    private static IntentFilter[] mFilters;
    private static String[][] mTechLists;
    
    private NfcReceiver mNfcReceiver;
    private NfcConnectDialog mNfcConnectDialog ;
    
    private Context mContext;
    
    /**
     * Returns null until init has run, so init must be called before any caller uses the manager.
     */
    public static NfcManager getInstance() {
        return mInstance;
    }
    
    /**
     * Only the first call creates the instance; later calls are ignored, so the first context
     * stays in use for broadcasts, unregistering and Wi-Fi connects.
     */
    public static void init( Context context )  {
        if ( mInstance == null ) {
            mInstance = new NfcManager(context);
        }
    }
    
    // Disable default constructor
    private NfcManager(Context context) {
        mContext = context ;
        // getDefaultAdapter returns null on devices without NFC; the dispatch methods check
        // mAdapter for null and then do nothing.
        mAdapter = NfcAdapter.getDefaultAdapter(context); 
    }
    
    public void  enableForegroundDispatch( Activity activity ) {
        if ( mAdapter != null ) {
            // FLAG_ACTIVITY_SINGLE_TOP delivers a tag found while NfcActivity is already on top to
            // that instance's onNewIntent instead of starting a new one.
            mPendingIntent =  PendingIntent.getActivity(
                    activity,0, 
                    new Intent( activity , NfcActivity.class).addFlags(
                            Intent.FLAG_ACTIVITY_SINGLE_TOP), 
                    0);
            
            IntentFilter ndef = new IntentFilter( NfcAdapter.ACTION_NDEF_DISCOVERED );
            IntentFilter techDetected = new IntentFilter( NfcAdapter.ACTION_TECH_DISCOVERED );
            
            // For ACTION_TECH_DISCOVERED, only tags that support the NfcB technology match this
            // list.
            mTechLists = new String[][] { new String[] { 
                    NfcB.class.getName() } }; // Skip unknown cards
            
            mFilters = new IntentFilter[] { ndef, techDetected };
            
            // Android requires this call while the activity is resumed, paired with
            // disableForegroundDispatch before it pauses.
            mAdapter.enableForegroundDispatch( 
                activity, 
                mPendingIntent, 
                mFilters, 
                mTechLists );    
        }

    }
    
    public void disableForegroundDispatch(Activity activity) {
        if ( mAdapter != null ) 
            mAdapter.disableForegroundDispatch(activity);
    } 
    
    public void registerReceiver( Context context )
    {
        // The null check keeps repeated calls from registering a second receiver.
        if ( mNfcReceiver == null ) {
            mNfcReceiver = new NfcReceiver() ;
            
            IntentFilter intentFilter = new IntentFilter( INTENT_ACTION_NFC_WIFI_MESSAGE );
            // unregisterReceiver goes through mContext, so the context passed here should be the
            // one given to init.
            context.registerReceiver(mNfcReceiver, intentFilter);
        }
    }

    public void unregisterReceiver(){
        if ( mNfcReceiver != null ) {
            mContext.unregisterReceiver(mNfcReceiver);
        }
    }

    public ProjectorInfo paserProjectorInfo( NdefMessage ndefMessage ) {
        return HandoverManager.parse( ndefMessage ) ;   
    }
    
    public static final String INTENT_ACTION_NFC_WIFI_MESSAGE = "com.android.intent.ACTION_NFC_WIFI_MESSAGE";
    public static final String EXTAR_WIFI_SSID      = "WIFI_SSID";
    public static final String EXTAR_WIFI_PASSWORD  = "WIFI_PASSWORD" ;
    public static final String EXTAR_WIFI_CIPHER_TYPE = "WIFI_CIPHER_TYPE" ;
    public static final String EXTAR_PROJECTOR_NAME =  "PROJECTOR_NAME" ;
    public static final String EXTAR_PROJECTOR_IP   =  "EXTAR_PROJECTOR_IP" ;

    /**
     * A null info sends nothing. The cipher extra is put as a short, the type that getShortExtra
     * in NfcReceiver expects.
     */
    public void broadProjectorInfo( ProjectorInfo projectorInfo ){
        if ( projectorInfo != null ) {
            Intent intent = new Intent(INTENT_ACTION_NFC_WIFI_MESSAGE);
            intent.putExtra(EXTAR_WIFI_SSID, projectorInfo.getSsid() );
            intent.putExtra(EXTAR_WIFI_PASSWORD, projectorInfo.getPassword());
            intent.putExtra(EXTAR_WIFI_CIPHER_TYPE, projectorInfo.getAuthType());
            intent.putExtra(EXTAR_PROJECTOR_IP, projectorInfo.getIpAddress());
            // setPackage limits delivery to receivers inside this app's own package.
            intent.setPackage(mContext.getPackageName());
            
            mContext.sendBroadcast(intent) ;
        }
        
    }

    public void startWifiConnectAsyncTask(String ssid,String password,int authType,String ipAddress){
        
        LOG.d(TAG,"handleNfcMessage ssid = "+ssid + ", authType + "+authType);
        // The connection work runs in doInBackground, off the main thread; the task's result is
        // not used.
        new WifiConnectAsyncTask( mContext, ssid, password,authType).execute("");
        
    }

    private class NfcReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            
            String action = intent.getAction() ;
            if ( action.equals( INTENT_ACTION_NFC_WIFI_MESSAGE) ) {
                
                String ssid =        intent.getStringExtra( EXTAR_WIFI_SSID );
                String password =    intent.getStringExtra( EXTAR_WIFI_PASSWORD )  ;
                // A short extra must be read as a short; if the extra is missing the default 0
                // comes back, which matches no AUTHENTICATE_TYPE code.
                short  authType =   intent.getShortExtra( EXTAR_WIFI_CIPHER_TYPE, (short)0 );
                String ipAddress =  intent.getStringExtra( EXTAR_PROJECTOR_IP );
            }
        }
    }
    

    private class WifiConnectAsyncTask extends AsyncTask<String, String, String> {
        private String ssid;
        private String password;
        private int authType;
        private Context context;
    
        public WifiConnectAsyncTask(Context cxt,String ssid, String password, int authType) {
            context = cxt;
            this.ssid = ssid;
            this.password = password;
            this.authType = authType;
        }
    
        @Override
        protected String doInBackground(String... params) {
            
            // Starts as invalid, so any code not matched below, including
            // AUTHENTICATE_TYPE_SHARED, skips the connect step.
            WifiConnect.WifiCipherType type = WifiConnect.WifiCipherType.WIFICIPHER_INVALID;
            switch (authType) {
            case ProjectorInfo.AUTHENTICATE_TYPE_OPEN:
                type = WifiConnect.WifiCipherType.WIFICIPHER_OPEN;
                break;
            case ProjectorInfo.AUTHENTICATE_TYPE_SHARED:
                break;
            // All WPA personal and 802.1X codes share one cipher type; for example authType 32 or
            // 8 gives WIFICIPHER_WPA2_PSK, while 4 stays invalid.
            case ProjectorInfo.AUTHENTICATE_TYPE_WPA_PSK:
            case ProjectorInfo.AUTHENTICATE_TYPE_WPA1X:
            case ProjectorInfo.AUTHENTICATE_TYPE_WPA21X:
            case ProjectorInfo.AUTHENTICATE_TYPE_WPA2PSK:
                type = WifiConnect.WifiCipherType.WIFICIPHER_WPA2_PSK;
                break;
            default:
                break;
            }
    
            if (type != WifiConnect.WifiCipherType.WIFICIPHER_INVALID) {
                WifiConnect wifiConnect = new WifiConnect(context);
                wifiConnect.connect(ssid, password, type);
            }
            
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }

}
