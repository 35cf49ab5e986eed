/*
 * Runnable that defers a call to complete on the page item captured when it was constructed.
 */
package com.arcsoft.office.system.view;

class CompleteTask implements Runnable
{
    final PageView owner;
    private final PageItem page;
    CompleteTask( PageView pageview, PageItem pageitem )
    {
        owner = pageview;
        page = pageitem;
    }
    public void run()
    {
        page.complete();
    }
}
