/*
 * Adds thumbnail loading through a BitmapManager that the adapter creates and owns, and registers
 * itself as the manager's callback. onScroll passes the visible row window to the manager and also
 * stores it, so bitmapLoaded can drop results for rows that are no longer on screen.
 * onScrollStateChanged tells the manager whether the list is moving. clear(true) releases the
 * manager for good, after which every manager use here is skipped and getBitmapManager returns
 * null.
 */
package com.arcsoft.hitachi.activity.content.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.arcsoft.hitachi.activity.manager.BitmapManager;

public abstract class AbsBaseBitmapAdapter<T> extends AbsBaseAdapter<T> implements BitmapManager.BitmapCallback
{
    private int mFirstVisibleItem = 0;

    private int mLastVisibleItem = 0;

    private BitmapManager mBitmapManager = null;

    public AbsBaseBitmapAdapter(Context context)
    {
        super(context);
        this.mBitmapManager = new BitmapManager();
        this.mBitmapManager.setBitmapCallback(this);
        // The manager starts in the idle state until the first scroll state change arrives.
        this.mBitmapManager.setScrollState(false);
    }

    @Override
    public void clear(boolean bIsFinish)
    {
        super.clear(bIsFinish);
        // With false, only the cache is emptied and the manager is kept; with true, the callback
        // is detached before release so no late bitmap reaches this adapter.
        if (bIsFinish == false)
        {
            if (null != this.mBitmapManager)
            {
                this.mBitmapManager.clearCache();
            }
        }
        else
        {
            if (null != this.mBitmapManager)
            {
                this.mBitmapManager.setBitmapCallback(null);
                this.mBitmapManager.clearCache();
                this.mBitmapManager.release();
                this.mBitmapManager = null;
            }
        }
    }

    public BitmapManager getBitmapManager()
    {
        return this.mBitmapManager;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if (this.mBitmapManager != null)
        {
            // The end index is one past the last visible row: first 10 with 5 visible gives 10 to
            // 15, and bitmapLoaded's <= test accepts position 15 too.
            this.mBitmapManager.setVisibleRows(firstVisibleItem, firstVisibleItem + visibleItemCount);
            this.mFirstVisibleItem = firstVisibleItem;
            this.mLastVisibleItem = firstVisibleItem + visibleItemCount;
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (null != mBitmapManager)
        {
            // Any state other than idle, whether touch scrolling or fling, counts as scrolling.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            {                
                this.mBitmapManager.setScrollState(false);
            }
            else
            {
                this.mBitmapManager.setScrollState(true);
            }
        }
    };

    @Override
    public void bitmapLoaded(Bitmap bitmap, ImageView imageView, String uniquePath, int position)
    {
        if ((position >= this.mFirstVisibleItem) && (position <= this.mLastVisibleItem))
        {
            if ((bitmap != null) && (!bitmap.isRecycled()))
            {
                if ((imageView != null))
                {
                    // The tag holds the path that the view was last bound to; a mismatch means the
                    // view now shows another row, so the whole list is rebound through getView
                    // instead of setting the bitmap.
                    if ((uniquePath != null) && (uniquePath.equals(imageView.getTag())))
                    {
                        imageView.setImageBitmap(bitmap);
                    }
                    else {
                        notifyDataSetChanged();
                    }
                }
            }
        }
    };
}
