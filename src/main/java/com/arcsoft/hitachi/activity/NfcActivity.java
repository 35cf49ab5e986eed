/*
 * Handles an NFC intent, at creation and on each new intent, by passing it to NfcTunnelManager.
 * handleNfcMessage compares the current Wi-Fi SSID with the projector's. On the same network it
 * looks up the renderer by IP, selects it unless it is already the current one, then finishes and
 * brings the app forward. On another network it records the IP and shows a NfcConnectDialog that
 * can start a Wi-Fi connect task. finish(boolean) closes the activity and, when asked, brings the
 * app's task to the front or starts SplashActivity.
 */
package com.arcsoft.hitachi.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;

import com.arcsoft.dlna.DMRender;
import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.SplashActivity;
import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.activity.dialog.NfcConnectDialog;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.activity.manager.nfc.NfcManager;
import com.arcsoft.hitachi.activity.manager.nfc.ProjectorInfo;
import com.arcsoft.hitachi.activity.manager.nfc.tunnel.NfcTunnelManager;
import com.arcsoft.hitachi.liveviewer.R;

public class NfcActivity extends AbsNfcActivity{
	private static final String TAG = "NfcActivity";

	private NfcTunnelManager mNfcTunnelManager;
	private NfcConnectDialog mNfcConnectDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNfcTunnelManager = new NfcTunnelManager(this);
        // onNewIntent sends later intents through the same tunnel manager.
        mNfcTunnelManager.handleNfcIntent(this, getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		if(mNfcTunnelManager != null){
			mNfcTunnelManager.handleNfcIntent(this, intent);
		}
	}

	private void handleNfcIntent(final Intent intent) {
		
	    	
		LOG.d(TAG, "handleNfcIntent action = " + intent.getAction());
		Parcelable[] messages = intent
				.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (messages != null) {
			LOG.d(TAG, "handleNfcIntent NdefMessage length = " + messages.length);
			final int length = messages.length;
			for (int i = 0; i < length; i++) {
				ProjectorInfo info = NfcManager.getInstance().paserProjectorInfo((NdefMessage) messages[i]);
				if(info == null || !info.isVaildData()){
					MainApp.makeToast(R.string.message_nfc_parse_error);
                    finish(false);
                    return;
				}
				handleNfcMessage(info);
			}
		}else{
			MainApp.makeToast(R.string.message_nfc_parse_error);
		    finish(false);
		}
		
	}
	
	
	public void handleNfcMessage(ProjectorInfo info){
		LOG.d(TAG, "handleNfcMessage info.getSsid = " + info.getSsid() + 
				", ip " + info.getIpAddress() +
				", authType + " + (int) info.getAuthType());
		String ssid = SystemUtils.getWifiSSID();
		LOG.d(TAG, "handleNfcMessage getWifiSSID = " + ssid);
		// A null SSID counts as a different network and leads to the dialog.
		if(ssid != null && ssid.equals(info.getSsid())){
			DMRender render = RemotePlayManager.getInstance().getRenderByIP(info.getIpAddress());
    		if(render != null){
    			String nowRenderUUID = RemotePlayManager.getInstance().getDMRenderUUID();
    			// Matching UUIDs mean this renderer is already selected, so only a toast is shown.
    			if(nowRenderUUID != null && nowRenderUUID.equals(render.getUUID())){
    				MainApp.makeToast(R.string.message_projector_connected);
    			}else {
    				// The IP is recorded before RemotePlayManager is asked to update the selected
    				// renderer.
    				ConfigInit.setRecordDmrIp(info.getIpAddress());
    				RemotePlayManager.getInstance().updateSelectedRender();
    			}
    		}else{
    			MainApp.makeToast(R.string.message_projector_not_found);
    		}
    		
    		// Every same-network outcome, including renderer not found, finishes with the app
    		// brought forward.
    		finish(true);
		}else{
			// The IP is recorded before the user answers the dialog.
			ConfigInit.setRecordDmrIp(info.getIpAddress());
		    showAlertDialog(info);
		}
	}
	
	private void showAlertDialog(final ProjectorInfo info){
		if(info != null){
			// A dialog already showing has its listener cleared before dismissal, so its buttons
			// can no longer call finish.
			if(mNfcConnectDialog != null && mNfcConnectDialog.isShowing()){
				mNfcConnectDialog.setSelectListener(null);
				mNfcConnectDialog.dismiss();
			}
			String message = getResources().getString(R.string.message_nfc_connect_alert, info.getSsid());
			mNfcConnectDialog = new NfcConnectDialog(NfcActivity.this,message);
			mNfcConnectDialog.setSelectListener(new NfcConnectDialog.SelectListener() {
				
				@Override
				public void onSelectOK(Dialog dialog) {
					//connect wifi
					NfcManager.getInstance().startWifiConnectAsyncTask(info.getSsid(), 
							info.getPassword(), info.getAuthType(), info.getIpAddress());
					
					finish(true);
				}
				
				@Override
				public void onSelectCancel(Dialog dialog) {
					
					finish(false);
				}
			});
			
			mNfcConnectDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					// Back is consumed on both key down and key up, but finish(false) runs only on
					// ACTION_UP, so one press closes the activity once.
					if(keyCode == KeyEvent.KEYCODE_BACK){
						
						if(event.getAction() == KeyEvent.ACTION_UP){
							
							 finish(false);
						}
						
						return true;
						
					}
					
					return false;
				}
			});
			
			mNfcConnectDialog.show();
		}
	}
	
	public void finish(boolean launcherAPP){
		// moveTaskToFront is only called when launcherAPP is true; if it returns false,
		// SplashActivity is started instead.
		if(launcherAPP && !MainApp.moveTaskToFront()){
			Intent intent = new Intent(NfcActivity.this, SplashActivity.class);
		    startActivity(intent);
		}
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the listener first stops the dialog calling finish while the activity is being
		// destroyed.
		if(mNfcConnectDialog != null){
			mNfcConnectDialog.setSelectListener(null);
			mNfcConnectDialog.dismiss();
			mNfcConnectDialog = null;
		}
		super.onDestroy();
	}

}
