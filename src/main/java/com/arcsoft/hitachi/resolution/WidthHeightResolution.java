/*
 * Resizes views, seek bars and one popup window to dimension resources, using the tablet_ resource
 * when SystemUtils.isTablet() is true and the phone resource otherwise. Most public methods hand a
 * width and height resource to adjustSize, which writes pixel values into the view's existing
 * layout params and reapplies them. The seek bar, popup and left-sheet methods set minimum sizes,
 * margins or window size themselves. The class has no fields, so each call stands alone and calls
 * can come in any order.
 */
package com.arcsoft.hitachi.resolution;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.liveviewer.R;

public class WidthHeightResolution {
	
	/**
	 * A target of -1 means leave that side as it is, so callers can set only width or only height.
	 * getDimension gives float pixels and the cast truncates, so 47.6 becomes 47. The view must
	 * already have layout params, and setLayoutParams is called so the change is applied and laid
	 * out again.
	 */
	private static void adjustSize(View view, int widthTarget, int heightTarget) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (widthTarget != -1) {
			int width = (int) view.getResources().getDimension(widthTarget);
			params.width = width;
		}
		if (heightTarget != -1) {
			int height = (int) view.getResources().getDimension(heightTarget);
			params.height = height;
		}
		view.setLayoutParams(params);
	}
	
	/**
	 * Shape cells take separate width and height dimensions, unlike the square colour cells below.
	 */
	public static void adjustDrawShapeItem(View view) {
		if (SystemUtils.isTablet()) {
			adjustSize(view, R.dimen.tablet_draw_shape_cell_width, R.dimen.tablet_draw_shape_cell_height);
		} else {
			adjustSize(view, R.dimen.draw_shape_cell_width, R.dimen.draw_shape_cell_height);
		}
	}
	
	/**
	 * Uses the width dimension for both sides, making each colour cell square.
	 */
	public static void adjustDrawColorItem(View view) {
		if (SystemUtils.isTablet()) {
			adjustSize(view, R.dimen.tablet_draw_color_cell_width, R.dimen.tablet_draw_color_cell_width);
		} else {
			adjustSize(view, R.dimen.draw_color_cell_width, R.dimen.draw_color_cell_width);
		}
	}
	
	/**
	 * The small, middle and large option buttons combine the normal and large dimensions: normal
	 * by normal, normal width by large height, and large by large.
	 */
	public static void adjustOptionDisplaySmallButton(View view) {
		if (SystemUtils.isTablet()) {
			adjustSize(view, R.dimen.tablet_options_display_button_normal, R.dimen.tablet_options_display_button_normal);
		} else {
			adjustSize(view, R.dimen.options_display_button_normal, R.dimen.options_display_button_normal);
		}
	}
	
	public static void adjustOptionDisplayMiddleButton(View view) {
		if (SystemUtils.isTablet()) {
			adjustSize(view, R.dimen.tablet_options_display_button_normal, R.dimen.tablet_options_display_button_large);
		} else {
			adjustSize(view, R.dimen.options_display_button_normal, R.dimen.options_display_button_large);
		}
	}
	
	public static void adjustOptionDisplayLargeButton(View view) {
		if (SystemUtils.isTablet()) {
			adjustSize(view, R.dimen.tablet_options_display_button_large, R.dimen.tablet_options_display_button_large);
		} else {
			adjustSize(view, R.dimen.options_display_button_large, R.dimen.options_display_button_large);
		}
	}
	
	/**
	 * Square button sized from the mode-button dimension; the clear button below takes the same
	 * width but keeps its height.
	 */
	public static void adjustOptionDisplaySwicthButton(View view) {
		if (SystemUtils.isTablet()) {
			adjustSize(view, R.dimen.tablet_options_display_mode_button, R.dimen.tablet_options_display_mode_button);
		} else {
			adjustSize(view, R.dimen.options_display_mode_button, R.dimen.options_display_mode_button);
		}
	}
	
	public static void adjustOptionDisplayClearButton(View view) {
		if (SystemUtils.isTablet()) {
			adjustSize(view, R.dimen.tablet_options_display_mode_button, -1);
		} else {
			adjustSize(view, R.dimen.options_display_mode_button, -1);
		}
	}
	
	/**
	 * This and the next three methods set only the height, leaving the width as laid out.
	 */
	public static void adjustVideoBottomAreaHeight(View view) {
		if (SystemUtils.isTablet()) {
			adjustSize(view, -1, R.dimen.tablet_play_video_bottom_height);
		} else {
			adjustSize(view, -1, R.dimen.play_video_bottom_height);
		}
	}
	
	public static void adjustVideoControlAreaHeight(View view) {
		if (SystemUtils.isTablet()) {
			adjustSize(view, -1, R.dimen.tablet_play_video_control_area_height);
		} else {
			adjustSize(view, -1, R.dimen.play_video_control_area_height);
		}
	}
	
	public static void adjustVideoVolumeAreaHeight(View view) {
		if (SystemUtils.isTablet()) {
			adjustSize(view, -1, R.dimen.tablet_play_video_volume_area_height);
		} else {
			adjustSize(view, -1, R.dimen.play_video_volume_area_height);
		}
	}
	
	public static void adjustVideoSeekbarAreaHeight(View view) {
		if (SystemUtils.isTablet()) {
			adjustSize(view, -1, R.dimen.tablet_play_video_seekbar_area_height);
		} else {
			adjustSize(view, -1, R.dimen.play_video_seekbar_area_height);
		}
	}
	
	/**
	 * Seek bars get a minimum height instead of new layout params, so the bar can still grow
	 * beyond it.
	 */
	public static void adjustVideoSeekbarHeight(SeekBar seekbar) {
		if (SystemUtils.isTablet()) {
			int height = (int) seekbar.getResources().getDimension(R.dimen.tablet_play_video_seekbar_bar_height);
			seekbar.setMinimumHeight(height);
			seekbar.setMinimumHeight(height);
		} else {
			int height = (int) seekbar.getResources().getDimension(R.dimen.play_video_seekbar_bar_height);
			seekbar.setMinimumHeight(height);
			seekbar.setMinimumHeight(height);
		}
	}
	
	public static void adjustVideoInfoAreaHeight(View view) {
		if (SystemUtils.isTablet()) {
			adjustSize(view, -1, R.dimen.tablet_play_video_info_height);
		} else {
			adjustSize(view, -1, R.dimen.play_video_info_height);
		}
	}
	
	/**
	 * Square button: the width dimension is used for both sides.
	 */
	public static void adjustVideoVolumeButtonWidth(View view) {
		if (SystemUtils.isTablet()) {
			adjustSize(view, R.dimen.tablet_play_video_volume_button_width, R.dimen.tablet_play_video_volume_button_width);
		} else {
			adjustSize(view, R.dimen.play_video_volume_button_width, R.dimen.play_video_volume_button_width);
		}
	}
	
	/**
	 * Only the width changes, so the duration text keeps its laid-out height.
	 */
	public static void adjustVideoDurationTextWidth(View view) {
		if (SystemUtils.isTablet()) {
			adjustSize(view, R.dimen.tablet_play_video_duration_width, -1);
		} else {
			adjustSize(view, R.dimen.play_video_duration_width, -1);
		}
	}
	
	public static void adjustVideoPlayButtonWidth(View view) {
		if (SystemUtils.isTablet()) {
			adjustSize(view, R.dimen.tablet_play_video_play_button, R.dimen.tablet_play_video_play_button);
		} else {
			adjustSize(view, R.dimen.play_video_play_button, R.dimen.play_video_play_button);
		}
	}
	
	/**
	 * Sets the bar's minimum width and its top margin, then sizes the bar's parent to the same
	 * window width and height that adjustVideoVolumeSeekBarWindow gives the popup, so the
	 * container and the popup share one size. The bar's layout params must be MarginLayoutParams
	 * and its parent must be a View, or the casts throw.
	 */
	public static void adjustVideoVolumeSeekBarWidth(SeekBar seekbar) {
		if (SystemUtils.isTablet()) {
			int width = (int) seekbar.getResources().getDimension(R.dimen.tablet_play_video_volume_seekbar_width);
			seekbar.setMinimumWidth(width);
			seekbar.setMinimumWidth(width);
			int topMargin = (int) seekbar.getResources().getDimension(R.dimen.tablet_play_video_volume_seekbar_margin);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) seekbar.getLayoutParams();
			params.topMargin = topMargin;
			seekbar.setLayoutParams(params);
			
			adjustSize((View) seekbar.getParent(), R.dimen.tablet_play_video_volume_seekbar_window_width, R.dimen.tablet_play_video_volume_seekbar_window_height);
		} else {
			int width = (int) seekbar.getResources().getDimension(R.dimen.play_video_volume_seekbar_width);
			seekbar.setMinimumWidth(width);
			seekbar.setMinimumWidth(width);
			int topMargin = (int) seekbar.getResources().getDimension(R.dimen.play_video_volume_seekbar_margin);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) seekbar.getLayoutParams();
			params.topMargin = topMargin;
			seekbar.setLayoutParams(params);
			
			adjustSize((View) seekbar.getParent(), R.dimen.play_video_volume_seekbar_window_width, R.dimen.play_video_volume_seekbar_window_height);
		}
	}
	
	/**
	 * Resources come from the passed Context, since the method gets no view to read them from; the
	 * popup's size is set directly rather than through layout params.
	 */
	public static void adjustVideoVolumeSeekBarWindow(PopupWindow window, Context context) {
		if (SystemUtils.isTablet()) {
			int width = (int) context.getResources().getDimension(R.dimen.tablet_play_video_volume_seekbar_window_width);
			int height = (int) context.getResources().getDimension(R.dimen.tablet_play_video_volume_seekbar_window_height);
			window.setWidth(width);
			window.setHeight(height);
		} else {
			int width = (int) context.getResources().getDimension(R.dimen.play_video_volume_seekbar_window_width);
			int height = (int) context.getResources().getDimension(R.dimen.play_video_volume_seekbar_window_height);
			window.setWidth(width);
			window.setHeight(height);
		}
	}
	
	public static void adjustDocumentBottomBarHeight(View view) {
		if (SystemUtils.isTablet()) {
			adjustSize(view, -1, R.dimen.tablet_document_bottom_bar_height);
		} else {
			adjustSize(view, -1, R.dimen.document_bottom_bar_height);
		}
	}
	
	/**
	 * The left bar's width reuses the bottom bar's height dimension, so both bars have one
	 * thickness.
	 */
	public static void adjustDocumentLeftBarWidth(View view) {
		if (SystemUtils.isTablet()) {
			adjustSize(view, R.dimen.tablet_document_bottom_bar_height, -1);
		} else {
			adjustSize(view, R.dimen.document_bottom_bar_height, -1);
		}
	}
	
	public static void adjustDocumentBottomBarTopMargin(View view) {
		if (SystemUtils.isTablet()) {
			adjustSize(view, R.dimen.tablet_play_video_play_button, R.dimen.tablet_play_video_play_button);
		} else {
			adjustSize(view, R.dimen.play_video_play_button, R.dimen.play_video_play_button);
		}
	}
	
	public static void adjustDocumentThumb(View view) {
		if (SystemUtils.isTablet()) {
			adjustSize(view, R.dimen.tablet_document_thumb_width, R.dimen.tablet_document_thumb_height);
		} else {
			adjustSize(view, R.dimen.document_thumb_width, R.dimen.document_thumb_height);
		}
	}
	
	public static void adjustDocumentSheet(View view) {
		if (SystemUtils.isTablet()) {
			adjustSize(view, R.dimen.tablet_document_thumb_sheet_width, R.dimen.tablet_document_thumb_sheet_height);
		} else {
			adjustSize(view, R.dimen.document_thumb_sheet_width, R.dimen.document_thumb_sheet_height);
		}
	}
	
	/**
	 * The view must sit in a RelativeLayout, as its params are cast to
	 * RelativeLayout.LayoutParams; top margin, width and height are set together and applied with
	 * one setLayoutParams call.
	 */
	public static void adjustDocumentSheetLeft(View view) {
		if (SystemUtils.isTablet()) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			params.topMargin = (int) view.getContext().getResources().getDimension(R.dimen.tablet_document_left_thumb_sheet_top_margin);
			params.width = (int) view.getContext().getResources().getDimension(R.dimen.tablet_document_left_thumb_width);
			params.height = (int) view.getContext().getResources().getDimension(R.dimen.tablet_document_left_thumb_height);
			view.setLayoutParams(params);
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			params.topMargin = (int) view.getContext().getResources().getDimension(R.dimen.document_left_thumb_sheet_top_margin);
			params.width = (int) view.getContext().getResources().getDimension(R.dimen.document_left_thumb_width);
			params.height = (int) view.getContext().getResources().getDimension(R.dimen.document_left_thumb_height);
			view.setLayoutParams(params);
		}
	}
	
	/**
	 * The bottom shadow's height and the left shadow's width below share the document_view_shadow
	 * dimension, giving one shadow thickness.
	 */
	public static void adjustDocumentBottomShadowHeight(View view) {
		if (SystemUtils.isTablet()) {
			adjustSize(view, -1, R.dimen.tablet_document_view_shadow);
		} else {
			adjustSize(view, -1, R.dimen.document_view_shadow);
		}
	}
	
	public static void adjustDocumentLeftShadowWidth(View view) {
		if (SystemUtils.isTablet()) {
			adjustSize(view, R.dimen.tablet_document_view_shadow, -1);
		} else {
			adjustSize(view, R.dimen.document_view_shadow, -1);
		}
	}
	
	/**
	 * Only the width is set here; adjustWebDialogWidthAndHeight below also sets the height from
	 * web_record_dialog_height.
	 */
	public static void adjustWebDialogWidth(View view) {
		if (SystemUtils.isTablet()) {
			adjustSize(view, R.dimen.tablet_web_record_dialog_width, -1);
		} else {
			adjustSize(view, R.dimen.web_record_dialog_width, -1);
		}
	}
	
	public static void adjustWebDialogWidthAndHeight(View view) {
		if (SystemUtils.isTablet()) {
			adjustSize(view, R.dimen.tablet_web_record_dialog_width, R.dimen.tablet_web_record_dialog_height);
		} else {
			adjustSize(view, R.dimen.web_record_dialog_width, R.dimen.web_record_dialog_height);
		}
	}
}
