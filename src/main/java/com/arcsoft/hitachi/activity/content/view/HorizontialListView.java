/*
 * Gestures and flings never move views themselves: they only change mNextX or start the Scroller
 * and then request a layout. onLayout does all the work: it clamps mNextX to the range 0 to mMaxX
 * and turns the change since mCurrentX into a pixel shift dx. It then drops the children that the
 * shift takes out of view, builds new ones at both edges from the adapter and lays every child out
 * again. mMaxX only becomes known once the last item has been built. While a fling runs, each
 * layout posts the next one. The layout, reset and gesture code share this state under the view's
 * lock.
 */
package com.arcsoft.hitachi.activity.content.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list laid out left to right that scrolls and flings sideways. Only the items in view are
 * built; items scrolled out are handed back to the adapter as convert views. After every layout
 * the scroll listener hears the visible range, as an AbsListView's would (the view argument is
 * null), and the scroll state changes. Taps go to the item views themselves.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;

    /** Adapter position left of the first child, and the position right of the last child. */
    private int mLeftViewIndex = -1;
    private int mRightViewIndex = 0;

    /** Scroll position in pixels from the start of the list, now and wanted. */
    private int mCurrentX = 0;
    private int mNextX = 0;
    /**
     * The largest scroll position. It is Integer.MAX_VALUE until fillList builds the last item, so
     * until then the only limit is the clamp at 0.
     */
    private int mMaxX = Integer.MAX_VALUE;

    /** Left edge of the first child, 0 or less. */
    private int mDisplayOffset = 0;

    /**
     * Set by the data observer and consumed by the next onLayout.
     */
    private boolean mDataChanged = false;

    /**
     * True once the gesture belongs to the list. Returning it from onInterceptTouchEvent takes
     * later events away from the children. It is cleared on up or cancel.
     */
    private boolean mDragging = false;

    private float mDownX;

    private final int mTouchSlop;

    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    private AbsListView.OnScrollListener mOnScrollListener;

    private final Scroller mScroller;

    private final GestureDetector mGesture;

    /**
     * Children taken out of the list wait here to be handed to the adapter as convert views. poll
     * gives null when the queue is empty, so the adapter builds a new view.
     */
    private final Queue<View> mRemovedViewQueue = new LinkedList<View>();

    /**
     * onChanged keeps the place in the list, while onInvalidated starts over at position 0 with no
     * children.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };

    /**
     * Posted instead of called, so the request comes after the current layout pass has finished.
     */
    private final Runnable mRequestLayout = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontialListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, mOnGesture);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * The old adapter is unregistered so that its changes no longer relayout this list.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        reset();
        requestLayout();
    }

    /**
     * The queue is emptied too, so views built for an old adapter are never offered to a new one
     * as convert views.
     */
    private synchronized void reset() {
        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
        mScroller.forceFinished(true);
        mRemovedViewQueue.clear();
        removeAllViewsInLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Jumps so that the item at position is the first one in view (the list's end stops it
     * earlier). Items are taken to be as wide as the first one shown.
     */
    @Override
    public synchronized void setSelection(int position) {
        View child = getChildAt(0);
        if (child == null) {
            return;
        }
        // Example: position 5 with a first child 120 px wide gives mCurrentX 600.
        int width = child.getMeasuredWidth();
        mScroller.forceFinished(true);
        while (getChildCount() > 0) {
            mRemovedViewQueue.offer(getChildAt(0));
            removeViewInLayout(getChildAt(0));
        }
        // With no children left, these indices make the next fillList start building at position,
        // with its left edge at 0.
        mLeftViewIndex = position - 1;
        mRightViewIndex = position;
        mDisplayOffset = 0;
        mCurrentX = position * width;
        mNextX = mCurrentX;
        requestLayout();
    }

    /**
     * With no children (indices -1 and 0) this gives 0 while getLastVisiblePosition gives -1.
     */
    @Override
    public int getFirstVisiblePosition() {
        return mLeftViewIndex + 1;
    }

    @Override
    public int getLastVisiblePosition() {
        return mRightViewIndex - 1;
    }

    /**
     * viewPos -1 appends the child after the others and 0 puts it in front of them. Without layout
     * params the item wraps its width and fills the height.
     */
    private void addAndMeasureChild(View child, int viewPos) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, viewPos, params, true);
        // A width or height of 0 or less, such as MATCH_PARENT or WRAP_CONTENT, is measured at
        // most as large as the list.
        int widthSpec = params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        int heightSpec = params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }

        if (mDataChanged) {
            // Items are built again from the first one in view, at the same place.
            int first = mLeftViewIndex + 1;
            while (getChildCount() > 0) {
                mRemovedViewQueue.offer(getChildAt(0));
                removeViewInLayout(getChildAt(0));
            }
            // When the data shrank so that the first visible position no longer exists, the list
            // starts over at position 0.
            if (first >= mAdapter.getCount()) {
                first = 0;
                mDisplayOffset = 0;
                mCurrentX = 0;
                mNextX = 0;
            }
            mLeftViewIndex = first - 1;
            mRightViewIndex = first;
            mMaxX = Integer.MAX_VALUE;
            mDataChanged = false;
        }

        // While a fling runs, its current position becomes the target.
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        // Example: with mMaxX 400, a target of 450 becomes 400 and the fling stops.
        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }

        // Scrolling forward 30 px gives dx -30, which moves every child 30 px left. Removal runs
        // before filling so that the new items go after the children that stay.
        int dx = mCurrentX - mNextX;
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        mCurrentX = mNextX;

        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(null, getFirstVisiblePosition(), getChildCount(), mAdapter.getCount());
        }
        // Past the end (known once the last item is in) the next layout pulls the list back.
        if (!mScroller.isFinished() || mCurrentX > mMaxX) {
            post(mRequestLayout);
        } else if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    /**
     * Edges are taken before the shift, so dx is added to test where they will be.
     */
    private void fillList(int dx) {
        View child = getChildAt(getChildCount() - 1);
        int edge = child != null ? child.getRight() : mDisplayOffset;
        while (edge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
            child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureChild(child, -1);
            edge += child.getMeasuredWidth();
            // Example: at mCurrentX 1000, a last item ending at 1300 in a 480 px wide list gives
            // mMaxX 1820.
            if (mRightViewIndex == mAdapter.getCount() - 1) {
                // The last item is in: from here the list can scroll no further than its end.
                mMaxX = Math.max(0, mCurrentX + edge - getWidth());
            }
            mRightViewIndex++;
        }

        child = getChildAt(0);
        edge = child != null ? child.getLeft() : mDisplayOffset;
        // Scrolling back opens a gap on the left; each item built there moves mDisplayOffset left
        // by its width.
        while (edge + dx > 0 && mLeftViewIndex >= 0) {
            child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureChild(child, 0);
            edge -= child.getMeasuredWidth();
            mDisplayOffset -= child.getMeasuredWidth();
            mLeftViewIndex--;
        }
    }

    /**
     * A first child whose right edge ends at or left of 0 after the shift is gone. mDisplayOffset
     * grows by its width, so it stays the left edge of the new first child.
     */
    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        while (child != null && child.getRight() + dx <= 0) {
            mDisplayOffset += child.getMeasuredWidth();
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mLeftViewIndex++;
            child = getChildAt(0);
        }

        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mRightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    /**
     * dx is added to mDisplayOffset only once, then the children are placed side by side from it.
     * Each is centred vertically: a 150 px child in a 200 px list gets top 25.
     */
    private void positionItems(int dx) {
        mDisplayOffset += dx;
        int left = mDisplayOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            int top = (getHeight() - height) / 2;
            child.layout(left, top, left + width, top + height);
            left += width;
        }
    }

    /**
     * Only real changes reach the listener.
     */
    private void setScrollState(int state) {
        if (mScrollState != state) {
            mScrollState = state;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(null, state);
            }
        }
    }

    /**
     * A press stays with the item under it until the finger has moved sideways past the touch
     * slop; from then on the list scrolls and the item's press is cancelled.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                // A press during a fling stops it and belongs to the list.
                mDragging = !mScroller.isFinished();
                mScroller.forceFinished(true);
                // The detector measures scrolls and flings from a down it has seen. When a child
                // takes the press, the list's onTouchEvent misses that down, so it is fed here.
                mGesture.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mGesture.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
            if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }
        }
        // Always true, so the rest of the gesture keeps coming to the list.
        return true;
    }

    private final GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            synchronized (HorizontialListView.this) {
                // distanceX is the old x minus the new one: a finger moving 20 px left adds 20 and
                // shows later items.
                mNextX += (int) distanceX;
            }
            setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            synchronized (HorizontialListView.this) {
                // The velocity is negated because a finger moving right scrolls toward the start.
                // Before the end is known, mMaxX is still Integer.MAX_VALUE, and onLayout clamps
                // the fling once the end has been measured.
                mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
            }
            setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
            requestLayout();
            return true;
        }
    };
}
