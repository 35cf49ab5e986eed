/*
 * Observes the paint model and draws a sample zigzag stroke with a copy of each Paint it receives.
 * update copies the notified Paint's attributes into a new Paint and requests a redraw. onDraw
 * then strokes the zigzag across the view's current size.
 */
package com.arcsoft.hitachi.paint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

public class PaintPreView extends View implements Observer {
	private Paint	mPaint;

	/**
	 * Stays at -1 until the first layout calls onSizeChanged.
	 */
	private int		mWidth	= -1;
	private int		mHeight	= -1;

	public PaintPreView(Context context) {
		super(context);
		init();
	}

	public PaintPreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PaintPreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setColor(Color.RED);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mPaint != null) {

			// Rounds the zigzag corners with a 30 px radius. This replaces any path effect copied
			// in update, such as dashes.
			mPaint.setPathEffect(new CornerPathEffect(30));
			// A white stroke of any alpha gets a light gray background so it stays visible.
			if ((mPaint.getColor() & 0x00FFFFFF) == 0x00FFFFFF) {
				canvas.drawColor(Color.LTGRAY);
			} else {
				canvas.drawColor(Color.TRANSPARENT);
			}
			canvas.drawPath(makePathDash(), mPaint);

		}

	}

	/**
	 * Uses integer arithmetic. A 200 by 100 view gives the points (20,70), (60,30), (120,70) and
	 * (200,30).
	 */
	private Path makePathDash() {
		Path p = new Path();
		p.moveTo(mWidth * 1 / 10, mHeight * 7 / 10);
		p.lineTo(mWidth * 3 / 10, mHeight * 3 / 10);
		p.lineTo(mWidth * 6 / 10, mHeight * 7 / 10);
		p.lineTo(mWidth, mHeight * 3 / 10);
		return p;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
	}

	@Override
	public void update(Observable observable, Object data) {
		// The notification data must be a Paint, otherwise this cast throws ClassCastException.
		Paint p = (Paint) data;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(p.getColor());
		mPaint.setAlpha(p.getAlpha());
		mPaint.setStrokeWidth(p.getStrokeWidth());
		mPaint.setShader(p.getShader());
		mPaint.setStyle(p.getStyle());
		mPaint.setStrokeJoin(p.getStrokeJoin());
		mPaint.setStrokeCap(p.getStrokeCap());
		mPaint.setPathEffect(p.getPathEffect());
		mPaint.setColorFilter(p.getColorFilter());
		mPaint.setMaskFilter(p.getMaskFilter());
		mPaint.setXfermode(p.getXfermode());

		// Requests a redraw so onDraw uses the new copy.
		invalidate();
	}

}
