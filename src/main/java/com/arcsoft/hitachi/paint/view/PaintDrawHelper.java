/*
 * Holds static routines that draw one annotation stroke or shape onto a Canvas. Shape routines
 * take a bounding RectF plus the point where the drag started. That start point fixes which corner
 * stays anchored when checkSize enlarges a tiny rectangle, which way an arrow points, and which
 * corner ends a line. The eraser routines clear pixels with a CLEAR transfer mode instead of
 * painting a color. The caller's Paint carries style, color and width.
 */
package com.arcsoft.hitachi.paint.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class PaintDrawHelper {
	/**
	 * Minimum width and height in pixels that shape rectangles are grown to.
	 */
	private static final int	MINI_SIZE	= 5;

	public static void drawGesture(Canvas canvas, Path path, Paint paint) {
		canvas.drawPath(path, paint);
	}

	/**
	 * CLEAR removes pixels along the path whatever the color or alpha, so this stroke makes a
	 * transparent trail sw pixels wide.
	 */
	public static void drawEraseLine(Canvas canvas, Path path, final int sw) {
		Paint p = new Paint();
		p.setStrokeWidth(sw);
		p.setAlpha(0);
		p.setAntiAlias(true);
		p.setDither(true);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeJoin(Paint.Join.MITER);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPath(path, p);
	}

	/**
	 * Clears the whole rectangle to transparent, because the paint fills instead of stroking.
	 */
	public static void drawErase(Canvas canvas, RectF r) {
		final Paint p = new Paint();
		p.setStrokeWidth(40);
		p.setAlpha(0);
		p.setAntiAlias(true);
		p.setDither(true);
		p.setStyle(Paint.Style.FILL);
		p.setStrokeJoin(Paint.Join.MITER);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawRect(r, p);
	}

	public static void drawRect(Canvas canvas, RectF r, float startX, float startY, Paint paint) {
		// checkSize changes r in place, so the caller's rectangle also comes back enlarged.
		checkSize(r, startX, startY);
		canvas.drawRect(r, paint);
	}

	public static void drawOval(Canvas canvas, RectF r, float startX, float startY, Paint paint) {
		checkSize(r, startX, startY);
		canvas.drawOval(r, paint);
	}

	/**
	 * Draws an isosceles triangle with its apex at the top middle of r and its base along the
	 * bottom edge.
	 */
	public static void drawTriangle(Canvas canvas, RectF r, float startX, float startY, Paint paint) {
		checkSize(r, startX, startY);
		canvas.drawLine((r.right + r.left) / 2, r.top, r.left, r.bottom, paint);
		canvas.drawLine((r.right + r.left) / 2, r.top, r.right, r.bottom, paint);
		canvas.drawLine(r.left, r.bottom, r.right, r.bottom, paint);
	}

	/**
	 * Draws a hollow block arrow. It points right when the drag ran rightward, meaning r.right
	 * lies beyond startX, and left otherwise. w and h are truncated to int, so the quarter offsets
	 * are whole pixels. For r = (0,0,100,40) pointing right, the shaft spans y 10 to 30 and x 0 to
	 * 75, and the head runs from (75,0) to the tip at (100,20) and back to (75,40).
	 */
	public static void drawArrowH(Canvas canvas, RectF r, float startX, float startY, Paint paint) {
		checkSize(r, startX, startY);
		final int w = (int) (r.right - r.left);
		final int h = (int) (r.bottom - r.top);

		if (r.right > startX) {
			/**
			 * 绘制线条
			 */
			// ->@
			canvas.drawLine(r.left, r.top + h / 4, r.right - w / 4, r.top + h / 4, paint);

			// |@
			canvas.drawLine(r.left, r.top + h / 4, r.left, r.bottom - h / 4, paint);

			// |____ -------
			// |@
			canvas.drawLine(r.left, r.bottom - h / 4, r.right - w / 4, r.bottom - h / 4, paint);

			// |____|- --- --
			// @
			canvas.drawLine(r.right - w / 4, r.top + h / 4, r.right - w / 4, r.top, paint);

			// |___/@
			canvas.drawLine(r.right - w / 4, r.top, r.right, r.top + h / 2, paint);
			// |____|/@
			canvas.drawLine(r.right, r.top + h / 2, r.right - w / 4, r.bottom, paint);
			// |____.\/
			// @
			canvas.drawLine(r.right - w / 4, r.bottom, r.right - w / 4, r.bottom - h / 4, paint);
		} else {
			/**
			 * 绘制线条
			 */
			// @
			// |
			canvas.drawLine(r.left, r.top + h / 2, r.left + w / 4, r.top, paint);
			// \
			// @
			// |
			canvas.drawLine(r.left, r.bottom - h / 2, r.left + w / 4, r.bottom, paint);
			// \__
			// @
			// |
			canvas.drawLine(r.left + w / 4, r.top, r.left + w / 4, r.top + h / 4, paint);
			// \__ @
			// |
			canvas.drawLine(r.left + w / 4, r.bottom, r.left + w / 4, r.bottom - h / 4, paint);
			// __^
			// \__ @
			// |
			canvas.drawLine(r.left + w / 4, r.top + h / 4, r.right, r.top + h / 4, paint);
			// | @__ __^
			// \__ @
			// |
			canvas.drawLine(r.left + w / 4, r.bottom - h / 4, r.right, r.bottom - h / 4, paint);
			// v __
			// | @__ __^
			// \__ @
			// |
			canvas.drawLine(r.right, r.top + h / 4, r.right, r.bottom - h / 4, paint);
		}
	}

	/**
	 * Vertical version of the block arrow. It points down when r.bottom lies below startY. For r =
	 * (0,0,40,100) pointing down, the shaft spans x 10 to 30 and y 0 to 75, and the head base runs
	 * from x 0 to 40 at y 75 with the tip at (20,100). The upward arrow mirrors this, with its tip
	 * at the top centre and its head base at top + h/4.
	 */
	public static void drawArrowV(Canvas canvas, RectF r, float startX, float startY, Paint paint) {
		checkSize(r, startX, startY);
		final int w = (int) (r.right - r.left);
		final int h = (int) (r.bottom - r.top);

		if (r.bottom > startY) {
			/**
			 * 绘制线条
			 */
			// _______
			// |
			// |
			canvas.drawLine(r.left + w / 4, r.top, r.right - w / 4, r.top, paint);
			// _______
			// | |
			// |_____|
			canvas.drawLine(r.left + w / 4, r.top, r.left + w / 4, r.bottom - h / 4, paint);
			// _____|_
			// | |
			// |_____|
			canvas.drawLine(r.right - w / 4, r.top, r.right - w / 4, r.bottom - h / 4, paint);
			// _____|__
			// | |
			// |_____|_
			// |
			canvas.drawLine(r.left + w / 4, r.bottom - h / 4, r.left, r.bottom - h / 4, paint);
			// _____|___
			// | | |
			// |_____|_|
			// |
			canvas.drawLine(r.right - w / 4, r.bottom - h / 4, r.right, r.bottom - h / 4, paint);
			// _____|___
			// | | |
			// |_____|_/
			// |/
			canvas.drawLine(r.left, r.bottom - h / 4, r.left + w / 2, r.bottom, paint);
			// ___.___
			// | | |\/
			// |_____|/
			// |/
			canvas.drawLine(r.right, r.bottom - h / 4, r.right - w / 2, r.bottom, paint);
		} else {
			/**
			 * 绘制线条
			 */
			// ._
			// / \_
			// | |
			canvas.drawLine(r.left + w / 2, r.top, r.left, r.top + h / 4, paint);
			// ._
			// / \|_
			// |____|
			canvas.drawLine(r.right - w / 2, r.top, r.right, r.top + h / 4, paint);
			// \_ .
			// \|_ / \_
			// |____|
			canvas.drawLine(r.left, r.top + h / 4, r.left + w / 4, r.top + h / 4, paint);
			// \_ .
			// \|_ /_ \|_
			// |____|
			canvas.drawLine(r.right, r.top + h / 4, r.right - w / 4, r.top + h / 4, paint);
			// \_ .
			// \|_ ^_ \|_
			// |____|
			// |
			canvas.drawLine(r.left + w / 4, r.top + h / 4, r.left + w / 4, r.bottom, paint);
			// \_ .
			// \|_ ^|_ \|_
			// |____|
			// |
			canvas.drawLine(r.right - w / 4, r.top + h / 4, r.right - w / 4, r.bottom, paint);
			// \_ .
			// \|_ ^|\_ \|_
			// |____|/
			// |/
			canvas.drawLine(r.left + w / 4, r.bottom, r.right - w / 4, r.bottom, paint);
		}
	}

	/**
	 * Scales the whole bitmap into r. A null bitmap draws nothing.
	 */
	public static void drawBitmap(Canvas c, Bitmap b, RectF r, float startX, float startY, Paint paint) {
		if (b != null) {
			final Rect src = new Rect(0, 0, b.getWidth(), b.getHeight());
			c.drawBitmap(b, src, r, paint);
		}
	}

	/**
	 * The line runs from the drag start to the opposite corner of r. For example, start (50,50)
	 * with r = (10,50,50,80) gives endX 10, because r.right is not beyond 50, and endY 80. No
	 * minimum size is applied, so a zero-length line is possible.
	 */
	public static void drawLine(Canvas canvas, RectF r, float startX, float startY, Paint paint) {
		final float endX;
		if (r.right > startX) {
			endX = r.right;
		} else {
			endX = r.left;
		}
		final float endY;
		if (r.bottom > startY) {
			endY = r.bottom;
		} else {
			endY = r.top;
		}
		final Path path = new Path();
		path.reset();
		path.moveTo(startX, startY);
		path.lineTo(endX, endY);
		canvas.drawPath(path, paint);
	}

	/**
	 * Grows a side shorter than MINI_SIZE away from the anchored edge. For example, with left 100,
	 * right 102 and startX 100, right becomes 105. If startX is 102 instead, left becomes 97. The
	 * start point must equal one of the edges exactly for that edge to stay anchored.
	 */
	private static RectF checkSize(RectF r, float startX, float startY) {
		int w = (int) (r.right - r.left);
		int h = (int) (r.bottom - r.top);
		if (w < MINI_SIZE) {
			if (startX == r.left) {
				r.right = r.left + MINI_SIZE;
			} else {
				r.left = r.right - MINI_SIZE;
			}
		}
		if (h < MINI_SIZE) {
			if (startY == r.top) {
				r.bottom = r.top + MINI_SIZE;
			} else {
				r.top = r.bottom - MINI_SIZE;
			}
		}
		return r;
	}

}
