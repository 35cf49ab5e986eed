package com.arcsoft.hitachi.resolution;

import android.content.Context;

public class DisplayUtil {

	/**
	 * Converts pixels to sp with the font scale of the display, rounded to the nearest whole sp.
	 */
	public static int px2sp(Context context, float pxValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}
}
