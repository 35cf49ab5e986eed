/*
 * Runs the second-level media screen for one display mode: a document, music or video list, or a
 * photo list for a given folder. show builds the content, attaches its views and fills it. Scan
 * and media-change broadcasts clear MainDataManager caches and start new queries, and the
 * manager's DataCallback reruns updateMediaContent for the mode on screen. Mode 6 reads the photo
 * data set (type 1), so its refresh and loading paths differ from the other modes. Activity state
 * and lifecycle calls are forwarded to the current content, and release tears down the receivers,
 * the manager and the content.
 */
package com.arcsoft.hitachi.activity.logic;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.arcsoft.hitachi.activity.content.BaseMainContent;
import com.arcsoft.hitachi.activity.content.DocumentContentLocal;
import com.arcsoft.hitachi.activity.content.MusicContentLocal;
import com.arcsoft.hitachi.activity.content.PhotoContentList;
import com.arcsoft.hitachi.activity.content.PhotoContentLocal;
import com.arcsoft.hitachi.activity.content.VideoContentLocal;
import com.arcsoft.hitachi.activity.entity.FolderInfo;
import com.arcsoft.hitachi.activity.event.ReceiverHelper;
import com.arcsoft.hitachi.activity.event.ReceiverHelper.MediaChangeListener;
import com.arcsoft.hitachi.activity.event.ReceiverHelper.ScanListener;
import com.arcsoft.hitachi.activity.logic.MainDataManager.DataCallback;
import com.arcsoft.hrme.entity.IXMediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class MainControlContentSecond {

    private static final String TAG = "MainControlSecond";
    private EventCallback mEventCallback;
    private Context mContext;
    private BaseMainContent mMainContent;
    private ReceiverHelper mMainReceiverHelper;
    private MainDataManager mMainDataManager;
    private ViewGroup mTitleContainer;
    private ViewGroup mContentContainer;
    /**
     * -1 matches no mode, so updateMediaContent does nothing until show runs.
     */
    private int mDisplayMode = -1;
    private MainAlertContent mMainAlertContent;

    /**
     * System scans clear types 1 to 3 and query again for any current mode other than 0. Local
     * scans clear type 0 and query again only in mode 0.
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

        // Empties the cache and the content, then hideAllMediaContent shows the no-card text
        // because the card is now unmounted.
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
     * Each change clears its own type's cache and queries again only when mDisplayMode equals that
     * type. A photo change in mode 6 therefore clears type 1 but starts no query.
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
     * A finished query refreshes the content only when its type equals the mode. In mode 6, the
     * bar is hidden after any finished query, whether or not a refresh ran.
     */
    private DataCallback mDataCallback = new DataCallback() {

        @Override
        public void onDataQueryFinish(int mediaType) {
            if (mediaType == mDisplayMode) {
                updateMediaContent(mediaType, false);
            }

            if (mDisplayMode == 6) {
                if (mMainAlertContent != null) {
                    mMainAlertContent.updateLoadingAlert(false);
                }
            }
        }
    };

    public static interface EventCallback {
        public void notifyEnterFolder(FolderInfo folderInfo);
    }

    /**
     * Receivers, the data callback and the alert views are all set up here, so the context must be
     * an Activity whose layout is already inflated.
     */
    public MainControlContentSecond(Context context, ViewGroup titleContainer,
            ViewGroup contentContainer) {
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
     * Receivers go first, then the manager is released and nulled, and every listener checks for
     * null. The content is disposed last.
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

    /**
     * Nothing is saved when no content is shown.
     */
    public void onSaveInstanceState(Bundle outstate) {
        if (mMainContent != null) {
            mMainContent.onSaveInstanceState(outstate);
        }
    }

    /**
     * This only reaches content that already exists, so show must run before the restore.
     */
    public void onRestoreInstanceState(Bundle instate) {
        if (mMainContent != null) {
            mMainContent.onRestoreInstanceState(instate);
        }
    }

    /**
     * foldername is used only by the photo contents, in modes 1 and 6. An unknown mode still sets
     * mDisplayMode, keeps the previous content and returns before the containers change.
     */
    public void show(int displayMode, String foldername) {
        mDisplayMode = displayMode;
        if (displayMode == 0) {
            mMainContent = new DocumentContentLocal(mContext);
        } else if (displayMode == 1) {
            mMainContent = new PhotoContentLocal(mContext, foldername);
        } else if (displayMode == 2) {
            mMainContent = new MusicContentLocal(mContext);
        } else if (displayMode == 3) {
            mMainContent = new VideoContentLocal(mContext);
        } else if (displayMode == 6) {
            mMainContent = new PhotoContentList(mContext, foldername);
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

        // loading=true shows the bar if the first result is empty.
        updateMediaContent(displayMode, true);
    }

    /**
     * Returns false when no content is shown, and otherwise whatever the content returns for the
     * back press.
     */
    public boolean backToFolderList() {
        return mMainContent != null ? mMainContent.onBackDealed() : false;
    }

    /**
     * Returns early on a mode mismatch, on a missing manager or content, or on an unmounted card,
     * which hides everything.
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

        // the photo list mode reads the photo data set
        if (displayMode == 6) {
            fileList = mMainDataManager.getFileDataWithQuery(1,
                    loading);
        } else {
            fileList = mMainDataManager.getFileDataWithQuery(displayMode, loading);
        }

        if (fileList != null) {
            // drop entries whose file no longer exists
            Iterator<IXMediaInfo> sListIterator = fileList.iterator();
            while (sListIterator.hasNext()) {
                IXMediaInfo entity = sListIterator.next();
                if (entity != null) {
                    File file = new File(entity.getPath());
                    // Only files that are not directories and no longer exist are removed.
                    // Directories stay.
                    if (!file.isDirectory() && !file.exists()) {
                        sListIterator.remove();
                        // One removal turns off loading, so an empty pruned list does not show the
                        // bar.
                        loading = false;
                    }
                }
            }

            fileCount = fileList.size();
        }

        if (mMainAlertContent != null) {
            // updateMediaAlert sets text only for modes 0 to 3. In mode 6 with count 0, the text
            // keeps its previous state, and loading=true then hides it and shows the bar.
            mMainAlertContent.updateMediaAlert(displayMode, fileCount);
            mMainAlertContent.updateLoadingAlert(loading && fileCount == 0 ? true : false);
        }

        // Reverses a hide(true) from an earlier unmount.
        mMainContent.hide(false);
        switch (displayMode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
                mMainContent.showFileContent(fileList);
                break;
            default:
                break;
        }
    }

    /**
     * quit=false clears the content and keeps it, and quit=true disposes of it on release.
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
     * Count 0 makes updateMediaAlert show the no-card text when unmounted. In mode 6 it shows no
     * text while the card is mounted, because that method handles only modes 0 to 3.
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
