/*
 * A vertical slider built on SeekControl, with a background bar, top and bottom icons that may
 * carry text, and a thumb that moves between them. onSizeChanged caches the measured heights and
 * the travel length. dispatchTouchEvent turns the finger's y into a clamped thumb offset counted
 * up from the bottom and passes the fraction to performSeek. onLayout places the thumb either at
 * that dragged offset or at the current value, and a Handler hides the view after the delay given
 * to hide. Touches are refused until onSizeChanged has set mHeight to a non-zero value.
 */
package com.arcsoft.mobilecamera.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.arcsoft.mobilecamera.define.AppGlobalDef;
import com.arcsoft.mobilecamera.utils.ScaleUtils;

public class VerticalSeekBar extends SeekControl {

	private static final String TAG = "VerticalSeekBar";
	private View mBar;
	
	private int mIconHeight;
	private int mTextHeight;
	private int mTotalIconHeight;
	private int mSliderHeight;
	private int mHeight;
	/**
	 * Cleared on each ACTION_DOWN and set once a drag passes the first-move threshold; until then
	 * moves do not seek.
	 */
	private boolean mStartChanging;
	
	private onVisibleChangedListener mVisbleListener;
	
	private OnSeekBarTouchListener mListener;
	
	/**
	 * Gap between each end of the bar and its icon block; the constructor resets it to a larger
	 * value for IconOnlyLeft.
	 */
	private int TOP_MARGIN = ScaleUtils.scale(10);
	
	private static final int THRESHOLD_FIRST_MOVE = ScaleUtils.scale(10);
	private int mSliderLength;
	
	/**
	 * Last rotation applied to the icons and text, in degrees; calcOrientation may switch it
	 * between 180 and -180, which look the same on screen.
	 */
	private int mCurrentOrientation;
	private static final int MSG_HIDE_TIME_UP = 1; 
	
	/**
	 * Only handles the delayed hide posted by hide(delay); show and hide remove any pending one
	 * first.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_HIDE_TIME_UP:
				setVisibility(View.INVISIBLE);
				if(mVisbleListener != null)
					mVisbleListener.onZoomHide();
				break;	
			default:
				break;
			}
		}
	};
	
	public interface OnSeekBarTouchListener 
	{
		public void onStartTrackingTouch();
		
		public void onStopTrackingTouch();
    }
	
	public interface onVisibleChangedListener {
		public void onZoomShow();
		public void onZoomHide();
	}
	
	/**
	 * imgBgResID is used only for the bar view created here, and the other resource ids go to
	 * SeekControl.
	 */
	public VerticalSeekBar(Context context, SeekControl.SeekBarStyle style, int imgBgResID, int imgSliderResID, int imgTopResID, int imgBottomResID) {
		super(context, style,imgSliderResID, imgTopResID, imgBottomResID);
	
		if(style == SeekControl.SeekBarStyle.IconOnlyLeft)
		{
			TOP_MARGIN = ScaleUtils.scale(62);
		}
		else
			TOP_MARGIN = ScaleUtils.scale(10);
		
		mBar = new View(context);
		mBar.setBackgroundResource(imgBgResID);

		// Index 0 makes the bar the first child, so it is drawn behind the icons and the thumb.
		addView(mBar, 0);
	}
	
	public void setSeekBarTouchListener(OnSeekBarTouchListener listener)
	{
		mListener = listener;
	}
	
	public void setZoomVisibleListener(onVisibleChangedListener listener) {
		mVisbleListener = listener;
	}
	
	/**
	 * The start and stop callbacks fire on every call, including calls made outside
	 * dispatchTouchEvent.
	 */
	@Override
    public void setActivated(boolean activated) 
	{
	    super.setActivated(activated);
	    mBar.setActivated(activated);
	    
	    if (mListener != null) 
	    {
	        if (activated) 
	            mListener.onStartTrackingTouch();
	        else 
	            mListener.onStopTrackingTouch();
	    }
    }
	
	/**
	 * Turns a top-down touch y into a thumb offset measured upward from the lowest thumb position,
	 * centred on the finger and clamped to 0..mSliderLength. With height 400, icon block 40,
	 * margin 10, thumb 20 and y 200, the result is 400-40-10-200-10 = 140.
	 */
	private int getSliderPosition(int y)
	{
		int pos = mHeight - mTotalIconHeight - TOP_MARGIN - y - mSliderHeight/2;
		if(pos < 0)
			pos = 0;
		if(pos > mSliderLength)
			pos = mSliderLength;
		return pos;	
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mHeight = h;
		
		mIconHeight = mTopIcon.getMeasuredHeight();
		if(mTopText != null)
			mTextHeight = mTopText.getMeasuredHeight();
		mTotalIconHeight = mIconHeight + mTextHeight;
		mSliderHeight = mSlider.getMeasuredHeight();
		// Travel is the height minus a margin and icon block at each end, minus the thumb.
		// Example: 400 - (10+40)*2 - 20 = 280.
		mSliderLength = mHeight - (TOP_MARGIN + mTotalIconHeight) * 2 - mSlider.getMeasuredHeight();
		
		// The pivots all sit at the centre of the icon-plus-text block, so the icon and its text
		// rotate together about one point. For text, that centre lies mTextHeight - total/2 below
		// the text's own top.
		mTopIcon.setPivotX(w * 0.5f);
		mTopIcon.setPivotY(mTotalIconHeight * 0.5f);
		if(mTopText != null) {
			mTopText.setPivotX(mTopText.getMeasuredWidth() * 0.5f);
			mTopText.setPivotY(mTextHeight - mTotalIconHeight * 0.5f);
		}
		
		mBottomIcon.setPivotX(w * 0.5f);
		mBottomIcon.setPivotY(mTotalIconHeight * 0.5f);
		if(mBottomText != null) {
			mBottomText.setPivotX(mBottomText.getMeasuredWidth() * 0.5f);
			mBottomText.setPivotY(mTextHeight - mTotalIconHeight * 0.5f);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) 
	{
		boolean result = false;

		// Returning false here leaves the event unconsumed.
		if (!isEnabled() || mHeight == 0) 
			return result;

		result = true;

		switch (event.getAction()) 
		{
		// ACTION_DOWN falls through to the position check, so a tap can seek when no dragged
		// position exists yet.
		case MotionEvent.ACTION_DOWN:
			setActivated(true);
			mStartChanging = false;
			break;
		// Ending a gesture stops tracking without moving the thumb.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			setActivated(false);
			return result;
		case MotionEvent.ACTION_MOVE:
			break;
		// Other actions are consumed but have no effect.
		default:
			return result;
		}
		
		int newY = getSliderPosition((int)event.getY());

		// Ignore small initial movements unless the slider has no fixed position yet
		if(!mStartChanging) 
		{
			// Example: thumb at 100 and finger at 105 differ by only 5, so nothing happens; at 120
			// the gap of 20 starts seeking. An invalid stored position, as left by setSeekValue,
			// starts seeking at once.
			int changedValue = mSliderPosition - newY;
			if(changedValue > THRESHOLD_FIRST_MOVE 
					|| changedValue < -THRESHOLD_FIRST_MOVE
					|| mInvilidSlidPosition == mSliderPosition)
			{
				mStartChanging = true;				
			}
		}
		
		if(mStartChanging)
		{
			// The fraction is 0 at the bottom and 1 at the top; 140/280 gives 0.5.
			performSeek((double)newY/mSliderLength);
			// Stored so that onLayout draws the thumb under the finger instead of recomputing it
			// from the value.
			mSliderPosition = newY;
		}

		requestLayout();
		return result;
	}
	
	/**
	 * Maps an index from 0 to 3 to 0, -90, ±180 and 90 degrees, and any other value to 0. For
	 * index 2 it picks -180 when the current angle is -90, so the turn is 90 degrees rather than
	 * 270. It also rewrites the current angle from 180 to -180, for example, so that an animation
	 * toward -90 starts from -180.
	 */
	private int calcOrientation(int orientation)
	{
		int newOrientation = 0;
		switch (orientation) {
		case 0: {
			newOrientation = 0;
			if (mCurrentOrientation == -180) {
				mCurrentOrientation = 180;
			}
			break;
		}
		case 1: {
			newOrientation = -90;
			if (mCurrentOrientation == 180) {
				mCurrentOrientation = -180;
			}
			break;
		}
		case 2: {
			if (mCurrentOrientation == -90) {
				newOrientation = -180;
			} else {
				newOrientation = 180;
			}
			break;
		}
		case 3: {
			newOrientation = 90;
			if (mCurrentOrientation == -180) {
				mCurrentOrientation = 180;
			}
			break;
		}
		}
		
		return newOrientation;
	}
	
	/**
	 * Animates every present icon and text from the current angle to the new one over 300 ms;
	 * setOrientation applies the same angle without animation.
	 */
	public void rotateBtn(int orientation) {
		int newOrientation = calcOrientation(orientation);

		if (mTopIcon != null) {
			ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(mTopIcon,
					"rotation", mCurrentOrientation, newOrientation);
			rotateAnimator.setDuration(300);
			rotateAnimator.setInterpolator(new DecelerateInterpolator());
			rotateAnimator.start();
		}
		if (mTopText != null) {
			ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(mTopText,
					"rotation", mCurrentOrientation, newOrientation);
			rotateAnimator.setDuration(300);
			rotateAnimator.setInterpolator(new DecelerateInterpolator());
			rotateAnimator.start();
		}

		if (mBottomIcon != null) {
			ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(mBottomIcon,
					"rotation", mCurrentOrientation, newOrientation);
			rotateAnimator.setDuration(300);
			rotateAnimator.setInterpolator(new DecelerateInterpolator());
			rotateAnimator.start();
		}
		if (mBottomText != null) {
			ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(mBottomText,
					"rotation", mCurrentOrientation, newOrientation);
			rotateAnimator.setDuration(300);
			rotateAnimator.setInterpolator(new DecelerateInterpolator());
			rotateAnimator.start();
		}

		mCurrentOrientation = newOrientation;
	}
	
	/**
	 * Reapplies the layout params, then sets the icon angle without animation: index 1 in portrait
	 * mode, otherwise 0.
	 */
	public void onConfigurationChanged()
	{
		RelativeLayout.LayoutParams param = getVerticalSeekBarLayoutParams();
		setLayoutParams(param);
		
		if (AppGlobalDef.ENABLE_PORTRAIT_MODE)
			setOrientation(1);
		else
			setOrientation(0);
	}
	
	/**
	 * Besides building the params, this sets the view's own rotation: 90 in portrait, so the bar
	 * appears horizontal at the top or bottom edge, and 0 otherwise, anchored to the left or right
	 * and centred vertically.
	 */
	public RelativeLayout.LayoutParams getVerticalSeekBarLayoutParams() 
	{
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				ScaleUtils.scale(mStyle == SeekBarStyle.IconOnlyLeft ? UIGlobalDef.FACELEVEL_BAR_SIZE.width : UIGlobalDef.EXPOSURE_VIEW_SIZE.width),
				ScaleUtils.scale(mStyle == SeekBarStyle.IconOnlyLeft ? UIGlobalDef.FACELEVEL_BAR_SIZE.height : UIGlobalDef.EXPOSURE_VIEW_SIZE.height));
		
		if (AppGlobalDef.ENABLE_PORTRAIT_MODE) 
		{
			if(mStyle == SeekBarStyle.IconOnlyLeft)
				param.topMargin = ScaleUtils.scaleY(-116);
			else
				param.bottomMargin = ScaleUtils.scaleY(-70);
			param.addRule(mStyle == SeekBarStyle.IconOnlyLeft ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM); 
			param.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			setRotation(90);
		} 
		else 
		{
			if(mStyle == SeekBarStyle.IconOnlyLeft)
				param.leftMargin = ScaleUtils.scaleY(-116);
			else
			    param.rightMargin = ScaleUtils.scaleY(166);
			param.addRule(mStyle == SeekBarStyle.IconOnlyLeft ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT); 
			param.addRule(RelativeLayout.CENTER_VERTICAL);
			
			setRotation(0);
		}
		
		return param;
	}
	
	public void setOrientation(int orientation)
	{
		int newOrientation = calcOrientation(orientation);

		if (mTopIcon != null) {
			mTopIcon.setRotation(newOrientation);
		}
		if (mTopText != null) {
			mTopText.setRotation(newOrientation);
		}

		if (mBottomIcon != null) {
			mBottomIcon.setRotation(newOrientation);
		}
		if (mBottomText != null) {
			mBottomText.setRotation(newOrientation);
		}

		mCurrentOrientation = newOrientation;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Layout is skipped when max is not above min, which also prevents the division below by a
		// zero range.
		if (mMaxValue - mMinValue > 0) 
		{
			int mWidth = r - l;
			
			mBar.layout(0, 0, mWidth, mHeight);
			int position;
			// Example: min 0, max 10, value 5 and travel 280 give a position of 140.
			if(mSliderPosition != mInvilidSlidPosition)
				position = mSliderPosition;
			else
				position = (int)((double)mSliderLength * (mCurValue - mMinValue)/ (mMaxValue - mMinValue));
			
			// IconOnlyLeft uses only half the margin for the icon offsets.
			if(mStyle == SeekBarStyle.IconOnlyLeft)
				mTopIcon.layout(0, TOP_MARGIN/2, mWidth, mIconHeight + TOP_MARGIN/2);
			else
				mTopIcon.layout(0, TOP_MARGIN, mWidth, mIconHeight + TOP_MARGIN);
			if(mTopText != null)
				mTopText.layout((mWidth - mTopText.getMeasuredWidth())/2, TOP_MARGIN + mIconHeight, (mTopText.getMeasuredWidth() + mWidth)/2, TOP_MARGIN + mTotalIconHeight);
			
			if(mStyle == SeekBarStyle.IconOnlyLeft)
				mBottomIcon.layout(0, mHeight - mTotalIconHeight - TOP_MARGIN/2, mWidth, mHeight - mTextHeight - TOP_MARGIN/2);
			else
				mBottomIcon.layout(0, mHeight - mTotalIconHeight - TOP_MARGIN, mWidth, mHeight - mTextHeight - TOP_MARGIN);
			if(mBottomText != null)
				mBottomText.layout((mWidth - mBottomText.getMeasuredWidth())/2, mHeight - mTextHeight - TOP_MARGIN, (mBottomText.getMeasuredWidth() + mWidth)/2, mHeight - TOP_MARGIN);

			// Thumb top is the lowest position minus the offset. With the earlier numbers,
			// 400-10-40-140-20 = 190, so the thumb spans 190 to 210 and is centred on the touch at
			// y 200.
			int top =mHeight - TOP_MARGIN - mTotalIconHeight - position - mSliderHeight;
			mSlider.layout(0, top, mWidth, top + mSliderHeight);
		}
	}
	
	@Override
	public void setSeekValue(int value)
	{
		super.setSeekValue(value);
		// Clearing the dragged position makes the next layout follow the new value and lets the
		// next touch seek without passing the threshold.
		mSliderPosition = mInvilidSlidPosition;

		requestLayout();
	}
	
	
	public void setBarVisibility(boolean bVisible)
	{
		setVisibility(bVisible ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Cancels any pending delayed hide, so calling show after hide(delay) keeps the bar visible.
	 */
	public void show() 
	{
		mHandler.removeMessages(MSG_HIDE_TIME_UP);
		setVisibility(VISIBLE);
		if(mVisbleListener != null)
			mVisbleListener.onZoomShow();
	}
	
	/**
	 * A delay of 0 hides at once without calling onZoomHide; any other delay posts a message whose
	 * handler hides the view and calls onZoomHide.
	 */
	public void hide(int delay) 
	{
		mHandler.removeMessages(MSG_HIDE_TIME_UP);
		if (delay == 0) 
			setVisibility(View.INVISIBLE);
		else 
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_TIME_UP, delay);
	}

	
}
