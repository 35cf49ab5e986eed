/*
 * Drawing overlay built from one inflated root with three parts: a top bar slot, a left bar slot
 * and a white-board area that holds a paint view sized to a supplied bitmap. Both draw bars are
 * created the first time they are shown. When one bar is shown or hidden, its selected tab is
 * copied to the other so the two stay in step. setDrawBitmap creates or tears down the paint view,
 * and undo, redo and eraseAll forward to it only while it exists. The bars report commands back
 * through onUiCmd.
 */
package com.arcsoft.hitachi.activity.content.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.paint.PaintManager;
import com.arcsoft.hitachi.paint.PaintModel;
import com.arcsoft.hitachi.paint.view.PaintListener;
import com.arcsoft.hitachi.paint.view.PaintView;

public class DrawLayer implements UICmdListener
{
    private static final String TAG = "DrawLayer";

    private Context mContext = null;
    private View mRootView = null;
    private RelativeLayout mDrawBarTop = null;
    private RelativeLayout mDrawBarLeft = null;
    private WhiteBoardCustom mWhiteBoardLayout = null;

    private DrawBarHorizontal mDrawBarHorizontal = null;
    private DrawBarVertical mDrawBarVertical = null;

    private PaintListener mPaintListener = null;
    private DrawLayerListener mDrawLayerListener = null;

    private PaintView mPaintView = null;

    private boolean mIsVisible = false;

    public DrawLayer(Context context)
    {
        mContext = context;
        // Inflated without a parent, because addDrawLayerToParent supplies full-size layout params
        // when it attaches the root.
        mRootView = LayoutInflater.from(context).inflate(R.layout.common_draw_layer, null);
        mDrawBarTop = (RelativeLayout) mRootView.findViewById(R.id.draw_bar_top);
        mDrawBarLeft = (RelativeLayout) mRootView.findViewById(R.id.draw_bar_left);
        mWhiteBoardLayout = (WhiteBoardCustom) mRootView.findViewById(R.id.draw_content);
        // Sets the style on the shared PaintModel singleton each time a layer is built, so it
        // affects every other user of that singleton.
        PaintModel.getInstance().changePaintStyle(0);
    }

    public void setDrawLayerListener(DrawLayerListener listener)
    {
        mDrawLayerListener = listener;
    }

    public void addDrawLayerToParent(ViewGroup parent)
    {
        if (parent != null)
        {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            parent.addView(mRootView, params);
        }
    }

    public void setWhiteBoardListener(WhiteBoardLayout.WhiteBoardListener whiteBoardListener)
    {
        if (mWhiteBoardLayout != null)
        {
            mWhiteBoardLayout.setWhiteBoardListener(whiteBoardListener);
        }
    }

    public void setPaintListener(PaintListener paintListener)
    {
        this.mPaintListener = paintListener;
    }


    public boolean isVisible()
    {
        return mIsVisible;
    }

    public View getDrawContentView()
    {
        return mWhiteBoardLayout;
    }

    /**
     * Centres the paint view inside the board and clamps each axis to the board. For a 1000x600
     * board and an 800x700 paint view, left is 100 and right 900, while the height is too large,
     * so top is 0 and bottom 600. Without a paint view the rect is empty.
     */
    public Rect getDrawRect()
    {
        Rect rect = new Rect();
        if (mPaintView != null)
        {
            int width = mPaintView.getWidth();
            int height = mPaintView.getHeight();

            if (width > mWhiteBoardLayout.getWidth())
            {
                rect.left = 0;
                rect.right = mWhiteBoardLayout.getWidth();
            }
            else
            {
                rect.left = (mWhiteBoardLayout.getWidth() - width) / 2;
                rect.right = (mWhiteBoardLayout.getWidth() + width) / 2;
            }

            if (height > mWhiteBoardLayout.getHeight())
            {
                rect.top = 0;
                rect.bottom = mWhiteBoardLayout.getHeight();
            }
            else
            {
                rect.top = (mWhiteBoardLayout.getHeight() - height) / 2;
                rect.bottom = (mWhiteBoardLayout.getHeight() + height) / 2;
            }
        }
        return rect;
    }

    public void dismissAllPopupWindow()
    {
        if (mDrawBarVertical != null)
        {
            mDrawBarVertical.dismissAllPopupWindow();
        }
        if (mDrawBarHorizontal != null)
        {
            mDrawBarHorizontal.dismissAllPopupWindow();
        }
    }

    public boolean isPopupWindowShowing()
    {
        // && binds tighter than ||, so each bar is checked on its own and a missing bar counts as
        // not showing.
        return mDrawBarVertical != null && mDrawBarVertical.isPopupWindowShowing()
                || mDrawBarHorizontal != null && mDrawBarHorizontal.isPopupWindowShowing();
    }

    /**
     * Content visibility is applied before the bars. Only hiding the content notifies the listener
     * with false and closes open popups.
     */
    public void show(boolean contentVisible, boolean topDrawBarVisible, boolean leftDrawBarVisible)
    {
        mIsVisible = contentVisible;

        showDrawContent(contentVisible, true);
        showTopDrawBar(topDrawBarVisible);
        showLeftDrawBar(leftDrawBarVisible);


        if (!contentVisible)
        {
            if (mDrawLayerListener != null)
            {
                mDrawLayerListener.onPaintViewShow(false);
            }
            dismissAllPopupWindow();
        }
    }

    /**
     * A non-null bitmap creates the paint view once, and its image is assigned only at that
     * creation. Every call resizes it to the bitmap and adds it to the board if it is not already
     * there. A null bitmap tears
     * the paint view down and empties the board.
     */
    public void setDrawBitmap(Bitmap bitmap)
    {
        if (bitmap != null)
        {
            if (mPaintView == null)
            {
                // The listener and image are attached only here at creation. A later non-null
                // bitmap changes the size only, not the picture shown.
                mPaintView = PaintManager.creatPaintView(mContext);
                mPaintView.enabledTouchPaint(true);
                mPaintView.setEraserWidth(15);
                mPaintView.setPaintListener(mPaintListener);
                mPaintView.setImageBitmap(bitmap);
            }
            if (mWhiteBoardLayout != null)
            {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                mPaintView.setContentWidth(bitmap.getWidth());
                mPaintView.setContentHeight(bitmap.getHeight());

                // The paint view is added to the board once. Later calls only replace its layout
                // params, so it is never added twice.
                if (mPaintView.getParent() == null)
                {
                    mWhiteBoardLayout.addView(mPaintView, params);
                }
                else
                {
                    mPaintView.setLayoutParams(params);
                }
                // Fires on every non-null call that reaches the board, not only when the view is
                // first created.
                if (mDrawLayerListener != null)
                {
                    mDrawLayerListener.onPaintViewShow(true);
                }
            }
        }
        else
        {
            if (mPaintView != null)
            {
                // The image and listener are detached before dispose so no paint callback reaches
                // the old listener during teardown.
                mPaintView.setImageBitmap(null);
                mPaintView.setPaintListener(null);
                mPaintView.clear();
                ((PaintManager)mPaintView).dispose();
                mPaintView = null;
            }
            if (mWhiteBoardLayout != null)
            {
                // Clearing the board also removes the paint view that was added to it. No listener
                // call is made on this path.
                mWhiteBoardLayout.removeAllViews();
            }
        }
    }

    public void undo()
    {
        if (mPaintView != null)
        {
            mPaintView.undo();
        }
    }

    public void redo()
    {
        if (mPaintView != null)
        {
            mPaintView.redo();
        }
    }

    public void eraseAll()
    {
        if (mPaintView != null)
        {
            mPaintView.eraseAll();
        }
    }

    /**
     * Bars are disposed before the board and the paint view. Once mWhiteBoardLayout is null,
     * setWhiteBoardListener and the board branches of setDrawBitmap are skipped.
     */
    public void dispose()
    {
        if (mDrawBarHorizontal != null)
        {
            mDrawBarHorizontal.dispose();
            mDrawBarHorizontal = null;
        }
        if (mDrawBarVertical != null)
        {
            mDrawBarVertical.dispose();
            mDrawBarVertical = null;
        }
        if (mWhiteBoardLayout != null)
        {
            mWhiteBoardLayout.setWhiteBoardListener(null);
            mWhiteBoardLayout = null;
        }
        if (mPaintView != null)
        {
            mPaintView.setPaintListener(null);
            ((PaintManager)mPaintView).dispose();
            mPaintView = null;
        }
    }

    private void showTopDrawBar(boolean show)
    {
        if (show)
        {
            if (mDrawBarHorizontal == null)
            {
                mDrawBarHorizontal = new DrawBarHorizontal(mContext);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                mDrawBarTop.addView(mDrawBarHorizontal.getView(), params);
                mDrawBarHorizontal.setListener(this);
            }
            mDrawBarTop.setVisibility(View.VISIBLE);
            // A bar being shown takes the tab the other bar currently holds.
            if (mDrawBarVertical != null)
            {
                int tab = mDrawBarVertical.getSelectTab();
                mDrawBarHorizontal.updateSelectTab(tab);
            }
        }
        else
        {
            // The tab is handed over only if this bar was visible. Hiding an already hidden bar
            // therefore cannot overwrite the other bar's selection.
            if (mDrawBarTop.getVisibility() == View.VISIBLE && mDrawBarHorizontal != null)
            {
                int tab = mDrawBarHorizontal.getSelectTab();
                if (mDrawBarVertical != null)
                {
                    mDrawBarVertical.updateSelectTab(tab);
                }
            }
            mDrawBarTop.setVisibility(View.GONE);
        }
    }

    private void showLeftDrawBar(boolean show)
    {
        if (show)
        {
            if (mDrawBarVertical == null)
            {
                mDrawBarVertical = new DrawBarVertical(mContext);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                mDrawBarLeft.addView(mDrawBarVertical.getView(), params);
                mDrawBarVertical.setListener(this);
            }
            mDrawBarLeft.setVisibility(View.VISIBLE);
            if (mDrawBarHorizontal != null)
            {
                int tab = mDrawBarHorizontal.getSelectTab();
                mDrawBarVertical.updateSelectTab(tab);
            }
        }
        else
        {
            if (mDrawBarLeft.getVisibility() == View.VISIBLE && mDrawBarVertical != null)
            {
                int tab = mDrawBarVertical.getSelectTab();
                if (mDrawBarHorizontal != null)
                {
                    mDrawBarHorizontal.updateSelectTab(tab);
                }
            }
            mDrawBarLeft.setVisibility(View.GONE);
        }
    }

    private void showDrawContent(boolean show, boolean clear)
    {
        if (show)
        {
            mWhiteBoardLayout.setVisibility(View.VISIBLE);
            // An opaque background is set while content shows. It is reset to 0, which is
            // transparent, when hidden so the overlay does not cover the screen.
            mRootView.setBackgroundColor(mContext.getResources().getColor(R.color.common_background));
        }
        else
        {
            mWhiteBoardLayout.setVisibility(View.GONE);
            mRootView.setBackgroundColor(0);
        }
    }

    /**
     * Always returns 0. Any key other than the one checked is ignored.
     */
    @Override
    public int onUiCmd(int key, Object obj)
    {
        // erase-all command from the draw bars
        if (key == 524800)
        {
            eraseAll();
        }
        return 0;
    }

    /**
     * Called with true from setDrawBitmap and with false from show(false). Tearing down with a
     * null bitmap does not call it.
     */
    public interface DrawLayerListener
    {
        void onPaintViewShow(boolean visibility);
    }
}
