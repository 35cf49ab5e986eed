/*
 * Filters touch events before dispatch, rejecting extra pointers and rapid repeated touch-downs. A
 * static timestamp is shared across all calls.
 */
package com.arcsoft.mobilecamera.utils;

import android.view.MotionEvent;

public class EventUtil {

    private static final int MAX_POINT_NUMBER = 2;
    private static final int MIN_TIME_INTERVAL = 200;
    private static long mLastTouchDownTime = 0l;

    public static boolean isAllowDispatchEvent(MotionEvent event) {
        int maskedIndex = event.getActionIndex();
        int maskedAction = event.getActionMasked();
        // Any pointer beyond the first two is rejected.
        if (MAX_POINT_NUMBER <= maskedIndex) {
            return false;
        }
        if (MotionEvent.ACTION_DOWN == maskedAction) {
            // Only accepted downs update mLastTouchDownTime, so a rejected tap does not extend the
            // 200 ms window.
            long timeInterval = Math.abs(event.getDownTime() - mLastTouchDownTime);
            if (MIN_TIME_INTERVAL > timeInterval) {
                return false;
            }
            mLastTouchDownTime = event.getDownTime();
        }
        return true;
    }
}
