/*
 * Runnable that marks the owner as showing with a layout pending, then requests a layout pass.
 */
package com.arcsoft.office.system.view;

class ShowLayoutTask implements Runnable
{
    final PageView owner;
    ShowLayoutTask( PageView pageview )
    {
        owner = pageview;
    }
    public void run()
    {
        owner.showing = true;
        owner.layoutPending = true;
        owner.requestLayout();
    }
}
