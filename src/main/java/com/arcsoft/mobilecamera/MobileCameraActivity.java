package com.arcsoft.mobilecamera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.arcsoft.mobilecamera.define.AppGlobalDef;
import com.arcsoft.mobilecamera.define.MSize;
import com.arcsoft.mobilecamera.manager.Manager;
import com.arcsoft.mobilecamera.ui.UIGlobalDef;

/**
 * Full-screen portrait camera screen that pushes the live picture to the projectors. Started from
 * the home screen with extras "prj_ip" (ArrayList of projector IPs), "uuid" (this controller's
 * UUID) and "screen_index" (int); all the work is done by the Manager view it hosts.
 */
public class MobileCameraActivity extends Activity {
	public static final String EXTRA_PRJ_IP = "prj_ip";
	public static final String EXTRA_UUID = "uuid";
	public static final String EXTRA_SCREEN_INDEX = "screen_index";

	private Manager mManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Manager sizes the preview against SCREEN_SIZE (portrait: width is the short side) and
		// scales its bars from a 1080-pixel-wide design.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
		AppGlobalDef.SCREEN_SIZE = new MSize(shortSide, longSide);
		UIGlobalDef.APP_SCREEN_SIZE.setSize(shortSide, longSide);
		UIGlobalDef.APP_MAIN_UI_SCALE = shortSide / 1080f;

		Intent intent = getIntent();
		mManager = new Manager(this, this);
		mManager.setConfig(intent.getStringArrayListExtra(EXTRA_PRJ_IP),
				intent.getStringExtra(EXTRA_UUID), intent.getIntExtra(EXTRA_SCREEN_INDEX, 0));
		mManager.onCreate();
		setContentView(mManager);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mManager.onResume();
	}

	@Override
	protected void onPause() {
		mManager.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mManager.onDestroy();
		super.onDestroy();
	}

	/**
	 * The first back while pushing stops the push and stays; otherwise back closes the screen.
	 */
	@Override
	public void onBackPressed() {
		if (!mManager.keyBack()) {
			super.onBackPressed();
		}
	}
}
