package com.arcsoft.mobilecamera.ui;

import android.view.MotionEvent;

import com.arcsoft.mobilecamera.utils.EventUtil;

/**
 * Splits touches into one-finger down/move/up and a two-finger gesture (pinch) whose span is the
 * distance between the first two fingers. Once a second finger has come down, the touch gives no
 * further one-finger calls until all fingers are up.
 */
public class TouchEventDetector {

    public interface TouchEventCallback {
        void onSingleTouchDown(int x, int y);

        void onSingleTouchMove(int x, int y);

        void onSingleTouchUp(int x, int y);

        boolean onMultiTouchBegin(TouchEventDetector detector);

        boolean onMultiTouchNext(TouchEventDetector detector);

        void onMultiTouchEnd(TouchEventDetector detector);

        /** False drops the event, e.g. while the screen is busy. */
        boolean allowDispatchTouchEvent(MotionEvent event);
    }

    private TouchEventCallback mCallback;
    private float mCurrentSpan;
    private boolean mInMultiTouch = false;
    private boolean mMultiTouchDone = false;

    public TouchEventDetector(TouchEventCallback callback) {
        mCallback = callback;
    }

    public float getCurrentSpan() {
        return mCurrentSpan;
    }

    /**
     * Returns false for an event that is not dispatched (busy screen, a third finger, a repeated
     * down within 200 ms), true otherwise.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (!mCallback.allowDispatchTouchEvent(event) || !EventUtil.isAllowDispatchEvent(event)) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mInMultiTouch = false;
            mMultiTouchDone = false;
            mCallback.onSingleTouchDown(x, y);
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            if (!mInMultiTouch && event.getPointerCount() >= 2) {
                mInMultiTouch = true;
                mCurrentSpan = span(event);
                mCallback.onMultiTouchBegin(this);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mInMultiTouch) {
                if (event.getPointerCount() >= 2) {
                    mCurrentSpan = span(event);
                    mCallback.onMultiTouchNext(this);
                }
            } else if (!mMultiTouchDone) {
                mCallback.onSingleTouchMove(x, y);
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            if (mInMultiTouch && event.getPointerCount() <= 2) {
                endMultiTouch();
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mInMultiTouch) {
                endMultiTouch();
            } else if (!mMultiTouchDone) {
                mCallback.onSingleTouchUp(x, y);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (mInMultiTouch) {
                endMultiTouch();
            }
            break;
        default:
            break;
        }
        return true;
    }

    private void endMultiTouch() {
        mInMultiTouch = false;
        mMultiTouchDone = true;
        mCallback.onMultiTouchEnd(this);
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
