// Stand-in for the office document engine's page item (outside library, not in the first commit):
// the view of one page. reset() hands it a new page picture (null clears it); it is drawn, scaled
// to fit and centred, once complete() says the page is ready.
package com.arcsoft.office.system.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class PageItem extends View
{
    private Bitmap page;
    private boolean complete;

    public PageItem( Context context )
    {
        super(context);
    }

    public void reset( Bitmap bitmap )
    {
        page = bitmap;
        complete = false;
        invalidate();
    }

    public void complete()
    {
        complete = true;
        invalidate();
    }

    @Override
    protected void onDraw( Canvas canvas )
    {
        if (complete && page != null && getWidth() > 0 && getHeight() > 0)
        {
            float scale = Math.min((float) getWidth() / page.getWidth(), (float) getHeight() / page.getHeight());
            int w = (int) (page.getWidth() * scale);
            int h = (int) (page.getHeight() * scale);
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            canvas.drawBitmap(page, null, new Rect(left, top, left + w, top + h), null);
        }
    }
}
