/*
 * Runs the main media screen for one display mode at a time. show builds the content list for that
 * mode, attaches its views to the containers and fills it through updateMediaContent. Scan and
 * media-change broadcasts from ReceiverHelper clear MainDataManager's per-type caches and start a
 * new query. The manager's DataCallback then reruns updateMediaContent, which drops vanished
 * files, updates the alert views and hands the list to the content. mDisplayMode is the shared
 * state that filters every one of these events, and release unregisters the receivers and disposes
 * of the content.
 */
package com.arcsoft.hitachi.activity.logic;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.activity.content.BaseMainContent;
import com.arcsoft.hitachi.activity.content.DocumentContentList;
import com.arcsoft.hitachi.activity.content.MusicContentList;
import com.arcsoft.hitachi.activity.content.PhotoContentFolderList;
import com.arcsoft.hitachi.activity.content.VideoContentList;
import com.arcsoft.hitachi.activity.entity.FolderInfo;
import com.arcsoft.hitachi.activity.event.ReceiverHelper;
import com.arcsoft.hitachi.activity.event.ReceiverHelper.MediaChangeListener;
import com.arcsoft.hitachi.activity.event.ReceiverHelper.ScanListener;
import com.arcsoft.hitachi.activity.logic.MainDataManager.DataCallback;
import com.arcsoft.hrme.entity.IXMediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class MainControlContent {
    private static final String TAG = "MainControl";
    private EventCallback mEventCallback;
    private Context mContext;
    private BaseMainContent mMainContent;
    private ReceiverHelper mMainReceiverHelper;
    private MainDataManager mMainDataManager;
    private ViewGroup mTitleContainer;
    private ViewGroup mContentContainer;
    /**
     * -1 matches none of the modes, so updateMediaContent returns early until show sets a real
     * mode.
     */
    private int mDisplayMode = -1;
    private MainAlertContent mMainAlertContent;

    /**
     * Local scans refresh type 0, and system scans refresh types 1 to 3. Each handler clears the
     * affected caches first and then queries again only when the current mode belongs to the
     * scanned group.
     */
    private ScanListener mScanListener = new ScanListener() {
        @Override
        public void onSystemMediaScaned() {
            if (mMainDataManager != null) {
                mMainDataManager.clearCache(1);
                mMainDataManager.clearCache(3);
                mMainDataManager.clearCache(2);
                if (mDisplayMode != 0) {
                    mMainDataManager.startQuery(mDisplayMode);
                }
            }
        }

        @Override
        public void onLocalMediaScaned() {
            if (mMainDataManager != null) {
                mMainDataManager.clearCache(0);
                if (mDisplayMode == 0) {
                    mMainDataManager.startQuery(mDisplayMode);
                }
            }
        }

        // Clears cached data and the content's items, then hideAllMediaContent reads the mount
        // state again and shows the no-card text.
        @Override
        public void onSdcardUnMounted() {
            if (mMainDataManager != null) {
                mMainDataManager.clearMediaCache();
            }
            clearContentCache(false);
            hideAllMediaContent();
        }
    };

    /**
     * Each change clears only its own type's cache (video 3, photo 1, audio 2) and queries again
     * only when that type is on screen. File changes are ignored.
     */
    private MediaChangeListener mChangeListener = new MediaChangeListener() {
        @Override
        public void onVideoChanged() {
            if (mMainDataManager != null) {
                mMainDataManager.clearCache(3);
                if (mDisplayMode == 3) {
                    mMainDataManager.startQuery(mDisplayMode);
                }
            }
        }

        @Override
        public void onPhotoChanged() {
            if (mMainDataManager != null) {
                mMainDataManager.clearCache(1);
                if (mDisplayMode == 1) {
                    mMainDataManager.startQuery(mDisplayMode);
                }
            }
        }

        @Override
        public void onAudioChanged() {
            if (mMainDataManager != null) {
                mMainDataManager.clearCache(2);
                if (mDisplayMode == 2) {
                    mMainDataManager.startQuery(mDisplayMode);
                }
            }
        }

        @Override
        public void onFileChanged() {
            // do nothing
        }
    };

    /**
     * Results for any type other than the one on screen are dropped. loading=false lets an empty
     * finished result show the no-media text instead of the bar.
     */
    private DataCallback mDataCallback = new DataCallback() {

        @Override
        public void onDataQueryFinish(int mediaType) {
            if (mediaType == mDisplayMode) {
                updateMediaContent(mediaType, false);
                LOG.d(TAG, "handleMessage  onDataQueryFinish");
            }
        }
    };

    public static interface EventCallback {
        public void notifyEnterFolder(FolderInfo folderInfo);
    }

    /**
     * Listeners are registered before the data callback is set, and the alert views are looked up
     * from the context, which must already hold the layout.
     */
    public MainControlContent(Context context, ViewGroup titleContainer, ViewGroup contentContainer) {
        mContext = context;
        mTitleContainer = titleContainer;
        mContentContainer = contentContainer;
        mMainReceiverHelper = new ReceiverHelper(context);
        mMainReceiverHelper.registerScanReceiver(mScanListener);
        mMainReceiverHelper.registerMediaChangeReceiver(mChangeListener);

        mMainDataManager = MainDataManager.getInstance();
        mMainDataManager.setDataCallback(mDataCallback);

        mMainAlertContent = new MainAlertContent(context);
    }

    public void setCallback(EventCallback callback) {
        mEventCallback = callback;
    }

    /**
     * Receivers are removed before the manager is released and nulled, and every listener checks
     * for null, so later broadcasts do nothing. The content is disposed last, with quit=true.
     */
    public void release() {
        mEventCallback = null;
        if (mMainReceiverHelper != null) {
            mMainReceiverHelper.unRegisterReceiver();
            mMainReceiverHelper = null;
        }
        if (mMainDataManager != null) {
            mMainDataManager.release();
            mMainDataManager = null;
        }
        clearContentCache(true);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mMainContent != null) {
            mMainContent.onConfigurationChanged(newConfig);
        }
    }

    public void onResume() {
        if (mMainContent != null) {
            mMainContent.onResume();
        }
    }

    public void onPause() {
        if (mMainContent != null) {
            mMainContent.onPause();
        }
    }

    /**
     * mDisplayMode is set before the mode is checked. An unknown mode therefore keeps the previous
     * content (null on the first call) and returns without touching the containers. Views are only
     * added here, never removed.
     */
    public void show(int displayMode) {
        mDisplayMode = displayMode;
        if (displayMode == 0) {
            mMainContent = new DocumentContentList(mContext);
        } else if (displayMode == 1) {
            mMainContent = new PhotoContentFolderList(mContext);
        } else if (displayMode == 2) {
            mMainContent = new MusicContentList(mContext);
        } else if (displayMode == 3) {
            mMainContent = new VideoContentList(mContext);
        }

        if (mContentContainer == null || mMainContent == null)
            return;

        mMainContent.setDataManager(mMainDataManager);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        if (mMainContent.getTitleView() != null) {
            mTitleContainer.addView(mMainContent.getTitleView(), params);
        }

        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        mContentContainer.addView(mMainContent.getView(), params);

        // loading=true means an empty first result shows the bar rather than the no-media text.
        updateMediaContent(displayMode, true);
    }

    public boolean backToFolderList() {
        // Returns whether the content handled the back press, and false when no content is shown.
        return mMainContent != null ? mMainContent.onBackDealed() : false;
    }

    /**
     * Runs only when the mode matches, the manager and the content both exist, and the card is
     * mounted. For example, on the first show with nothing cached, fileCount is 0 and loading is
     * true, so the bar shows. When the query finishes, the callback reruns this with loading
     * false, and the empty list then shows the no-media text.
     */
    public void updateMediaContent(int displayMode, boolean loading) {
        if (mDisplayMode != displayMode)
            return;

        if (mMainDataManager == null || mMainContent == null)
            return;

        if (mMainAlertContent != null && !mMainAlertContent.IsSdCardMounted()) {
            hideAllMediaContent();
            return;
        }

        ArrayList<IXMediaInfo> fileList = null;
        int fileCount = 0;

        // The loading flag is passed through to the manager unchanged.
        fileList = mMainDataManager.getFileDataWithQuery(displayMode, loading);
        if (fileList != null) {
            // drop entries whose file no longer exists
            Iterator<IXMediaInfo> sListIterator = fileList.iterator();
            while (sListIterator.hasNext()) {
                IXMediaInfo entity = sListIterator.next();
                if (entity != null) {
                    File file = new File(entity.getPath());
                    // Directories are kept even if they are gone. Only plain paths that no longer
                    // exist are removed.
                    if (!file.isDirectory() && !file.exists()) {
                        sListIterator.remove();
                        // Any removed entry clears loading, so a list that becomes empty after
                        // pruning shows the no-media text instead of the bar.
                        loading = false;
                    }
                }
            }
            fileCount = fileList.size();
        }

        if (mMainAlertContent != null) {
            mMainAlertContent.updateMediaAlert(displayMode, fileCount);
            // The order matters: updateLoadingAlert(true) hides the text that updateMediaAlert has
            // just shown, so the bar appears only while loading with nothing to show.
            mMainAlertContent.updateLoadingAlert(loading && fileCount == 0 ? true : false);
        }

        // Undoes the hide(true) from an earlier unmount before the new list is shown.
        mMainContent.hide(false);
        switch (displayMode) {
            case 0:
            case 1:
            case 2:
            case 3:
                mMainContent.showFileContent(fileList);
                break;
            default:
                break;
        }
    }

    /**
     * quit=false empties the content but keeps the object, and quit=true disposes of it.
     */
    private void clearContentCache(boolean quit) {
        if (mMainContent != null) {
            if (!quit) {
                mMainContent.clearContent();
            } else {
                mMainContent.dispose();
            }
        }
    }

    /**
     * Count 0 makes updateMediaAlert show the no-card text when the card is unmounted, and the
     * no-media text otherwise. The bar and the content are then hidden.
     */
    private void hideAllMediaContent() {
        if (mMainAlertContent != null) {
            mMainAlertContent.updateMediaAlert(mDisplayMode, 0);
            mMainAlertContent.updateLoadingAlert(false);
        }
        if (mMainContent != null) {
            mMainContent.hide(true);
        }
    }
}
