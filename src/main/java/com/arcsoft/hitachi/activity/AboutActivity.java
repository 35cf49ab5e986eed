/*
 * Shows an about screen with the app icon, the home title string as the app name, and the
 * installed version, using a tablet or phone layout picked by SystemUtils.isTablet. onCreate binds
 * the views and makes the back image finish the activity, then init fills the views in.
 */
package com.arcsoft.hitachi.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.liveviewer.R;

/**
 * 关于界面 (about)
 */
public class AboutActivity extends AbsNfcActivity {

	private ImageView mLogoImage;
	private TextView mNameInfo;
	private TextView mVersionInfo;
	private TextView mLegalInfo;
	private ImageView mBtnBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (SystemUtils.isTablet(this))
			setContentView(R.layout.tablet_about);
		else
			setContentView(R.layout.about);
		mLogoImage = (ImageView) findViewById(R.id.about_app_icon);
		mNameInfo = (TextView) findViewById(R.id.about_app_name);
		mVersionInfo = (TextView) findViewById(R.id.about_app_version);
		mBtnBack = (ImageView) findViewById(R.id.about_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AboutActivity.this.finish();

			}
		});
		init();
	}

	
	/**
	 * Looks up this package's own PackageInfo with flags 0. If the lookup fails, info stays null,
	 * so icon and name are still set but the version text is left as the layout had it. Each view
	 * is null-checked because findViewById returns null when the chosen layout lacks that id.
	 */
	private void init() {

		PackageInfo info = null;

		try {
			info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		if (mLogoImage != null)
			mLogoImage.setImageResource(R.drawable.about_app_icon);
		if (mNameInfo != null)
			mNameInfo.setText(getString(R.string.home_title));

		// A versionName of "1.2" is shown as "v1.2".
		if (mVersionInfo != null && info != null)
			mVersionInfo.setText("v" + info.versionName);

	}
}
