package com.arcsoft.hitachi.activity.content.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted and centred in the view (scale 1), with zoom and pan on top of the fit.
 * The display matrix is the fit matrix followed by the user matrix, which is kept in view
 * coordinates, so a sharper bitmap of the same photo keeps the zoom and pan. Touches are read
 * by PhotoGestureManager, which calls the methods here.
 */
public class ImageViewTouch extends ImageView {

    private final Matrix mBaseMatrix = new Matrix();

    private final Matrix mSuppMatrix = new Matrix();

    private final Matrix mDisplayMatrix = new Matrix();

    private final float[] mMatrixValues = new float[9];

    private Bitmap mBitmap;

    public ImageViewTouch(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && mBitmap != null) {
            setBaseMatrix(mBitmap, mBaseMatrix);
            setImageMatrix(getImageViewMatrix());
            center();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        setImageBitmap(bm, true);
    }

    /**
     * reset true shows a new photo fitted at scale 1; false swaps in another bitmap of the same
     * photo and keeps the current zoom and pan.
     */
    public void setImageBitmap(Bitmap bitmap, boolean reset) {
        super.setImageBitmap(bitmap);
        mBitmap = bitmap;
        if (bitmap != null) {
            setBaseMatrix(bitmap, mBaseMatrix);
        } else {
            mBaseMatrix.reset();
        }
        if (reset) {
            mSuppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
    }

    private void setBaseMatrix(Bitmap bitmap, Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        matrix.reset();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float scale = Math.min(viewWidth / width, viewHeight / height);
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - width * scale) / 2.f, (viewHeight - height * scale) / 2.f);
    }

    private Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    private float getValue(Matrix matrix, int whichValue) {
        matrix.getValues(mMatrixValues);
        return mMatrixValues[whichValue];
    }

    /**
     * The zoom over the fitted size: 1 is fitted, 2 twice as large.
     */
    public float getScale() {
        return getValue(mSuppMatrix, Matrix.MSCALE_X);
    }

    public float getTransX() {
        return getValue(mSuppMatrix, Matrix.MTRANS_X);
    }

    public float getTransY() {
        return getValue(mSuppMatrix, Matrix.MTRANS_Y);
    }

    /**
     * Where the whole bitmap lies in view coordinates, or null without a bitmap.
     */
    public RectF getImageRectF() {
        if (mBitmap == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        return rect;
    }

    /**
     * True when the image's left edge is inside the view, so it cannot pan further right.
     */
    public boolean getImgLeft() {
        RectF rect = getImageRectF();
        return rect != null && rect.left >= 0;
    }

    /**
     * True when the image's right edge is inside the view, so it cannot pan further left.
     */
    public boolean getImgRight() {
        RectF rect = getImageRectF();
        return rect != null && rect.right <= getWidth();
    }

    public void zoomTo(float scale) {
        zoomTo(scale, getWidth() / 2.f, getHeight() / 2.f);
    }

    /**
     * Zooms about the point (centerX, centerY), then pulls the image back to fill the view.
     */
    public void zoomTo(float scale, float centerX, float centerY) {
        float deltaScale = scale / getScale();
        mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        center();
    }

    /**
     * Zooms so that the image point under (x, y) moves to the middle of the view.
     */
    public void zoomToPoint(float scale, float x, float y) {
        float centerX = getWidth() / 2.f;
        float centerY = getHeight() / 2.f;
        mSuppMatrix.postTranslate(centerX - x, centerY - y);
        zoomTo(scale, centerX, centerY);
    }

    public void postTranslate(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    public void postTranslateCenter(float dx, float dy) {
        postTranslate(dx, dy);
        center();
    }

    /**
     * A side smaller than the view is centred on it; a larger side is moved so no gap shows at
     * its edges.
     */
    private void center() {
        RectF rect = getImageRectF();
        if (rect == null) {
            return;
        }
        float deltaX = centerDelta(rect.left, rect.right, getWidth());
        float deltaY = centerDelta(rect.top, rect.bottom, getHeight());
        if (deltaX != 0 || deltaY != 0) {
            postTranslate(deltaX, deltaY);
        }
    }

    private static float centerDelta(float start, float end, int viewSize) {
        float size = end - start;
        if (size < viewSize) {
            return (viewSize - size) / 2.f - start;
        } else if (start > 0) {
            return -start;
        } else if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
