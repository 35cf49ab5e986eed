package com.arcsoft.office.system.view;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

//-----------------------------------------------------------------------
/**
 * Listener interface for PageView callback events
 */
public interface PageViewListener
{

    /** Idle state */
    public static final byte STATE_IDLE = 0;

    /** Loading state */
    public static final byte STATE_LOADING = 1;

    /** Ready state */
    public static final byte STATE_READY = 2;

    /** Rendering state */
    public static final byte STATE_RENDERING = 3;

    /** Done state */
    public static final byte STATE_DONE = 4;

    /** Error state */
    public static final byte STATE_ERROR = 5;

    /** Cancelled state */
    public static final byte STATE_CANCELLED = 6;

    /** Paused state */
    public static final byte STATE_PAUSED = 7;

    /** Resumed state */
    public static final byte STATE_RESUMED = 8;

    /** Stopped state */
    public static final byte STATE_STOPPED = 9;

    /** Retry state */
    public static final byte STATE_RETRY = 10;

    // Forward Direction
    public static final byte DIRECTION_FORWARD = 0;

    // Backward Direction
    public static final byte DIRECTION_BACKWARD = 1;

    /**
     * Obtain a page view for given page number
     * 
     * @param pageNumber
     *            the page number
     * @param page
     *            the view to re-use for the new contents, can be null
     * @param container
     *            the parent container view group
     */
    public PageItem obtainView( int pageNumber, View page, ViewGroup container );

    /** Releases the given page item */
    public void releaseItem( PageItem pageView );

    /**
     * Untyped payload; pairs with getData, whose callers must cast the result.
     */
    public void setData( Object data );

    /**
     * Supplies the bitmap for one page item rather than for the whole view.
     */
    public void setBitmap( PageItem item, Bitmap bitmap );

    /**
     * Separate from getState, which reports one of the STATE_ byte values.
     */
    public boolean isBusy();

    /** Returns true if the PageView may be refreshed */
    public boolean isReady();

    /** Returns the page count */
    public int getPageCount();

    /**
     * Queried separately from isVisible; each is a plain true or false answer.
     */
    public boolean isScrollable();

    /** Returns the current state */
    public byte getState();

    public Object getData();

    /** Returns bounds of requested page */
    public Rect getPageBounds( int pageNumber );

    /** Notifies of changes to loading state */
    public void setLoading( boolean loading );

    public boolean isVisible();

    /**
     * Handles a fling gesture in the given direction
     */
    public boolean onFling( View v, MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY, byte direction );

    /**
     * Distinct from isBusy; both return a plain boolean with no state code.
     */
    public boolean hasPendingWork();

    /**
     * Takes no page number, unlike getPageBounds and obtainView.
     */
    public void invalidatePages();
}
