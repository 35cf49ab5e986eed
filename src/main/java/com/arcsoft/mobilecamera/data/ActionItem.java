package com.arcsoft.mobilecamera.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One row of a TitlePopup: a text row, or an image row with its normal and pressed pictures.
 */
public class ActionItem {
    public CharSequence mTitle;
    public Drawable mDrawable;
    public Drawable mPushDrawable;

    public ActionItem(Context context, CharSequence title) {
        mTitle = title;
    }

    public ActionItem(Drawable drawable, Drawable pushDrawable) {
        mDrawable = drawable;
        mPushDrawable = pushDrawable;
    }
}
