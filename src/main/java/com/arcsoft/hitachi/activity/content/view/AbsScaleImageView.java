/*
 * Base ImageView that stores two size pairs for callers of the IScaleView contract: a content
 * width and height, and an adjusted width and height. It only records and returns these values and
 * does not use them for measuring or drawing.
 */
package com.arcsoft.hitachi.activity.content.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AbsScaleImageView extends ImageView implements IScaleView
{

    /**
     * All four values start at 0 until set. No setter validates its input or derives one pair from
     * the other.
     */
    protected int mContentWidth = 0;
    protected int mContentHeight = 0;
    protected int mAdjustWidth = 0;
    protected int mAdjustHeight = 0;

    public AbsScaleImageView(Context context)
    {
        super(context);
    }

    public AbsScaleImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setContentWidth(int width)
    {
        mContentWidth = width;
    }

    @Override
    public void setContentHeight(int height)
    {
        mContentHeight = height;
    }

    @Override
    public int getContentWidth()
    {
        return mContentWidth;
    }

    @Override
    public int getContentHeight()
    {
        return mContentHeight;
    }

    @Override
    public void setAdjustWidth(int width)
    {
        mAdjustWidth = width;
    }

    @Override
    public void setAdjustHeight(int height)
    {
        mAdjustHeight = height;
    }

    @Override
    public int getAdjustWidth()
    {
        return mAdjustWidth;
    }

    @Override
    public int getAdjustHeight()
    {
        return mAdjustHeight;
    }

}
