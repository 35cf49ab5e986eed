/*
 * Web page content area whose clear and dispose steps do nothing; it passes 0 and 4 to
 * BaseMainContent.
 */
package com.arcsoft.hitachi.activity.content;

import android.content.Context;

/**
 * 网页内容区域
 */
public class WebMainContent extends BaseMainContent {

	public WebMainContent(Context context) {
		super(context, 0, 4);
	}

	@Override
	public void clearContent() {
	}

	@Override
	public void dispose() {
	}

}
