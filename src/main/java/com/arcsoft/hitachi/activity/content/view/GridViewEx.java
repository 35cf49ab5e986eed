package com.arcsoft.hitachi.activity.content.view;

import android.content.Context;
import android.widget.GridView;

/**
 * A grid that takes the height of all its rows instead of scrolling, for use inside a page
 * that scrolls as a whole.
 */
public class GridViewEx extends GridView {

    public GridViewEx(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a MeasureSpec can carry, so every row is measured.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
