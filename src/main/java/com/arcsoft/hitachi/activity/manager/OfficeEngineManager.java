/*
 * Drives a document engine that renders into a given RelativeLayout and keeps a thumbnail strip in
 * step with the current page. One ThumbGridAdapter is shared: it is bound to the horizontal list
 * in portrait and to the ListView in landscape, and it is detached from the other view. openFile
 * stores the path, creates and configures the engine on first use, and posts the open to the
 * container's queue. Engine status and page callbacks call updateThumbList, which pushes count and
 * selection only when they differ from the last values pushed. Page jumps are debounced through a
 * Handler, and dispose releases the adapter, the engine and any pending jump.
 */
package com.arcsoft.hitachi.activity.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.activity.content.adapter.ThumbGridAdapter;
import com.arcsoft.hitachi.activity.content.view.HorizontialListView;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.office.macro.Application;
import com.arcsoft.office.macro.OfficeToPictureListener;
import com.arcsoft.office.macro.OpenFileFinishListener;
import com.arcsoft.office.macro.TouchEventListener;
import com.arcsoft.office.macro.UpdateStatusListener;

public class OfficeEngineManager {
    private static final String TAG = "OfficeManager";

    /**
     * Delays in milliseconds for sendMessageDelayed; changePage uses the second one when the
     * application type is 3.
     */
    private static final int DELAY_CAHNGE_PAGE = 150;
    private static final int DELAY_CAHNGE_PDF_PAGE = 150;

    private static final int MESSAGE_CHANGE_PAGE = 1;

    private ThumbGridAdapter<Integer> mThumbGridAdapter;
    private ViewChangeListener mViewChangeListener;
    private Application mOfficeEngine;
    private RelativeLayout mOfficeContainer;
    private HorizontialListView mThumbGridView = null;
    private ListView mThumbListView;

    private Context mContext;

    /**
     * Last page count and index pushed to the adapter, with -1 meaning nothing pushed yet.
     * handleConfigChanged resets the index so that the next update reselects the page.
     */
    private int mLastPageCount = -1;
    private int mLastPageIndex = -1;

    public interface ViewChangeListener {
        public void onViewChange(int width, int height);
    }

    /**
     * Starting as "" makes the isTextFile and isExcelFile checks return false before any file is
     * opened.
     */
    private String mFilePath = "";

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the manager. It
     * turns a delayed MESSAGE_CHANGE_PAGE into handlechangePage with the index in arg1.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_CHANGE_PAGE:
                    handlechangePage(msg.arg1);
                    break;
            }
        }
    };

    /**
     * On API 11 and later the container is switched to a software layer, and any exception from
     * that is ignored. The thumbnails are then bound for the current orientation and shown.
     */
    @TargetApi(11)
    public OfficeEngineManager(Context context, RelativeLayout rootLayout, HorizontialListView thumbListPort, ListView thumbListLand) {
        mContext = context;
        mOfficeContainer = rootLayout;
        try {
            if (Build.VERSION.SDK_INT >= 11) {
                mOfficeContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 设置图层类型
            }
        } catch (Exception e) {
        }

        mThumbGridView = thumbListPort;
        mThumbListView = thumbListLand;
        
        mThumbGridAdapter = new ThumbGridAdapter<Integer>(mContext);

        updateThumbView(context.getResources().getConfiguration(), true);
    }

    /**
     * Unbinds the adapter and scroll listener from the view not in use before binding them to the
     * other, so the shared adapter is never attached to both. ishow sets only the active view's
     * visibility, and the inactive view is always hidden. A null view is skipped, which is the
     * case for both views after a text file is opened.
     */
    private void updateThumbView(Configuration content, boolean ishow) {
        if (content.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            if (null != mThumbGridView) {
                mThumbGridView.setAdapter(null);
                mThumbGridView.setOnScrollListener(null);
                mThumbGridView.setVisibility(View.GONE);
            }

            if (null != mThumbListView) {
                mThumbListView.setVisibility(ishow ? View.VISIBLE : View.GONE);
                mThumbListView.setOnScrollListener(mThumbGridAdapter);
                mThumbListView.setAdapter(mThumbGridAdapter);
            }
        } else {
            if (null != mThumbListView) {
                mThumbListView.setAdapter(null);
                mThumbListView.setOnScrollListener(null);
                mThumbListView.setVisibility(View.GONE);
            }

            if (null != mThumbGridView) {
                mThumbGridView.setOnScrollListener(mThumbGridAdapter);
                mThumbGridView.setAdapter(mThumbGridAdapter);
                mThumbGridView.setVisibility(ishow ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Clearing mLastPageIndex forces updateThumbList to reselect and scroll in the newly bound
     * view even when the page itself did not change.
     */
    public void handleConfigChanged(Configuration content, boolean ishow) {
        updateThumbView(content, ishow);
        mLastPageIndex = -1;
        updateThumbList(getCurrentPageIndex());
    }

    public void setViewChangeListener(ViewChangeListener listener) {
        mViewChangeListener = listener;
    }

    public void showThumbView(boolean ishow) {
        Configuration content = mContext.getResources().getConfiguration();
        handleConfigChanged(content, ishow);
    }

    public View getOfficeView() {
        return mOfficeContainer;
    }

    /**
     * Builds the engine only once, and later calls keep it. mContext must be an Activity or the
     * cast throws. The listeners route engine events back: sizes go to mViewChangeListener, status
     * and page changes refresh the thumbnails, and the end of an open runs openFileComplete.
     */
    private void initOfficeEngine() {
        if (null == mOfficeEngine) {
            mOfficeEngine = new Application((Activity) mContext, mOfficeContainer);

            mOfficeEngine.addOfficeToPictureListener(new OfficeToPictureListener() {
                @Override
                public Bitmap getBitmap(int componentWidth, int componentHeight) {
                    // This listener never supplies a bitmap: it returns null and only forwards a
                    // non-zero component size to mViewChangeListener.
                    if ((0 == componentWidth) || (0 == componentHeight)) {
                        return null;
                    }

                    LOG.d(TAG, "OfficeToPictureListener componentWidth = " + componentWidth + ", componentHeight = " + componentHeight);

                    if (null != mViewChangeListener) {
                        mViewChangeListener.onViewChange(componentWidth, componentHeight);
                    }

                    return null;
                }

                @Override
                public void callBack(Bitmap arg0) {
                }
            });

            mOfficeEngine.addUpdateStatusListener(new UpdateStatusListener() {
                @Override
                public void updateStatus() {
                    if (mOfficeEngine.getApplicationType() == 2) {

                    } else if (mOfficeEngine.getApplicationType() == 0) {

                    } else if (mOfficeEngine.getApplicationType() == 1) {
                    }

                    updateThumbList(OfficeEngineManager.this.getCurrentPageIndex());
                }

                @Override
                public void changeZoom() {
                }

                @Override
                public void changePage() {
                    updateThumbList(OfficeEngineManager.this.getCurrentPageIndex());
                }

                public void updateViewImage(Integer[] integer) {
                }

                @Override
                public void completeLayout() {
                }
            });

            mOfficeEngine.addTouchEventListener(new TouchEventListener() {
                public boolean onEventMethod(View view, MotionEvent e1, MotionEvent e2, float x, float y, byte eventMethodType) {
                    return false;
                }
            });

            mOfficeEngine.addOpenFileFinishListener(new OpenFileFinishListener() {
                @Override
                public void openFileFinish() {
                    OfficeEngineManager.this.openFileComplete();
                }
            });

            // These settings are applied once, right after creation, so changing them has no
            // effect on an engine that already exists.
            mOfficeEngine.setBottomBarHeight(0);
            mOfficeEngine.setDrawPageNumber(false);
            mOfficeEngine.setZoomAfterLayoutForNormalView(false);
            mOfficeEngine.setDefaultViewMode(2);
            mOfficeEngine.setAppName("");
            mOfficeEngine.setShowZoomingMsg(false);
            mOfficeEngine.setViewBackground(0);
            mOfficeEngine.setWriteLog(true);
            mOfficeEngine.setShowTXTEncodeDlg(false);
            mOfficeEngine.setIgnoreOriginalSize(true);
        }
    }

    // Application types: 2 = slides, 0 = pages, 1 = sheets, 3 = PDF pages
    public int getCurrentPageIndex() {
        // Returns -1 with no engine or with a type other than 0 to 3. updateThumbList treats the
        // result as 1-based and subtracts one to get the adapter position.
        int currentPage = -1;
        if (null != mOfficeEngine) {
            if (mOfficeEngine.getApplicationType() == 2) {
                currentPage = mOfficeEngine.getCurrentSlideNumber();
            } else if (mOfficeEngine.getApplicationType() == 0) {
                currentPage = mOfficeEngine.getCurrentPageNumber();
            } else if (mOfficeEngine.getApplicationType() == 1) {
                currentPage = mOfficeEngine.getCurrentSheetNumber();
            } else if (mOfficeEngine.getApplicationType() == 3) {
                currentPage = mOfficeEngine.getCurrentPageNumber();
            }
        }
        return currentPage;
    }

    /**
     * Returns 0 with no engine or with an unknown type, using the same type-to-getter mapping as
     * getCurrentPageIndex.
     */
    public int getPageCount() {
        int count = 0;
        if (null != mOfficeEngine) {
            if (mOfficeEngine.getApplicationType() == 2) {
                count = mOfficeEngine.getSlidesCount();
            } else if (mOfficeEngine.getApplicationType() == 0) {
                count = mOfficeEngine.getPagesCount();
            } else if (mOfficeEngine.getApplicationType() == 1) {
                count = mOfficeEngine.getSheetsCount();
            } else if (mOfficeEngine.getApplicationType() == 3) {
                count = mOfficeEngine.getPagesCount();
            }
        }

        return count;
    }

    /**
     * Debounces jumps: a pending jump is dropped before the new one is queued. Calls for page 3
     * and then page 5 within 150 ms end in a single show call for 5. With no engine, nothing is
     * queued.
     */
    public void changePage(int pageIndex) {
        if (null != mHandler) {
            mHandler.removeMessages(MESSAGE_CHANGE_PAGE);
            Message message = new Message();
            message.what = MESSAGE_CHANGE_PAGE;
            message.arg1 = pageIndex;
            if (null != mOfficeEngine) {
                if (mOfficeEngine.getApplicationType() == 3) {
                    mHandler.sendMessageDelayed(message, DELAY_CAHNGE_PDF_PAGE);
                } else {
                    mHandler.sendMessageDelayed(message, DELAY_CAHNGE_PAGE);
                }
            }
        }
    }

    /**
     * The index is passed to the engine unchanged. For type 1 the engine also receives mFilePath,
     * which is the path openFile last stored.
     */
    private void handlechangePage(int pageIndex) {
        if (null != mOfficeEngine) {
            if (mOfficeEngine.getApplicationType() == 2) {
                mOfficeEngine.showSlide(pageIndex);
            } else if (mOfficeEngine.getApplicationType() == 0) {
                mOfficeEngine.showPage(pageIndex);
            } else if (mOfficeEngine.getApplicationType() == 1) {
                mOfficeEngine.showSheet(pageIndex, mFilePath);
            } else if (mOfficeEngine.getApplicationType() == 3) {
                mOfficeEngine.showPDFPage(pageIndex);
            }
        }
    }

    public void pageUp() {
        if (null != mOfficeEngine) {
            mOfficeEngine.pageUp();
        }
    }

    public void pageDown() {
        if (null != mOfficeEngine) {
            mOfficeEngine.pageDown();
        }
    }

    /**
     * Both checks lower-case the path, so "Book.XLSX" counts as an Excel file; a null path gives
     * false.
     */
    public boolean isTextOrExcelFile() {
        return ((null != mFilePath) && (mFilePath.toLowerCase().endsWith(".txt") || mFilePath.toLowerCase().endsWith(".xls") ||
                mFilePath.toLowerCase().endsWith(".xlsx")));
    }
    
    public boolean isExcelFile() {        
        return ((null != mFilePath) && (mFilePath.toLowerCase().endsWith(".xls") ||
                mFilePath.toLowerCase().endsWith(".xlsx")));
    }

    public boolean isTextFile() {
        return ((null != mFilePath) && mFilePath.toLowerCase().endsWith(".txt"));
    }

    /**
     * For a text file both thumbnail views are hidden and their references dropped for good, so
     * opening a non-text file later with this manager shows no thumbnails. The open is posted to
     * the container's queue and runs after the current work; a path the engine does not support is
     * ignored.
     */
    public void openFile(final String filepath) {
        mFilePath = filepath;

        if (isTextFile()) {
            if (null != mThumbGridView) {
                mThumbGridView.setVisibility(View.GONE);
                mThumbGridView = null;
            }

            if (null != mThumbListView) {
                mThumbListView.setVisibility(View.GONE);
                mThumbListView = null;
            }
        }

        initOfficeEngine();

        if (null != mOfficeContainer) {
            mOfficeContainer.post(new Runnable() {
                @Override
                public void run() {
                    if ((null != mOfficeEngine) && mOfficeEngine.isSupport(filepath)) {
                        mOfficeEngine.openFile(filepath);
                    }
                }
            });
        }
    }

    /**
     * Runs from the engine's open-finished callback and makes per-type adjustments: it removes the
     * default sheet bar for type 1 and sets the fit size for types 0 and 3.
     */
    private void openFileComplete() {
        if (null != mOfficeEngine) {
            mOfficeEngine.setViewBackground(0);
            if(mOfficeEngine.getApplicationType() == 1){
                mOfficeEngine.removeDefaultSheetBarForExcel();
            }
            if(mOfficeEngine.getApplicationType() == 3 ||
                    mOfficeEngine.getApplicationType() == 0){
                mOfficeEngine.setFitSize(0);
            }
        }
    }

    /**
     * Text files are skipped entirely. Otherwise the thumbnail size is reread from resources and
     * the engine is rebound to the adapter on every call.
     */
    public void updateThumbList(int pageIndex) {
        if (isTextFile()) {
            return;
        }

        int THUMB_WIDTH = (int)mContext.getResources().getDimension(R.dimen.document_thumb_width);
        int THUMB_HEIGHT = (int)mContext.getResources().getDimension(R.dimen.document_thumb_height);
        int THUMB_SPACING = (int)mContext.getResources().getDimension(R.dimen.document_thumb_spacing);

        LOG.d(TAG, "updateThumbList THUMB_WIDTH = " + THUMB_WIDTH);
        LOG.d(TAG, "updateThumbList THUMB_HEIGHT = " + THUMB_HEIGHT);

        if (null != mThumbGridAdapter) {
            mThumbGridAdapter.setOfficeEngine(this, mOfficeEngine);
            mThumbGridAdapter.setThumbWidthAndHeight(THUMB_WIDTH, THUMB_HEIGHT);
            int count = getPageCount();
            // Resetting the count only when it changes avoids rebuilding the adapter on every
            // status callback.
            if (count != mLastPageCount) {
                mThumbGridAdapter.setCount(count);
                mThumbGridAdapter.notifyDataSetChanged();
            }

            // Adapter position is pageIndex - 1, so page 3 selects position 2. A view is scrolled
            // only when that position lies outside its visible range, so a thumbnail already on
            // screen does not jump.
            if (pageIndex != mLastPageIndex) {
                mThumbGridAdapter.setSelection(pageIndex - 1);
                mThumbGridAdapter.notifyDataSetChanged();

                if (null != mThumbGridView) {
                    // For the portrait view, visibility is read from its parent; for the landscape
                    // list, it is read from the list itself.
                    if (((View) mThumbGridView.getParent()).getVisibility() == View.VISIBLE) {
                        if (((pageIndex - 1) < mThumbGridView.getFirstVisiblePosition()) ||
                                ((pageIndex - 1) > mThumbGridView.getLastVisiblePosition())) {
                            mThumbGridView.setSelection(pageIndex - 1);
                        }
                    }
                }

                if (null != mThumbListView) {
                    if (mThumbListView.getVisibility() == View.VISIBLE) {
                        if (((pageIndex - 1) < mThumbListView.getFirstVisiblePosition()) ||
                                ((pageIndex - 1) > mThumbListView.getLastVisiblePosition())) {
                            mThumbListView.setSelection(pageIndex - 1);
                        }
                    }
                }
            }

            // Both values are stored after the checks, so the next call compares against what was
            // just pushed.
            mLastPageCount = count;
            mLastPageIndex = pageIndex;
        }

        LOG.d(TAG, "updateThumbList finish");
    }

    /**
     * After dispose the adapter is null and is never recreated, so later updateThumbList calls
     * change no thumbnails.
     */
    public void dispose() {
        if (null != mThumbGridView) {
            mThumbGridView.setOnScrollListener(null);
            mThumbGridView = null;
        }

        if (null != mThumbGridAdapter) {
            mThumbGridAdapter.clear(true);
            mThumbGridAdapter.setOfficeEngine(null, null);
            mThumbGridAdapter = null;
        }

        if (null != mOfficeEngine) {
            mOfficeEngine.dispose();
            mOfficeEngine = null;
        }

        // Removes any queued jump so that no handlechangePage stays pending on the handler.
        if (null != mHandler) {
            mHandler.removeMessages(MESSAGE_CHANGE_PAGE);
        }
    }
}
