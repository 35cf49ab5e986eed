/*
 * A RelativeLayout board that pans by clamped scroll offsets and zooms by resizing its own layout
 * params, reporting both to an optional WhiteBoardListener. onInterceptTouchEvent and onTouchEvent
 * hand events to a private TouchListener. It feeds a GestureDetector for one-finger scrolls and
 * tracks the distance between two pointers itself to choose between pinch zoom and two-finger
 * scroll. Both paths end in onScrollView or onScaleView, which WhiteBoardCustom overrides. Scroll
 * limits and zoom bounds are measured against mVisibleWidth and mVisibleHeight, recorded by
 * handleSizeChange; while no width is recorded, onScaleView does nothing.
 */
package com.arcsoft.hitachi.activity.content.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.arcsoft.hitachi.LOG;

public class WhiteBoardLayout extends RelativeLayout {
    protected TouchListener mTouchListener;
    /**
     * Visible size recorded by handleSizeChange; 0 means not recorded yet.
     */
    protected int mVisibleWidth;
    protected int mVisibleHeight;
    protected Scroller mScroller;
    private Rect mViewRect;
    /**
     * Zoom bounds, as multiples of the visible width here or of a child's fitted width in
     * WhiteBoardCustom.
     */
    protected static final float MIN_SCALE_VALUE = 1.0f;
    protected static final float MAX_SCALE_VALUE = 4.0f;
    /**
     * Width-to-height ratio of the visible area, not a zoom level; onScaleView derives the new
     * height from it.
     */
    protected float mScale = 1;
    /**
     * Raised on a configuration change by WhiteBoardCustom and cleared by handleSizeChange or by
     * that class's onLayout.
     */
    protected boolean mConfigChanged = false;

    protected int mLastOrientation = Configuration.ORIENTATION_LANDSCAPE;

    private void init() {
        mScroller = new Scroller(getContext());
        mTouchListener = new TouchListener();
        mLastOrientation = getResources().getConfiguration().orientation;
    }

    public WhiteBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WhiteBoardLayout(Context context) {
        super(context);
        init();
    }

    protected WhiteBoardListener mWhiteBoardListener;

    public interface WhiteBoardListener {
        void onScroll(int currentX, int currentY);
        void onZoom(int newWidth, int newHeight);
    }

    public void setWhiteBoardListener(WhiteBoardListener listener) {
        this.mWhiteBoardListener = listener;
    }

    public WhiteBoardListener getWhiteBoardListener() {
        return this.mWhiteBoardListener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LOG.d("WhiteBoardCustom", "params.width =======onConfigurationChanged============");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    protected void handleSizeChange(int w, int h, int oldw, int oldh) {
        // The first size seen is recorded as the visible area; after that a new size replaces it
        // only while mConfigChanged is set, which is then cleared. For example 1280x800 gives
        // mScale 1.6.
        if (mVisibleWidth == 0) {
            mVisibleWidth = w;
            mVisibleHeight = h;

            mScale = mVisibleWidth * 1.0f / mVisibleHeight;
        }

        if (!mConfigChanged) {
            return;
        }

        mConfigChanged = false;

        mVisibleWidth = w;
        mVisibleHeight = h;

        mScale = mVisibleWidth * 1.0f / mVisibleHeight;
    }

    public int getVisibleWidth() {
        return mVisibleWidth;
    }

    public int getVisibleHeight() {
        return mVisibleHeight;
    }

    private Rect getViewRect() {
        if (mViewRect == null) {
            mViewRect = new Rect(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        }
        return mViewRect;
    }

    @Override
    public void getDrawingRect(Rect outRect) {
        super.getDrawingRect(outRect);
    }

    protected int getTopLimit() {
        return 0;
    }

    protected int getLeftLimit() {
        return 0;
    }

    protected int getBottomLimit() {
        // Largest vertical scroll is the height beyond the visible height, e.g. 1600 tall with 800
        // visible allows scrolling to 800; it is floored at 0, so a layout no taller than the
        // visible area cannot scroll.
        int maxBottom = getHeight() - mVisibleHeight;
        if (maxBottom < 0) {
            maxBottom = 0;
        }
        return maxBottom;
    }

    protected int getRightLimit() {
        int maxRight = getWidth() - mVisibleWidth;
        if (maxRight < 0) {
            maxRight = 0;
        }
        return maxRight;
    }

    @Override
    public void scrollTo(int x, int y) {
        LOG.d("test", "scrollTo");
        // Every scroll, including scrollBy and Scroller steps, is clamped here to 0..right limit
        // and 0..bottom limit.
        super.scrollTo((int)Math.min(Math.max(x, getLeftLimit()), getRightLimit()), (int)Math.min(Math.max(y, getTopLimit()), getBottomLimit()));
    }

    @Override
    public void computeScroll() {
        LOG.d("test", "computeScroll");
        if (mScroller == null) {
            return;
        }
        // Advances a running Scroller animation by one frame; the position then passes through the
        // clamp in scrollTo.
        if (mScroller.computeScrollOffset()) {
            LOG.d("test", "computeScroll true " + mScroller.getCurrX() + ", " + mScroller.getCurrY());
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
        }
    }

    private boolean mInterceptTouchEvent = false;
    private boolean mDisallowInterceptTouchEvent = false;
    @Override
    public void requestDisallowInterceptTouchEvent (boolean disallowIntercept){
      // The flag is only stored for onInterceptTouchEvent, whose DOWN clears it for each new
      // gesture. super is not called, so ancestors are not told.
      mDisallowInterceptTouchEvent = disallowIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Masking drops the pointer index so ACTION_POINTER_DOWN and ACTION_POINTER_UP match their
        // cases.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears the child's disallow request, and the listener sees the
                // DOWN here because a child may consume the rest of the gesture.
                mDisallowInterceptTouchEvent = false;
                if ((mTouchListener != null)) {
                    mTouchListener.onTouch(this, ev);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if ((mTouchListener != null)) {
                    mTouchListener.onTouch(this, ev);
                }
                // A second finger starts interception, so the rest of the gesture comes to
                // onTouchEvent and the board scrolls or zooms instead of the child, unless a child
                // asked not to be intercepted.
                mInterceptTouchEvent = true;
                break;

            case MotionEvent.ACTION_UP:
                mInterceptTouchEvent = false;
                // Lifting the last finger ends interception and lets the UP reach the child.
                return false;
        }
        LOG.d("onTouchEvent", "onInterceptTouchEvent  action = " + action);
        LOG.d("onTouchEvent", "onInterceptTouchEvent  mIntercept = " + mInterceptTouchEvent);
        return (mInterceptTouchEvent && !mDisallowInterceptTouchEvent) ? true : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LOG.d("onTouchEvent", "mIntercept = " + mInterceptTouchEvent);
        // Every event reaches the listener; returning true for all but UP keeps the board
        // receiving the gesture after DOWN.
        boolean result = false;
        if ((mTouchListener != null)) {
            mTouchListener.onTouch(this, event);
        }

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_UP:
                mInterceptTouchEvent = false;
                break;
            default:
                result = true;
                break;
        }

        return result;
    }

    private class TouchListener implements OnTouchListener, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {
        /**
         * Boolean set by onScaleBegin, separate from the outer float mScale.
         */
        private boolean mScale = false;
        private boolean mLongPress = false;
        private float mLastX_0 = 0;
        private float mLastY_0 = 0;
        private float mLastX_1 = 0;
        private float mLastY_1 = 0;
        private float mLastDistance = 0;

        private View mTouchView;
        private int mPointerCount = 1;
        private GestureDetector mGuestureDetector = new GestureDetector(getContext(), this);
        private ScaleGestureDetector mScaleDetector = new ScaleGestureDetector(getContext(), this);

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Stored for onScroll, which ignores scrolls with more than one pointer.
            mPointerCount = event.getPointerCount();
            mTouchView = v;
            // Both detectors see each event first; pinch zoom itself is computed below from raw
            // pointer positions, not from the ScaleGestureDetector factor.
            mScaleDetector.onTouchEvent(event);
            mGuestureDetector.onTouchEvent(event);
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mScale = false;
                    mLastX_0 = event.getX(0);
                    mLastY_0 = event.getY(0);
                    // -1 marks that there is no distance baseline, so the next two-pointer move
                    // cannot zoom.
                    mLastDistance = -1;
                    break;

                case MotionEvent.ACTION_MOVE:
                   if (event.getPointerCount() > 1) {
                       boolean scaled = false;
                       float distance = (float) Math.sqrt((event.getX(1) - event.getX(0)) * (event.getX(1) - event.getX(0)) + (event.getY(1) - event.getY(0)) * (event.getY(1) - event.getY(0)));
                       // if direction of each point is the same, we think it is seek intent. 
                       if(( (mLastX_0 - event.getX(0) > 0 ) && ( mLastX_1 - event.getX(1) > 0 ) ) 
                           ||   ( (mLastY_0 - event.getY(0) < 0 ) && ( mLastY_1 - event.getY(1) < 0 ) )
                           || (mLastDistance == -1) || !(Math.abs(distance - mLastDistance) > 5) ) {
                           // seek intent ignore zoom len < 5 pixel , simply drop zoom count
                       } else {
                           // Zoom runs only when the pointers are not both moving left or both
                           // moving down, a baseline exists and the distance changed by more than
                           // 5 px. The factor is the distance ratio, e.g. 200 to 220 px gives 1.1.
                           onScaleView(distance / mLastDistance);
                           scaled = true;
                       }

                       // The baseline advances on every two-pointer move, so each step scales
                       // relative to the previous one, not to the gesture start.
                       mLastDistance = distance;
                       // when scrolling, the first pointer's movement decides the shift
                       int diffX = (int)(mLastX_0 - event.getX(0));
                       int diffY = (int)(mLastY_0 - event.getY(0));
                       // A step that zoomed does not also scroll.
                       if (!scaled) {
                           onScrollView(diffX, diffY);
                       }
                       mLastX_0 = event.getX(0);
                       mLastY_0 = event.getY(0);
                       mLastX_1 = event.getX(1);
                       mLastY_1 = event.getY(1);
                   }                    
                    break;
                case MotionEvent.ACTION_UP:
                    mLastDistance = -1;
                    mScale = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Dropping the baseline when a finger lifts keeps the next move from zooming
                    // against a stale distance.
                    mLastDistance = -1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    mLastX_0 = event.getX(0);
                    mLastY_0 = event.getY(0);
                    mLastX_1 = event.getX(1);
                    mLastY_1 = event.getY(1);
                    // Baseline distance for the first two-pointer move.
                    mLastDistance = (float) Math.sqrt((mLastX_1 - mLastX_0) * (mLastX_1 - mLastX_0) + (mLastY_1 - mLastY_0) * (mLastY_1 - mLastY_0));
                    break;
            }
            // Runs after every event, so the next MOVE compares against the first pointer's latest
            // position.
            mLastX_0 = event.getX(0);
            mLastY_0 = event.getY(0);
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only scroll with a single pointer
            if(mPointerCount != 1) {
                return false;
            }

            // GestureDetector distances are previous minus current position, so a finger moving
            // left gives a positive x and scrolls the content left with it.
            onScrollView((int) distanceX, (int) distanceY);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            mLongPress = true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is not used; zoom is computed in onTouch.
            detector.getScaleFactor();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mScale = true;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }

    }

    public void onScrollView(int x, int y) {
        // The listener receives the position after scrollTo's clamp, not the requested one.
        scrollTo(getScrollX() + x, getScrollY() + y);

        if (mWhiteBoardListener != null) {
            mWhiteBoardListener.onScroll(getScrollX(), getScrollY());
        }
    }

    public void zoomIn() {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        // MATCH_PARENT is negative and a width of 0 cannot be divided by, so both are skipped, as
        // is an unrecorded visible width.
        if (layoutParams == null || mVisibleWidth == 0 || layoutParams.width == 0 || layoutParams.width == LayoutParams.MATCH_PARENT) {
            return;
        }

        float scale = mVisibleWidth / layoutParams.width;
        onScaleView(scale);
    }

    /**
     * Scales the layout's own width, clamped to 1x..4x the visible width, and derives the height
     * from the visible aspect ratio. With 1000x625 visible (mScale 1.6), width 1000 and scale 1.5
     * give 1500x937.
     */
    public void onScaleView(float scale) {
        if (mVisibleWidth == 0) {
            return;
        }

        RelativeLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        if (layoutParams == null) {
            return;
        }

        int originWidth = layoutParams.width;
        int originHeight = layoutParams.height;
        float newWidth = layoutParams.width * 1.0f * scale;
        if (newWidth < mVisibleWidth * MIN_SCALE_VALUE) {
            newWidth = mVisibleWidth * MIN_SCALE_VALUE;
        }
        if (newWidth > mVisibleWidth * MAX_SCALE_VALUE) {
            newWidth = mVisibleWidth * MAX_SCALE_VALUE;
        }
        float newHeight = newWidth / mScale;

        // Reset the margins before applying the new size.
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = -4000;
        layoutParams.bottomMargin = -4000;
        layoutParams.width = (int) newWidth;
        layoutParams.height = (int) newHeight;
        setLayoutParams(layoutParams);

        // Keep the view centered around the same point.
        scrollBy((int) (newWidth - originWidth) / 2, (int) (newHeight - originHeight) / 2);

        // The centring scroll above moves by half the growth, casting before halving: 250 and
        // (int)312.5/2 = 156 in the example; the listener then gets the new size.
        if (mWhiteBoardListener != null) {
            mWhiteBoardListener.onZoom(layoutParams.width, layoutParams.height);
        }
    }
}
