package com.arcsoft.hitachi.activity.common;

import android.content.Context;

/**
 * Kept by the draw bars for synthetic touches; they only create it, so it holds just the
 * context it was made with.
 */
public class SimulateTouchEvent {

	private Context mContext;

	public SimulateTouchEvent(Context context) {
		mContext = context;
	}
}
