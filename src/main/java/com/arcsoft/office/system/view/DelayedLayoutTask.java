package com.arcsoft.office.system.view;

// Delayed layout Runnable
class DelayedLayoutTask implements Runnable
{
    final PageView owner;
    /**
     * Compared with owner.layoutRequestId when run; a newer request makes this one stale.
     */
    int requestId;
    DelayedLayoutTask( PageView pageview, int rid )
    {
        owner = pageview;
        requestId = rid;
    }
    public void run()
    {
        // if another request has been issued, ignore
        if (requestId == owner.layoutRequestId)
        {
            owner.layoutPending = true;
            owner.requestLayout();
        }
    }
}
