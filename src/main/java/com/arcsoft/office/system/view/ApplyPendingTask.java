/*
 * Runnable that hands the owner's current page item to applyItem, but only when it was built with
 * the flag set to true.
 */
package com.arcsoft.office.system.view;

class ApplyPendingTask implements Runnable
{
    final PageView owner;
    private final boolean animate;
    ApplyPendingTask( PageView pageview, boolean b )
    {
        owner = pageview;
        animate = b;
    }
    public void run()
    {
        if (animate)
        {
            PageItem view = owner.getCurrentItem();
            // Does nothing when the owner has no current item.
            if (view != null)
            {
                owner.applyItem(view);
            }
        }
    }
}
