/*
 * Shows a content screen in the display mode given by the "DISPLAY_MODE" intent extra, handing the
 * UI and every lifecycle event to a MainControlContent. The activity finishes at once when the
 * extra is missing. When SystemUtils.isHuaWeiD2 is true, a listener on main_container re-sends the
 * current configuration to the content on each size or configuration change. Back first asks the
 * content to return to its folder list.
 */
package com.arcsoft.hitachi.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.activity.content.view.MyRelativeLayout;
import com.arcsoft.hitachi.activity.logic.MainControlContent;
import com.arcsoft.hrme.R;

public class MainActivity extends AbsNfcActivity{

	private MainControlContent mContentControl;
	public int mDisplayMode = 0;
	private MyRelativeLayout mMyRelativeLayout;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        initUI(getIntent());
        if(SystemUtils.isHuaWeiD2()){
	        mMyRelativeLayout = (MyRelativeLayout)findViewById(com.arcsoft.hitachi.liveviewer.R.id.main_container);
	        mMyRelativeLayout.setLayoutChangeListener(new MyRelativeLayout.LayoutChangeListener() {
				
				@Override
				public void onSizeChange() {
				   if(mContentControl != null){
					   mContentControl.onConfigurationChanged(getResources().getConfiguration());
				   }
				}

				@Override
				public void onConfigChange() {
					if(mContentControl != null){
						mContentControl.onConfigurationChanged(getResources().getConfiguration());
					}
				}
			});
        }
    }
	
	private void initUI(Intent intent){
		// -1 marks a missing extra. Any other value builds the content over the title and main
		// containers, shows that mode, and saves it through ConfigInit.
		mDisplayMode = intent.getIntExtra("DISPLAY_MODE", -1);
		if(mDisplayMode == -1){
			finish();
		}else{
			mContentControl = new MainControlContent(this, (ViewGroup)findViewById(com.arcsoft.hitachi.liveviewer.R.id.main_title_container), (ViewGroup)findViewById(com.arcsoft.hitachi.liveviewer.R.id.main_container));
			mContentControl.show(mDisplayMode);
			ConfigInit.saveDisplayMode(mDisplayMode);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// mContentControl stays null when initUI finished early, so every forwarded call is
		// guarded.
		if(mContentControl != null){
			mContentControl.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mContentControl != null){
			mContentControl.onPause();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(mContentControl != null){
			mContentControl.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onBackPressed() {
		boolean ret = false;
		if(mContentControl != null){
			// true means the content handled back itself; otherwise the default back behaviour
			// closes the activity.
			ret = mContentControl.backToFolderList();
		}
		if(!ret){
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if(mContentControl != null){
			// The content is released before the activity's own teardown, then dropped.
			mContentControl.release();
			mContentControl = null;
		}
		super.onDestroy();
	}
    
}
