/*
 * Hosts the playback screen: onCreate reads the DISPLAY_MODE, MEIDA_TEXT and PUSH_MODE extras,
 * records the mode in PlayStatusHelper and hands the title and play containers to a
 * PlayControlContent. That control then receives the configuration, resume, stop, key and back
 * events, and the finish call, that reach the activity. A missing mode or media path finishes the
 * activity before any content control is built, so each forwarding method checks mContentControl
 * for null. onDestroy clears the PlayStatusHelper type set at start and sets the static mDestroy
 * flag back to true.
 */
package com.arcsoft.hitachi.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.activity.content.view.MyRelativeLayout;
import com.arcsoft.hitachi.activity.logic.PlayControlContent;
import com.arcsoft.hitachi.activity.manager.PlayStatusHelper;
import com.arcsoft.hitachi.liveviewer.R;

public class PlayActivity extends AbsNfcActivity {

    /**
     * Set from the DISPLAY_MODE extra twice, first by enableHardWareAccelerator and again by
     * initUI; -1 means the extra was absent.
     */
    public int mDisplayMode = 0;

    private PlayControlContent mContentControl;

    private MyRelativeLayout mMyRelativeLayout;

    /**
     * Static, so shared by all instances: true until an onCreate completes, false from the end of
     * onCreate, and true again after onDestroy of whichever instance ran last.
     */
    public static boolean mDestroy = true;

    private String TAG = "PlayActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.d(TAG, "onCreate()");
        // Runs before setContentView so the window flag is already set when the layout is
        // inflated.
        enableHardWareAccelerator(getIntent());
        setContentView(R.layout.play);
        initUI(getIntent());
        // Only when this SystemUtils check passes, size and configuration changes of the play
        // container are also forwarded; the listener gets no configuration, so the current
        // resource configuration is passed instead.
        if (SystemUtils.isHuaWeiD2()) {
            mMyRelativeLayout = (MyRelativeLayout) findViewById(R.id.play_container);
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
        mDestroy = false;
    }

    private void enableHardWareAccelerator(Intent intent) {
        // display modes 4, 1 and 0 are played with hardware acceleration
        mDisplayMode = intent.getIntExtra(
                "DISPLAY_MODE",
                -1);
        // With no DISPLAY_MODE the activity finishes, and onCreate still goes on into initUI,
        // which repeats the check and returns early. A mode such as 2 still plays, only without
        // the flag.
        if (mDisplayMode == -1) {
            finish();
        } else if (mDisplayMode == 4
                    || mDisplayMode == 1
                    || mDisplayMode == 0) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    private void initUI(Intent intent) {
        mDisplayMode = intent.getIntExtra("DISPLAY_MODE",
                -1);
        if (mDisplayMode == -1) {
            finish();
            return;
        }

        String filepath = intent.getStringExtra("MEIDA_TEXT");
        if (filepath == null) {
            finish();
            return;
        } else {
            // Mode 0 alone pauses the UI thread for 200 ms before the content is built; an
            // interruption is only printed and setup continues.
            if (mDisplayMode == 0) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        boolean pushmode = intent.getBooleanExtra("PUSH_MODE", false);
        // Recorded before the content control exists; onDestroy resets it to -1 and false.
        PlayStatusHelper.getInstance().setType(mDisplayMode, pushmode);
        mContentControl = new PlayControlContent(this,
                (ViewGroup) findViewById(R.id.play_title_container),
                (ViewGroup) findViewById(R.id.play_container));
        mContentControl.show(mDisplayMode, filepath, pushmode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mContentControl != null) {
            mContentControl.onConfigurationChanged(newConfig);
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
    protected void onStop() {
        super.onStop();

        LOG.d(TAG, "onStop(), isFinishing = " + isFinishing());
        if (mContentControl != null) {
            mContentControl.onStop();
            // dispose is called only when the activity is going away; a plain stop only calls
            // onStop, and a later onResume resumes the same control.
            if (isFinishing()) {
                mContentControl.dispose();
            }
        }
    }

    @Override
    public void finish() {
        LOG.d(TAG, "finish()");
        // Null when finish comes from the missing-extra paths, before the control is created.
        if (mContentControl != null) {
            mContentControl.finish();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        LOG.d(TAG, "onBackPressed()");
        // The content control gets first claim on Back; only when it returns false does the
        // default handling close the activity.
        if (mContentControl != null && mContentControl.onBackDealed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mContentControl != null) {
            // Keys the content control does not consume fall through to the default handling.
            return mContentControl.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        LOG.d(TAG, "onDestroy()");
        super.onDestroy();
        PlayStatusHelper.getInstance().setType(-1, false);
        mDestroy = true;
    }

}
