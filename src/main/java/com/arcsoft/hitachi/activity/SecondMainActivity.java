/*
 * Hosts a second-level content screen and hands its work to MainControlContentSecond. initUI reads
 * DISPLAY_MODE and an optional folder name from the intent, builds the controller over the title
 * and main containers, and shows that mode. A missing mode (-1) finishes the activity and leaves
 * no controller, so every lifecycle forward checks for null. Save, restore, resume, configuration
 * and back events are passed to the controller, and onDestroy releases it.
 */
package com.arcsoft.hitachi.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.activity.content.view.MyRelativeLayout;
import com.arcsoft.hitachi.activity.logic.MainControlContentSecond;
import com.arcsoft.hrme.R;

/**
 * Second level content interface for display
 */
public class SecondMainActivity extends AbsNfcActivity {
    public static final String EXTRA_FOLDER_NAME = "folder_name";

    private MainControlContentSecond mContentControl;
    private MyRelativeLayout mMyRelativeLayout;
    /**
     * Defaults to 0, but initUI overwrites it with DISPLAY_MODE, which is -1 when the extra is
     * absent.
     */
    public int mDisplayMode = 0;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.main);
        initUI( getIntent() );

        // When SystemUtils.isHuaWeiD2() is true, size and configuration changes reported by the
        // container both push the current Configuration to the controller, in addition to the
        // activity's own onConfigurationChanged.
        if (SystemUtils.isHuaWeiD2()) {
            mMyRelativeLayout = (MyRelativeLayout) findViewById(com.arcsoft.hitachi.liveviewer.R.id.main_container);
            mMyRelativeLayout.setLayoutChangeListener(new MyRelativeLayout.LayoutChangeListener() {

                @Override
                public void onSizeChange() {
                    if (mContentControl != null) {
                        mContentControl.onConfigurationChanged(getResources().getConfiguration());
                    }
                }

                @Override
                public void onConfigChange() {
                    if (mContentControl != null) {
                        mContentControl.onConfigurationChanged(getResources().getConfiguration());
                    }
                }
            });
        }
    }
    /**
     * Initialize interface
     */
    private void initUI(Intent intent) {
        mDisplayMode = intent.getIntExtra("DISPLAY_MODE", -1);
        String foldername = intent.getStringExtra(EXTRA_FOLDER_NAME);
        if (mDisplayMode == -1) {
            finish();
        } else {
            mContentControl = new MainControlContentSecond(this, (ViewGroup) findViewById(com.arcsoft.hitachi.liveviewer.R.id.main_title_container),
                    (ViewGroup) findViewById(com.arcsoft.hitachi.liveviewer.R.id.main_container));
            mContentControl.show(mDisplayMode, foldername);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mContentControl != null) {
            mContentControl.onSaveInstanceState(outState);
        }
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mContentControl != null) {
            mContentControl.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mContentControl != null) {
            mContentControl.onResume();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mContentControl != null) {
            mContentControl.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        boolean ret = false;
        if (mContentControl != null) {
            // backToFolderList returns true when the controller handled the key itself; only
            // otherwise does the default back behaviour close the activity.
            ret = mContentControl.backToFolderList();
        }
        if (!ret) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy and set to null, so any later call skips it.
        if (mContentControl != null) {
            mContentControl.release();
            mContentControl = null;
        }
        super.onDestroy();
    }
	
}
