/*
 * Drawing overlay on top of a scalable image: each touch stroke becomes a PaintInfo, is drawn live
 * from a map keyed by a source string while in progress, and is baked into an offscreen cache
 * bitmap when it ends. Finished strokes go to a history list; undo, redo, eraseAll and redoAll
 * move entries between history and redo lists and redraw the whole cache from history. Shape and
 * style come from the PaintModel singleton, while the stroke Paint is replaced through the
 * Observer callback. The cache is created in onSizeChanged, so drawing into it needs the view to
 * have been laid out first. An optional auto-finish mode grows a bounding box of touched points,
 * and a delayed handler message reports it, resets it and clears the drawing.
 */
package com.arcsoft.hitachi.paint.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.activity.content.view.AbsScaleImageView;
import com.arcsoft.hitachi.paint.PaintModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class PaintView extends AbsScaleImageView implements Observer {
    private static final String TAG = "PaintView";
    private static final String LOCAL_IP = "127.0.0.1";

    // Handler's message ID
    private static final int MESSAGE_DRAW_AUTO_FINISH = 1;

    /* Paint object */
    private Paint mPaint;
    private Bitmap mPenBitmap;
    /* Listener for paint operation */
    private PaintListener mPaintListener;
    /* Finger touch state */
    private boolean mTouchDown = false;
    /* True,to notify this view can paint by touch */
    private boolean mEnabledTouchPaint = false;
    /**
     * Only stored by setBackgroundColor; the real view background stays the transparent one set in
     * init.
     */
    private int mBackgounrdColor = 0xffaaaaaa;
    /**
     * Current zoom factor, rescaled in onSizeChanged by new width over old width, and stamped onto
     * each stroke as PaintInfo.scale.
     */
    private float mCurScale = 1.0f;
    /* Eraser line width */
    private int mEraserWidth = 80;
    /**
     * Set by eraseAll and cleared by redoAll; while set, a single redo restores every erased
     * stroke at once.
     */
    private boolean bEraseAll = false;
    /* The list is paint path history */
    private ArrayList<PaintInfo> mHistoryList = new ArrayList<PaintInfo>();
    /**
     * Strokes removed by undo or eraseAll; emptied whenever a new usable or unusable stroke is
     * recorded.
     */
    private ArrayList<PaintInfo> mRedoList = new ArrayList<PaintInfo>();

    /**
     * Offscreen bitmap holding all finished strokes at view size; onDraw stretches it onto the
     * view.
     */
    private Bitmap mCacheBitmap = null;
    private Canvas mCacheCanvas = null;
    /**
     * In-progress strokes, one per source key; local touches use LOCAL_IP.
     */
    private HashMap<String, PaintInfo> mPaintMap = new HashMap<String, PaintInfo>();
    /**
     * Width over height of the last non-null image passed to setImageBitmap.
     */
    private float mRatio = 1.0f;
    /**
     * Minimum move in x or y, in pixels, before a new curve segment is added to a hand-drawn path.
     */
    private static final float TOUCH_TOLERANCE = 10.0f;

    /**
     * One stroke or placed image: shape code, Paint, path, bounding rect, the scale at which it
     * was drawn, and a usable flag that gates drawing and history.
     */
    public class PaintInfo {

        public Paint paint;

        /**
         * Shape code from the branches in drawCanvas: 10 hand-drawn, 11 to 16 figures and line, 17
         * eraser, 21 image; 0 means nothing to draw.
         */
        public int shape;

        /**
         * Path in the coordinates of the scale recorded in scale; drawCanvas rescales it when
         * baking into the cache.
         */
        public Path path;

        /**
         * Bounding box of start and current point, corners truncated to whole pixels.
         */
        public RectF rect;

        public float scale;

        public float startX;

        public float startY;

        public float lastX;

        public float lastY;

        public int screenWidth;

        public int screenHeight;

        public Bitmap bitmap;

        /**
         * Becomes true once the box is more than 5 pixels wide or tall, or at once for an added
         * image; unusable strokes are neither drawn nor recorded.
         */
        public boolean useable = false;
    }

    private boolean mConfigChanged = false;
    private static final int TIMER_AUTO_FINISH_DELAY = 400;
    private RectF mVisibleRect = new RectF();
    private boolean mMonitorAutoFinish = false;

    public PaintView(Context c) {
        super(c);
        init();
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Keeps the view itself transparent, since the overridden setBackgroundColor never passes
     * colors on to the superclass.
     */
    private void init() {
        super.setBackgroundColor(Color.TRANSPARENT);
        mPaint = new Paint();
    }

    public void setEraserWidth(int width) {
        this.mEraserWidth = width;
    }

    /** 设置是不是允许使用手点画(橡皮擦在这个函数控制范围内) */
    public void enabledTouchPaint(boolean enabled) {
        this.mEnabledTouchPaint = enabled;

    }

    public boolean isTouchPaintEnabled() {
        return mEnabledTouchPaint;
    }

    public void setPaintListener(PaintListener l) {
        mPaintListener = l;
    }

    @Override
    public void setBackgroundColor(int color) {
        mBackgounrdColor = color;
        invalidate();
    }

    public int getDrawShape() {
        return PaintModel.getInstance().getPaintShape();
    }

    public float getCurScale() {
        return mCurScale;
    }

    /**
     * Wraps an image as a shape-21 stroke placed at the given rect, bakes it into the cache and
     * records it in history so undo and redo treat it like any stroke. Because the recorded scale
     * is the current zoom, drawing into the cache divides the rect by it.
     */
    public void addBitmap(Bitmap bitmap, RectF rectf) {
        PaintInfo paintInfo = this.initPaintInfo(0, 0, getWidth(), getHeight(),
                this.getDrawShape(), this.getCurScale(), mPaint);
        paintInfo.startX = rectf.left;
        paintInfo.startY = rectf.top;
        paintInfo.shape = 21;
        paintInfo.rect = rectf;
        paintInfo.path = new Path();
        paintInfo.bitmap = bitmap;
        paintInfo.scale = this.getCurScale();
        paintInfo.screenWidth = this.getWidth();
        paintInfo.screenHeight = this.getHeight();
        paintInfo.useable = true;

        // 将图像path作为一笔处理
        this.drawCanvas(mCacheCanvas, true, paintInfo);
        // 将图像添加到列表中
        this.recordPaintHistory(paintInfo);
        invalidate();
    }

    /**
     * Empties history, in-progress strokes and the cache, then sends CLEAR followed by FINISH. The
     * redo list is kept, so canRedo can still be true afterwards.
     */
    public void clear() {
        if (mHistoryList != null) {
            mHistoryList.clear();
        }
        if (mPaintMap != null) {
            mPaintMap.clear();
        }
        if (mCacheBitmap != null) {
            mCacheBitmap.eraseColor(Color.TRANSPARENT);
        }
        invalidate();

        if (mPaintListener != null) {
            mPaintListener.onDrawEvent(this, PaintListener.DrawEvent.CLEAR);
        }
        if (mPaintListener != null) {
            mPaintListener.onDrawEvent(this, PaintListener.DrawEvent.FINISH);
        }
    }

    /**
     * Frees the cache pixels and empties both lists.
     */
    public void recycle() {
        if (mCacheBitmap != null) {
            mCacheBitmap.recycle();
            System.gc();
        }
        if (mHistoryList != null) {
            mHistoryList.clear();
        }
        if (mRedoList != null) {
            mRedoList.clear();
        }
    }

    public float getRatio() {
        return mRatio;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        if (bm != null) {
            // For example a 1920 by 1080 image gives 1.777..., kept as a float by the 1.0f factor.
            mRatio = 1.0f * bm.getWidth() / bm.getHeight();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mConfigChanged = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LOG.d(TAG, "onSizeChanged: w = " + w + " , h = " + h);

        // oldw is 0 on the first layout, so the scale only changes on later resizes; for example
        // going from 800 to 1200 wide at scale 1.0 gives 1.5.
        if (oldw != 0 && oldw != w) {
            mCurScale = mCurScale * w / oldw;
        }

        if (mConfigChanged) {
        }

        // The cache is made only once, at the first size; later sizes reuse it and onDraw
        // stretches it.
        if (mCacheBitmap == null) {
            mCacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCacheCanvas = new Canvas(mCacheBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Finished strokes are drawn first, so in-progress strokes from the map appear on top of
        // them.
        if (mCacheBitmap != null) {
            Rect src = new Rect(0, 0, mCacheBitmap.getWidth(), mCacheBitmap.getHeight());
            Rect dst = new Rect(0, 0, getWidth(), getHeight());
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setDither(true);
            canvas.drawBitmap(mCacheBitmap, src, dst, p);
        }

        PaintInfo pi = mPaintMap.get(PaintView.LOCAL_IP);

        // the eraser draws straight into the cache, not as a live stroke
        if (pi != null && pi.shape != 17) {
            drawPaintFromMap(canvas);
        }
    }

    /**
     * Renders one stroke either into the cache (cache true) or onto the view canvas for live
     * display. For the cache, coordinates are divided by the stroke's recorded scale and the width
     * is kept; live, they are multiplied by current scale over recorded scale and the width by the
     * current scale. Example: a stroke recorded at scale 2 with width 8 and rect.left 100 lands in
     * the cache at left 50, width 8; drawn live at scale 2 it stays at 100 with width 16.
     */
    private void drawCanvas(Canvas canvas, boolean cache, PaintInfo paintInfo) {
        if (!this.isUsablePaintInfo(paintInfo)) {
            return;
        }

        if (paintInfo != null && paintInfo.shape != 0) {
            float drawScale = cache ? (1.0f / paintInfo.scale) : getCurScale() / paintInfo.scale;
            float scale = cache ? 1.0f : getCurScale();

            // 这里是为了适应百分比缩放
            float offset = paintInfo.paint.getStrokeWidth();
            float curStrokeWidth = offset * scale;
            // The shared Paint's width is changed only for this draw and restored at the end,
            // because the same Paint object can belong to several strokes.
            paintInfo.paint.setStrokeWidth(curStrokeWidth);

            // 这里是为了适应宽高的缩放
            float scaleScreenX = 1.0f;
            float scaleScreenY = 1.0f;

            RectF nowrect = new RectF();

            if (paintInfo.rect != null) {
                nowrect.left = paintInfo.rect.left * drawScale / scaleScreenX;
                nowrect.top = paintInfo.rect.top * drawScale / scaleScreenY;
                nowrect.right = paintInfo.rect.right * drawScale / scaleScreenX;
                nowrect.bottom = paintInfo.rect.bottom * drawScale / scaleScreenY;
            }

            // 这里是为了适应相对百分比的缩放 shape需要知道初始点的变换
            float nowStartX = paintInfo.startX * drawScale / scaleScreenX;
            float nowStartY = paintInfo.startY * drawScale / scaleScreenY;

            if (paintInfo.shape == 10) { // 手绘
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.postScale(drawScale / scaleScreenX, drawScale / scaleScreenY);
                Path dstPath = new Path();

                // Live hand-drawn strokes draw the raw path; only the cache target gets the
                // rescaled copy.
                if (canvas.equals(mCacheCanvas)) {
                    paintInfo.path.transform(matrix, dstPath);
                    PaintDrawHelper.drawGesture(canvas, dstPath, paintInfo.paint);
                } else {
                    PaintDrawHelper.drawGesture(canvas, paintInfo.path, paintInfo.paint);
                }
            } else if (paintInfo.shape == 11) { // 长方形
                PaintDrawHelper.drawRect(canvas, nowrect, nowStartX, nowStartY, paintInfo.paint);
            } else if (paintInfo.shape == 12) { // 椭圆
                PaintDrawHelper.drawOval(canvas, nowrect, nowStartX, nowStartY, paintInfo.paint);
            } else if (paintInfo.shape == 13) { // 三角形
                PaintDrawHelper.drawTriangle(canvas, nowrect, nowStartX, nowStartY, paintInfo.paint);
            } else if (paintInfo.shape == 14) { // 左右箭头
                PaintDrawHelper.drawArrowH(canvas, nowrect, nowStartX, nowStartY, paintInfo.paint);
            } else if (paintInfo.shape == 15) { // 上下箭头
                PaintDrawHelper.drawArrowV(canvas, nowrect, nowStartX, nowStartY, paintInfo.paint);
            } else if (paintInfo.shape == 21) { // 图片
                PaintDrawHelper.drawBitmap(canvas, paintInfo.bitmap, nowrect, nowStartX, nowStartY,
                        paintInfo.paint);
            } else if (paintInfo.shape == 16) { // 直线
                PaintDrawHelper.drawLine(canvas, nowrect, nowStartX, nowStartY, paintInfo.paint);
            } else if (paintInfo.shape == 17) { // 橡皮擦
                // The eraser path is always rescaled, and its width comes from mEraserWidth rather
                // than the stroke Paint.
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.postScale(drawScale / scaleScreenX, drawScale / scaleScreenY);
                Path dstPath = new Path();
                paintInfo.path.transform(matrix, dstPath);
                PaintDrawHelper.drawEraseLine(canvas, dstPath, (int) (mEraserWidth * scale));
            }

            paintInfo.paint.setStrokeWidth(offset);
        }
    }

    /**
     * Starts a stroke at one point: a path moved to that point and a zero-size rect there. The
     * stroke keeps a reference to the given Paint rather than a copy.
     */
    private PaintInfo initPaintInfo(float x, float y, int screenWidth, int screenHeight,
            int shape, float scale, Paint nowPaint) {
        PaintInfo pi = new PaintInfo();
        pi.shape = shape;
        pi.paint = nowPaint;
        pi.scale = scale;

        pi.path = new Path();
        pi.path.reset();
        pi.path.moveTo(x, y);

        pi.startX = x;
        pi.startY = y;
        pi.lastX = x;
        pi.lastY = y;
        pi.rect = new RectF();
        pi.rect.left = (int) x;
        pi.rect.right = (int) x;
        pi.rect.top = (int) y;
        pi.rect.bottom = (int) y;
        pi.screenWidth = screenWidth;
        pi.screenHeight = screenHeight;

        // eraser style turns any shape into an erase stroke
        if (PaintModel.getInstance().getPaintStyle() == 3) {
            pi.shape = 17;
        }

        return pi;
    }

    /**
     * Extends a stroke to a new point and refreshes its Paint, shape and scale from the current
     * settings. Example: last point (0,0), new point (12,4): dx is 12, so quadTo uses (0,0) as
     * control and ends at the midpoint (6,2), and (12,4) becomes the last point. A next point of
     * (5,3) adds no curve but still resizes the rect.
     */
    private void updatePaintInfo(PaintInfo paintInfo, float x, float y, int screenWidth,
            int screenHeight, int shape, float scale, Paint nowPaint) {
        paintInfo.shape = shape;
        paintInfo.paint = nowPaint;
        paintInfo.scale = scale;
        paintInfo.screenWidth = screenWidth;
        paintInfo.screenHeight = screenHeight;

        if (PaintModel.getInstance().getPaintStyle() == 3) {
            paintInfo.shape = 17;
        }

        float dx = Math.abs(x - paintInfo.lastX);
        float dy = Math.abs(y - paintInfo.lastY);

        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            paintInfo.path.quadTo(paintInfo.lastX, paintInfo.lastY, (paintInfo.lastX + x) / 2,
                    (paintInfo.lastY + y) / 2);

            paintInfo.lastX = x;
            paintInfo.lastY = y;
        }

        // The rect is rebuilt from the fixed start point and the current point, so dragging back
        // past the start flips which side is left or top.
        if (paintInfo.rect != null) {
            if (paintInfo.startX < x) {
                paintInfo.rect.right = (int) x;
                paintInfo.rect.left = (int) paintInfo.startX;
            } else {
                paintInfo.rect.right = (int) paintInfo.startX;
                paintInfo.rect.left = (int) x;
            }

            if (paintInfo.startY < y) {
                paintInfo.rect.bottom = (int) y;
                paintInfo.rect.top = (int) paintInfo.startY;
            } else {
                paintInfo.rect.bottom = (int) paintInfo.startY;
                paintInfo.rect.top = (int) y;
            }

            // Example: start (100,100), current (104,107): the height is 7, more than 5, so the
            // stroke becomes usable.
            if (paintInfo.rect.right - paintInfo.rect.left > 5
                    || paintInfo.rect.bottom - paintInfo.rect.top > 5) {
                paintInfo.useable = true;
            }
        }
    }

    public boolean isUsablePaintInfo(PaintInfo paintInfo) {
        return paintInfo != null && paintInfo.shape != 0 && paintInfo.useable;
    }

    /**
     * Adds a finished stroke to history. A new stroke always empties the redo list first, even
     * when it turns out unusable. If the last entry has exactly the same start point, it is
     * replaced instead of kept, so the same stroke recorded twice leaves one entry.
     */
    private void recordPaintHistory(PaintInfo paintInfo) {
        if (mRedoList != null) {
            mRedoList.clear();
        }

        if (!this.isUsablePaintInfo(paintInfo)) {
            return;
        }

        if (mHistoryList != null) {
            int size = mHistoryList.size();

            if (size != 0) {
                PaintInfo tempPaintInfo = mHistoryList.get(size - 1);

                if (tempPaintInfo.startX == paintInfo.startX
                        && tempPaintInfo.startY == paintInfo.startY) {
                    mHistoryList.remove(size - 1);
                }
            }

            mHistoryList.add(paintInfo);

            LOG.d(TAG, "touch_move size = " + mHistoryList.size());
        }
    }

    public boolean canUndo() {
        return mHistoryList != null && mHistoryList.size() != 0;
    }

    /**
     * Moves the newest stroke to the redo list, wipes the cache and redraws the remaining size - 1
     * strokes, then sends CANCEL and FINISH. The new Paint is not passed anywhere.
     */
    public void undo() {
        if (mRedoList != null && mHistoryList != null) {
            int size = mHistoryList.size();
            Paint nowPaint = new Paint();
            nowPaint.setAntiAlias(true);
            nowPaint.setDither(true);

            if (size != 0) {
                PaintInfo tempPaintInfo = mHistoryList.remove(size - 1);
                mRedoList.add(tempPaintInfo);

                if (mCacheBitmap != null) {
                    mCacheBitmap.eraseColor(Color.TRANSPARENT);

                    for (int i = 0; i < size - 1; i++) {
                        PaintInfo pi = mHistoryList.get(i);
                        drawCanvas(mCacheCanvas, true, pi);
                    }

                    invalidate();
                }

                if (mPaintListener != null) {
                    mPaintListener.onDrawEvent(this, PaintListener.DrawEvent.CANCEL);
                }
                if (mPaintListener != null) {
                    mPaintListener.onDrawEvent(this, PaintListener.DrawEvent.FINISH);
                }
            }
        }
    }

    public boolean canRedo() {
        return mRedoList != null && mRedoList.size() != 0;
    }

    /**
     * Moves the newest redo entry back to history and redraws the whole cache from history.
     * mCacheBitmap is used without a null check here, so this relies on the view already having
     * been sized.
     */
    public void redo() {
        if (mRedoList != null && mHistoryList != null) {
            if (bEraseAll) {
                redoAll();
                return;
            }
            int size = mRedoList.size();
            Paint nowPaint = new Paint();
            nowPaint.setAntiAlias(true);
            nowPaint.setDither(true);

            if (size != 0) {
                PaintInfo i = mRedoList.remove(size - 1);
                mHistoryList.add(i);
                mCacheBitmap.eraseColor(Color.TRANSPARENT);
                size = mHistoryList.size();

                for (int j = 0; j < size; j++) {
                    PaintInfo pi = mHistoryList.get(j);
                    drawCanvas(mCacheCanvas, true, pi);
                }

                invalidate();

                if (mPaintListener != null) {
                    mPaintListener.onDrawEvent(this, PaintListener.DrawEvent.CANCEL);
                }
                if (mPaintListener != null) {
                    mPaintListener.onDrawEvent(this, PaintListener.DrawEvent.FINISH);
                }
            }
        }
    }

    /**
     * Moves every stroke to the redo list in reverse order: history [a, b, c] becomes redo [c, b,
     * a]. The flag makes the next redo restore all of them together.
     */
    public void eraseAll() {
        if (mRedoList != null && mHistoryList != null) {
            while (mHistoryList.size() != 0) {
                PaintInfo Info = mHistoryList.remove(mHistoryList.size() - 1);
                mRedoList.add(Info);
            }
            bEraseAll = true;
            if (mCacheBitmap != null) {
                mCacheBitmap.eraseColor(Color.TRANSPARENT);
                invalidate();
            }
            if (mPaintListener != null) {
                mPaintListener.onDrawEvent(this, PaintListener.DrawEvent.CANCEL);
            }
            if (mPaintListener != null) {
                mPaintListener.onDrawEvent(this, PaintListener.DrawEvent.FINISH);
            }
        }
    }

    /**
     * Pops from the end of the redo list, so redo [c, b, a] gives back history [a, b, c] in the
     * original order before redrawing the cache.
     */
    public void redoAll() {
        if (mRedoList != null && mHistoryList != null) {
            while (mRedoList.size() != 0) {
                PaintInfo Info = mRedoList.remove(mRedoList.size() - 1);
                mHistoryList.add(Info);
            }
            bEraseAll = false;
            if (mCacheBitmap != null) {
                mCacheBitmap.eraseColor(Color.TRANSPARENT);
                int size = mHistoryList.size();

                for (int j = 0; j < size; j++) {
                    PaintInfo pi = mHistoryList.get(j);
                    drawCanvas(mCacheCanvas, true, pi);
                }

                invalidate();
            }
            if (mPaintListener != null) {
                mPaintListener.onDrawEvent(this, PaintListener.DrawEvent.CANCEL);
            }
            if (mPaintListener != null) {
                mPaintListener.onDrawEvent(this, PaintListener.DrawEvent.FINISH);
            }
        }
    }

    /**
     * The map methods synchronize on the view because strokes may be started or ended for other
     * keys while onDraw walks the map.
     */
    private synchronized void addPaintToMap(String ip, PaintInfo pi) {
        if (mPaintMap != null) {
            mPaintMap.put(ip, pi);
        }
    }

    private synchronized void removePaintFromMap(String ip) {
        if (mPaintMap != null) {
            mPaintMap.remove(ip);
        }
    }

    /**
     * Draws every in-progress stroke live, scaled to the current zoom.
     */
    private synchronized void drawPaintFromMap(Canvas canvas) {
        Set<String> key_ips = mPaintMap.keySet();
        Iterator<String> ips = key_ips.iterator();

        while (ips.hasNext()) {
            String key_ip = ips.next();
            PaintInfo pi = mPaintMap.get(key_ip);

            drawCanvas(canvas, false, pi);
        }
    }

    private void touch_start(String ip, float x, float y, int screenWidth, int screenHeight) {
        PaintInfo paintInfo = this.initPaintInfo(x, y, screenWidth, screenHeight, this
                .getDrawShape(), this.getCurScale(), mPaint);

        addPaintToMap(ip, paintInfo);
    }

    /**
     * A move with no stroke for this key starts one at this point and returns without drawing, so
     * a stream of moves with no down still forms a stroke.
     */
    private void touch_move(String ip, float x, float y, int screenWidth, int screenHeight) {
        PaintInfo paintInfo = mPaintMap.get(ip);

        if (paintInfo == null || paintInfo.shape == 0) {
            paintInfo = this.initPaintInfo(x, y, screenWidth, screenHeight, this.getDrawShape(),
                    this.getCurScale(), mPaint);
            addPaintToMap(ip, paintInfo);
            return;
        }

        if (paintInfo.shape == 0) {
            return;
        }

        // erase strokes are applied to the cache while moving
        if (paintInfo.shape == 17) {
            // The eraser is baked before its path is extended, so each move erases along the path
            // up to the previous point.
            drawCanvas(mCacheCanvas, true, paintInfo);
        }

        this.updatePaintInfo(paintInfo, x, y, screenWidth, screenHeight, this.getDrawShape(), this
                .getCurScale(), mPaint);
    }

    /**
     * Bakes and records the stroke, then drops it from the map. An unusable stroke is skipped by
     * drawCanvas and recordPaintHistory but still removed.
     */
    private void touch_up(String ip) {
        PaintInfo paintInfo = mPaintMap.get(ip);

        if (paintInfo == null || paintInfo.shape == 0) {
            return;
        }

        drawCanvas(mCacheCanvas, true, paintInfo);
        recordPaintHistory(paintInfo);
        removePaintFromMap(ip);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events are neither consumed here nor passed to the superclass.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets the touch fall through to other handlers.
        if (!mEnabledTouchPaint) {
            return false;
        }

        if (mPaintListener != null) {
            // The listener sees the raw event with the current shape and view size before local
            // handling.
            mPaintListener.onTouchEvent(event, getDrawShape(), getWidth(), getHeight());
        }

        return dealTouchEvent(LOCAL_IP, getWidth(), getHeight(), event);
    }

    /**
     * Computes where a fit-center image sits inside the view. Example: view 1000 by 500, bitmap
     * 400 by 400: ratios 2.5 and 1.25, the smaller one gives 500 by 500, so left 250, right 750,
     * top 0, bottom 500. Returns null without a bitmap drawable.
     */
    public RectF getBitmapRectF() {
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (d != null && d instanceof BitmapDrawable) {
            Bitmap bm = ((BitmapDrawable) d).getBitmap();
            if (bm != null) {
                int bitmapWidth = bm.getWidth();
                int bitmapHeight = bm.getHeight();
                float ratio_X = getWidth() * 1.f / bitmapWidth;
                float ratio_Y = getHeight() * 1.f / bitmapHeight;
                float ration = Math.min(ratio_X, ratio_Y);
                float realBitmapWidth = bitmapWidth * ration;
                float realBitmapHeight = bitmapHeight * ration;
                rect.left = (getWidth() - realBitmapWidth) / 2;
                rect.right = (getWidth() + realBitmapWidth) / 2;
                rect.top = (getHeight() - realBitmapHeight) / 2;
                rect.bottom = (getHeight() + realBitmapHeight) / 2;
                return rect;
            }
        }
        return null;
    }

    /**
     * View size divided by the current scale, for example 1200 by 800 at scale 1.5 gives 800 by
     * 533.33.
     */
    public RectF getViewVisibleRectF() {
        RectF rect = new RectF();
        rect.left = 0;
        rect.top = 0;
        rect.right = getWidth() / mCurScale;
        rect.bottom = getHeight() / mCurScale;
        return rect;
    }

    /**
     * Public entry point taking any key string, so each source keeps its own in-progress stroke in
     * the map. Once an event is accepted it returns true for every action, including ones it
     * ignores.
     */
    public boolean dealTouchEvent(String IP, int screenWidth, int screenHeight, MotionEvent event) {
        if (!this.isEventNeedDeal(event)) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();
        RectF rect = null;
        if (rect != null) {
            if (x < rect.left) {
                x = rect.left;
            }
            if (x > rect.right) {
                x = rect.right;
            }
            if (y < rect.top) {
                y = rect.top;
            }
            if (y > rect.bottom) {
                y = rect.bottom;
            }
        }
        // Each point widens the drawn area that clipDrawBitmap cuts out.
        updateVisibleRect(x, y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LOG.d(TAG, "MotionEvent.ACTION_DOWN( " + x + " , " + y + " )");
                mTouchDown = true;
                touch_start(IP, x, y, screenWidth, screenHeight);
                invalidate();

                if (mPaintListener != null) {
                    mPaintListener.onDrawEvent(this, PaintListener.DrawEvent.STRAT);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                LOG.d(TAG, "MotionEvent.ACTION_MOVE( " + x + " , " + y + " )");
                touch_move(IP, x, y, screenWidth, screenHeight);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                LOG.d(TAG, "MotionEvent.ACTION_UP( " + x + " , " + y + " )");
                mTouchDown = false;
                touch_up(IP);
                invalidate();

                if (mPaintListener != null) {
                    mPaintListener.onDrawEvent(this, PaintListener.DrawEvent.FINISH);
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * A null or multi-finger event ends the local stroke, whatever key the caller passed, and is
     * rejected.
     */
    private boolean isEventNeedDeal(MotionEvent event) {
        boolean bDeal = true;
        if (event == null || event.getPointerCount() > 1) {
            touch_up(PaintView.LOCAL_IP);
            bDeal = false;
        }
        return bDeal;
    }

    @Override
    public void update(Observable observable, Object data) {
        Paint paint = (Paint) data;

        // A fresh Paint is built instead of changing the old one in place, because strokes already
        // drawn keep a reference to the old Paint and must keep their look.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        mPaint.setColor(paint.getColor());
        mPaint.setAlpha(paint.getAlpha());
        mPaint.setStrokeWidth(paint.getStrokeWidth());
        mPaint.setShader(paint.getShader());
        mPaint.setStyle(paint.getStyle());

        mPaint.setStrokeJoin(paint.getStrokeJoin());
        mPaint.setStrokeCap(paint.getStrokeCap());
        mPaint.setPathEffect(paint.getPathEffect());
        mPaint.setColorFilter(paint.getColorFilter());
        mPaint.setMaskFilter(paint.getMaskFilter());
        mPaint.setXfermode(paint.getXfermode());

        // The listener gets the settings from PaintModel, not from the Paint just copied.
        if (mPaintListener != null) {
            mPaintListener.onPaintConfigChange(PaintModel.getInstance().getPaintColor(),
                    PaintModel.getInstance().getPaintWidth(), PaintModel.getInstance()
                            .getPaintStyle());
        }
    }

    public void setAutoFinishEnabled(boolean enable) {
        mMonitorAutoFinish = enable;
    }

    /**
     * Grows the bounding box of touched points while auto-finish is on. Zero is the unset value: a
     * left or top of 0 resets both edges of that axis to the new point. Example: first point
     * (30,40) gives (30,40,30,40); then (10,60) makes left 10 and bottom 60.
     */
    private void updateVisibleRect(float x, float y) {
        if (!mMonitorAutoFinish) {
            return;
        }

        if (mVisibleRect == null) {
            mVisibleRect = new RectF();
        }

        // horizontal
        if (mVisibleRect.left == 0) {
            mVisibleRect.left = x;
            mVisibleRect.right = x;
        } else {
            if (x < mVisibleRect.left) {
                mVisibleRect.left = x;
            } else if (x > mVisibleRect.right) {
                mVisibleRect.right = x;
            }
        }
        // vertical
        if (mVisibleRect.top == 0) {
            mVisibleRect.top = y;
            mVisibleRect.bottom = y;
        } else {
            if (y < mVisibleRect.top) {
                mVisibleRect.top = y;
            } else if (y > mVisibleRect.bottom) {
                mVisibleRect.bottom = y;
            }
        }
    }

    private void resetVisibleRect() {
        mVisibleRect = new RectF();
    }

    public RectF getVisibleRect() {
        return mVisibleRect;
    }

    /**
     * Restarts the 400 ms timer; removing the pending message first means only the latest one
     * fires.
     */
    private void resetAutoFinishMessage() {
        if (!mMonitorAutoFinish) {
            return;
        }

        mHandler.removeMessages(MESSAGE_DRAW_AUTO_FINISH);
        mHandler.sendEmptyMessageDelayed(MESSAGE_DRAW_AUTO_FINISH, TIMER_AUTO_FINISH_DELAY);
    }

    /**
     * Clamps the box to the cache bounds in place, then crops that area of the cache. A zero width
     * or height makes createBitmap throw, which gives null here.
     */
    public Bitmap clipDrawBitmap() {

        if (mCacheBitmap != null && mVisibleRect != null) {
            if (mVisibleRect.top < 0) {
                mVisibleRect.top = 0;
            }
            if (mVisibleRect.left < 0) {
                mVisibleRect.left = 0;
            }
            if (mVisibleRect.bottom > mCacheBitmap.getHeight()) {
                mVisibleRect.bottom = mCacheBitmap.getHeight();
            }
            if (mVisibleRect.right > mCacheBitmap.getWidth()) {
                mVisibleRect.right = mCacheBitmap.getWidth();
            }
            try {
                return Bitmap
                        .createBitmap(mCacheBitmap, (int) mVisibleRect.left,
                                (int) mVisibleRect.top, (int) (mVisibleRect.right - mVisibleRect.left),
                                (int) (mVisibleRect.bottom - mVisibleRect.top));
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Handler created with no looper argument, so it runs on the looper of the thread that
     * constructs the view.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_DRAW_AUTO_FINISH:

                    if (mPaintListener != null) {
                        mPaintListener.onDrawEvent(PaintView.this,
                                PaintListener.DrawEvent.AUTO_FINISH);
                    }

                    // The box is reset before clear so the next drawing starts a new area; clear
                    // then sends its own CLEAR and FINISH after AUTO_FINISH.
                    resetVisibleRect();

                    clear();
                    break;
            }
        }
    };

}
