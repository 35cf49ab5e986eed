/*
 * Vertical draw bar that inflates the vertical layout and opens each popup to the right of its
 * reference view, centred vertically on it.
 */
package com.arcsoft.hitachi.activity.content.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.arcsoft.hitachi.liveviewer.R;

public class DrawBarVertical extends DrawBarBase
{

    public DrawBarVertical(Context context)
    {
        super(context, R.layout.draw_vertical);
    }

    @Override
    public boolean isVerticalStyle()
    {
        return true;
    }

    @Override
    protected void showPopupWindow(PopupWindow pWindow, View refView)
    {
        int[] location = new int[2];
        refView.getLocationInWindow(location);
        Rect outRect = new Rect();
        refView.getDrawingRect(outRect);
        int x = location[0] + outRect.right;
        // For a view whose top is at 200, 100 tall, with a popup 300 tall, y = 200 + 50 - 150 =
        // 100.
        int y = location[1] + outRect.bottom / 2 - pWindow.getHeight() / 2;
        pWindow.showAtLocation(refView, Gravity.TOP | Gravity.LEFT, x, y);
    }
}
