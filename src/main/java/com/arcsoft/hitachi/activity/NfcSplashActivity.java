/*
 * Finishes immediately on creation. It brings the app's task to the front through
 * MainApp.moveTaskToFront, or starts SplashActivity when that returns false.
 */
package com.arcsoft.hitachi.activity;

import android.content.Intent;
import android.os.Bundle;

import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.SplashActivity;

public class NfcSplashActivity extends AbsNfcActivity{
	private static final String TAG = "NfcActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish(true);
	}
	
	public void finish(boolean launcherAPP){
		if(launcherAPP && !MainApp.moveTaskToFront()){
			Intent intent = new Intent(NfcSplashActivity.this, SplashActivity.class);
			startActivity(intent);
		}
		finish();
	}

}
