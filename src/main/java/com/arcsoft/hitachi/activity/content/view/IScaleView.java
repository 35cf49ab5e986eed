/*
 * Contract for views that hold a content size and an adjusted size, each as a readable and
 * writable width and height.
 */
package com.arcsoft.hitachi.activity.content.view;

public interface IScaleView
{
    public void setContentWidth(int width);

    public void setContentHeight(int height);

    public int getContentWidth();

    public int getContentHeight();

    public void setAdjustWidth(int width);

    public void setAdjustHeight(int height);

    public int getAdjustWidth();

    public int getAdjustHeight();
}
