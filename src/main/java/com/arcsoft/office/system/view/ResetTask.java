/*
 * Runnable that resets the page item captured at construction, passing null to its reset method.
 */
package com.arcsoft.office.system.view;

class ResetTask implements Runnable
{
    final PageView owner;
    private final PageItem page;
    ResetTask( PageView pageview, PageItem pageitem )
    {
        owner = pageview;
        page = pageitem;
    }
    public void run()
    {
        page.reset(null);
    }
}
