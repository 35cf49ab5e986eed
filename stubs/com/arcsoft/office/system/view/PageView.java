// Stand-in for the office document engine's page view (outside library; the first commit holds
// only the Runnables and PageViewListener of this package). A ViewGroup showing one PageItem,
// the current page, over its whole area; the stand-in engine (office.macro.Application) uses it.
package com.arcsoft.office.system.view;

import android.content.Context;
import android.view.ViewGroup;

public class PageView extends ViewGroup
{
    /** A layout has been asked for and not yet done. */
    boolean layoutPending;
    /** The current item is shown. */
    boolean showing;
    /** Id of the latest delayed layout request; older DelayedLayoutTasks see a newer id and do nothing. */
    int layoutRequestId;
    PageViewListener listener;

    private PageItem currentItem;

    public PageView( Context context )
    {
        super(context);
    }

    public PageItem getCurrentItem()
    {
        return currentItem;
    }

    /** Makes the item the one shown and lays it out. */
    public void applyItem( PageItem item )
    {
        if (item != currentItem)
        {
            removeAllViews();
            currentItem = item;
            if (item != null)
            {
                addView(item);
            }
        }
        layoutRequestId++;
        showing = item != null;
        layoutPending = true;
        requestLayout();
    }

    /** Redraws the current item. */
    public void refresh()
    {
        if (currentItem != null)
        {
            currentItem.invalidate();
        }
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (currentItem != null)
        {
            currentItem.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout( boolean changed, int l, int t, int r, int b )
    {
        if (currentItem != null)
        {
            currentItem.layout(0, 0, r - l, b - t);
        }
        layoutPending = false;
    }
}
