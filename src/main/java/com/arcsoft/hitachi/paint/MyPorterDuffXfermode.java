/*
 * Wraps a Porter-Duff transfer mode and keeps the mode it was built with, so callers can read it
 * back through getMode.
 */
package com.arcsoft.hitachi.paint;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class MyPorterDuffXfermode extends PorterDuffXfermode {
	private PorterDuff.Mode mMode;
	public MyPorterDuffXfermode(PorterDuff.Mode mode) {
		super(mode);
		mMode = mode;
	}

	public PorterDuff.Mode getMode(){
		return mMode;
	}
	
	
}
