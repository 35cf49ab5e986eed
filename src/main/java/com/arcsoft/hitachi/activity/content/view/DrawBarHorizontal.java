/*
 * Horizontal draw bar that inflates the horizontal layout and opens its popups just below the
 * bar's parent view, in window coordinates.
 */
package com.arcsoft.hitachi.activity.content.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.arcsoft.hitachi.Resolution;
import com.arcsoft.hitachi.liveviewer.R;

public class DrawBarHorizontal extends DrawBarBase
{

    public DrawBarHorizontal(Context context)
    {
        super(context, R.layout.draw_horizontal);
    }

    @Override
    public boolean isVerticalStyle()
    {
        return false;
    }

    @Override
    protected void showPopupWindow(PopupWindow pWindow, View refView)
    {

        int[] location = new int[2];
        ((View) refView.getParent()).getLocationInWindow(location);
        Rect outRect = new Rect();
        ((View) refView.getParent()).getDrawingRect(outRect);
        // The cast requires mContext to be an Activity. The screen width is needed to turn the
        // parent's centre into an offset from the screen centre.
        Resolution resolustion = new Resolution((Activity) mContext);
        int y = location[1] + outRect.bottom;
        // With CENTER_HORIZONTAL gravity, x is an offset from the screen centre. For a parent at 0
        // that is 1080 wide on a 1080 screen, x = 0 + 540 - 540 = 0, which centres the popup.
        int x = location[0] + outRect.right / 2 - resolustion.getScreenWidth() / 2;
        if (refView == mViewColor)
        {
            // The popup for mViewColor is pinned to the right edge, shifted by -10, instead of
            // being centred.
            pWindow.showAtLocation(((View) refView.getParent()), Gravity.TOP | Gravity.RIGHT, -10, y);
        }
        else
        {
            pWindow.showAtLocation(((View) refView.getParent()), Gravity.TOP | Gravity.CENTER_HORIZONTAL, x, y);
        }
    }

}
