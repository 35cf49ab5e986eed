/*
 * Runnable that flags a pending layout on the owner, then requests a new layout pass.
 */
package com.arcsoft.office.system.view;

class LayoutTask implements Runnable
{
    final PageView owner;
    LayoutTask( PageView pageview )
    {
        owner = pageview;
    }
    public void run()
    {
        owner.layoutPending = true;
        owner.requestLayout();
    }    
}
