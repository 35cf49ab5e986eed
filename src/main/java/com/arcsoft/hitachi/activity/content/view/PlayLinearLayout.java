/*
 * A LinearLayout that passes every event reaching its intercept step to an optional
 * InterceptTouchListener. The listener's boolean result is discarded, and LinearLayout still
 * decides interception, so the listener can watch a gesture but cannot take it over.
 */
package com.arcsoft.hitachi.activity.content.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class PlayLinearLayout extends LinearLayout {

    private static final String TAG = "PlayRelativeLayout";

    private InterceptTouchListener mInterceptTouchListener;

    public interface InterceptTouchListener {
        public boolean onInterceptTouchEvent(MotionEvent ev);
    }

    public PlayLinearLayout(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlayLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayLinearLayout(Context context) {
        super(context);
    }

    public void setInterceptTouchListener(InterceptTouchListener listener) {
        mInterceptTouchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no listener set, the layout behaves exactly like a LinearLayout.
        if (mInterceptTouchListener != null) {
            mInterceptTouchListener.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

}
