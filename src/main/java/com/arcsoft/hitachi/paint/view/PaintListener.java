/*
 * Callbacks a paint view sends out for paint setting changes, raw touches and drawing lifecycle
 * events.
 */
package com.arcsoft.hitachi.paint.view;

import android.view.MotionEvent;

public interface PaintListener {

	public enum DrawEvent {
		STRAT, MOVE, FINISH, CANCEL, CLEAR, AUTO_FINISH
	}

	void onPaintConfigChange(int style, int shape, int color);

	void onTouchEvent(MotionEvent event, int pointerCount, int pointerId, int actionIndex);

	void onDrawEvent(PaintView paintView, DrawEvent drawEve);

}
