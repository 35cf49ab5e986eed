/*
 * Reports resizes of this layout to a LayoutChangeListener, and tells an orientation change apart
 * from a plain size change. It reports only when the SystemUtils device check in onSizeChanged
 * passes. Each resize posts a delayed message to mHandler, and the handler compares the
 * configuration's orientation with mOrientation to choose which callback to call.
 */
package com.arcsoft.hitachi.activity.content.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.arcsoft.hitachi.activity.common.SystemUtils;

public class MyRelativeLayout extends RelativeLayout {

    private static final int MESSAGE_SIZE_CHANDE = 0;

    public interface LayoutChangeListener {
        public void onSizeChange();

        public void onConfigChange();
    }

    private LayoutChangeListener mLayoutChangeListener;

    /**
     * Last orientation the handler saw. A value of 0 means none has been recorded yet, so the
     * first message only records the orientation and calls no listener.
     */
    private int mOrientation = 0;

    public MyRelativeLayout(Context context) {
        super(context);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (SystemUtils.isHuaWeiD2()) {// debounce size changes on this device
            // Removing the pending message restarts the 10 ms wait, so a burst of resizes less
            // than 10 ms apart produces a single handler call.
            mHandler.removeMessages(MESSAGE_SIZE_CHANDE);
            mHandler.sendEmptyMessageDelayed(MESSAGE_SIZE_CHANDE, 10);
        }

    }

    public void setLayoutChangeListener(LayoutChangeListener listener) {
        mLayoutChangeListener = listener;
    }

    /**
     * Built without a Looper argument, so messages are handled on the thread that constructs the
     * view.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SIZE_CHANDE:
                    Configuration config = getResources()
                            .getConfiguration();
                    if (mOrientation == 0) {
                        mOrientation = config.orientation;
                    } else if (mOrientation != config.orientation) {
                        mOrientation = config.orientation;
                        if (mLayoutChangeListener != null) {
                            mLayoutChangeListener.onConfigChange();
                        }
                    } else {
                        if (mLayoutChangeListener != null) {
                            mLayoutChangeListener.onSizeChange();
                        }
                    }
                    break;

                default:
                    break;
            }

        };
    };
}
