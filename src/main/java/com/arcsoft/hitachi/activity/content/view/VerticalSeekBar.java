/*
 * A seek bar that runs bottom to top, built by giving the horizontal SeekBar swapped sizes and a
 * turned canvas. onMeasure and onSizeChanged pass width and height swapped to the base class, and
 * onDraw turns the canvas so the base draws along the height. onTouchEvent replaces the base touch
 * handling with trackTouchEvent, which turns the touch's y into progress. The listener is also
 * kept here because this touch path must call the start and stop tracking callbacks itself.
 */
package com.arcsoft.hitachi.activity.content.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: 0 at the bottom, max at the top. The bar is measured and drawn
 * as a horizontal SeekBar turned a quarter left, and a touch maps its height to progress.
 */
public class VerticalSeekBar extends SeekBar {

    /**
     * The listener given to setOnSeekBarChangeListener, or null if none was set; the touch code
     * checks for null.
     */
    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base lays the track out along its width, so it gets the height there: a view 40 wide
        // and 300 high is laid out as a 300 long bar.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the result back, e.g. a base result of
        // 300x40 makes the view 40x300.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the turn, the bar's x runs up the screen from y = 0; shifting by -height moves x =
        // 0 to the bottom edge and x = height to the top.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    /**
     * The thumb is placed from the width the bar was sized with, so once laid out it is placed
     * again with the turned size after every change.
     */
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        if (getWidth() > 0) {
            // Goes through the override above, so the base again receives the height as its width.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar takes no part in the gesture, so the event can go to other views.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (getParent() != null) {
                    // Stops a scrolling parent from claiming the vertical drag as its own scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                // The press itself sets progress, so a tap jumps the thumb to that point.
                trackTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouchEvent(event);
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Unlike ACTION_UP, a cancel does not move the bar; progress stays where the last
                // move left it.
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        // Every other action is consumed too, so the rest of the gesture keeps coming here.
        return true;
    }

    private void trackTouchEvent(MotionEvent event) {
        int available = getHeight() - getPaddingTop() - getPaddingBottom();
        // Zero before layout, or when padding fills the view; returning here avoids dividing by
        // zero.
        if (available <= 0) {
            return;
        }
        float y = event.getY() - getPaddingTop();
        // Clamped and inverted, so the top is max. With height 300, padding 10 each side and max
        // 100, a touch at y 80 gives 70 / 280 = 0.25, scale 0.75, progress 75; touches above or
        // below the track give max or 0.
        float scale = 1.f - Math.max(0.f, Math.min(1.f, y / available));
        setProgress(Math.round(scale * getMax()));
    }
}
