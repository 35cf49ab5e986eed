/*
 * Sizes, centres, pans and zooms this board's children by rewriting their RelativeLayout sizes and
 * margins, instead of scrolling the board itself as WhiteBoardLayout does. onLayout fits each
 * IScaleView child's content into the board and stores the fitted size on the child. It refits
 * when the child has no fitted size yet or when the shared mConfigChanged flag is raised by a
 * configuration or orientation change. onScaleView clamps zoom against that stored size. Both
 * onScaleView and onScrollView place children through updateLayoutParams.
 */
package com.arcsoft.hitachi.activity.content.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.activity.common.SystemUtils;

public class WhiteBoardCustom extends WhiteBoardLayout {
    /**
     * Last orientation seen by onLayout; 0 means none recorded yet, so the first layout only
     * records it and does not count it as a change.
     */
    private int mOrientation = 0;

    public WhiteBoardCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WhiteBoardCustom(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Huawei D2 needs a delayed re-fit after a size change.
        if(SystemUtils.isHuaWeiD2()) {
            // A scale of 1.0 keeps the current size, apart from the clamp to 1x–4x the fitted
            // size, and only re-runs centring and edge clamping against the new board size, 10 ms
            // later.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    onScaleView(1.0f);
                }
            }, 10);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mConfigChanged = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Configuration con = getResources().getConfiguration();
        if (mOrientation == 0) {
            mOrientation = con.orientation;
        } else if (mOrientation != con.orientation){
            mOrientation = con.orientation;
            // An orientation that differs from the recorded one is treated like a configuration
            // change, so a rotation is refitted in this same pass.
            mConfigChanged = true;
        }

        // When orientation changes, we should adjust width/height.
        int boardWidth = getMeasuredWidth();
        int boardHeight = getMeasuredHeight();
        LOG.d("PaintView", "onLayout(): " + boardWidth + ", " + boardHeight);

        LayoutParams params;
        int count = getChildCount();
        // Only IScaleView children are sized and positioned here; super.onLayout is not called.
        for(int i = 0; i < count; i ++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            params = (LayoutParams) child.getLayoutParams();

            // Adjust width/height for PaintView only.
            if(child instanceof IScaleView) {
                // Otherwise the child's current params, possibly zoomed or panned, are kept as
                // they are.
                if(((IScaleView) child).getAdjustWidth() == 0 || ((IScaleView) child).getAdjustHeight() == 0 || mConfigChanged) {
                    // Fit the board.
                    LOG.d("PaintView", "onLayout() ConfigChanged<=====");
                    int width = ((IScaleView) child).getContentWidth();
                    int height = ((IScaleView) child).getContentHeight();

                    float changeW = 1.0f * width / boardWidth;
                    float changeH = 1.0f * height / boardHeight;
                    // The larger ratio fits the content inside the board with its aspect kept:
                    // content 2000x1000 on a 1000x800 board gives ratios 2 and 1.25, so scale 2,
                    // size 1000x500 and margins 0 and 150.
                    float scale = Math.max(changeW, changeH);

                    params.width = (int)(width/scale);
                    params.height = (int)(height/scale);
                    ((IScaleView) child).setAdjustWidth(params.width);
                    ((IScaleView) child).setAdjustHeight(params.height);

                    // Centring here also drops any pan or zoom the child had.
                    params.leftMargin = (boardWidth - params.width) / 2;
                    params.topMargin = (boardHeight - params.height) / 2;

                } else if (SystemUtils.isHuaWeiD2() && params.width < boardWidth && params.height < boardHeight) {

                    // Under the SystemUtils device check, a child smaller than the board in both
                    // directions is refitted with the same maths as above.
                    int width = ((IScaleView) child).getContentWidth();
                    int height = ((IScaleView) child).getContentHeight();

                    LOG.d("PaintView", "onLayout width, height =="+width+", "+height);

                    float changeW = 1.0f * width / boardWidth;
                    float changeH = 1.0f * height / boardHeight;
                    float scale = Math.max(changeW, changeH);

                    params.width = (int)(width/scale);
                    params.height = (int)(height/scale);

                    LOG.d("PaintView", "onLayout params.width, params.height =="+params.width+", "+params.height);

                    ((IScaleView) child).setAdjustWidth(params.width);
                    ((IScaleView) child).setAdjustHeight(params.height);

                    params.leftMargin = (boardWidth - params.width) / 2;
                    params.topMargin = (boardHeight - params.height) / 2;
                }

                child.layout(params.leftMargin, params.topMargin, params.leftMargin + params.width, params.topMargin + params.height);
                LOG.d("PaintView", "onLayout: " + changed + ", " + "(" + params.leftMargin + ", " + params.topMargin + ", "
                        + (params.leftMargin + params.width) + ", " + (params.topMargin + params.height) + ")");
            }
        }
        // Cleared after every child has been handled, so one flag covers the whole pass.
        mConfigChanged = false;
    }

    @Override
    public void onScrollView(int x, int y) {
        // Unlike onScaleView, every child is moved, each keeping its current width and height, so
        // only margins change.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view != null) {
                // The offset is negated because x and y are scroll distances: a positive x lowers
                // the left margin and moves content left.
                RelativeLayout.LayoutParams layoutParams = updateLayoutParams(view, -x, -y,
                        view.getWidth(), view.getHeight());
                updateViewLayout(view, layoutParams);
                invalidate();

                if (mWhiteBoardListener != null) {
                    mWhiteBoardListener.onScroll(layoutParams.leftMargin, layoutParams.topMargin);
                }
            }
        }
    }

    @Override
    public void onScaleView(float scale) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view != null && view instanceof IScaleView) {
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                float newWidth = layoutParams.width * 1.0f * scale;
                int origWidth = ((IScaleView) view).getAdjustWidth();
                int origHeight = ((IScaleView) view).getAdjustHeight();
                // Width is clamped to between 1x and 4x the fitted width from onLayout, and the
                // height follows the fitted aspect ratio, not the current one.
                newWidth = Math.max(Math.min(newWidth, origWidth * MAX_SCALE_VALUE), origWidth * MIN_SCALE_VALUE);
		        float newHeight = origHeight * 1.0f / origWidth * newWidth;
                // Half the size change is passed as the margin offset to keep the centre fixed: a
                // width of 1000 scaled by 1.2 gives 1200 and an offset of -100.
                layoutParams = updateLayoutParams(view, (int) ((layoutParams.width - newWidth) / 2.0f),
                        (int) ((layoutParams.height - newHeight) / 2.0f),
                        newWidth,
                        newHeight);
                updateViewLayout(view, layoutParams);
                invalidate();

                if (mWhiteBoardListener != null) {
                    mWhiteBoardListener.onZoom(layoutParams.width, layoutParams.height);
                }
            }
        }
    }

    /**
     * Sets the new size and places the view along each axis: a view smaller than the board is
     * centred, while a larger one gets the offset added and its margin clamped between board size
     * minus view size and 0, so no gap opens at either edge. A 1500-wide view on a 1000-wide board
     * keeps its left margin within -500..0.
     */
    private RelativeLayout.LayoutParams updateLayoutParams(View view, int x, int y, float width, float height) {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();

        float dw = getWidth() - width;
        if (dw > 0) {
            layoutParams.leftMargin = (int) (dw / 2.0f);
        } else {
            layoutParams.leftMargin += x;
            if (layoutParams.leftMargin > 0) {
                layoutParams.leftMargin = 0;
            } else if (layoutParams.leftMargin < dw) {
                layoutParams.leftMargin = (int) dw;
            }
        }

        float dh = getHeight() - height;
        if (dh > 0) {
            layoutParams.topMargin = (int) (dh / 2.0f);
        } else {
            layoutParams.topMargin += y;
            if (layoutParams.topMargin > 0) {
                layoutParams.topMargin = 0;
            } else if (layoutParams.topMargin < dh) {
                layoutParams.topMargin = (int) dh;
            }
        }

        layoutParams.width = (int) width;
        layoutParams.height = (int) height;
        return layoutParams;
    }
}
