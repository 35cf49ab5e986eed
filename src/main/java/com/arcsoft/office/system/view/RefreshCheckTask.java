package com.arcsoft.office.system.view;

class RefreshCheckTask implements Runnable
{
    final PageView owner;
    // Refreshes the view once its listener reports it is ready.
    RefreshCheckTask( PageView pageview )
    {
        owner = pageview;
    }
    public void run()
    {
        // A missing listener counts as not ready, so nothing is refreshed.
        if (owner.listener != null && owner.listener.isReady())
        {
            owner.refresh();
        }
    }
}
