/*
 * Sets a TextView's text size from a dimension resource, using the tablet_ variant when
 * SystemUtils.isTablet() is true and the phone variant otherwise. The three public methods differ
 * only in which pair of resources they pick, and all funnel into adjustTextSize.
 */
package com.arcsoft.hitachi.resolution;

import android.widget.TextView;

import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.liveviewer.R;

public class TextSizeResolution {
	
	/**
	 * getDimensionPixelSize yields whole pixels; they go through DisplayUtil.px2sp because the
	 * one-argument setTextSize reads its value in sp.
	 */
	private static void adjustTextSize(TextView view, int target) {
		float textSize = view.getResources().getDimensionPixelSize(target);
		view.setTextSize(DisplayUtil.px2sp(view.getContext(), textSize));
	}
	
	public static void adjustHomeItemSize(TextView view) {
		if (SystemUtils.isTablet()) {
			adjustTextSize(view, R.dimen.tablet_home_item_text_size);
		} else {
			adjustTextSize(view, R.dimen.home_item_text_size);
		}
	}
	
	public static void adjustMainItemSize(TextView view) {
		if (SystemUtils.isTablet()) {
			adjustTextSize(view, R.dimen.tablet_main_document_name_size);
		} else {
			adjustTextSize(view, R.dimen.main_document_name_size);
		}
	}
	
	public static void adjustMainItemSubSize(TextView view) {
		if (SystemUtils.isTablet()) {
			adjustTextSize(view, R.dimen.tablet_main_document_length_size);
		} else {
			adjustTextSize(view, R.dimen.main_document_length_size);
		}
	}
	
}
