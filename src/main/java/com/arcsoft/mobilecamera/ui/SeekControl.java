/*
 * Abstract slider layout that keeps an integer setting within a min-max range and writes it to a
 * ConfigMgr under a key. The constructor adds the slider and two icon image views, plus label text
 * views depending on the style. initialize must then be called to bind the ConfigMgr and key, set
 * the range labels and load the stored value. setSeekValue validates an explicit value, while
 * performSeek maps a fractional slider position onto the range. Both end in changeSeekValue, which
 * stores the value and updates mCurValue.
 */
package com.arcsoft.mobilecamera.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arcsoft.mobilecamera.config.ConfigMgr;

public abstract class SeekControl extends RelativeLayout {
    @SuppressWarnings("unused")
    private static final String TAG = "SeekControl";
    public enum SeekBarStyle {
        IconWithText, IconOnly, IconOnlyLeft, IconWithTopText
    }

    private ConfigMgr mConfigMgr;
    private Context mContext;
    private int mKey;

    protected int mMinValue;
    protected int mCurValue;
    protected int mMaxValue;
    protected int mSliderPosition = 0;
    protected int mInvilidSlidPosition = -1;

    protected SeekBarStyle mStyle;
    protected ImageView mSlider;

    protected ImageView mTopIcon;

    protected TextView mTopText;
    protected ImageView mBottomIcon;
    
    protected TextView mBottomText;
    protected TextView mHorizontalTopText;
    /**
     * Children are added in the order slider, top icon, bottom icon, then any text views, so child
     * indices follow that order. Only IconWithText creates mTopText and mBottomText, and only
     * IconWithTopText creates mHorizontalTopText; other styles leave them null, which initialize
     * checks.
     */
    public SeekControl(Context context, SeekBarStyle style, int idSlider, int idTopIcon, int idBottomIcon) {
        super(context);
        mContext = context;
        mStyle = SeekBarStyle.IconWithText;
        mStyle = style;
        mSlider = addImageView(context, idSlider);
        mTopIcon = addImageView(context, idTopIcon);
        mBottomIcon = addImageView(context, idBottomIcon);

        if (style == SeekBarStyle.IconWithText) {
            mTopText = addTextView(context, style);
            mBottomText = addTextView(context, style);
        } else if (style == SeekBarStyle.IconWithTopText) {
            mHorizontalTopText = addTextView(context, style);
        }
    }

    public void initialize(ConfigMgr configMgr, int key, int minValue, int maxValue, float fBase) {
        mConfigMgr = configMgr;
        mKey = key;
        mMinValue = minValue;

        // Labels show the limits scaled by fBase and truncated toward zero: minValue -6 with fBase
        // 0.5 gives "-3", and maxValue 6 gives "+3".
        if (mBottomText != null) {
            mBottomText.setText(String.valueOf((int) ((mMinValue * fBase))));
        }

        mMaxValue = maxValue;
        if (mTopText != null) {
            mTopText.setText("+" + String.valueOf((int) ((mMaxValue * fBase))));

        }

        if (mHorizontalTopText != null) {
            mHorizontalTopText.setText(null);
        }

        // The stored config must be an Integer inside minValue..maxValue, because setSeekValue
        // throws IllegalArgumentException otherwise.
        int seekValue = (Integer) configMgr.getConfig(key);
        setSeekValue(seekValue);
        requestLayout();
    }

    protected ImageView addImageView(Context context, int idResource) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(idResource);
        addView(imageView);
        return imageView;
    }

    protected TextView addTextView(Context context, SeekBarStyle style) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(10.0f);
        textView.setTypeface(UIGlobalDef.CAMERA_TITLE_TEXT_TYPEFACE);
        textView.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
        textView.setTextColor(Color.WHITE);
        addView(textView);
        return textView;
    }

    public void setSeekValue(int newSeekValue) {
        if ((newSeekValue >= mMinValue) && (newSeekValue <= mMaxValue)) {
        } else {
            throw new java.lang.IllegalArgumentException("Invalid value:" + newSeekValue);
        }

        changeSeekValue(newSeekValue);
        invalidate();
    }
 
    protected void performSeek(double seekPercentage) {
        // The mapping is linear and truncated by the int cast: with range 0..10, a percentage of
        // 0.55 gives 5.5, stored as 5. The config is written only when the result differs from
        // mCurValue.
        int newSeekValue = (int) (mMinValue +
                ((mMaxValue - mMinValue) * seekPercentage));
        if (mCurValue != newSeekValue) {
            changeSeekValue(newSeekValue);
        }
    }

    private boolean changeSeekValue(int newSeekValue) {
        // Without a ConfigMgr, as before initialize, nothing is stored and mCurValue stays
        // unchanged. Clamping keeps performSeek inputs outside 0..1 within the range.
        if (mConfigMgr != null) {
            if (newSeekValue > mMaxValue) {
                newSeekValue = mMaxValue;
            }

            if (newSeekValue < mMinValue) {
                newSeekValue = mMinValue;
            }
          
            mConfigMgr.setConfig(mKey, newSeekValue);
            mCurValue = newSeekValue;
        }
        return true;
    }
    
    @Override
	public void setActivated(boolean activated) {
		super.setActivated(activated);
        mTopIcon.setActivated(activated);
        mBottomIcon.setActivated(activated);
	}
}
