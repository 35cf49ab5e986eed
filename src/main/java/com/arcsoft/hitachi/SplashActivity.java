/*
 * Entry activity that clears the stored renderer UUID and last web page, sets the projection mode
 * back to DLNA, opens HomeActivity and finishes itself. MainApp.moveTaskToFront finds tasks by
 * this class name.
 */
package com.arcsoft.hitachi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.arcsoft.hitachi.activity.HomeActivity;

public class SplashActivity extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConfigInit.setRecordDmrUuid("");
		ConfigInit.recordWebLastPage("");
		ConfigInit.setProjectionMode(ConfigInit.PROJECTION_MODE_DLNA);
		Intent intent = new Intent(this, HomeActivity.class);
		// CLEAR_TOP closes any activities stacked above an existing HomeActivity in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);        
		this.finish();
	}
}
