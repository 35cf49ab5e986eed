/*
 * Holds the single shared set of drawing settings (style, color, per-style stroke widths, brush
 * alpha and shape) and turns them into an android Paint that is pushed to every registered
 * observer. Each setter that affects the paint calls updatePaint, which asks the nested PaintStyle
 * for a freshly configured Paint and then applies the stored color, width and alpha. Observers get
 * that Paint object as the notification argument. Stroke width is kept separately for brush, shape
 * and every other style, so switching style restores the width last used for it.
 */
package com.arcsoft.hitachi.paint;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import java.util.Observable;

public class PaintModel extends Observable {
	private static final String	TAG							= "PaintModel";

	private static PaintModel	mInstance					= null;

	public static final int		DRAW_SHAPE_NONE				= 0;											// 无
	public static final int		DRAW_SHAPE_GESTRUE			= 10;											// 手势
	public static final int		DRAW_SHAPE_RECT				= 11;											// 画矩形
	public static final int		DRAW_SHAPE_OVAL				= 12;											// 画椭圆
	public static final int		DRAW_SHAPE_TRIANGLE			= 13;
	public static final int		DRAW_SHAPE_ARROW_H			= 14;
	public static final int		DRAW_SHAPE_ARROW_V			= 15;
	public static final int		DRAW_SHAPE_LINE				= 16;											// 画线
	public static final int		DRAW_SHAPE_ERASER			= 17;											// 橡皮擦
	public static final int		DRAW_SHAPE_BITMAP			= 21;											// 贴图
	public static final int		MAX_ALPHA					= 255;
	public static final int		MAX_STROKE_WIDTH			= 30;

	private static final int	DEFAULT_PEN_STROKE_WIDTH	= 7;											// 画笔画线宽度
	private static final int	DEFAULT_BRUSH_STROKE_WIDTH	= 15;											// 画笔画线宽度

	private static final int	DEFAULT_SHAPE_STROKE_WIDTH	= 7;
	private static final int	DEFAULT_ALPHA				= 128;
	private static final int	DEFAULT_DRAW_SHAPE			= DRAW_SHAPE_OVAL;

	private Paint				mPaint;
	private int					mPaintStyle					= PaintStyle.PAINT_STYLE_REQUEST_PEN;
	private int					mColor						= Color.RED;
	private int					mPenWidth					= DEFAULT_PEN_STROKE_WIDTH;
	private int					mBrushWidth					= DEFAULT_BRUSH_STROKE_WIDTH;
	private int					mShapeWidth					= DEFAULT_SHAPE_STROKE_WIDTH;
	private int					mAlpha						= DEFAULT_ALPHA;

	private int					mShape						= DEFAULT_DRAW_SHAPE;

	private PaintStyle			mPaintStyleManager			= new PaintStyle();

	/**
	 * changePaintStyle builds the first mPaint, so observers never get null from this point on.
	 * reset then restores the defaults and notifies.
	 */
	private PaintModel() {
		super();
		changePaintStyle(mPaintStyle);
		reset();
	}

	/**
	 * Creates the instance lazily on the first call and returns that same instance after that.
	 */
	public static PaintModel getInstance() {
		if (mInstance == null) {
			mInstance = new PaintModel();
		}
		return mInstance;
	}

	/**
	 * Only the stored fields are restored here, and observers receive the current mPaint object.
	 * The Paint is rebuilt from these values on the next call that goes through updatePaint.
	 */
	public void reset() {
		mPaintStyle = PaintStyle.PAINT_STYLE_REQUEST_PEN;
		mColor = Color.RED;
		mPenWidth = DEFAULT_PEN_STROKE_WIDTH;
		mBrushWidth = DEFAULT_BRUSH_STROKE_WIDTH;
		mShapeWidth = DEFAULT_SHAPE_STROKE_WIDTH;
		mAlpha = DEFAULT_ALPHA;
		mShape = DEFAULT_DRAW_SHAPE;
		notifyObserver();
	}

	public int getPaintStyle() {
		return mPaintStyle;
	}

	public int getPaintShape() {
		// Pen and brush strokes are always freehand. For example, style BRUSH (6) with mShape OVAL
		// (12) returns GESTRUE (10), and style SHAPE returns 12.
		int ret = mPaintStyle == PaintStyle.PAINT_STYLE_REQUEST_PEN || mPaintStyle == PaintStyle.PAINT_STYLE_REQUEST_BRUSH ? DRAW_SHAPE_GESTRUE : mShape;
		return ret;
	}

	public int getPaintColor() {
		// The alpha byte is forced to opaque, so brush translucency is left out. A brush red with
		// alpha 128 (0x80FF0000) is returned as 0xFFFF0000.
		int a = 0xFF000000;
		int c = mPaint == null ? 0 : (a | mPaint.getColor());
		return c;
	}

	public int getPaintWidth() {
		// The float stroke width is truncated. For example, 7.9 gives 7.
		return mPaint == null ? 0 : (int) mPaint.getStrokeWidth();
	}

	public int getPaintAlpha() {
		return mPaint == null ? 0 : mPaint.getAlpha();
	}

	public void changePaintStyle(int style) {
		mPaintStyle = style;
		updatePaint();
	}

	/**
	 * Only stores the shape. It does not rebuild the paint or notify observers.
	 */
	public void changeDrawShape(int shape) {
		mShape = shape;
	}

	public void changePaintColor(int color) {
		mColor = color;
		updatePaint();
	}

	public void changePaintAlpha(int alpha) {
		mAlpha = alpha;
		updatePaint();
	}

	/**
	 * The width goes into the slot of the current style. Every style other than brush and shape,
	 * such as emboss or erase, shares the pen width.
	 */
	public void changePaintStrokeWidth(int width) {
		if (mPaintStyle == PaintStyle.PAINT_STYLE_REQUEST_BRUSH) {
			mBrushWidth = width;
		} else if (mPaintStyle == PaintStyle.PAINT_STYLE_REQUEST_SHAPE) {
			mShapeWidth = width;
		} else {
			mPenWidth = width;
		}
		updatePaint();
	}

	/**
	 * Replaces mPaint with a new object on every call. setColor runs before setAlpha because
	 * setColor also overwrites the alpha channel. Only the brush keeps the user alpha, for example
	 * 128 by default, and every other style is forced to 255.
	 */
	private void updatePaint() {
		mPaint = mPaintStyleManager.getPaint(mPaintStyle);
		mPaint.setColor(mColor);
		if (mPaintStyle == PaintStyle.PAINT_STYLE_REQUEST_BRUSH) {
			mPaint.setStrokeWidth(mBrushWidth);
			mPaint.setAlpha(mAlpha);
		} else if (mPaintStyle == PaintStyle.PAINT_STYLE_REQUEST_SHAPE) {
			mPaint.setStrokeWidth(mShapeWidth);
			mPaint.setAlpha(MAX_ALPHA);
		} else {
			mPaint.setStrokeWidth(mPenWidth);
			mPaint.setAlpha(MAX_ALPHA);
		}
		notifyObserver();
	}

	public void notifyObserver() {
		// java.util.Observable skips notifyObservers unless the changed flag is set, so setChanged
		// must come first.
		setChanged();
		notifyObservers(mPaint);
	}

	/**
	 * Maps a style code to a Paint. Every call returns a new stroke paint with anti-aliasing,
	 * dithering, miter joins and round caps, plus the extra effect the style adds.
	 */
	public static class PaintStyle {
		public static final int	PAINT_STYLE_REQUEST_PEN		= 0;
		public static final int	PAINT_STYLE_REQUEST_EMBOSS	= 1;
		public static final int	PAINT_STYLE_REQUEST_BLUR	= 2;
		public static final int	PAINT_STYLE_REQUEST_ERASE	= 3;
		public static final int	PAINT_STYLE_REQUEST_SRCATOP	= 4;
		public static final int	PAINT_STYLE_REQUEST_SHADOW	= 5;
		public static final int	PAINT_STYLE_REQUEST_BRUSH	= 6;
		public static final int	PAINT_STYLE_REQUEST_SHAPE	= 7;

		/**
		 * Built once per PaintStyle and shared by every paint that uses emboss or blur.
		 */
		private MaskFilter		mEmboss, mBlur;

		public PaintStyle() {
			mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 1, 3.5f);
			mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
		}

		public Paint getPaint(int style) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.MITER);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setMaskFilter(null);
			paint.setXfermode(null);

			switch (style) {
				case PAINT_STYLE_REQUEST_SRCATOP:

					// Dashes 8 px on and 8 px off, with the pattern shifted by 1 px.
					paint.setPathEffect(new DashPathEffect(new float[] { 8, 8, 8, 8 }, 1));

					break;
				case PAINT_STYLE_REQUEST_SHADOW:
					paint.setMaskFilter(new BlurMaskFilter(12, BlurMaskFilter.Blur.SOLID));
					break;
				case PAINT_STYLE_REQUEST_EMBOSS:
					// The paint was created a few lines above with no mask filter, so this test is
					// true and mEmboss is always applied. The BLUR case below works the same way.
					if (paint.getMaskFilter() != mEmboss) {
						paint.setMaskFilter(mEmboss);
					} else {
						paint.setMaskFilter(null);
					}
					break;
				case PAINT_STYLE_REQUEST_PEN:
					// pen ,do nothing
					break;
				case PAINT_STYLE_REQUEST_BLUR:
					if (paint.getMaskFilter() != mBlur) {
						paint.setMaskFilter(mBlur);
					} else {
						paint.setMaskFilter(null);
					}
					break;
				case PAINT_STYLE_REQUEST_BRUSH:
					break;
				case PAINT_STYLE_REQUEST_SHAPE:
					break;
				case PAINT_STYLE_REQUEST_ERASE:
					paint.setColor(Color.WHITE);
					// CLEAR wipes the pixels under the stroke, so the white color does not show.
					// The wrapper lets code read the mode back through getMode.
					paint.setXfermode(new MyPorterDuffXfermode(PorterDuff.Mode.CLEAR));
					break;
				default:
					break;
			}

			return paint;
		}
	}
}
