package com.arcsoft.hitachi.activity;

import android.app.Activity;

import com.arcsoft.hitachi.activity.manager.nfc.NfcManager;

/**
 * Base of the app's screens: while one of them is in front, NFC tags are dispatched to
 * NfcActivity instead of other apps, as HomeActivity does for itself.
 */
public abstract class AbsNfcActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		NfcManager.getInstance().enableForegroundDispatch(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		NfcManager.getInstance().disableForegroundDispatch(this);
	}
}
