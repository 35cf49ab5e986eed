/*
 * Scales sizes laid out for an 854x480 reference screen to the actual display and computes grid
 * cell widths. The constructor records the display size once, and each call then checks the
 * current orientation to choose the long or short side, so rotation is handled without building a
 * new object. In landscape the width follows the long side and the height follows the short side,
 * and in portrait the reverse holds.
 */
package com.arcsoft.hitachi;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;

public class Resolution {
	public static final int GALLERY_ITEM_WIDTH = 340;
	public static final int GALLERY_ITEM_HEIGHT = 270;
	public static final int GALLERY_THUMB_WIDTH = 332;
	public static final int GALLERY_THUMB_HEIGHT = 262;
	private static final int REF_SCREEN_WIDTH = 854;
	private static final int REF_SCREEN_HEIGHT = 480;
	
	private Activity mActivity;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	
	@SuppressWarnings("deprecation")
	public Resolution(Activity activity) {
		mActivity = activity;
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		// The raw display size may be in either order, which is why the getters and scalers always
		// take the max or min instead of the width or height directly.
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
	}
	
	public int getOrientation() {
		int orientation = mActivity.getResources().getConfiguration().orientation;
		return orientation;
	}
	
	public int getScreenWidth() {
		if(getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			return Math.max(mScreenWidth, mScreenHeight);
		} else {
			return Math.min(mScreenWidth, mScreenHeight);
		}
	}
	
	public int getScreenHeight() {
		if(getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			return Math.min(mScreenWidth, mScreenHeight);
		} else {
			return Math.max(mScreenWidth, mScreenHeight);
		}
	}
	
	public int scaleWidth(int width) {
		int contentWidth;
		int refContentWidth;
		if(getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			contentWidth = Math.max(mScreenWidth, mScreenHeight);
			refContentWidth = Math.max(REF_SCREEN_WIDTH, REF_SCREEN_HEIGHT);
		} else {
			contentWidth = Math.min(mScreenWidth, mScreenHeight);
			refContentWidth = Math.min(REF_SCREEN_WIDTH, REF_SCREEN_HEIGHT);
		}
		
		// Multiplying in float first avoids losing precision to integer division, and the cast
		// then truncates. In landscape on 1280x720, 340 becomes 340*1280/854 = 509.6, which gives
		// 509.
		return (int)(1.0f * width * contentWidth / refContentWidth);
	}
	
	public int scaleHeight(int height) {
		int contentHeight;
		int refContentHeight;
		if(getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			contentHeight = Math.min(mScreenWidth, mScreenHeight);
			refContentHeight = Math.min(REF_SCREEN_WIDTH, REF_SCREEN_HEIGHT);
		} else {
			contentHeight = Math.max(mScreenWidth, mScreenHeight);
			refContentHeight = Math.max(REF_SCREEN_WIDTH, REF_SCREEN_HEIGHT);
		}
		
		// In landscape on 1280x720, 270 becomes 270*720/480 = 405.
		return (int)(1.0f * height * contentHeight / refContentHeight);
	}
	
	public static int getAdjustGridViewWidth(Context context) {
		// The context must be an Activity or the cast throws.
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
    	int mScreenWidth = display.getWidth();
    	int mScreenHeight = display.getHeight();
    	// Takes the short side less 14, split into four columns with integer division: 720 gives
    	// 706/4 = 176.
    	int adjustwidth = (Math.min(mScreenWidth, mScreenHeight)) - 8 - 6 ;
    	adjustwidth = adjustwidth/4;
    	return adjustwidth;
	}
	
	public int getAdjustGridViewWidth(int mGridviewWidth,int Columnums) {
		int gridviewWidth;
		// Subtracts 2 per column and 2 per gap between columns before dividing. With 720 and 4
		// columns, (720-8-6)/4 = 176, which matches the static method. A column count of zero
		// throws ArithmeticException.
		int adjustWidth = (mGridviewWidth - 2*Columnums - (Columnums - 1)*2)/Columnums;
		
		gridviewWidth = adjustWidth;
		return gridviewWidth;
	}
}
