/*
 * Hosts one playback view chosen by display mode. show builds the matching content, attaches its
 * optional title view and its main view into the two containers given at construction, and then
 * passes it the file path. The other methods forward lifecycle, key and back events to that
 * content and do nothing when none exists.
 */
package com.arcsoft.hitachi.activity.logic;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.activity.content.BasePlayContent;
import com.arcsoft.hitachi.activity.content.DocumentPlayContent;
import com.arcsoft.hitachi.activity.content.MusicPlayContent;
import com.arcsoft.hitachi.activity.content.PhotoPlayContent;
import com.arcsoft.hitachi.activity.content.VideoPlayContent;
import com.arcsoft.hitachi.activity.content.WebPlayContent;

public class PlayControlContent {
    
    private static final String TAG = "PlayControlContent";
    
    private ViewGroup mTitleGroup;
    private ViewGroup mViewGroup;
    private BasePlayContent mPlayContent;
    private Context mContext;

    public PlayControlContent(Context context, ViewGroup titleViewGroup, ViewGroup viewGroup) {
        mContext = context;
        mTitleGroup = titleViewGroup;
        mViewGroup = viewGroup;
    }
    
    /**
     * Modes are 0 document, 1 photo, 3 video, 4 web and 2 music. Any other value creates nothing,
     * and mPlayContent keeps whatever an earlier call set. Display and push modes are set before
     * the views are fetched, and the file path is set only after both views are attached.
     */
    public void show(int displayMode, String filePath, boolean isPush) {
        if (displayMode == 0)
            mPlayContent =  new DocumentPlayContent(mContext);
        else if (displayMode == 1)
            mPlayContent =  new PhotoPlayContent(mContext);
        else if (displayMode == 3)
            mPlayContent =  new VideoPlayContent(mContext);
        else if (displayMode == 4)
            mPlayContent =  new WebPlayContent(mContext);
        else if (displayMode == 2)
            mPlayContent =  new MusicPlayContent(mContext);
        if (mPlayContent != null) {
            mPlayContent.setDisplyMode(displayMode);
            mPlayContent.setPushMode(isPush);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The title view is optional and gets full width with wrap-content height; the main
            // view below fills its container.
            if (mPlayContent.getTitleView() != null) {
                mTitleGroup.addView(mPlayContent.getTitleView(), lp);
            }
            lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mViewGroup.addView(mPlayContent.getView(), lp);
            mPlayContent.setFilepath(filePath);
        } 
        
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
        if (mPlayContent != null)
            mPlayContent.onConfigurationChanged(newConfig);
    }
    
    public void onResume() {
        LOG.d(TAG, "onResume()");
        if (mPlayContent != null)
            mPlayContent.onResume();
    }
    
    public void onStop() {
        LOG.d(TAG, "onStop()");
        if (mPlayContent != null)
            mPlayContent.onStop();
    }
    
    /**
     * Returns false when no content exists, reporting the back press as not handled.
     */
    public boolean onBackDealed() {
        LOG.d(TAG, "onBackDealed()");
        if (mPlayContent != null)
            return mPlayContent.onBackDealed();
        return false;
    }
    
    /**
     * Likewise returns false, meaning the key was not consumed, when no content exists.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LOG.d(TAG, "onKeyDown()");
        if (mPlayContent != null)
            return mPlayContent.onKeyDown(keyCode, event);
        return false;
    }
    
    public void finish() {
        LOG.d(TAG, "finish()");
        if (mPlayContent != null)
            mPlayContent.finish();
    }
    
    /**
     * Only forwards the call: the content stays referenced and its views stay attached to both
     * containers.
     */
    public void dispose() {
        LOG.d(TAG, "dispose()");
        if (mPlayContent != null)
            mPlayContent.dispose();
    }
}
